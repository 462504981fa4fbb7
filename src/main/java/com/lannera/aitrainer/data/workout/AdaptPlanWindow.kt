/*
 * States for the adaptation window: open, expired, or unverifiable.
 */
package com.lannera.aitrainer.data.workout

internal enum class AdaptPlanWindow {
    OPEN,
    EXPIRED,
    UNVERIFIED
}
