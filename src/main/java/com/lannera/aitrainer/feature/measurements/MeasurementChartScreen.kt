/*
 * Builds the measurement chart screen. It collects the view model's state, resolves two localized
 * messages and sets up a runtime-permission launcher. It then passes all of these to
 * MeasurementChartContent inside the shared screen background.
 */
package com.lannera.aitrainer.feature.measurements

import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.ScreenBackground
import com.lannera.aitrainer.core.localization.localizedStringResource

@Composable
fun MeasurementChartScreen(onBack: () -> Unit, onUpgrade: () -> Unit, viewModel: MeasurementChartViewModel = hiltViewModel()) {
    // Kept as the State holder rather than its value, so the content reads state.value itself when
    // it draws.
    val uiState = viewModel.state.collectAsState()
    val context = LocalContext.current
    // Both messages are resolved here during composition, so the permission callback and the
    // content can use plain strings.
    val pushPermissionMessage = localizedStringResource(R.string.measurements_push_permission)
    val chartSavedMessage = localizedStringResource(R.string.measurements_chart_saved)
    // A denial only shows the push-permission toast. A grant calls setPushEnabled(context, true),
    // so push is switched on only after the user accepts.
    val launcher =
        rememberLauncherForActivityResult(
            ActivityResultContracts.RequestPermission(),
        ) { granted ->
            if (!granted) {
                Toast.makeText(context, pushPermissionMessage, Toast.LENGTH_LONG).show()
            } else {
                viewModel.setPushEnabled(context, true)
            }
        }

    ScreenBackground {
        // The call returns a value that is invoked at once with no arguments; that invocation
        // draws the content.
        MeasurementChartContent(
            viewModel = viewModel,
            context = context,
            savedMessage = chartSavedMessage,
            onBack = onBack,
            onUpgrade = onUpgrade,
            state = uiState,
            permissionLauncher = launcher,
        )()
    }
}
