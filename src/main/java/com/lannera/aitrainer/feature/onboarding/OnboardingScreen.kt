/*
 * Runs a five-step onboarding wizard (profile, goals, schedule, health limits, plan confirmation)
 * from the state exposed by OnboardingViewModel. The profile and goals steps edit local drafts,
 * and those drafts reach the model only when the bottom button is pressed. The schedule, health
 * and risk steps call model setters on every change. The drafts are seeded once, after the model
 * reports it is hydrated. The bottom button validates and commits the current draft, then calls
 * next; on the last step it calls finish, but only once any health risk has been accepted.
 */
package com.lannera.aitrainer.feature.onboarding

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.AccentChip
import com.lannera.aitrainer.core.design.AccentIntStepper
import com.lannera.aitrainer.core.design.DecimalInputField
import com.lannera.aitrainer.core.design.GlassCard
import com.lannera.aitrainer.core.design.HealthLimitChip
import com.lannera.aitrainer.core.design.IntegerInputField
import com.lannera.aitrainer.core.design.PrimaryGradientButton
import com.lannera.aitrainer.core.design.AppCheckToggle
import com.lannera.aitrainer.core.design.compactStatusBarsPadding
import com.lannera.aitrainer.core.design.contentMaxWidth
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.core.localization.healthConditionLabel
import com.lannera.aitrainer.core.localization.injuryZoneLabel
import com.lannera.aitrainer.core.localization.trainingLevelLabel
import com.lannera.aitrainer.core.localization.trainingPlaceLabel
import com.lannera.aitrainer.data.plan.WeeklySchedule
import com.lannera.aitrainer.domain.goals.GoalDuplicateReason
import com.lannera.aitrainer.domain.goals.GoalDuplicateValidator
import com.lannera.aitrainer.domain.model.TrainingLevel
import com.lannera.aitrainer.domain.model.TrainingPlace
import com.lannera.aitrainer.domain.model.UserProfile

