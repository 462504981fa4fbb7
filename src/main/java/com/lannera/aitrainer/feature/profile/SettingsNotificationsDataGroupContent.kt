/*
 * Renders the four rows of the notifications and data settings group, separated by dividers:
 * measurement schedule, cloud drive, export and backup. Three rows hand their constructor
 * callbacks straight through. The drive row instead takes its subtitle from the connection state
 * and shows a short toast with the pending message when tapped.
 */
package com.lannera.aitrainer.feature.profile

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Backup
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.data.export.DriveConnectionState

internal class SettingsNotificationsDataGroupContent(
    private val onMeasurementChart: () -> Unit,
    private val context: Context,
    private val drivePendingMessage: String,
    private val onExport: () -> Unit,
    private val onExportBackup: () -> Unit,
    private val driveState: State<DriveConnectionState>
) {
    @Composable
    fun ColumnScope.Content() {
        MenuSettingsRow(Icons.Default.Notifications, localizedStringResource(R.string.measurements_chart_title), localizedStringResource(R.string.settings_measurement_schedule_subtitle), onMeasurementChart)
        MenuSettingsDivider()
        // Reading driveState.value during composition subscribes this content to the state, so a
        // new connection state recomposes the row with a new status subtitle. The click lambda is
        // remembered against context and message, so it stays the same instance until either of
        // them changes.
        MenuSettingsRow(
            Icons.Default.Cloud,
            localizedStringResource(R.string.settings_google_drive),
            localizedStringResource(driveMenuStatusResource(driveState.value)),
            remember(context, drivePendingMessage) {
                { Toast.makeText(context, drivePendingMessage, Toast.LENGTH_SHORT).show() }
            }
        )
        MenuSettingsDivider()
        MenuSettingsRow(Icons.Default.FileDownload, localizedStringResource(R.string.settings_export_title), localizedStringResource(R.string.settings_export_desc), onExport)
        MenuSettingsDivider()
        MenuSettingsRow(Icons.Default.Backup, localizedStringResource(R.string.export_backup_title), localizedStringResource(R.string.backup_privacy_transient), onExportBackup)
    }
}
