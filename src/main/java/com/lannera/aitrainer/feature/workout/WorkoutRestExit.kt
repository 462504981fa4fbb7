package com.lannera.aitrainer.feature.workout

// Launched when the rest exit begins; no further work is done here.
internal suspend fun WorkoutViewModel.endRestExit() {
}
