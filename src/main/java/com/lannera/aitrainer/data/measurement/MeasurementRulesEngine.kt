/*
 * Derives measurement rules from the primary goal and uses them to judge how old the latest entry
 * is. rulesFor picks the required fields and interval. freshnessDays counts whole days since the
 * newest entry. isStale and nextReminder both compare that age with the interval, and nextReminder
 * also builds a localized reminder message. All timing uses the device clock at call time.
 */
package com.lannera.aitrainer.data.measurement

import com.lannera.aitrainer.domain.model.GoalType
import com.lannera.aitrainer.domain.model.GoalsMatrix
import com.lannera.aitrainer.domain.model.MeasurementEntry
import com.lannera.aitrainer.domain.model.MeasurementField
import com.lannera.aitrainer.domain.model.MeasurementReminder
import com.lannera.aitrainer.domain.model.MeasurementRules

object MeasurementRulesEngine {

    fun rulesFor(matrix: GoalsMatrix): MeasurementRules {
        // With no primary goal this falls back to HYPERTROPHY, which lands in the else branch, and
        // because muscles is then empty the field list holds only weight and waist.
        val primary = matrix.primary?.goalType ?: GoalType.HYPERTROPHY
        val muscles = matrix.primary?.muscleGroups ?: emptyList()
        return when (primary) {
            GoalType.FAT_LOSS -> MeasurementRules(
                requiredFields = listOf(
                    MeasurementField.WEIGHT,
                    MeasurementField.WAIST,
                    MeasurementField.ABDOMEN,
                    MeasurementField.THIGH,
                ),
                optionalPhoto = true,
                intervalDays = 14,
                weightIntervalDays = 3,
            )

            GoalType.STRENGTH -> MeasurementRules(
                requiredFields = listOf(
                    MeasurementField.WORKING_WEIGHT,
                    MeasurementField.REPS,
                    MeasurementField.RPE,
                    MeasurementField.RECOVERY,
                    MeasurementField.PAIN,
                ),
                optionalPhoto = false,
                intervalDays = 30,
            )

            GoalType.TONE,
            GoalType.MAINTENANCE -> MeasurementRules(
                requiredFields = listOf(MeasurementField.WEIGHT, MeasurementField.WAIST),
                optionalPhoto = true,
                intervalDays = 30,
            )

            else -> {
                // Every goal not matched above ends here, and fields accumulate according to the
                // targeted muscle names, which must match these exact lowercase strings.
                val fields = mutableListOf(MeasurementField.WEIGHT, MeasurementField.WAIST)
                if (muscles.contains("glutes")) {
                    fields += listOf(MeasurementField.HIPS_GLUTES, MeasurementField.THIGH_LEFT, MeasurementField.THIGH_RIGHT)
                }
                if (muscles.any { it in listOf("quads", "thighs", "hamstrings") }) {
                    fields += listOf(MeasurementField.THIGH_LEFT, MeasurementField.THIGH_RIGHT)
                }
                if (muscles.any { it in listOf("shoulders", "upper_back", "lats") }) {
                    fields += MeasurementField.SHOULDERS
                }
                if (muscles.contains("chest")) fields += MeasurementField.CHEST
                if (muscles.any { it in listOf("biceps", "triceps") }) {
                    fields += listOf(MeasurementField.ARM_LEFT, MeasurementField.ARM_RIGHT)
                }
                // distinct keeps first-occurrence order, so glutes plus quads yields WEIGHT,
                // WAIST, HIPS_GLUTES, THIGH_LEFT and THIGH_RIGHT, each once.
                MeasurementRules(
                    requiredFields = fields.distinct(),
                    optionalPhoto = true,
                    intervalDays = 14,
                )
            }
        }
    }

    fun freshnessDays(matrix: GoalsMatrix, entries: List<MeasurementEntry>): Int? {
        val last = entries.maxByOrNull { it.recordedAtMillis } ?: return null
        // Integer division drops the fraction, so 2.9 days counts as 2; a timestamp in the future
        // yields zero or a negative value.
        return ((System.currentTimeMillis() - last.recordedAtMillis) / DAY_MS).toInt()
    }

    fun isStale(matrix: GoalsMatrix, entries: List<MeasurementEntry>): Boolean {
        val rules = rulesFor(matrix)
        // With no entries the data is stale; otherwise it becomes stale only once more than
        // intervalDays whole days have passed, so 14 days on a 14-day interval is still fresh.
        val days = freshnessDays(matrix, entries) ?: return true
        return days > rules.intervalDays
    }

    fun nextReminder(
        matrix: GoalsMatrix,
        entries: List<MeasurementEntry>,
        isRussian: Boolean,
    ): MeasurementReminder? {
        val rules = rulesFor(matrix)
        // No entries counts as exactly one day overdue, which gives the due-today message rather
        // than the overdue one.
        val days = freshnessDays(matrix, entries) ?: (rules.intervalDays + 1)
        // Example: interval 14 and age 17 give overdue 3 and the overdue message; age 15 gives 1
        // and the due-today text; age 14 or less returns null.
        val overdue = (days - rules.intervalDays).coerceAtLeast(0)
        if (overdue <= 0) return null
        val message = if (isRussian) {
            if (overdue >= 2) {
                "Замер пропущен на $overdue дн. Без него Ai не сможет точно оценить прогресс по цели."
            } else {
                "Сегодня день контрольного замера. Лучше утром, натощак, без тренировки накануне."
            }
        } else {
            if (overdue >= 2) {
                "Measurement overdue by $overdue days. Progress analysis needs fresh data."
            } else {
                "Control measurement day. Best in the morning, fasted, no workout yesterday."
            }
        }
        return MeasurementReminder(
            dueAtMillis = System.currentTimeMillis(),
            fields = rules.requiredFields,
            explanation = message,
            daysOverdue = overdue,
        )
    }

    private const val DAY_MS = 86_400_000L
}
