package com.lannera.aitrainer.core.design

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.domain.ai.SubscriptionStatus

/**
 * invoke reads the State values, so any change to subscription or aiState recomposes this card.
 */
private class AiCardColumnContent(
    private val aiPickerDialogOpen: MutableState<Boolean>,
    private val subscription: State<SubscriptionStatus>,
    private val aiState: State<TechniqueAiUiState>,
) {
    @Composable
    operator fun invoke() {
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
            PrimaryGradientButton(
                text = localizedStringResource(R.string.tech_ai_analysis),
                onClick = { aiPickerDialogOpen.value = true },
                enabled = subscription.value.isPro && !aiState.value.isLoading,
            )
            // This explains the disabled button to non-Pro users. Loading alone shows no such
            // note.
            if (!subscription.value.isPro) {
                BodyText(localizedStringResource(R.string.ai_features_pro_only))
            }
            if (aiState.value.isLoading) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    CircularProgressIndicator()
                    BodyText(localizedStringResource(R.string.tech_ai_uploading))
                }
            }
            // The report shows only for a non-null result. It appears alongside the loading row if
            // the state holds both at once.
            aiState.value.result?.let { result ->
                AiResultReveal {
                    TechniqueAnalysisReport(result)
                }
            }
        }
    }
}
