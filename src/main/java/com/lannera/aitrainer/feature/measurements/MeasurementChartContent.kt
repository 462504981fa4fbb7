/*
 * Shows the measurement chart settings screen. Users without pro see a locked card and an upgrade
 * button. Pro users see the frequency card and the reminder card in a scrolling area, with a save
 * button pinned below it. The UI state comes in as a State object that each composable reads
 * itself, and every control writes its change straight to the view model. Saving calls
 * saveAndSchedule and goes back when the returned job completes. The notification permission
 * launcher is created by the caller, so the caller also handles its result.
 */
package com.lannera.aitrainer.feature.measurements

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lannera.aitrainer.R
import androidx.core.content.ContextCompat
import com.lannera.aitrainer.core.design.AccentChip
import com.lannera.aitrainer.core.design.AppSwitchToggle
import com.lannera.aitrainer.core.design.CompactIntStepper
import com.lannera.aitrainer.core.design.GlassCard
import com.lannera.aitrainer.core.design.PrimaryGradientButton
import com.lannera.aitrainer.core.localization.LocalAppLanguage
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.core.localization.toLocale
import java.time.DayOfWeek
import java.time.format.TextStyle

/**
 * Holds the screen's fixed dependencies so the caller can compose the screen by calling the
 * instance like a function. The UI state is not read here; it is read inside invoke, so
 * recomposition follows changes to it.
 */
internal class MeasurementChartContent(
    private val viewModel: MeasurementChartViewModel,
    private val context: Context,
    private val savedMessage: String,
    private val onBack: () -> Unit,
    private val onUpgrade: () -> Unit,
    private val state: State<MeasurementChartUiState>,
    private val permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
) {
    @Composable
    operator fun invoke() {
        // The by delegate reads state.value during composition, so this body recomposes whenever
        // the UI state changes; s is the snapshot for this pass.
        val s by state
        Column(modifier = Modifier.fillMaxSize().statusBarsPadding()) {
            // weight(1f) gives the scrolling column all the height left after the save button is
            // measured, so the button stays visible at the bottom instead of scrolling away with
            // the cards.
            Column(
                modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text(
                    text = localizedStringResource(R.string.measurements_chart_title),
                    style = MaterialTheme.typography.headlineMedium,
                )
                // isPro chooses between the two branches. When it is false, neither the frequency
                // card nor the reminder controls are composed, so no setting can be changed from
                // this screen.
                if (!s.isPro) {
                    GlassCard(modifier = Modifier.fillMaxWidth()) { measurementChartLockedContent() }
                    PrimaryGradientButton(
                        localizedStringResource(R.string.report_go_to_pro),
                        onUpgrade,
                    )
                } else {
                    // Both cards get the State object rather than the snapshot s, so each reads it
                    // itself and recomposes when it changes.
                    GlassCard(modifier = Modifier.fillMaxWidth()) { MeasurementFrequencyContent(viewModel, state) }
                    GlassCard(modifier = Modifier.fillMaxWidth()) { measurementChartActions(permissionLauncher, viewModel, context, state) }
                }
            }
            // The save button stays pinned below the scrolling content for pro users
            if (s.isPro) {
                val save = localizedStringResource(R.string.common_save)
                // remember, keyed on the four captured values, keeps the same lambda across
                // recompositions. A change to any of them builds a new lambda, so it never calls
                // an outdated onBack or context.
                val onSave =
                    remember(viewModel, context, savedMessage, onBack) {
                        {
                            // Back only after the save and scheduling finished: leaving clears
                            // the view model and would cancel them.
                            viewModel.saveAndSchedule(context).invokeOnCompletion { onBack() }
                            // The toast appears as soon as the button is pressed, before the job
                            // finishes; only onBack waits for the job.
                            Toast.makeText(context, savedMessage, Toast.LENGTH_SHORT).show()
                        }
                    }
                // This button sits outside the scrolling column, so its width and padding are set
                // here instead of inheriting the 20dp content padding.
                PrimaryGradientButton(
                    save,
                    onSave,
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 10.dp),
                )
            }
        }
    }

}

/**
 * Static text only. It reads no state, so the locked card never changes while it is shown.
 */
