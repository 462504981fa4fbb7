/*
 * Suspending gateway contract; a failed analysis comes back inside the returned Result.
 */
package com.lannera.aitrainer.domain.ai

interface AiAgentGateway {
    suspend fun analyze(request: AiAgentRequest): Result<AiAgentResponse>
}
