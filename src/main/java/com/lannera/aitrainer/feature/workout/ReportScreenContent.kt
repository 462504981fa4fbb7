/*
 * Renders the post-workout report screen from a WorkoutReport plus the ReportViewModel's
 * ReportUiState. The report supplies the fixed content, while uiState carries the live Pro
 * analysis and plan-adaptation progress. Reading uiState.value inside composition makes the screen
 * recompose whenever that state changes. User actions flow back through viewModel method
 * references or the onUpgradePro and onHistory callbacks, so the screen keeps no state of its own
 * beyond scroll position. The layout is an outer column whose scrollable body takes the remaining
 * height above a bottom navigation button.
 */
package com.lannera.aitrainer.feature.workout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.GlassCard
import com.lannera.aitrainer.core.design.PrimaryGradientButton
import com.lannera.aitrainer.core.design.compactStatusBarsPadding
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.data.workout.AdaptPlanWindow
import com.lannera.aitrainer.domain.ai.AiPlanDecision
import com.lannera.aitrainer.domain.model.WorkoutReport

@Composable
internal fun ReportScreenContent(
    current: WorkoutReport,
    isPro: Boolean,
    viewModel: ReportViewModel,
    onUpgradePro: () -> Unit,
    uiState: State<ReportUiState>,
    returnToDetail: Boolean,
    onHistory: () -> Unit,
) {
                // Status bar padding is applied once here, so both the scrolling body and the
                // bottom button row sit below the status bar.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .compactStatusBarsPadding()
                        .padding(horizontal = 20.dp, vertical = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    val report = current
                    // weight(1f) gives the scrolling body all the height left after the button
                    // row, so the row keeps its place below it however long the report grows.
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.spacedBy(16.dp),
                    ) {
                    Text(
                        text = localizedStringResource(R.string.report_title),
                        style = reportTitleStyle,
                        color = MaterialTheme.colorScheme.onBackground,
                    )
                    GlassCard(modifier = Modifier.fillMaxWidth()) {
                        ReportHeaderCard(report)
                    }
                    // The achievement card appears only when this workout produced new records; an
                    // empty list hides it rather than showing an empty card.
                    if (report.newAchievementRecords.isNotEmpty()) {
                        NewAchievementRecordCard(report)
                    }

                    GlassCard(modifier = Modifier.fillMaxWidth()) {
                        ReportStatsCard(report)
                    }

                    LocalRecommendationCard(report)
                    // One primary button does two jobs: for Pro users it retries the analysis
                    // request, and for everyone else it goes to the upgrade flow through
                    // onUpgradePro.
                    ProAnalysisCard(
                        report = report,
                        isPro = isPro,
                        analysisRequest = uiState.value.analysisRequest,
                        onPrimaryAction = { if (isPro) viewModel.retryProAnalysis() else onUpgradePro() },
                        onOpenAnalysis = viewModel::onOpenProAnalysis,
                    )
                    // hasSavedAdaptation and adaptationDecision both come from
                    // report.planAdaptation; when nothing is saved yet, the decision falls back to
                    // PENDING, so the card always receives a non-null decision.
                    AdaptPlanCard(
                        isPro = isPro,
                        isAdaptingPlan = uiState.value.isAdaptingPlan,
                        planPreview = uiState.value.planPreview,
                        planChanges = uiState.value.planChanges,
                        validatedPlanChangeCount = uiState.value.validatedPlanChangeCount,
                        planPreviewExplanation = uiState.value.planPreviewExplanation,
                        planNoChanges = uiState.value.planNoChanges,
                        planPreviewError = uiState.value.planPreviewError,
                        onAdaptPlan = viewModel::adaptPlanWithAi,
                        onConfirmAdaptPlan = viewModel::applyAdjustments,
                        onRejectAdaptPlan = viewModel::rejectAdjustments,
                        // Entry is offered only to Pro users while the window is open and nothing has been saved yet
                        showEntry = isPro && uiState.value.adaptWindow == AdaptPlanWindow.OPEN && report.planAdaptation == null && !uiState.value.reportLoading,
                        adaptWindow = uiState.value.adaptWindow,
                        hasSavedAdaptation = report.planAdaptation != null,
                        adaptationDecision = report.planAdaptation?.decision ?: AiPlanDecision.PENDING,
                        adaptationSaving = uiState.value.adaptationSaving,
                        adaptationBlockedByActive = uiState.value.adaptationBlockedByActive,
                        planPreviewRejected = uiState.value.planPreviewRejected,
                    )
                    // A blank plan string, including one of only whitespace, skips the
                    // next-workout card.
                    if (report.nextWorkoutPlan.isNotBlank()) {
                        GlassCard(modifier = Modifier.fillMaxWidth()) {
                            NextWorkoutCard(report)
                        }
                    }
                    // planApplyStatus is a plain string, and a blank value means there is no apply
                    // result to show. MANUAL and PARTIAL share one message, and any other
                    // non-blank value not matched above falls through to the no-change message.
                    if (uiState.value.planApplyStatus.isNotBlank()) {
                        Text(
                            text = localizedStringResource(
                                when (uiState.value.planApplyStatus) {
                                    "SUCCESS" -> R.string.report_adjustments_applied
                                    "MANUAL" -> R.string.report_adjustments_manual
                                    "PARTIAL" -> R.string.report_adjustments_manual
                                    "FAILED" -> R.string.report_adjustments_failed
                                    else -> R.string.report_adjustments_no_change
                                },
                            ),
                            style = reportBodyStyle,
                            color = MaterialTheme.colorScheme.primary,
                        )
                    }
                    }
                    // The button row sits outside the scrolling Column, so it stays fixed at the
                    // bottom while the report scrolls.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Only the label depends on returnToDetail, reading back-to-detail or
                        // to-history; both cases call the same onHistory callback and leave the
                        // navigation target to the caller.
                        PrimaryGradientButton(
                            text = localizedStringResource(if (returnToDetail) R.string.history_report_back else R.string.report_to_history),
                            onClick = onHistory,
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(min = 48.dp),
                        )
                    }
                }
}