@Composable
fun OnboardingScreen(
    onFinished: () -> Unit,
    model: OnboardingViewModel = hiltViewModel(),
) {
    // Collected state drives every recomposition: step index, hydration flag, schedule,
    // limitations, risk flags and the generating spinner all come from here.
    val state by model.state.collectAsState()
    val contentMaxWidth = contentMaxWidth()
    // The remembered drafts start from whatever the state holds at first composition, which may
    // still be pre-hydration values. They are not keyed on the state, so later profile or goals
    // changes from the model do not overwrite them; only the LaunchedEffect below re-seeds them.
    var profileDraft by remember { mutableStateOf(state.profile) }
    var goalsDraft by remember { mutableStateOf(state.goalsMatrix) }
    // Makes the hydration copy happen once. If the effect reruns after the user has typed, their
    // edits in the drafts are not replaced by the stored values again.
    var didHydrate by remember { mutableStateOf(false) }
    // Holds an already-localized goals duplicate message. It is set only by step 1 validation and
    // cleared by a successful step 1 commit or by back navigation.
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // Each callback is remembered with model as its key, so the step composables get the same
    // lambda instances across recompositions; they are rebuilt only if a different view model
    // instance is supplied.
    val onDaysChange = remember(model) { { n: Int -> model.setWorkoutsPerWeek(n) } }
    val onDurationChange = remember(model) { { idx: Int, mins: Int -> model.setSlotDuration(idx, mins) } }
    val onPlaceChange = remember(model) { { idx: Int, place: TrainingPlace -> model.setSlotPlace(idx, place) } }
    val onConditionToggle = remember(model) { { key: String -> model.toggleHealthCondition(key) } }
    val onNoHealthLimits = remember(model) { { model.selectNoHealthLimits() } }
    val onInjuryToggle = remember(model) { { key: String -> model.toggleInjuryZone(key) } }
    val onNoInjuries = remember(model) { { model.selectNoInjuries() } }
    val onRiskChange = remember(model) { { accepted: Boolean -> model.setRiskAccepted(accepted) } }

    // Copy the stored profile and goals into the local drafts once, when the state is first hydrated.
    LaunchedEffect(state.hydrated) {
        // The effect is keyed on state.hydrated, so it runs at first composition and whenever the
        // flag changes. The flag check plus didHydrate limits the copy to the first time hydrated
        // is true.
        if (state.hydrated && !didHydrate) {
            profileDraft = state.profile
            goalsDraft = state.goalsMatrix
            didHydrate = true
        }
    }

    // The final button is blocked only when limitations exist and the risk is not yet accepted.
    // For example, hasHealthLimitations true with riskAccepted false gives false; no limitations
    // gives true whatever riskAccepted is.
    val riskCleared = !state.hasHealthLimitations || state.riskAccepted
    // These messages are resolved during composition so the click handler can assign them to
    // errorMessage without doing a resource lookup itself.
    val duplicatePrimary = localizedStringResource(R.string.goals_duplicate_primary)
    val duplicateSecondary = localizedStringResource(R.string.goals_duplicate_secondary)

    // On step 0 the handler is disabled, so system back keeps its default behavior there. On later
    // steps it moves one step back and drops any goals error so it does not show on another step.
    BackHandler(enabled = state.step > 0) {
        errorMessage = null
        model.back()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .compactStatusBarsPadding()
            .navigationBarsPadding()
            .imePadding()
            .padding(horizontal = 20.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = androidx.compose.ui.Alignment.CenterHorizontally,
    ) {
        // The 1f makes this float division, so progress grows by one fraction per step. If
        // totalSteps is 5, step 0 gives 0.2 and step 4 gives 1.0.
        LinearProgressIndicator(
            progress = { (state.step + 1f) / model.totalSteps },
            modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
        )
        Spacer(androidx.compose.ui.Modifier.height(16.dp))
        // While generating, the step card and the button row are not composed at all, so no
        // navigation or commit can be triggered until generating clears.
        if (state.generating) {
            Column(
                modifier = androidx.compose.ui.Modifier.weight(1f).fillMaxWidth(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = androidx.compose.ui.Alignment.CenterHorizontally,
            ) {
                CircularProgressIndicator()
                Spacer(androidx.compose.ui.Modifier.height(16.dp))
                Text(localizedStringResource(R.string.onboarding_generating))
            }
        } else {
            // weight(1f) lets the card take the remaining height and keep the error text and
            // button row visible. When a content max width is defined the card is narrowed to 92%
            // of the width; otherwise it spans the full width.
            GlassCard(
                modifier = if (contentMaxWidth != Dp.Unspecified) {
                    androidx.compose.ui.Modifier.weight(1f).fillMaxWidth(0.92f)
                } else {
                    androidx.compose.ui.Modifier.weight(1f).fillMaxWidth()
                },
            ) {
                // Scrolling lives inside the card, so a long step such as the health list scrolls
                // while the buttons stay fixed below.
                Column(
                    modifier = androidx.compose.ui.Modifier
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = androidx.compose.ui.Alignment.Start,
                ) {
                    // Step indices map directly to screens. A step value outside 0..4 leaves the
                    // card empty.
                    when (state.step) {
                        // Steps 0 and 1 only update the local drafts; the model sees these values
                        // when the button commits them.
                        0 -> ProfileStep(profileDraft) { profileDraft = it }
                        1 -> OnboardingGoalsStep(goalsDraft) { goalsDraft = it }
                        // The schedule step reads workoutsPerWeek and slots straight from model
                        // state, and each change goes through the model rather than a draft.
                        2 -> ScheduleStep(
                            workoutsPerWeek = state.profile.workoutsPerWeek,
                            schedule = state.schedule,
                            onDaysChange = onDaysChange,
                            onDurationChange = onDurationChange,
                            onPlaceChange = onPlaceChange,
                        )
                        3 -> HealthLimitsStep(
                            limitations = state.limitations,
                            onConditionToggle = onConditionToggle,
                            onNoHealthLimits = onNoHealthLimits,
                            onInjuryToggle = onInjuryToggle,
                            onNoInjuries = onNoInjuries,
                        )
                        4 -> PlanConfirmStep(
                            hasHealthLimitations = state.hasHealthLimitations,
                            riskAccepted = state.riskAccepted,
                            onRiskChange = onRiskChange,
                        )
                    }
                }
            }
            errorMessage?.let { message ->
                Spacer(androidx.compose.ui.Modifier.height(8.dp))
                Text(
                    text = message,
                    modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            Spacer(androidx.compose.ui.Modifier.height(12.dp))
            Row(
                modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
            ) {
                // The >= means any step at or past totalSteps - 1 is treated as last. That
                // switches the label to the get-plan text and ties enabling to riskCleared.
                val isLast = state.step >= model.totalSteps - 1
                PrimaryGradientButton(
                    text = if (!isLast) localizedStringResource(R.string.onboarding_next) else localizedStringResource(R.string.onboarding_get_plan),
                    onClick = {
                        when (state.step) {
                            // The profile draft is committed before next() below, so the model has
                            // it before the step advances.
                            0 -> model.commitProfile(profileDraft)
                            1 -> {
                                // A missing primary goal makes the click a silent no-op: no error
                                // is shown and the step does not advance.
                                if (goalsDraft.primary == null) return@PrimaryGradientButton
                                // validateMatrix returns null when the matrix is acceptable.
                                // Because the when below is used as an expression, it must cover
                                // every GoalDuplicateReason, so adding a reason needs a new
                                // message branch here.
                                val duplicateReason = GoalDuplicateValidator.validateMatrix(goalsDraft)
                                if (duplicateReason != null) {
                                    errorMessage = when (duplicateReason) {
                                        GoalDuplicateReason.DUPLICATES_PRIMARY -> duplicatePrimary
                                        GoalDuplicateReason.ALREADY_ADDED -> duplicateSecondary
                                    }
                                    // Returning here keeps the user on step 1 with the message
                                    // shown and nothing committed.
                                    return@PrimaryGradientButton
                                }
                                // The error is cleared here once step 1 passes validation, and also on back.
                                errorMessage = null
                                // The commit runs only after validation, so the model never
                                // receives a matrix with a missing primary or a duplicate reason.
                                model.commitGoalsMatrix(goalsDraft)
                            }
                            else -> Unit
                        }
                        if (!isLast) {
                            model.next()
                        } else if (riskCleared) {
                            // onFinished is passed through to the model rather than called here,
                            // so the screen leaves only when the model invokes it.
                            model.finish(onFinished)
                        }
                    },
                    modifier = androidx.compose.ui.Modifier.weight(1f),
                    enabled = !isLast || riskCleared,
                )
            }
        }
    }
}

@Composable
private fun ProfileStep(profile: UserProfile, onProfileChange: (UserProfile) -> Unit) {
    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = androidx.compose.ui.Alignment.Start,
    ) {
        Text(localizedStringResource(R.string.onboarding_profile), style = MaterialTheme.typography.titleLarge)
        OutlinedTextField(
            value = profile.displayName,
            onValueChange = { onProfileChange(profile.copy(displayName = it)) },
            modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
            label = { Text(localizedStringResource(R.string.onboarding_name)) },
            singleLine = true,
        )
        Text(localizedStringResource(R.string.profile_field_sex), style = MaterialTheme.typography.titleSmall)
        Row(
            modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = androidx.compose.ui.Alignment.Top,
        ) {
            // Sex is stored as the literal strings "male" and "female". Any other stored value
            // leaves both chips unselected until one is tapped.
            AccentChip(
                text = localizedStringResource(R.string.sex_male),
                selected = profile.sex == "male",
                onClick = { onProfileChange(profile.copy(sex = "male")) },
                modifier = androidx.compose.ui.Modifier.weight(1f).height(48.dp),
            )
            AccentChip(
                text = localizedStringResource(R.string.sex_female),
                selected = profile.sex == "female",
                onClick = { onProfileChange(profile.copy(sex = "female")) },
                modifier = androidx.compose.ui.Modifier.weight(1f).height(48.dp),
            )
        }
        // The bounds 10..99 are handed to IntegerInputField together with the current age; the
        // change callback writes whatever value the field emits.
        IntegerInputField(
            value = profile.age,
            onValueChange = { onProfileChange(profile.copy(age = it)) },
            label = localizedStringResource(R.string.onboarding_age),
            modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
            min = 10,
            max = 99,
        )
        // heightCm is a Float but is shown as an Int. toInt truncates, so 175.6 shows as 175, and
        // any edit writes back a whole number such as 176.0.
        IntegerInputField(
            value = profile.heightCm.toInt(),
            onValueChange = { onProfileChange(profile.copy(heightCm = it.toFloat())) },
            label = localizedStringResource(R.string.onboarding_height),
            modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
            min = 100,
            max = 250,
        )
        // Weight keeps its decimal form through DecimalInputField, unlike height.
        DecimalInputField(
            value = profile.weightKg,
            onValueChange = { onProfileChange(profile.copy(weightKg = it)) },
            label = localizedStringResource(R.string.onboarding_weight),
            modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
        )
        Text(localizedStringResource(R.string.onboarding_level), style = MaterialTheme.typography.titleSmall)
        Row(
            modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = androidx.compose.ui.Alignment.Top,
        ) {
            // One equal-width chip per TrainingLevel entry, in declaration order. maxLines = 1
            // keeps the chips at one line inside the fixed 48dp height.
            TrainingLevel.entries.forEach { level ->
                AccentChip(
                    text = trainingLevelLabel(level),
                    selected = profile.trainingLevel == level,
                    onClick = { onProfileChange(profile.copy(trainingLevel = level)) },
                    modifier = androidx.compose.ui.Modifier.weight(1f).height(48.dp),
                    maxLines = 1,
                )
            }
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun ScheduleStep(
    workoutsPerWeek: Int,
    schedule: WeeklySchedule,
    onDaysChange: (Int) -> Unit,
    onDurationChange: (Int, Int) -> Unit,
    onPlaceChange: (Int, TrainingPlace) -> Unit,
) {
    // Renders the day count stepper, then one block per slot in schedule.slots. The number of
    // slots shown comes from the model's schedule, not from workoutsPerWeek here.
    Column(
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = androidx.compose.ui.Alignment.Start,
    ) {
        Text(localizedStringResource(R.string.onboarding_schedule), style = MaterialTheme.typography.titleLarge)
        // The days stepper is limited to 1..7 in steps of 1, and each change goes straight to the
        // model.
        AccentIntStepper(
            value = workoutsPerWeek,
            onValueChange = onDaysChange,
            min = 1,
            max = 7,
            step = 1,
            label = localizedStringResource(R.string.onboarding_days),
        )
        // The zero-based index identifies the slot in the duration and place callbacks. The
        // heading shows it one-based, so index 0 reads as workout 1.
        schedule.slots.forEachIndexed { index, slot ->
            Text(localizedStringResource(R.string.onboarding_workout_n, index + 1), style = MaterialTheme.typography.titleSmall)
            // Duration moves in 5 minute steps between 15 and 120, for example 45 to 50 or 40.
            AccentIntStepper(
                value = slot.durationMin,
                onValueChange = { onDurationChange(index, it) },
                min = 15,
                max = 120,
                step = 5,
                label = localizedStringResource(R.string.onboarding_duration),
            )
            FlowRow(
                modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
            ) {
                // Only these three places are offered, in this fixed order. A slot holding any
                // other TrainingPlace value shows no chip selected.
                listOf(TrainingPlace.GYM, TrainingPlace.HOME, TrainingPlace.OUTDOOR).forEach { place ->
                    AccentChip(
                        text = trainingPlaceLabel(place),
                        selected = slot.place == place,
                        onClick = { onPlaceChange(index, place) },
                    )
                }
            }
        }
    }
}

@Composable
private fun HealthLimitsStep(
    limitations: List<String>,
    onConditionToggle: (String) -> Unit,
    onNoHealthLimits: () -> Unit,
    onInjuryToggle: (String) -> Unit,
    onNoInjuries: () -> Unit,
) {
    // Injury zones ordered by their localized label.
    val injuryZones = LimitationKeys.injuryZones
        .map { it to injuryZoneLabel(it) }
        .sortedBy { it.second }
        .map { it.first }
    Column(
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = androidx.compose.ui.Alignment.Start,
    ) {
        Text(localizedStringResource(R.string.onboarding_health_limits), style = MaterialTheme.typography.titleMedium)
        Text(
            text = localizedStringResource(R.string.onboarding_health_disclaimer),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        // This chip is selected exactly when limitations contains "health_none"; tapping it calls
        // onNoHealthLimits rather than a toggle with a key.
        HealthLimitChip(
            label = localizedStringResource(R.string.onboarding_no_health_limits),
            selected = limitations.contains("health_none"),
            onClick = onNoHealthLimits,
            modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
            marker = true,
        )
        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = androidx.compose.ui.Alignment.Start,
        ) {
            // Health conditions keep their LimitationKeys order (unlike the sorted injury zones)
            // and are laid out two per row. Five keys, for example, give rows of 2, 2 and 1.
            LimitationKeys.healthConditions.chunked(2).forEach { pair ->
                Row(
                    modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = androidx.compose.ui.Alignment.Top,
                ) {
                    pair.forEach { key ->
                        HealthLimitChip(
                            label = healthConditionLabel(key),
                            selected = limitations.contains(key),
                            onClick = { onConditionToggle(key) },
                            modifier = androidx.compose.ui.Modifier.weight(1f),
                        )
                    }
                    // A lone chip in the last row gets a weighted spacer beside it, so it keeps
                    // half the row width instead of stretching across the full row.
                    if (pair.size == 1) {
                        Spacer(androidx.compose.ui.Modifier.weight(1f))
                    }
                }
            }
        }
        Text(
            text = localizedStringResource(R.string.onboarding_injuries_title),
            style = MaterialTheme.typography.labelLarge,
        )
        // This chip is selected exactly when limitations contains "injury_none" and routes to
        // onNoInjuries.
        HealthLimitChip(
            label = localizedStringResource(R.string.onboarding_no_injuries),
            selected = limitations.contains("injury_none"),
            onClick = onNoInjuries,
            modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
            marker = true,
        )
        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = androidx.compose.ui.Alignment.Start,
        ) {
            // Same two-column layout as the conditions, but over the label-sorted zone keys, so
            // the order follows the current language.
            injuryZones.chunked(2).forEach { pair ->
                Row(
                    modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = androidx.compose.ui.Alignment.Top,
                ) {
                    pair.forEach { key ->
                        HealthLimitChip(
                            label = injuryZoneLabel(key),
                            selected = limitations.contains(key),
                            onClick = { onInjuryToggle(key) },
                            modifier = androidx.compose.ui.Modifier.weight(1f),
                        )
                    }
                    // Pads an odd final injury row the same way as the condition rows.
                    if (pair.size == 1) {
                        Spacer(androidx.compose.ui.Modifier.weight(1f))
                    }
                }
            }
        }
    }
}

@Composable
private fun PlanConfirmStep(
    hasHealthLimitations: Boolean,
    riskAccepted: Boolean,
    onRiskChange: (Boolean) -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = androidx.compose.ui.Alignment.Start,
    ) {
        Text(localizedStringResource(R.string.onboarding_plan_title), style = MaterialTheme.typography.titleLarge)
        Text(localizedStringResource(R.string.onboarding_plan_desc), style = MaterialTheme.typography.bodyMedium)
        if (hasHealthLimitations) {
            Text(
                text = localizedStringResource(R.string.onboarding_plan_risk_warning),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
            )
            Row(
                modifier = androidx.compose.ui.Modifier,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
            ) {
                // The toggle holds no state of its own here: checked comes from the model's
                // riskAccepted, and each change is sent back through onRiskChange.
                AppCheckToggle(
                    checked = riskAccepted,
                    onCheckedChange = onRiskChange,
                )
                Text(
                    text = localizedStringResource(R.string.onboarding_plan_risk_accept),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}
