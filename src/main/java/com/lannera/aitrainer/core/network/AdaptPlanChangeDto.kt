/*
 * Holds one proposed plan change as Gson parses it from JSON. Every field is nullable, so a key
 * missing from the payload leaves that field null and no key is required. The exercise can arrive
 * as flat fields (exerciseId, exerciseSlug, exerciseName), as a nested AdaptPlanExerciseDto, or as
 * both.
 */
package com.lannera.aitrainer.core.network

import com.google.gson.annotations.SerializedName

/**
 * Each annotated field takes its snake_case key and also the listed alternates. For example,
 * {"name":"Squat"} sets exerciseName to "Squat". If more than one spelling appears in one object,
 * Gson keeps the last one it reads. The three numeric fields beforeValue, afterValue and
 * deltaValue are parsed independently of each other.
 */
data class AdaptPlanChangeDto(
    @SerializedName(value = "change_id", alternate = ["changeId"])
    val changeId: String? = null,
    @SerializedName(value = "target_type", alternate = ["targetType"])
    val targetType: String? = null,
    val target: String? = null,
    val action: String? = null,
    val item: String? = null,
    @SerializedName(value = "exercise_id", alternate = ["exerciseId", "exercise_uuid", "exerciseUuid"])
    val exerciseId: String? = null,
    @SerializedName(value = "exercise_slug", alternate = ["exerciseSlug", "slug"])
    val exerciseSlug: String? = null,
    @SerializedName(value = "exercise_name", alternate = ["exerciseName", "name"])
    val exerciseName: String? = null,
    val exercise: AdaptPlanExerciseDto? = null,
    val field: String? = null,
    @SerializedName(value = "before_value", alternate = ["beforeValue"])
    val beforeValue: Double? = null,
    @SerializedName(value = "after_value", alternate = ["afterValue"])
    val afterValue: Double? = null,
    @SerializedName(value = "delta_value", alternate = ["deltaValue"])
    val deltaValue: Double? = null,
    val unit: String? = null,
    @SerializedName(value = "automatically_applicable", alternate = ["automaticallyApplicable"])
    val automaticallyApplicable: Boolean? = null,
    @SerializedName(value = "validation_error", alternate = ["validationError"])
    val validationError: String? = null,
    val recommendation: String? = null,
    val text: String? = null,
    val description: String? = null,
    val reason: String? = null,
    val priority: String? = null,
)
