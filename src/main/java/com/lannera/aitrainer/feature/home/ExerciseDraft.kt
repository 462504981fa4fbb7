/*
 * Offers list operations for editing planned exercises, each returning a new list or the same one
 * rather than changing its input.
 */
package com.lannera.aitrainer.feature.home

import com.lannera.aitrainer.domain.model.PlannedExercise

/** Pure editing model for a list of planned exercises. */
internal object ExerciseDraft {
    fun isDirty(original: List<PlannedExercise>, draft: List<PlannedExercise>): Boolean =
        original != draft

    fun replace(
        draft: List<PlannedExercise>,
        index: Int,
        replacement: PlannedExercise,
    ): List<PlannedExercise> =
        if (index !in draft.indices) draft
        else draft.mapIndexed { current, item -> if (current == index) replacement else item }

    /**
     * Refuses to delete when one or no items remain; otherwise drops every entry with the id, and
     * an unknown id gives an equal list.
     */
    fun delete(draft: List<PlannedExercise>, exerciseId: String): List<PlannedExercise> =
        if (draft.size <= 1) draft else draft.filterNot { it.id == exerciseId }

    fun add(draft: List<PlannedExercise>, exercise: PlannedExercise): List<PlannedExercise> =
        draft + exercise

    fun reorder(draft: List<PlannedExercise>, from: Int, to: Int): List<PlannedExercise> {
        if (from !in draft.indices || to !in draft.indices || from == to) return draft
        // Removal shifts later items, so [A,B,C] moved from 0 to 2 becomes [B,C] and then [B,C,A].
        return draft.toMutableList().apply { add(to, removeAt(from)) }
    }
}
