package com.lannera.aitrainer.domain.ai

/**
 * Every WorkoutAnalysisOperation carries exactly one of these as its phase.
 */
enum class WorkoutAnalysisPhase {
    PENDING,
    FAILED,
    SAVED,
    REMOTE_CONFIRMED,
}
