/*
 * Draws one set of the active exercise as either a read-only summary or an editor. The metric kind
 * is derived from the slug and the planned reps, and it decides whether weight is asked for, how
 * the count field is labelled and how high it may go. No state is kept here: each control reports
 * the whole tuple of reps, weight, RPE and pain with one field changed, and a control moves only
 * once the caller feeds back an updated setModel. Shown values prefer actual over planned, and RPE
 * falls back to a default.
 */
package com.lannera.aitrainer.feature.workout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.AppCheckToggle
import com.lannera.aitrainer.core.design.GlassCard
import com.lannera.aitrainer.core.design.IntValueStepper
import com.lannera.aitrainer.core.design.PrimaryGradientButton
import com.lannera.aitrainer.core.design.RpeGradientSlider
import com.lannera.aitrainer.core.design.WeightValueStepper
import com.lannera.aitrainer.core.design.formatDecimalDisplay
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.data.plan.ExerciseMetric
import com.lannera.aitrainer.data.plan.ExerciseMetricKind
import com.lannera.aitrainer.domain.model.AppLanguage
import com.lannera.aitrainer.domain.model.WorkoutSetLog
import kotlin.math.roundToInt

/**
 * Used as the RPE shown in the editor and sent on completion when none is recorded. The
 * completed-set summary reads setModel.rpe directly, so a set saved without RPE shows no RPE
 * there.
 */
private const val DEFAULT_SET_RPE = 7

/**
 * One set of the active exercise. An open set is edited in place: every change goes out through
 * [onDraftButtonEditingChange] and the button completes it with the shown values. A completed set,
 * or any set of a closed exercise, only shows its result. Weight is asked only for weighted
 * exercises; timed ones count seconds or minutes in the reps field.
 */
@Composable
internal fun SetRow(
    exerciseSlug: String,
    exercisePlannedReps: String,
    exerciseLanguage: AppLanguage,
    exerciseClosed: Boolean,
    setModel: WorkoutSetLog,
    onDraftButtonEditingChange: (reps: Int, weight: Float?, rpe: Int, pain: Boolean) -> Unit,
    onCompleteSet: (reps: Int, weight: Float?, rpe: Int, pain: Boolean) -> Unit,
) {
    // This kind decides whether the weight stepper appears, whether the count is labelled as time
    // or reps, and what the count's upper bound is.
    val kind = ExerciseMetric.kind(exerciseSlug, exercisePlannedReps)
    // An untouched set shows and completes with its planned reps.
    val reps = setModel.actualReps ?: setModel.plannedReps
    // Only weighted exercises fall back to planned weight. For other kinds only a recorded weight
    // is carried, so their callbacks usually pass null.
    val weight = if (kind == ExerciseMetricKind.WEIGHT_REPS) {
        setModel.actualWeightKg ?: setModel.plannedWeightKg
    } else {
        setModel.actualWeightKg
    }
    val rpe = setModel.rpe ?: DEFAULT_SET_RPE
    val pain = setModel.pain
    GlassCard(Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                "${localizedStringResource(R.string.workout_set)} ${setModel.setNumber}",
                style = MaterialTheme.typography.titleSmall,
                modifier = Modifier.weight(1f),
            )
            // The plan text is built only from planned values, so it stays the same while the user
            // edits.
            Text(
                ExerciseMetric.formatSetPlanCompact(
                    exerciseLanguage,
                    exerciseSlug,
                    exercisePlannedReps,
                    setModel.plannedWeightKg,
                ),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // A closed exercise shows even uncompleted sets as results, using their planned fallbacks.
        if (setModel.completed || exerciseClosed) {
            // Weight appears in the summary only for weighted exercises that have a value;
            // otherwise the count is shown with the exercise's unit.
            val result = if (kind == ExerciseMetricKind.WEIGHT_REPS && weight != null) {
                localizedStringResource(R.string.workout_set_summary, formatDecimalDisplay(weight), reps)
            } else {
                ExerciseMetric.formatRepsWithUnit(exerciseLanguage, exerciseSlug, reps.toString())
            }
            // listOfNotNull drops the RPE part when none was recorded and the pain part when pain
            // is false. A weighted set with neither shows only the weight and reps.
            val details = listOfNotNull(
                result,
                setModel.rpe?.let { localizedStringResource(R.string.rpe_value, it) },
                localizedStringResource(R.string.workout_pain_felt).takeIf { pain },
            )
            // When pain is set, the whole summary line is drawn in the error color, not just the
            // pain part.
            Text(
                details.joinToString(" · "),
                style = MaterialTheme.typography.bodyMedium,
                color = if (pain) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface,
            )
        } else {
            if (kind == ExerciseMetricKind.WEIGHT_REPS) {
                // A missing weight is shown as 0 and is capped at 300.
                WeightValueStepper(
                    value = weight ?: 0f,
                    onValueChange = { onDraftButtonEditingChange(reps, it, rpe, pain) },
                    label = localizedStringResource(R.string.workout_weight),
                    modifier = Modifier.fillMaxWidth(),
                    max = 300f,
                )
            }
            // Timed kinds reuse the reps value as their count. Seconds are capped at 600; minutes
            // and reps are capped at 100.
            IntValueStepper(
                value = reps,
                onValueChange = { onDraftButtonEditingChange(it, weight, rpe, pain) },
                label = localizedStringResource(
                    if (kind == ExerciseMetricKind.TIME_MINUTES || kind == ExerciseMetricKind.TIME_SECONDS) {
                        R.string.workout_time
                    } else {
                        R.string.workout_reps
                    },
                ),
                modifier = Modifier.fillMaxWidth(),
                min = 0,
                max = if (kind == ExerciseMetricKind.TIME_SECONDS) 600 else 100,
            )
            Text(localizedStringResource(R.string.workout_rpe), style = MaterialTheme.typography.labelLarge)
            // The slider starts at 7 when no RPE is stored, and that same 7 is what completion
            // sends.
            RpeGradientSlider(
                value = rpe.toFloat(),
                onValueChange = { value ->
                    // The slider reports every drag step; only a new whole value is saved.
                    val next = value.roundToInt()
                    if (next != rpe) onDraftButtonEditingChange(reps, weight, next, pain)
                },
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Toggling pain sends the current reps, weight and RPE together with the new flag.
                AppCheckToggle(
                    checked = pain,
                    onCheckedChange = { onDraftButtonEditingChange(reps, weight, rpe, it) },
                )
                Text(localizedStringResource(R.string.workout_pain), style = MaterialTheme.typography.bodyMedium)
            }
            // Completion sends exactly what is shown, including fallbacks. An unedited weighted
            // set records its planned reps, its planned weight and RPE 7.
            PrimaryGradientButton(
                text = localizedStringResource(R.string.workout_complete_set),
                onClick = { onCompleteSet(reps, weight, rpe, pain) },
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
