/*
 * Four session states, whose ordinals follow declaration order with DRAFT at 0.
 */
package com.lannera.aitrainer.domain.model

enum class SessionStatus {
    DRAFT,
    ACTIVE,
    COMPLETED,
    CANCELLED,
}
