/*
 * Renders the body of the pro workout-analysis card, choosing one layout from the loading flag,
 * the card presentation flags, an action error, the pro entitlement, the manual request state and
 * the report's stored analysis fields. While loading, it shows a spinner, a caption and a disabled
 * action button. Otherwise a single `when` picks the first matching case, so the order of its
 * branches decides which state wins when several hold at once. Every button calls onRetry except
 * the upgrade button, which calls onOpenPro. Retry buttons take their enabled state from
 * presentation.enabled, except in the loading and action-error cases, where it is fixed off.
 */
package com.lannera.aitrainer.feature.workout

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.PrimaryGradientButton
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.domain.ai.AiGatewayErrorCode
import com.lannera.aitrainer.domain.ai.ManualAiRequestState
import com.lannera.aitrainer.domain.ai.ProAnalysisStatus
import com.lannera.aitrainer.domain.ai.WorkoutAnalysisPhase
import com.lannera.aitrainer.domain.model.WorkoutReport

// `loading` is the animated target state of the surrounding AnimatedContent.
@Composable
internal fun AnimatedContentScope.ProAnalysisCardContent(
    loading: Boolean,
    presentation: WorkoutAnalysisCardState,
    onRetry: () -> Unit,
    report: WorkoutReport,
    actionError: AiGatewayErrorCode?,
    isPro: Boolean,
    requestState: ManualAiRequestState,
    onOpenPro: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // During loading the action button stays visible but disabled, so it cannot fire onRetry.
        // Its label follows presentation.retry: true gives the retry text, false gives the start
        // text.
        if (loading) {
            // heightIn sets only a lower bound of 92dp, so the centred spinner and caption can
            // still grow taller when the localized text wraps.
            Column(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .heightIn(min = 92.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                CircularProgressIndicator()
                Spacer(modifier = Modifier.height(10.dp))
                Text(
                    text = localizedStringResource(R.string.report_pro_loading),
                    style = reportSecondaryStyle,
                    textAlign = TextAlign.Center,
                )
            }
            PrimaryGradientButton(
                text =
                    localizedStringResource(
                        if (presentation.retry) R.string.workout_analysis_retry else R.string.workout_analysis_start
                    ),
                onClick = onRetry,
                modifier = Modifier.fillMaxWidth(),
                enabled = false,
            )
        } else {
            // Branch order is the precedence rule. A saved analysis beats everything, then an
            // action error, then the pro cases from the live request error down to the stored
            // statuses, and anyone else falls through to the upgrade prompt. For example, a pro
            // user whose report has status UNAVAILABLE and also a non-null analysisOperation sees
            // the operation message, not the unavailable text.
            when {
                presentation.saved -> ProAnalysisContent(report = report)

                // Pro and non-pro users both reach this branch, since it comes before every isPro
                // check. When presentation.expired is true the error text is hidden, and only the
                // disabled button remains.
                actionError != null -> {
                    if (!presentation.expired) {
                        Text(
                            text = localizedStringResource(aiRequestErrorResource(actionError)),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = reportSecondaryStyle,
                        )
                    }
                    PrimaryGradientButton(
                        text =
                            localizedStringResource(
                                if (presentation.retry) R.string.workout_analysis_retry else R.string.workout_analysis_start
                            ),
                        onClick = onRetry,
                        modifier = Modifier.fillMaxWidth(),
                        enabled = false,
                    )
                }

                // For a pro user, a failed manual request takes precedence over the report's
                // stored operation and status. If the stored operation is still in the PENDING
                // phase, a pending note appears above the request's own error message.
                isPro && requestState is ManualAiRequestState.Error -> {
                    if (
                        report.analysisOperation?.phase == WorkoutAnalysisPhase.PENDING
                    ) {
                        Text(
                            text = localizedStringResource(R.string.workout_analysis_pending),
                            style = reportSecondaryStyle,
                        )
                    }
                    Text(
                        text = localizedStringResource(aiRequestErrorResource(requestState.code)),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = reportSecondaryStyle,
                    )
                    PrimaryGradientButton(
                        text = localizedStringResource(R.string.workout_analysis_retry),
                        onClick = onRetry,
                        modifier = Modifier.fillMaxWidth(),
                        enabled = presentation.enabled,
                    )
                }

                // With no live request error, a stored operation shows its own error code. When
                // that error is null it falls back to WORKOUT_ANALYSIS_PENDING, so an operation
                // with error null renders the pending message.
                isPro && report.analysisOperation != null -> {
                    Text(
                        text =
                            localizedStringResource(
                                aiRequestErrorResource(
                                    report.analysisOperation?.error
                                        ?: AiGatewayErrorCode.WORKOUT_ANALYSIS_PENDING
                                )
                            ),
                        style = reportSecondaryStyle,
                    )
                    PrimaryGradientButton(
                        text = localizedStringResource(R.string.workout_analysis_retry),
                        onClick = onRetry,
                        modifier = Modifier.fillMaxWidth(),
                        enabled = presentation.enabled,
                    )
                }

                // The stored proAnalysisStatus is consulted only when the report has no
                // analysisOperation, because the branch above catches any non-null operation for
                // pro users.
                isPro && report.proAnalysisStatus == ProAnalysisStatus.VALIDATION_ERROR -> {
                    Text(
                        text = localizedStringResource(R.string.report_ai_validation_error),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = reportSecondaryStyle,
                    )
                    PrimaryGradientButton(
                        text = localizedStringResource(R.string.workout_analysis_retry),
                        onClick = onRetry,
                        modifier = Modifier.fillMaxWidth(),
                        enabled = presentation.enabled,
                    )
                }

                isPro && report.proAnalysisStatus == ProAnalysisStatus.UNAVAILABLE -> {
                    Text(
                        text = localizedStringResource(R.string.measurements_ai_unavailable),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = reportSecondaryStyle,
                    )
                    PrimaryGradientButton(
                        text = localizedStringResource(R.string.workout_analysis_retry),
                        onClick = onRetry,
                        modifier = Modifier.fillMaxWidth(),
                        enabled = presentation.enabled,
                    )
                }

                // This is the pro case with no saved analysis, no error and no special status. It
                // shows the ready text, and the button label is retry when the report has an
                // operation and start otherwise.
                isPro -> {
                    Text(
                        text = localizedStringResource(R.string.report_pro_ready),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = reportSecondaryStyle,
                    )
                    PrimaryGradientButton(
                        text =
                            localizedStringResource(
                                if (report.analysisOperation != null) R.string.workout_analysis_retry else R.string.workout_analysis_start
                            ),
                        onClick = onRetry,
                        modifier = Modifier.fillMaxWidth(),
                        enabled = presentation.enabled,
                    )
                }

                else -> {
                    // Non-pro users without an action error land here. The upgrade button goes to
                    // onOpenPro and, unlike the others, leaves enabled at the button's default.
                    Text(
                        text = localizedStringResource(R.string.ai_features_pro_only),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = reportSecondaryStyle,
                    )
                    PrimaryGradientButton(
                        text = localizedStringResource(R.string.report_go_to_pro),
                        onClick = onOpenPro,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
        }
    }
}
