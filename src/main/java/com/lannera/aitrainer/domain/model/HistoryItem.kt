/*
 * Immutable value holding one history entry: its identity, timing, set counts, text summary,
 * place, muscle keys and yes/no flags.
 */
package com.lannera.aitrainer.domain.model

/**
 * Only the first six fields are required; the rest default to null, an empty list, zero or false.
 */
data class HistoryItem(
    val id: String,
    val title: String,
    val dateMillis: Long,
    val durationMin: Int,
    val setsCompleted: Int,
    val summary: String,
    val place: TrainingPlace? = null,
    val muscleKeys: List<String> = emptyList(),
    val totalSets: Int = 0,
    val hadPain: Boolean = false,
    val hadHighFatigue: Boolean = false,
    val finishedAtMillis: Long? = null,
    val hasNewAchievementRecord: Boolean = false,
    val hasSavedAiAnalysis: Boolean = false,
)
