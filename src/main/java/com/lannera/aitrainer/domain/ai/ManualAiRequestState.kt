/*
 * Models a manual AI request as idle, loading, success, or an error carrying an
 * AiGatewayErrorCode.
 */
package com.lannera.aitrainer.domain.ai

sealed interface ManualAiRequestState {
    data object Idle : ManualAiRequestState

    data object Loading : ManualAiRequestState

    data object Success : ManualAiRequestState

    data class Error(
        val code: AiGatewayErrorCode,
    ) : ManualAiRequestState
}
