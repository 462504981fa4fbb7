/*
 * Three fatigue levels declared from LOW to HIGH, so ordinal comparison follows that order.
 */
package com.lannera.aitrainer.domain.model

enum class FeedbackFatigue {
    LOW,
    MEDIUM,
    HIGH
}
