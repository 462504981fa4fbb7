package com.lannera.aitrainer.feature.workout

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.AppOutlinedButton
import com.lannera.aitrainer.core.design.AppTextButton
import com.lannera.aitrainer.core.design.GlassCard
import com.lannera.aitrainer.core.design.PrimaryGradientButton
import com.lannera.aitrainer.core.localization.LocalAppLanguage
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.core.localization.toLocalizedUiLines
import com.lannera.aitrainer.domain.ai.AiGatewayErrorCode
import com.lannera.aitrainer.domain.ai.AiPlanDecision
import com.lannera.aitrainer.domain.ai.AiPlanStructuredChange
import com.lannera.aitrainer.data.workout.AdaptPlanWindow

// Animated content of the adapt-plan card; the animated target state is the loading flag.
internal class AdaptPlanCardContent(
    private val onAdapt: () -> Unit,
    private val decision: AiPlanDecision?,
    private val changes: List<AiPlanStructuredChange>,
    private val explanation: String,
    private val noChanges: Boolean,
    private val saving: Boolean,
    private val applyBlocked: Boolean,
    private val validatedChangeCount: Int,
    private val onReject: () -> Unit,
    private val error: String,
    private val canRequest: Boolean,
    private val isPro: Boolean,
    private val hasSavedResult: Boolean,
    private val onApply: () -> Unit
) {
    /**
     * Called with the animated target state, so loading is the state being shown, which may differ
     * from the current one mid-transition.
     */
    @Composable
    operator fun AnimatedContentScope.invoke(loading: Boolean) {
        val gap = 8.dp
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(gap)
        ) {
            // Branch order sets priority: loading hides everything else, a recorded decision hides
            // proposed changes, and an error shows only when there are neither changes nor a
            // no-changes result.
            when {
                loading -> {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 92.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        CircularProgressIndicator()
                        Spacer(Modifier.height(10.dp))
                        Text(localizedStringResource(R.string.report_adapt_loading), style = reportSecondaryStyle, textAlign = TextAlign.Center)
                    }
                    // Same button as the idle state, kept disabled so the card layout stays stable
                    // while loading.
                    PrimaryGradientButton(
                        text = localizedStringResource(R.string.report_adapt_plan_ai),
                        onClick = onAdapt,
                        modifier = Modifier.fillMaxWidth(),
                        enabled = false
                    )
                }
                decision == AiPlanDecision.ACCEPTED -> Text(localizedStringResource(R.string.adapt_decision_accepted), style = reportBodyStyle)
                decision == AiPlanDecision.DECLINED -> Text(localizedStringResource(R.string.adapt_decision_declined), style = reportBodyStyle)
                changes.isNotEmpty() -> {
                    if (explanation.isNotBlank()) {
                        Text(explanation, style = reportSecondaryStyle, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        // The Spacer sits between spacedBy gaps, so explanation and first change
                        // are 8 + 8 + 8 = 24dp apart.
                        Spacer(Modifier.height(gap))
                    }
                    changes.forEach { change ->
                        Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
                            // The first line of each change is styled as its heading; the rest are
                            // secondary detail.
                            toLocalizedUiLines(change, LocalContext.current, LocalAppLanguage.current).forEachIndexed { index, line ->
                                Text(
                                    line,
                                    style = if (index == 0) MaterialTheme.typography.labelLarge else MaterialTheme.typography.bodySmall,
                                    color = if (index == 0) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurfaceVariant
                                )
                            }
                        }
                        // Each change is followed by a spacer, so consecutive changes, and the
                        // last change and the button row, are also 24dp apart.
                        Spacer(Modifier.height(gap))
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(gap),
                        verticalAlignment = Alignment.Top
                    ) {
                        AppOutlinedButton(
                            text = localizedStringResource(R.string.report_adaptation_decline),
                            onClick = onReject,
                            modifier = Modifier.weight(1f),
                            enabled = !saving
                        )
                        PrimaryGradientButton(
                            text = localizedStringResource(R.string.report_adaptation_apply),
                            onClick = onApply,
                            modifier = Modifier.weight(1f),
                            enabled = !saving && !applyBlocked && validatedChangeCount > 0
                        )
                    }
                }
                noChanges -> {
                    if (explanation.isNotBlank()) {
                        Text(explanation, style = reportSecondaryStyle, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        Spacer(Modifier.height(gap))
                    }
                    Text(localizedStringResource(R.string.report_adapt_plan_no_changes), style = reportSecondaryStyle, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    // Closing a no-changes result uses the reject callback; there is nothing to
                    // apply.
                    AppTextButton(
                        text = localizedStringResource(R.string.common_close),
                        onClick = onReject,
                        enabled = !saving
                    )
                }
                error.isNotBlank() -> {
                    Text(
                        localizedStringResource(aiRequestErrorResource(AiGatewayErrorCode.fromLegacy(error))),
                        style = reportSecondaryStyle,
                        color = MaterialTheme.colorScheme.error
                    )
                    PrimaryGradientButton(
                        text = localizedStringResource(R.string.report_adapt_plan_ai),
                        onClick = onAdapt,
                        modifier = Modifier.fillMaxWidth(),
                        enabled = canRequest
                    )
                }
                else -> {
                    // The hint text depends on isPro, but the button's enabled state comes only
                    // from canRequest and hasSavedResult.
                    Text(localizedStringResource(if (isPro) R.string.report_adapt_plan_hint else R.string.ai_features_pro_only), style = reportSecondaryStyle, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    PrimaryGradientButton(
                        text = localizedStringResource(R.string.report_adapt_plan_ai),
                        onClick = onAdapt,
                        modifier = Modifier.fillMaxWidth(),
                        enabled = canRequest && !hasSavedResult
                    )
                }
            }
        }
    }
}

/**
 * AI plan adaptation section of the report. The entry can be used only while [showEntry] is true;
 * a saved adaptation shows its changes with apply and decline, or the decision taken. Notes below
 * explain a closed window, a workout that blocks applying, and a proposal the dry run rejected.
 */
@Composable
internal fun AdaptPlanCard(
    isPro: Boolean,
    isAdaptingPlan: Boolean,
    planPreview: List<String>,
    planChanges: List<AiPlanStructuredChange>,
    validatedPlanChangeCount: Int,
    planPreviewExplanation: String,
    planNoChanges: Boolean,
    planPreviewError: String,
    onAdaptPlan: () -> Unit,
    onConfirmAdaptPlan: () -> Unit,
    onRejectAdaptPlan: () -> Unit,
    showEntry: Boolean,
    adaptWindow: AdaptPlanWindow,
    hasSavedAdaptation: Boolean,
    adaptationDecision: AiPlanDecision,
    adaptationSaving: Boolean,
    adaptationBlockedByActive: Boolean,
    planPreviewRejected: Boolean,
) {
    val content = AdaptPlanCardContent(
        onAdapt = onAdaptPlan,
        decision = adaptationDecision,
        changes = planChanges,
        explanation = planPreviewExplanation,
        noChanges = planNoChanges,
        saving = adaptationSaving,
        applyBlocked = adaptationBlockedByActive,
        validatedChangeCount = validatedPlanChangeCount,
        onReject = onRejectAdaptPlan,
        error = planPreviewError,
        canRequest = showEntry,
        isPro = isPro,
        hasSavedResult = hasSavedAdaptation,
        onApply = onConfirmAdaptPlan,
    )
    GlassCard(modifier = Modifier.fillMaxWidth()) {
        Text(
            localizedStringResource(R.string.report_ai_adaptation_title),
            style = reportSectionTitleStyle,
            color = MaterialTheme.colorScheme.onSurface,
        )
        AnimatedContent(targetState = isAdaptingPlan, label = "adaptPlan") { loading ->
            with(content) { this@AnimatedContent(loading) }
        }
        planPreview.forEach { line ->
            Text(line, style = reportSecondaryStyle, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        if (!hasSavedAdaptation && adaptWindow != AdaptPlanWindow.OPEN) {
            Text(
                localizedStringResource(
                    if (adaptWindow == AdaptPlanWindow.EXPIRED) R.string.adapt_window_expired else R.string.adapt_time_unverified,
                ),
                style = reportSecondaryStyle,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        if (adaptationBlockedByActive) {
            Text(
                localizedStringResource(R.string.adapt_active_workout_blocked),
                style = reportSecondaryStyle,
                color = MaterialTheme.colorScheme.error,
            )
        }
        if (planPreviewRejected && adaptationDecision == AiPlanDecision.PENDING) {
            Text(
                localizedStringResource(R.string.report_adapt_plan_validation_error),
                style = reportSecondaryStyle,
                color = MaterialTheme.colorScheme.error,
            )
        }
    }
}
