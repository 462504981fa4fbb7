package com.lannera.aitrainer.domain.ai

/**
 * Структурированный ответ AI-агента.
 */
data class AiAgentResponse(
    val summary: String,
    val positives: List<String> = emptyList(),
    val risks: List<String> = emptyList(),
    val planChanges: List<AiPlanChange> = emptyList(),
    val measurementReminder: MeasurementReminderPayload? = null,
    val userMessage: String = "",
    val confidence: Float = 0.5f,
    val fallbackUsed: Boolean = false,
    val safetyWarnings: List<String> = emptyList(),
    val needsMeasurements: Boolean = false,
    val techniqueFocus: List<String> = emptyList(),
)
