/*
 * Renders one exercise from a past session as a column: its name, one line per set comparing
 * planned and actual values, and an optional feedback block. The metric kind from ExerciseMetric
 * decides how planned and actual values are written. Time kinds show durations, while weight and
 * rep kinds use historyDetailPlannedValue and historyDetailActualValue. The pain answer inside the
 * feedback block comes from the displayPain flag given to the constructor, not from the feedback
 * object.
 */
package com.lannera.aitrainer.feature.history

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.localization.exerciseFeedbackLabel
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.data.plan.ExerciseCatalog
import com.lannera.aitrainer.data.plan.ExerciseMetric
import com.lannera.aitrainer.data.plan.ExerciseMetricKind
import com.lannera.aitrainer.domain.model.ActiveExercise
import com.lannera.aitrainer.domain.model.AppLanguage

internal class HistoryExerciseContent(
    private val context: Context,
    private val language: AppLanguage,
    private val exercise: ActiveExercise,
    private val displayPain: Boolean
) {
    val content: @Composable ColumnScope.() -> Unit = {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(
                text = ExerciseCatalog.name(context, language, exercise.exercise.slug).ifBlank { exercise.exercise.name },
                style = MaterialTheme.typography.titleMedium
            )
            exercise.sets.forEach { set ->
                val metricKind = ExerciseMetric.kind(exercise.exercise)
                val planned = when (metricKind) {
                    // Both time kinds pass the exercise-level planned reps and a null second
                    // value. Their planned text therefore ignores per-set plans and is the same on
                    // every line.
                    ExerciseMetricKind.TIME_MINUTES -> ExerciseMetric.formatSetPlanCompact(
                        language,
                        exercise.exercise.slug,
                        exercise.exercise.plannedReps,
                        null
                    )
                    ExerciseMetricKind.TIME_SECONDS -> ExerciseMetric.formatSetPlanCompact(
                        language,
                        exercise.exercise.slug,
                        exercise.exercise.plannedReps,
                        null
                    )
                    // A per-set weight wins over the exercise's planned weight. For example, a set
                    // with null weight on an exercise planned at 20 kg passes 20.
                    ExerciseMetricKind.WEIGHT_REPS -> historyDetailPlannedValue(
                        set.plannedWeightKg ?: exercise.exercise.plannedWeightKg,
                        set.plannedReps.toString(),
                        language
                    )
                    // Reps-only sets show the bare planned count, for example "12".
                    ExerciseMetricKind.REPS_ONLY -> set.plannedReps.toString()
                }
                // Sets not marked completed show a dash instead of an actual value, whatever the
                // kind.
                val actual = if (set.completed) {
                    when (metricKind) {
                        // When no actual value was recorded, the planned value is shown as the
                        // minutes.
                        ExerciseMetricKind.TIME_MINUTES -> localizedStringResource(
                            R.string.workout_time_minutes,
                            set.actualReps ?: set.plannedReps
                        )
                        ExerciseMetricKind.TIME_SECONDS -> {
                            // Falls back to the planned value when none was recorded. For example,
                            // actualReps null and plannedReps 45 gives "45 sec" in English.
                            val value = set.actualReps ?: set.plannedReps
                            // Only AppLanguage.RU gets its own suffix, and every other language
                            // uses "sec".
                            val suffix = if (language == AppLanguage.RU) "сек" else "sec"
                            "$value $suffix"
                        }
                        else -> historyDetailActualValue(set, language)
                    }
                } else {
                    "—"
                }
                // The per-set pain column reads set.pain, unlike the feedback block below, which
                // uses displayPain. A missing RPE is shown as a dash.
                Text(
                    text = localizedStringResource(
                        R.string.history_detail_set_line,
                        set.setNumber,
                        planned,
                        actual,
                        set.rpe ?: "—",
                        if (set.pain) localizedStringResource(R.string.common_yes) else localizedStringResource(R.string.common_no)
                    ),
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // The whole feedback block, title included, is skipped when the exercise has no
            // feedback.
            exercise.feedback?.let { feedback ->
                Text(
                    text = localizedStringResource(R.string.history_feedback_title),
                    style = MaterialTheme.typography.titleSmall,
                    color = MaterialTheme.colorScheme.onSurface
                )
                // Load location, extra muscles and fatigue all go through exerciseFeedbackLabel
                // before being placed in their templates.
                Text(
                    text = localizedStringResource(
                        R.string.history_feedback_load,
                        exerciseFeedbackLabel(feedback.loadLocation)
                    ),
                    style = MaterialTheme.typography.bodySmall
                )
                Text(
                    text = localizedStringResource(
                        R.string.history_feedback_extra,
                        exerciseFeedbackLabel(feedback.extraMuscles)
                    ),
                    style = MaterialTheme.typography.bodySmall
                )
                // The answer here follows the constructor flag, so it can differ from the per-set
                // pain values shown above.
                Text(
                    text = localizedStringResource(
                        R.string.history_feedback_pain,
                        if (displayPain) localizedStringResource(R.string.common_yes) else localizedStringResource(R.string.common_no)
                    ),
                    style = MaterialTheme.typography.bodySmall
                )
                Text(
                    text = localizedStringResource(
                        R.string.history_feedback_fatigue,
                        exerciseFeedbackLabel(feedback.fatigue)
                    ),
                    style = MaterialTheme.typography.bodySmall
                )
                // Blank or whitespace-only comments add no line, which keeps an empty template out
                // of the block.
                if (feedback.comment.isNotBlank()) {
                    Text(
                        text = localizedStringResource(
                            R.string.history_feedback_comment,
                            feedback.comment
                        ),
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }
    }
}
