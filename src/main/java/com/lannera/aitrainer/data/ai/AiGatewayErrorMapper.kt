/*
 * Maps AI gateway HTTP statuses and thrown exceptions to error codes, with unlisted cases becoming
 * SERVICE_UNAVAILABLE.
 */
package com.lannera.aitrainer.data.ai

import com.lannera.aitrainer.domain.ai.AiGatewayErrorCode
import java.io.IOException
import java.net.SocketTimeoutException

object AiGatewayErrorMapper {
    fun fromHttpStatus(status: Int): AiGatewayErrorCode = when (status) {
        401 -> AiGatewayErrorCode.AUTH_REQUIRED
        403 -> AiGatewayErrorCode.PRO_REQUIRED
        422 -> AiGatewayErrorCode.VALIDATION_ERROR
        429 -> AiGatewayErrorCode.RATE_LIMITED
        else -> AiGatewayErrorCode.SERVICE_UNAVAILABLE
    }

    /**
     * SocketTimeoutException is an IOException, so it must be matched first or timeouts would
     * report NETWORK_UNAVAILABLE.
     */
    fun fromThrowable(error: Throwable): AiGatewayErrorCode = when (error) {
        is SocketTimeoutException -> AiGatewayErrorCode.TIMEOUT
        is IOException -> AiGatewayErrorCode.NETWORK_UNAVAILABLE
        else -> AiGatewayErrorCode.SERVICE_UNAVAILABLE
    }
}
