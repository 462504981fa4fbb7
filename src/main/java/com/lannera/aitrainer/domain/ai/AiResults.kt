/*
 * Turns an AI plan's structured change into localized display lines, Russian by default and
 * English otherwise. toUiLines adds lines in a fixed order: action with exercise (or a
 * general-recommendation line), a before→after value with unit, the recommendation, an
 * applicability note, the reason and the priority. It uses the two label helpers and formatValue
 * to build them.
 */
package com.lannera.aitrainer.domain.ai

import com.lannera.aitrainer.domain.model.AppLanguage

/**
 * Action codes match case-insensitively, and null or unknown codes fall back to a generic "change"
 * label.
 */
internal fun aiPlanActionLabel(action: String?, language: AppLanguage = AppLanguage.RU): String =
    when (action?.lowercase()) {
        "increase" -> if (language == AppLanguage.RU) "Увеличить" else "Increase"
        "decrease" -> if (language == AppLanguage.RU) "Снизить" else "Decrease"
        "add" -> if (language == AppLanguage.RU) "Добавить" else "Add"
        "remove" -> if (language == AppLanguage.RU) "Убрать" else "Remove"
        "replace" -> if (language == AppLanguage.RU) "Заменить" else "Replace"
        "keep" -> if (language == AppLanguage.RU) "Оставить" else "Keep"
        "encourage" -> if (language == AppLanguage.RU) "Выполнить" else "Prioritize"
        else -> if (language == AppLanguage.RU) "Изменить" else "Change"
    }

/**
 * A null or unknown priority yields an empty string, which toUiLines treats as a reason to omit
 * the priority line.
 */
internal fun aiPlanPriorityLabel(priority: String?, language: AppLanguage = AppLanguage.RU): String =
    when (priority?.lowercase()) {
        "high" -> if (language == AppLanguage.RU) "Высокий" else "High"
        "medium" -> if (language == AppLanguage.RU) "Средний" else "Medium"
        "low" -> if (language == AppLanguage.RU) "Низкий" else "Low"
        else -> ""
    }

internal fun AiPlanStructuredChange.toUiLines(
    language: AppLanguage = AppLanguage.RU,
    unavailableReason: String? = null,
): List<String> {
    val result = mutableListOf<String>()
    // The name is shown only if it is non-blank, the target is not workout-level and it is not a
    // placeholder name in either language; otherwise the change is shown as a general
    // recommendation.
    val displayedExerciseName = exerciseName
        ?.trim()
        ?.takeIf { it.isNotBlank() }
        ?.takeIf { targetType?.lowercase() !in setOf("workout", "workout-level", "workout_level") }
        ?.takeIf {
            val normalized = it.lowercase()
            normalized !in setOf(
                "упражнение",
                "основное упражнение",
                "одно из упражнений",
                "exercise",
                "main exercise",
                "one of the exercises",
            )
        }
    if (displayedExerciseName != null) {
        result += "${aiPlanActionLabel(action, language)}: $displayedExerciseName"
        val before = beforeValue
        val after = afterValue
        // The value line needs both values and a field; for example weight_kg from 80.0 to 82.5 in
        // English gives "80 kg → 82.5 kg".
        if (before != null && after != null && !field.isNullOrBlank()) {
            val unit = when (field.lowercase()) {
                "reps", "reps_min", "reps_max" -> if (language == AppLanguage.RU) "повт." else "reps"
                "sets" -> if (language == AppLanguage.RU) "подхода" else "sets"
                "weight_kg" -> if (language == AppLanguage.RU) "кг" else "kg"
                "duration_sec", "rest_sec" -> if (language == AppLanguage.RU) "сек" else "sec"
                else -> ""
            }
            // trim drops the trailing space left when the unit is empty.
            result += "${formatValue(before, language)} $unit → ${formatValue(after, language)} $unit".trim()
        }
    } else {
        result += if (language == AppLanguage.RU) "Общая рекомендация" else "General recommendation"
    }
    if (recommendation.isNotBlank()) {
        val label = if (language == AppLanguage.RU) "Рекомендация" else "Recommendation"
        result += "$label: $recommendation"
    }
    // A caller-supplied reason replaces the generic message that the change can't be applied
    // automatically.
    if (unavailableReason != null) {
        result += unavailableReason
    } else if (automaticallyApplicable == false || !validationError.isNullOrBlank()) {
        result += if (language == AppLanguage.RU) {
            "Рекомендация не может быть применена автоматически"
        } else {
            "Recommendation cannot be applied automatically"
        }
    }
    val cleanReason = reason.trim()
    // Reasons that look like codes, such as an uppercase token like "LOW_RECOVERY" or a snake_case
    // id like "too_heavy", are not shown.
    val looksLikeCommand = Regex("[A-Z][A-Z_0-9 :.-]*|[a-z0-9]+(?:_[a-z0-9]+)+").matches(cleanReason)
    if (cleanReason.isNotBlank() && !looksLikeCommand) {
        val label = if (language == AppLanguage.RU) "Причина" else "Reason"
        result += "$label: $reason"
    }
    val priorityLabel = aiPlanPriorityLabel(priority, language)
    if (priorityLabel.isNotBlank()) {
        val label = if (language == AppLanguage.RU) "Приоритет" else "Priority"
        result += "$label: $priorityLabel"
    }
    return result
}

/**
 * Whole numbers lose their fraction, and Russian uses a decimal comma: 60.0 becomes "60", and 72.5
 * becomes "72,5" in Russian.
 */
private fun formatValue(value: Double, language: AppLanguage): String {
    val formatted = if (value % 1.0 == 0.0) value.toLong().toString() else value.toString()
    return if (language == AppLanguage.RU) formatted.replace('.', ',') else formatted
}
