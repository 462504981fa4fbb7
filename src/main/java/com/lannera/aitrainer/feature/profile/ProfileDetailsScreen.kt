/*
 * Edits a local copy of the stored profile held in Compose state. Each field's callback swaps that
 * copy for a new one built with `copy`, so the stored profile stays untouched until Save. Save
 * starts the view model's write in a coroutine, waits for its job to finish, and only then calls
 * `onBack`. Nothing but the title shows until the view model has emitted a profile.
 */
package com.lannera.aitrainer.feature.profile

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.AccentChip
import com.lannera.aitrainer.core.design.AppScreenTitle
import com.lannera.aitrainer.core.design.DecimalInputField
import com.lannera.aitrainer.core.design.GlassCard
import com.lannera.aitrainer.core.design.IntegerInputField
import com.lannera.aitrainer.core.design.PrimaryGradientButton
import com.lannera.aitrainer.core.design.ScrollingScreen
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.core.localization.trainingLevelLabel
import com.lannera.aitrainer.domain.model.TrainingLevel
import com.lannera.aitrainer.domain.model.UserProfile
import kotlinx.coroutines.launch

/** Name, sex, age, height, weight and level; Save stores the profile and goes back. */
@Composable
fun ProfileDetailsScreen(
    onBack: () -> Unit,
    model: ProfileViewModel = hiltViewModel(),
) {
    // Collected as state, so every new profile emission recomposes this screen and restarts the
    // effect below.
    val state by model.state.collectAsState()
    // Save runs in this scope rather than in a click callback, so it can suspend on the save job
    // before navigating.
    val scope = rememberCoroutineScope()
    // The draft is taken from the stored profile once, so later emissions never undo the edits.
    var draft by remember { mutableStateOf<UserProfile?>(null) }
    // Keyed on the profile, so the effect runs again each time it changes. While the profile is
    // still null, the draft stays null and the card and Save stay hidden.
    LaunchedEffect(state.profile) {
        if (draft == null) draft = state.profile
    }

    // System back leaves without saving, and the draft is dropped with the composition.
    BackHandler(onBack = onBack)
    ScrollingScreen {
        AppScreenTitle(localizedStringResource(R.string.profile_details_title))
        // Every callback below builds from `profile`, the draft captured in this composition, and
        // assigns a whole new copy.
        draft?.let { profile ->
            GlassCard {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Each keystroke replaces the draft with a copy holding the new name.
                    OutlinedTextField(
                        value = profile.displayName,
                        onValueChange = { draft = profile.copy(displayName = it) },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(localizedStringResource(R.string.profile_field_name)) },
                        singleLine = true,
                    )
                    // Sex is stored as the plain strings "male" and "female". A stored value
                    // matching neither shows both chips unselected until one is tapped.
                    Text(localizedStringResource(R.string.profile_field_sex), style = MaterialTheme.typography.titleSmall)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Both chips get weight 1f, so they split the row width equally.
                        listOf("male" to R.string.sex_male, "female" to R.string.sex_female).forEach { (sex, label) ->
                            AccentChip(
                                text = localizedStringResource(label),
                                selected = profile.sex == sex,
                                onClick = { draft = profile.copy(sex = sex) },
                                modifier = Modifier.weight(1f).height(48.dp),
                            )
                        }
                    }
                    // Age is passed the range 10 to 99. How out-of-range input is handled is up to
                    // `IntegerInputField`.
                    IntegerInputField(
                        value = profile.age,
                        onValueChange = { draft = profile.copy(age = it) },
                        label = localizedStringResource(R.string.profile_field_age),
                        modifier = Modifier.fillMaxWidth(),
                        min = 10,
                        max = 99,
                    )
                    // Height is edited as whole centimetres. A stored 180.6 shows as 180, and any
                    // edit stores a whole value such as 181f. Range is 100 to 250.
                    IntegerInputField(
                        value = profile.heightCm.toInt(),
                        onValueChange = { draft = profile.copy(heightCm = it.toFloat()) },
                        label = localizedStringResource(R.string.profile_field_height),
                        modifier = Modifier.fillMaxWidth(),
                        min = 100,
                        max = 250,
                    )
                    // Weight keeps its fractional part, unlike height.
                    DecimalInputField(
                        value = profile.weightKg,
                        onValueChange = { draft = profile.copy(weightKg = it) },
                        label = localizedStringResource(R.string.profile_field_weight),
                        modifier = Modifier.fillMaxWidth(),
                    )
                    // The level heading reuses the onboarding string.
                    Text(localizedStringResource(R.string.onboarding_level), style = MaterialTheme.typography.titleSmall)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // One chip per `TrainingLevel` entry, in declaration order, all sharing
                        // the row equally.
                        TrainingLevel.entries.forEach { level ->
                            AccentChip(
                                text = trainingLevelLabel(level),
                                selected = profile.trainingLevel == level,
                                onClick = { draft = profile.copy(trainingLevel = level) },
                                modifier = Modifier.weight(1f).height(48.dp),
                            )
                        }
                    }
                }
            }
            // Back only after the write finished: leaving clears this screen's view model and
            // would cancel the save.
            PrimaryGradientButton(localizedStringResource(R.string.common_save), {
                // The saved value is `profile`, the draft as it stood when this composition ran.
                scope.launch {
                    // `saveProfile` returns a job. `join` suspends until the write completes,
                    // whether it succeeded or not.
                    model.saveProfile(profile).join()
                    onBack()
                }
            })
        }
    }
}