@Composable
private fun measurementChartLockedContent() {
    Text(
        text = localizedStringResource(R.string.history_measurements_pro),
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.titleSmall,
    )
    Text(
        text = localizedStringResource(R.string.measurements_locked_body),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
    )
}

/**
 * Reminder switch, then the time and weekday while reminders are on. Each change goes straight to
 * the view model; saveAndSchedule reschedules from the stored values.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun measurementChartActions(
    permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    viewModel: MeasurementChartViewModel,
    context: Context,
    state: State<MeasurementChartUiState>,
) {
    val s by state
    // Takes the locale from the app's chosen language instead of the system locale, so weekday
    // abbreviations match the rest of the localized text.
    val locale = LocalAppLanguage.current.toLocale()
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = localizedStringResource(R.string.measurements_push_enable),
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleMedium,
            )
            // The switch only shows s.pushEnabled. Flipping it does not change the switch until
            // the view model updates the state.
            AppSwitchToggle(
                checked = s.pushEnabled,
                onCheckedChange = { enabled ->
                    // From Android 13 notifications need the runtime permission; the launcher turns
                    // reminders on once it is granted.
                    val needsPermission = enabled &&
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                        ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
                        PackageManager.PERMISSION_GRANTED
                    if (needsPermission) {
                        // The view model is not called on this path, so pushEnabled stays false
                        // and the switch keeps showing off until the state changes.
                        permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                    } else {
                        // Turning reminders off, or turning them on when the permission is already
                        // held or the device runs below API 33, goes straight to the view model.
                        viewModel.setPushEnabled(context, enabled)
                    }
                },
            )
        }
        // The time and weekday controls are composed only while reminders are on.
        if (s.pushEnabled) {
            Text(
                text = localizedStringResource(R.string.measurements_reminder_time_title),
                style = MaterialTheme.typography.titleSmall,
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Both columns use the same weight, so they split the row width equally after the
                // 12dp gap.
                Column(modifier = Modifier.weight(MeasurementTimeLayout.columnWeight)) {
                    Text(localizedStringResource(R.string.measurements_push_hours), style = MaterialTheme.typography.labelMedium)
                    // Hours step by one between 0 and 23. The callback sends the minute from the
                    // current snapshot, so setPushTime always gets both parts; at 7:30, pressing
                    // up sends setPushTime(8, 30).
                    CompactIntStepper(
                        value = s.pushHour,
                        onValueChange = { viewModel.setPushTime(it, s.pushMinute) },
                        min = 0,
                        max = 23,
                        modifier = Modifier.fillMaxWidth(),
                        spaceBetween = MeasurementTimeLayout.spreadControlsToEdges,
                    )
                }
                Column(modifier = Modifier.weight(MeasurementTimeLayout.columnWeight)) {
                    Text(localizedStringResource(R.string.measurements_push_minutes), style = MaterialTheme.typography.labelMedium)
                    // Minutes move in steps of 5 between 0 and 55, which gives twelve reachable
                    // values. The hour is passed unchanged, so at 8:50, pressing up sends
                    // setPushTime(8, 55).
                    CompactIntStepper(
                        value = s.pushMinute,
                        onValueChange = { viewModel.setPushTime(s.pushHour, it) },
                        min = 0,
                        max = 55,
                        step = 5,
                        modifier = Modifier.fillMaxWidth(),
                        spaceBetween = MeasurementTimeLayout.spreadControlsToEdges,
                    )
                }
            }
            Text(
                text = localizedStringResource(R.string.measurement_weekday_title),
                style = MaterialTheme.typography.titleSmall,
            )
            FlowRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // DayOfWeek.entries yields the seven days from Monday to Sunday, one chip each.
                // Only the chip equal to pushWeekday is shown selected, so a single weekday is
                // chosen. Tapping the selected chip again calls setPushWeekday with the same day.
                DayOfWeek.entries.forEach { day ->
                    AccentChip(
                        text = day.getDisplayName(TextStyle.SHORT, locale),
                        selected = s.pushWeekday == day,
                        onClick = { viewModel.setPushWeekday(day) },
                        compact = true,
                    )
                }
            }
        }
    }
}
