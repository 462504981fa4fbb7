package com.lannera.aitrainer.feature.measurements

import android.content.Context
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.GlassCard
import com.lannera.aitrainer.core.design.PrimaryGradientButton
import com.lannera.aitrainer.core.localization.localizedStringResource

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
        // Reading the state through the delegate subscribes this composable, so switching isPro
        // recomposes the locked and pro branches.
        val s by state
        Column(modifier = Modifier.fillMaxSize().statusBarsPadding()) {
            // weight(1f) gives the scrolling area only the height left over, which keeps the
            // pinned save button below it on screen however long the content gets.
            Column(
                modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text(
                    text = localizedStringResource(R.string.measurements_chart_title),
                    style = MaterialTheme.typography.headlineMedium,
                )
                // Non-pro users get the locked card and upgrade button only, with no actions and
                // no save.
                if (!s.isPro) {
                    GlassCard(modifier = Modifier.fillMaxWidth()) { measurementChartLockedContent() }
                    PrimaryGradientButton(
                        localizedStringResource(R.string.report_go_to_pro),
                        onUpgrade,
                    )
                } else {
                    GlassCard(modifier = Modifier.fillMaxWidth()) { measurementChartContent(viewModel, state) }
                    GlassCard(modifier = Modifier.fillMaxWidth()) { measurementChartActions(permissionLauncher, viewModel, context, state) }
                }
            }
            // The save button stays pinned below the scrolling content for pro users
            if (s.isPro) {
                val save = localizedStringResource(R.string.common_save)
                // Keyed on every value the lambda captures, so a new context, message or callback
                // yields a fresh lambda instead of one holding stale references.
                val onSave =
                    remember(viewModel, context, savedMessage, onBack) {
                        {
                            // The save is started before the toast and onBack, so leaving the
                            // screen never comes ahead of the save call.
                            viewModel.saveAndSchedule(context)
                            Toast.makeText(context, savedMessage, Toast.LENGTH_SHORT).show()
                            onBack()
                        }
                    }
                PrimaryGradientButton(
                    save,
                    onSave,
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 10.dp),
                )
            }
        }
    }

}
