package com.lannera.aitrainer.feature.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.HealthLimitChip
import com.lannera.aitrainer.core.localization.healthConditionLabel
import com.lannera.aitrainer.core.localization.injuryZoneLabel
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.feature.onboarding.LimitationKeys

/**
 * Health conditions and injury zones as toggle chips, with the same "none" markers onboarding
 * keeps. Save hands the list to the editor and goes back once it is stored.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun HealthLimitationsScreen(
    onBack: () -> Unit,
    model: ProfileViewModel = hiltViewModel(),
) {
    val state by model.state.collectAsState()
    var draft by remember { mutableStateOf<List<String>?>(null) }
    LaunchedEffect(state.profile) {
        if (draft == null) draft = state.profile?.limitations
    }
    val injuryZones = LimitationKeys.injuryZones
        .map { it to injuryZoneLabel(it) }
        .sortedBy { it.second }

    ProfileEditorFrame(R.string.profile_health_limitations, draft, model, onBack, onSave = { model.saveHealthLimitations(it, onSaved = onBack) }) { limitations ->
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(
                localizedStringResource(R.string.onboarding_health_disclaimer),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            HealthLimitChip(
                label = localizedStringResource(R.string.onboarding_no_health_limits),
                selected = LimitationKeys.HEALTH_NONE in limitations,
                onClick = { draft = limitations.selectNone(LimitationKeys.healthConditions, LimitationKeys.HEALTH_NONE) },
                modifier = Modifier.fillMaxWidth(),
                marker = true,
            )
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                LimitationKeys.healthConditions.forEach { key ->
                    HealthLimitChip(
                        label = healthConditionLabel(key),
                        selected = key in limitations,
                        onClick = { draft = limitations.toggle(key, LimitationKeys.healthConditions, LimitationKeys.HEALTH_NONE) },
                    )
                }
            }
            Text(localizedStringResource(R.string.onboarding_injuries_title), style = MaterialTheme.typography.labelLarge)
            HealthLimitChip(
                label = localizedStringResource(R.string.onboarding_no_injuries),
                selected = LimitationKeys.INJURY_NONE in limitations,
                onClick = { draft = limitations.selectNone(LimitationKeys.injuryZones, LimitationKeys.INJURY_NONE) },
                modifier = Modifier.fillMaxWidth(),
                marker = true,
            )
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                injuryZones.forEach { (key, label) ->
                    HealthLimitChip(
                        label = label,
                        selected = key in limitations,
                        onClick = { draft = limitations.toggle(key, LimitationKeys.injuryZones, LimitationKeys.INJURY_NONE) },
                    )
                }
            }
        }
    }
}

// With no key of the group left, the group's "none" marker stands in, as in onboarding.
private fun List<String>.toggle(key: String, group: List<String>, noneKey: String): List<String> {
    val current = toMutableList().apply { remove(noneKey) }
    if (key in current) current.remove(key) else current.add(key)
    if (group.none { it in current }) current.add(noneKey)
    return current.distinct()
}

private fun List<String>.selectNone(group: List<String>, noneKey: String): List<String> =
    (filterNot { it in group || it == noneKey } + noneKey).distinct()
