/*
 * An exception that carries an AiGatewayErrorCode, whose key becomes the exception message.
 */
package com.lannera.aitrainer.domain.ai

class AiGatewayException(
    val errorCode: AiGatewayErrorCode,
    cause: Throwable? = null,
    val outcomeKnown: Boolean = false
) : Exception(errorCode.key, cause) {
    /**
     * Maps a plain message through fromLegacy, and outcomeKnown is always false here.
     */
    constructor(message: String, cause: Throwable? = null) : this(
        errorCode = AiGatewayErrorCode.fromLegacy(message),
        cause = cause,
        outcomeKnown = false
    )
}
