/*
 * Shows the energy reserve in three cards. The first holds the level, the score, a detailed chart
 * and a recovery note. The second lists recent workouts with the reserve before and after each.
 * The third sets a new reserve. Every value comes from HomeViewModel's state, and a refresh is
 * requested once when the route enters composition. The stepper value is local state seeded from
 * the summary. Save sends it to updateEnergyReservePercent with the recovery-only flag as
 * resetWorkoutRatings.
 */
package com.lannera.aitrainer.feature.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.AccentChip
import com.lannera.aitrainer.core.design.AccentIntStepper
import com.lannera.aitrainer.core.design.FinColors
import com.lannera.aitrainer.core.design.GlassCard
import com.lannera.aitrainer.core.design.PrimaryGradientButton
import com.lannera.aitrainer.core.design.ScrollingScreen
import com.lannera.aitrainer.core.localization.LocalAppLanguage
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.core.localization.toLocale
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlin.math.roundToInt

/**
 * The energy reserve in detail: the chart of the last two weeks, the workouts that drew on it, and
 * setting the reserve by hand.
 */
@Composable
fun EnergyReserveRoute(viewModel: HomeViewModel = hiltViewModel()) {
    val state by viewModel.state.collectAsState()
    val summary = state.energyReserve
    val language = LocalAppLanguage.current
    // The formatter is keyed on the language, so month names follow the app language. Workout
    // times are shown in the device's time zone.
    val dateFormat = remember(language) { DateTimeFormatter.ofPattern("d MMM, HH:mm", language.toLocale()) }
    // The manual value starts from the current reserve and follows it until it is edited.
    var percent by remember { mutableStateOf(summary.value) }
    // edited turns true on the first stepper change, and nothing here sets it back while the
    // screen stays in composition, so later reserve updates no longer replace a value the user
    // chose.
    var edited by remember { mutableStateOf(false) }
    // The effect restarts whenever the reserve value changes. For example, if a refresh moves it
    // from 65 to 70, percent becomes 70 unless the user has already edited it.
    LaunchedEffect(summary.value) { if (!edited) percent = summary.value }
    // recoveryOnly starts false each time the screen enters composition.
    var recoveryOnly by remember { mutableStateOf(false) }

    // The Unit key runs the refresh once per entry into composition, not on each recomposition.
    LaunchedEffect(Unit) { viewModel.refreshEnergyReserve() }

    ScrollingScreen {
        GlassCard {
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                Text(
                    localizedStringResource(R.string.home_energy_reserve),
                    style = MaterialTheme.typography.titleLarge,
                    modifier = Modifier.weight(1f),
                )
                Text(
                    text = summary.energyReserveLevel(),
                    maxLines = 1,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
                Spacer(Modifier.width(10.dp))
                Text(
                    text = localizedStringResource(R.string.home_readiness_score, summary.value),
                    maxLines = 1,
                    color = FinColors.readinessHigh,
                    style = MaterialTheme.typography.titleMedium,
                )
            }
            // detail = true selects the chart's detailed mode at a fixed 220 dp height.
            EnergyChart(summary, Modifier.fillMaxWidth().height(220.dp), detail = true)
            Text(
                summary.energyReserveRecovery(),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        GlassCard {
            Text(
                localizedStringResource(R.string.energy_reserve_last_workouts),
                style = MaterialTheme.typography.titleMedium,
            )
            // When latestWorkouts returns an empty list, only the placeholder text shows, because
            // the forEach below draws nothing.
            val workouts = EnergyReservePresentation.latestWorkouts(summary.points)
            if (workouts.isEmpty()) {
                Text(
                    localizedStringResource(R.string.energy_reserve_no_workouts),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            workouts.forEach { point ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = EnergyReservePresentation.detailRowMinHeightDp.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The completion time is converted from epoch millis in the system zone before
                    // it is formatted.
                    Text(
                        dateFormat.format(Instant.ofEpochMilli(point.completedAtMillis).atZone(ZoneId.systemDefault())),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // Both values are rounded to the nearest whole percent, so 72.6 and 40.4 print
                    // as "73% → 40%".
                    Text(
                        "${point.reserveBefore.roundToInt()}% \u2192 ${point.reserveAfter.roundToInt()}%",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
        }
        GlassCard {
            // The stepper keeps percent within 0–100 in steps of 5. Every change also marks the
            // value as edited.
            AccentIntStepper(
                percent,
                { percent = it; edited = true },
                min = 0,
                max = 100,
                step = 5,
                label = localizedStringResource(R.string.home_energy_reserve),
            )
            // "Recovery only" drops the workout points, so the chart starts again from the set
            // value.
            AccentChip(
                localizedStringResource(R.string.energy_reserve_recovery_only),
                recoveryOnly,
                { recoveryOnly = !recoveryOnly },
            )
            // Saving sends the current percent and flag. Neither is reset afterwards, so a second
            // tap sends the same values again.
            PrimaryGradientButton(
                text = localizedStringResource(R.string.common_save),
                onClick = { viewModel.updateEnergyReservePercent(percent, resetWorkoutRatings = recoveryOnly) },
            )
        }
    }
}
