/*
 * Holds one proposed plan change as an immutable value: which exercise and field it targets,
 * numeric before, after and delta values, and explanatory text.
 */
package com.lannera.aitrainer.domain.ai

/**
 * Every property has a default, so instances can be built from partial data.
 */
data class AiPlanStructuredChange(
    val target: String = "",
    val action: String = "",
    val item: String = "",
    val exerciseId: String = "",
    val exerciseSlug: String = "",
    val changeId: String? = null,
    val targetType: String? = null,
    val exerciseName: String? = null,
    val field: String? = null,
    val beforeValue: Double? = null,
    val afterValue: Double? = null,
    val deltaValue: Double? = null,
    val unit: String? = null,
    val automaticallyApplicable: Boolean? = null,
    val validationError: String? = null,
    val recommendation: String = "",
    val reason: String = "",
    val priority: String = "",
    val applicationStatus: String = "",
)
