/*
 * Top-level adapt-plan response decoded by Gson; request_id also accepts requestId, and absent
 * fields stay null.
 */
package com.lannera.aitrainer.core.network

import com.google.gson.annotations.SerializedName

data class AdaptPlanResponseDto(
    val result: AdaptPlanResultDto? = null,
    val provider: String? = null,
    val model: String? = null,
    @SerializedName("request_id", alternate = ["requestId"]) val requestId: String? = null,
)
