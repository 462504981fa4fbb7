/*
 * Shows a screen where the user saves a workout export as CSV or XLSX to a location they choose in
 * the system document picker. Each button starts a CreateDocument launcher with a date-stamped
 * file name. The view model writes the export to the returned Uri, and a toast reports the
 * outcome. The system back gesture is routed to onBack.
 */
package com.lannera.aitrainer.feature.profile

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.GlassCard
import com.lannera.aitrainer.core.design.PrimaryGradientButton
import com.lannera.aitrainer.core.design.ScreenBackground
import com.lannera.aitrainer.core.design.compactStatusBarsPadding
import com.lannera.aitrainer.core.localization.localizedStringResource
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun ExportScreen(
    onBack: () -> Unit,
    model: ExportBackupViewModel = hiltViewModel()
) {
    // Intercepts system back while this screen is shown so the caller decides where to navigate.
    BackHandler(onBack = onBack)
    val context = LocalContext.current
    // remember keeps the stamp fixed across recompositions, so both buttons suggest the same
    // yyMMdd suffix. Locale.US keeps the digits ASCII whatever the device locale is.
    val exportStamp = remember { SimpleDateFormat("yyMMdd", Locale.US).format(Date()) }
    // Both messages are resolved up front so the launcher callbacks can use them as plain strings.
    val exportedMsg = localizedStringResource(R.string.history_exported)
    val cancelledMsg = localizedStringResource(R.string.export_cancelled)

    // The Uri is null when the user dismisses the picker, which gives a short cancellation toast.
    // Otherwise success shows exportedMsg, and a failure shows the exception message, falling back
    // to cancelledMsg if that message is null.
    val csvLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("text/csv")) { uri ->
        if (uri != null) model.exportCsvToUri(context, uri) { result ->
            Toast.makeText(context, result.map { exportedMsg }.getOrElse { it.message ?: cancelledMsg }, Toast.LENGTH_LONG).show()
        } else Toast.makeText(context, cancelledMsg, Toast.LENGTH_SHORT).show()
    }
    // Follows the same flow as the CSV launcher, using the OOXML spreadsheet MIME type.
    val xlsxLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) { uri ->
        if (uri != null) model.exportXlsxToUri(context, uri) { result ->
            Toast.makeText(context, result.map { exportedMsg }.getOrElse { it.message ?: cancelledMsg }, Toast.LENGTH_LONG).show()
        } else Toast.makeText(context, cancelledMsg, Toast.LENGTH_SHORT).show()
    }

    ScreenBackground {
        Column(
            Modifier.fillMaxSize().compactStatusBarsPadding().padding(horizontal = 20.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text(localizedStringResource(R.string.settings_export_title), style = MaterialTheme.typography.headlineMedium)
            Text(localizedStringResource(R.string.settings_export_desc), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
            GlassCard(Modifier.fillMaxWidth()) {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // The launch argument is only the suggested file name shown in the picker, and
                    // the user may change it.
                    PrimaryGradientButton(localizedStringResource(R.string.export_csv_button), { csvLauncher.launch("workouts_export_$exportStamp.csv") }, Modifier.fillMaxWidth())
                    PrimaryGradientButton(localizedStringResource(R.string.export_xlsx_button), { xlsxLauncher.launch("workouts_export_$exportStamp.xlsx") }, Modifier.fillMaxWidth())
                }
            }
        }
    }
}
