/*
 * Builds the technique sheet's AI card from the subscription and AI state it is given, without
 * keeping any state of its own. It shows a title, a limits note and the analysis button. Below
 * them it can add a pro-only notice, a progress row while loading, and the analysis report once a
 * result exists. The button calls onOpenPicker only when it is enabled, which needs a pro
 * subscription and no load in progress.
 */
package com.lannera.aitrainer.core.design

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.domain.ai.SubscriptionStatus

/**
 * AI card of the technique sheet. The caller passes the current subscription and AI state, so any
 * change to them recomposes this card; onOpenPicker opens the photo/video choice.
 */
@Composable
fun TechniqueAiCard(
    onOpenPicker: () -> Unit,
    subscription: SubscriptionStatus,
    aiState: TechniqueAiUiState,
) {
        Column(
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                localizedStringResource(R.string.tech_ai_card_title),
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurface,
            )
            Text(
                localizedStringResource(R.string.tech_ai_limits),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // With isPro true and isLoading true, the button is disabled, so no second pick can
            // start until the current load finishes; a non-pro user never gets an enabled button.
            PrimaryGradientButton(
                text = localizedStringResource(R.string.tech_ai_analysis),
                onClick = onOpenPicker,
                enabled = subscription.isPro && !aiState.isLoading,
            )
            // This notice appears only for non-pro users, explaining why the button above is
            // disabled.
            if (!subscription.isPro) {
                BodyText(localizedStringResource(R.string.ai_features_pro_only))
            }
            // The spinner row depends only on isLoading, so it can appear together with the
            // pro-only notice or with an existing result.
            if (aiState.isLoading) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    CircularProgressIndicator()
                    BodyText(localizedStringResource(R.string.tech_ai_uploading))
                }
            }
            // The report is shown whenever result is non-null, whatever isLoading is, so a result
            // and the progress row can be visible at the same time.
            aiState.result?.let { result ->
                AiResultReveal {
                    TechniqueAnalysisReport(result)
                }
            }
        }
}
