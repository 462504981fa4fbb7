/*
 * Inner adapt-plan result as Gson maps it. Each annotated field accepts snake_case or camelCase,
 * and planTitle also accepts a bare "title". The changes list defaults to empty when the key is
 * missing.
 */
package com.lannera.aitrainer.core.network

import com.google.gson.annotations.SerializedName

data class AdaptPlanResultDto(
    @SerializedName("plan_title", alternate = ["planTitle", "title"]) val planTitle: String? = null,
    @SerializedName("plan_summary", alternate = ["planSummary"]) val planSummary: String? = null,
    @SerializedName("readiness_assessment", alternate = ["readinessAssessment"]) val readinessAssessment: String? = null,
    val explanation: String? = null,
    val summary: String? = null,
    val reason: String? = null,
    val message: String? = null,
    val changes: List<AdaptPlanChangeDto> = emptyList(),
)
