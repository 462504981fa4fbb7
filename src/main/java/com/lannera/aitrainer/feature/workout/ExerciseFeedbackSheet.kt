/*
 * Shows a scrollable feedback form for one exercise and hands the result back through callbacks.
 * Local Compose state is seeded from an existing feedback, or from defaults when there is none.
 * Three chip groups each pick one enum value, and a text field holds a comment. Save builds a new
 * ExerciseFeedback from that state, while cancel only calls onDismiss, so edits go no further than
 * this sheet.
 */
package com.lannera.aitrainer.feature.workout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.AccentChip
import com.lannera.aitrainer.core.design.PrimaryGradientButton
import com.lannera.aitrainer.core.localization.exerciseFeedbackLabel
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.domain.model.ExerciseFeedback
import com.lannera.aitrainer.domain.model.ExtraMuscleInvolvement
import com.lannera.aitrainer.domain.model.FeedbackFatigue
import com.lannera.aitrainer.domain.model.LoadFeltLocation

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ExerciseFeedbackSheet(feedback: ExerciseFeedback?, pain: Boolean = false, onSave: (ExerciseFeedback) -> Unit, onDismiss: () -> Unit) {
    // remember has no keys, so feedback is read only on first composition. A later change to the
    // feedback argument does not reset these values.
    var loadLocation by remember { mutableStateOf(feedback?.loadLocation ?: LoadFeltLocation.TARGET_MUSCLE) }
    var extraMuscles by remember { mutableStateOf(feedback?.extraMuscles ?: ExtraMuscleInvolvement.NONE) }
    var fatigue by remember { mutableStateOf(feedback?.fatigue ?: FeedbackFatigue.MEDIUM) }
    var comment by remember { mutableStateOf(feedback?.comment ?: "") }
    // imePadding comes before verticalScroll, so the keyboard inset shrinks the scrollable area
    // and the comment field can still be scrolled into view.
    Column(
        modifier = Modifier.fillMaxWidth().imePadding().verticalScroll(androidx.compose.foundation.rememberScrollState()).padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(localizedStringResource(R.string.feedback_title), style = MaterialTheme.typography.titleLarge)
        Text(localizedStringResource(R.string.feedback_load_location), style = MaterialTheme.typography.titleSmall)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // A chip shows as selected when its entry equals the current value, and tapping it
            // replaces that value, so each group keeps exactly one choice. Chips appear in the
            // enum's declaration order.
            LoadFeltLocation.entries.forEach { val label = exerciseFeedbackLabel(it); AccentChip(label, loadLocation == it, { loadLocation = it }) }
        }
        Text(localizedStringResource(R.string.feedback_extra_muscles), style = MaterialTheme.typography.titleSmall)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            ExtraMuscleInvolvement.entries.forEach { val label = exerciseFeedbackLabel(it); AccentChip(label, extraMuscles == it, { extraMuscles = it }) }
        }
        Text(localizedStringResource(R.string.feedback_fatigue), style = MaterialTheme.typography.titleSmall)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            FeedbackFatigue.entries.forEach { val label = exerciseFeedbackLabel(it); AccentChip(label, fatigue == it, { fatigue = it }) }
        }
        OutlinedTextField(comment, { comment = it }, modifier = Modifier.fillMaxWidth(), label = { Text(localizedStringResource(R.string.feedback_comment)) })
        // Arguments are positional, so their order must match the ExerciseFeedback constructor.
        // There is no pain control on this sheet, so pain can only turn on or stay on: pain=false
        // with a stored pain=true gives true, and a null feedback uses the pain argument alone.
        PrimaryGradientButton(localizedStringResource(R.string.common_save), { onSave(ExerciseFeedback(loadLocation, extraMuscles, pain || feedback?.pain == true, fatigue, comment)) })
        // Cancel passes nothing back, so the edited state is dropped when the sheet leaves
        // composition.
        PrimaryGradientButton(localizedStringResource(R.string.common_cancel), onDismiss)
    }
}
