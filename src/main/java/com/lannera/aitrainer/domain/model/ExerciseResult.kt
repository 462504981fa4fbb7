/*
 * Summarizes one exercise's outcome as text: its name, its trend, and plan against fact, with
 * optional set, pain and feedback summaries and the pain and skipped flags defaulting to false.
 */
package com.lannera.aitrainer.domain.model

data class ExerciseResult(
    val name: String,
    val trend: ProgressTrend,
    val planSummary: String,
    val factSummary: String,
    val setsSummary: String = "",
    val painSummary: String = "",
    val feedbackSummary: String = "",
    val hadPain: Boolean = false,
    val skipped: Boolean = false
)
