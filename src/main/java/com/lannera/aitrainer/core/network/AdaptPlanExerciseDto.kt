/*
 * Models the nested exercise object inside a plan change, with every field optional.
 */
package com.lannera.aitrainer.core.network

import com.google.gson.annotations.SerializedName

/**
 * The alternates let one object parse whether its keys are bare ("id") or prefixed ("exercise_id",
 * "exerciseId").
 */
data class AdaptPlanExerciseDto(
    @SerializedName(value = "id", alternate = ["exercise_id", "exerciseId"])
    val id: String? = null,
    @SerializedName(value = "slug", alternate = ["exercise_slug", "exerciseSlug"])
    val slug: String? = null,
    @SerializedName(value = "name", alternate = ["exercise_name", "exerciseName"])
    val name: String? = null,
)
