/*
 * Allows another set only once the planned count is reached and every existing set, planned or
 * extra, is completed.
 */
package com.lannera.aitrainer.data.workout

import com.lannera.aitrainer.domain.model.WorkoutSetLog

object ExtraSetPolicy {
    fun canAdd(plannedSetCount: Int, sets: List<WorkoutSetLog>): Boolean {
        // With plannedSetCount 3 and two logged sets this returns false, and a planned count of
        // zero or less never allows extras.
        if (plannedSetCount <= 0 || sets.size < plannedSetCount) return false
        val primaryFinished = sets.take(plannedSetCount).all(WorkoutSetLog::completed)
        val everyExistingSetFinished = sets.drop(plannedSetCount).all(WorkoutSetLog::completed)
        return primaryFinished && everyExistingSetFinished
    }
}
