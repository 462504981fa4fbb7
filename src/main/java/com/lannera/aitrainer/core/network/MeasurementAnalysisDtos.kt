/*
 * Gson request and response shapes for a measurement analysis call. The request sends ids, goals
 * and raw measurement maps, and the response wraps an optional result.
 */
package com.lannera.aitrainer.core.network

import com.google.gson.annotations.SerializedName

object MeasurementAnalysisDtos {
    /**
     * Goals and measurements are untyped maps, so Gson writes whatever keys the caller puts in.
     * Snake_case names come from SerializedName and the rest from the property names.
     */
    data class Request(
        @SerializedName("user_id") val userId: String,
        val language: String,
        @SerializedName("profile_goals") val profileGoals: Map<String, Any?>,
        val measurements: List<Map<String, Any?>>,
    )

    data class Response(
        val status: String? = null,
        val result: Result? = null,
    )

    data class Result(
        val summary: String? = null,
        val period: Period? = null,
        val changes: List<Change> = emptyList(),
        @SerializedName("goal_alignment") val goalAlignment: String? = null,
        @SerializedName("insufficient_data") val insufficientData: List<String> = emptyList(),
        @SerializedName("practical_conclusions") val practicalConclusions: List<String> = emptyList(),
    )

    data class Period(
        val from: String? = null,
        val to: String? = null,
    )

    /**
     * The values are nullable doubles, so a missing from_value or to_value stays null rather than
     * 0.0. Delta is read as sent and is not computed here.
     */
    data class Change(
        val metric: String? = null,
        @SerializedName("from_value") val fromValue: Double? = null,
        @SerializedName("to_value") val toValue: Double? = null,
        val delta: Double? = null,
        val unit: String? = null,
        val interpretation: String? = null,
    )
}
