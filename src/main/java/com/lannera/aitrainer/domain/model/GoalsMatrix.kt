/*
 * Holds one optional primary goal and any number of secondary goals.
 */
package com.lannera.aitrainer.domain.model

data class GoalsMatrix(
    val primary: StructuredGoalEntry? = null,
    val secondary: List<StructuredGoalEntry> = emptyList()
) {
    /**
     * Caps the secondary goals at the first two; shorter lists pass through whole.
     */
    val allSecondary: List<StructuredGoalEntry>
        get() = secondary.take(2)
}
