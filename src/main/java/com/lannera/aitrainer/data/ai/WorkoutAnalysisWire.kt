/*
 * Checks AI workout-analysis responses and maps error replies to gateway error codes. validate
 * throws AiGatewayException unless the response is a finished analysis with a non-blank summary
 * and a request_id accepted by WorkoutAnalysisPolicy.uuid. error reads detail.code from a JSON
 * body and otherwise falls back to the HTTP status.
 */
package com.lannera.aitrainer.data.ai

import com.lannera.aitrainer.data.workout.WorkoutAnalysisPolicy
import com.lannera.aitrainer.domain.ai.AiGatewayErrorCode
import com.lannera.aitrainer.domain.ai.AiGatewayException
import org.json.JSONObject

object WorkoutAnalysisWire {
    fun validate(response: Map<String, Any?>) {
        val result = response["result"] as? Map<String, Any?>
        // The checks short-circuit in order: a status other than "done", a missing result map or a
        // non-string summary fails before the cast runs, so the cast is reached only for a String;
        // a blank summary such as "  " also fails.
        if (response["status"] != "done" || result?.get("summary") !is String || (result["summary"] as String).isBlank()) {
            throw AiGatewayException(AiGatewayErrorCode.VALIDATION_ERROR)
        }
        // Because of this order, a bad summary is reported as VALIDATION_ERROR even when
        // request_id is also invalid.
        if (WorkoutAnalysisPolicy.uuid(response["request_id"] as? String) == null) {
            throw AiGatewayException(AiGatewayErrorCode.INVALID_REQUEST_ID)
        }
    }

    fun error(status: Int, body: String?): AiGatewayErrorCode {
        // Prefer the server's detail code; fall back to the HTTP status.
        val code = runCatching {
            // runCatching turns a null, empty or non-JSON body into a null code; a missing detail
            // object gives null and a missing code gives an empty string, and neither matches a
            // branch below.
            JSONObject(body.orEmpty()).optJSONObject("detail")?.optString("code")
        }.getOrNull()
        val mapped = when (code) {
            "ANALYSIS_NOT_COMPLETED" -> AiGatewayErrorCode.ANALYSIS_NOT_COMPLETED
            "WORKOUT_ANALYSIS_PENDING" -> AiGatewayErrorCode.WORKOUT_ANALYSIS_PENDING
            "WORKOUT_ANALYSIS_WINDOW_EXPIRED" -> AiGatewayErrorCode.WORKOUT_ANALYSIS_WINDOW_EXPIRED
            "ANALYSIS_NOT_FOUND" -> AiGatewayErrorCode.ANALYSIS_NOT_FOUND
            "INVALID_WORKOUT_ID" -> AiGatewayErrorCode.INVALID_WORKOUT_ID
            "INVALID_REQUEST_ID" -> AiGatewayErrorCode.INVALID_REQUEST_ID
            "INVALID_COMPLETED_AT" -> AiGatewayErrorCode.INVALID_COMPLETED_AT
            "WORKOUT_ANALYSIS_CONFIRMED" -> AiGatewayErrorCode.WORKOUT_ANALYSIS_CONFIRMED
            "AI_PROVIDER_TIMEOUT" -> AiGatewayErrorCode.TIMEOUT
            "COMPLETED_AT_TIMEZONE_REQUIRED" -> AiGatewayErrorCode.COMPLETED_AT_TIMEZONE_REQUIRED
            "WORKOUT_TIME_MISMATCH" -> AiGatewayErrorCode.WORKOUT_TIME_MISMATCH
            "COMPLETED_AT_IN_FUTURE" -> AiGatewayErrorCode.COMPLETED_AT_IN_FUTURE
            else -> null
        }
        // For example, {"detail":{"code":"AI_PROVIDER_TIMEOUT"}} yields TIMEOUT whatever the
        // status, while an unknown code falls through to the status mapping.
        return mapped ?: AiGatewayErrorMapper.fromHttpStatus(status)
    }
}
