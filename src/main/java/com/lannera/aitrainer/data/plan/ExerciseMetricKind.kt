/*
 * Four ways an exercise result is measured: weight and reps, reps alone, or time.
 */
package com.lannera.aitrainer.data.plan

enum class ExerciseMetricKind {
    WEIGHT_REPS,
    REPS_ONLY,
    TIME_MINUTES,
    TIME_SECONDS
}
