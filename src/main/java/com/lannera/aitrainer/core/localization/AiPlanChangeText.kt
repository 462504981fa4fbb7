/*
 * Turns an AI plan change into localized display lines. It picks a string resource explaining why
 * the change cannot be applied automatically, resolves it in the chosen language and passes it to
 * toUiLines.
 */
package com.lannera.aitrainer.core.localization

import android.content.Context

import com.lannera.aitrainer.R
import com.lannera.aitrainer.domain.ai.AiPlanStructuredChange
import com.lannera.aitrainer.domain.ai.toUiLines
import com.lannera.aitrainer.domain.model.AppLanguage

/**
 * If applicationStatus is blank or one of the success statuses, status becomes null and code falls
 * back to validationError alone. For example, status "VALIDATION_REJECTED" with error
 * "PAIN_INCREASE" maps to the pain reason. With no error, the status itself is used and ends in
 * the review reason.
 */
fun AiPlanStructuredChange.unavailableReasonResource(): Int? {
    val status = applicationStatus
        .takeIf { it.isNotBlank() && it !in setOf("VALIDATED", "APPLIED", "KEEP_NO_OP", "NO_OP") }
    // Generic rejection statuses defer to the more specific validation error when one exists.
    val code = status
        ?.takeIf { it !in setOf("MANUAL_CONFIRMATION_REQUIRED", "VALIDATION_REJECTED") }
        ?: validationError
        ?: status
    // Uppercasing applies only to the match below. The status filters above compare the exact
    // strings.
    return when (code?.uppercase()) {
        "EXERCISE_ID_SLUG_MISMATCH",
        "MISSING_EXERCISE_IDENTITY",
        "UNKNOWN_EXERCISE",
        "AMBIGUOUS_EXERCISE" -> R.string.adapt_reason_exercise
        "PAIN_LOAD_INCREASE",
        "PAIN_INCREASE",
        "PAIN_DETECTED",
        "PAIN_REPORTED" -> R.string.adapt_reason_pain
        "TARGET_WORKOUT_NOT_FOUND",
        "BEFORE_VALUE_MISMATCH" -> R.string.adapt_reason_plan_changed
        "DUPLICATE_CHANGE_ID",
        "CONFLICTING_REPS_RANGE",
        "CONFLICTING_CHANGE",
        "ATOMIC_ROLLBACK" -> R.string.adapt_reason_conflict
        // Only an explicit false gives the review reason here. A null or true
        // automaticallyApplicable gives no reason at all.
        null -> if (automaticallyApplicable == false) R.string.adapt_reason_review else null
        else -> R.string.adapt_reason_review
    }
}

fun toLocalizedUiLines(
    change: AiPlanStructuredChange,
    context: Context,
    language: AppLanguage,
): List<String> {
    // The reason is looked up in the requested language, not the context's own locale.
    val reason = change.unavailableReasonResource()?.let { resource ->
        context.stringForLanguage(language, resource)
    }
    return change.toUiLines(language, reason)
}
