/*
 * Joins a history item with its report and session, either of which may be null.
 */
package com.lannera.aitrainer.domain.model

data class HistoryDetail(
    val item: HistoryItem,
    val report: WorkoutReport?,
    val session: WorkoutSession?
)
