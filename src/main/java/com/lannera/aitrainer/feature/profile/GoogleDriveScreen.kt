package com.lannera.aitrainer.feature.profile

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.AppOutlinedButton
import com.lannera.aitrainer.core.design.AppTextButton
import com.lannera.aitrainer.core.design.GlassCard
import com.lannera.aitrainer.core.design.PrimaryGradientButton
import com.lannera.aitrainer.core.design.ScrollingScreen
import com.lannera.aitrainer.core.localization.LocalizedAlertDialog
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.data.export.DriveConnectionState
import com.lannera.aitrainer.domain.export.GoogleDriveBackupFile
import com.lannera.aitrainer.domain.model.BackupDestination
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Google Drive page: connect or disconnect the app-data folder, upload a cloud backup and restore
 * one of the listed copies (staged, applied at the next start).
 */
@Composable
fun GoogleDriveScreen(
    onBack: () -> Unit,
    settings: SettingsViewModel = hiltViewModel(),
    model: ExportBackupViewModel = hiltViewModel(),
) {
    BackHandler(onBack = onBack)
    val context = LocalContext.current
    val state by model.state.collectAsState()
    val driveState by model.driveState.collectAsState()
    val backupBusy by model.backupBusy.collectAsState()
    val restoreOperation by model.restoreOperation.collectAsState()
    val email by settings.driveEmail.collectAsState()
    val driveBusy by settings.driveBusy.collectAsState()
    val driveError by settings.driveError.collectAsState()
    val connected = driveState == DriveConnectionState.CONNECTED
    val dateFormat = remember { SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()) }
    var confirmCopy by remember { mutableStateOf<GoogleDriveBackupFile?>(null) }

    // The consent screen answers here; anything but RESULT_OK counts as cancelled.
    val consentLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { result -> settings.completeDriveConnection(result.data, result.resultCode != Activity.RESULT_OK) }

    // The list is (re)loaded once Drive is connected and again when an upload has finished.
    LaunchedEffect(connected, backupBusy) {
        if (connected && !backupBusy && !restoreOperation.staged) model.loadRestoreCopies()
    }

    confirmCopy?.let { copy ->
        LocalizedAlertDialog(
            onDismissRequest = { confirmCopy = null },
            confirmButton = {
                AppTextButton(localizedStringResource(R.string.backup_restore_action), {
                    confirmCopy = null
                    model.restoreCloudCopy(copy.id)
                })
            },
            dismissButton = {
                AppTextButton(localizedStringResource(R.string.cloud_backup_cancel), { confirmCopy = null })
            },
            title = { Text(localizedStringResource(R.string.restore_choose_copy)) },
            text = {
                Text(
                    localizedStringResource(
                        R.string.restore_confirm,
                        "${localizedStringResource(R.string.backup_destination_drive)} \u00B7 ${dateFormat.format(Date(copy.createdAtMillis))}"
                    )
                )
            },
        )
    }

    ScrollingScreen {
        Text(localizedStringResource(R.string.settings_google_drive), style = MaterialTheme.typography.headlineMedium)
        GlassCard(Modifier.fillMaxWidth()) {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(
                    localizedStringResource(R.string.settings_google_drive_desc),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Text(localizedStringResource(driveMenuStatusResource(driveState)), style = MaterialTheme.typography.titleMedium)
                email?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                when (driveState) {
                    DriveConnectionState.PRO_REQUIRED -> R.string.drive_pro_required
                    DriveConnectionState.PERMISSION_REQUIRED -> R.string.drive_permission_required
                    DriveConnectionState.ERROR -> R.string.drive_connection_error
                    else -> null
                }?.let {
                    Text(localizedStringResource(it), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
                }
                driveError?.let { Text(localizedStringResource(it), color = MaterialTheme.colorScheme.error) }
                if (connected) {
                    Text(
                        localizedStringResource(R.string.drive_disconnect_warning),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    AppOutlinedButton(
                        localizedStringResource(R.string.drive_disconnect),
                        { settings.disconnectGoogleDrive() },
                        Modifier.fillMaxWidth(),
                        enabled = !driveBusy && !backupBusy,
                    )
                } else {
                    PrimaryGradientButton(
                        localizedStringResource(
                            if (driveState == DriveConnectionState.CONNECTING) R.string.drive_connecting else R.string.drive_connect
                        ),
                        {
                            settings.connectGoogleDrive { consent ->
                                consentLauncher.launch(IntentSenderRequest.Builder(consent).build())
                            }
                        },
                        Modifier.fillMaxWidth(),
                        enabled = !driveBusy && driveState != DriveConnectionState.CONNECTING,
                    )
                }
            }
        }
        if (connected) {
            GlassCard(Modifier.fillMaxWidth()) {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text(localizedStringResource(R.string.cloud_backups_title), style = MaterialTheme.typography.titleMedium)
                    // Uploads run in the backup worker, which also checks Pro before writing.
                    PrimaryGradientButton(
                        localizedStringResource(R.string.cloud_backup_create),
                        { model.createBackupNow(context, BackupDestination.GOOGLE_DRIVE) },
                        Modifier.fillMaxWidth(),
                        enabled = state.isPro && !backupBusy && !restoreOperation.busy,
                    )
                    if (backupBusy) Text(localizedStringResource(R.string.cloud_backup_uploading), style = MaterialTheme.typography.bodySmall)
                    AppOutlinedButton(
                        localizedStringResource(R.string.cloud_backups_refresh),
                        { model.loadRestoreCopies() },
                        Modifier.fillMaxWidth(),
                        enabled = !restoreOperation.busy && !restoreOperation.staged,
                    )
                    if (restoreOperation.busy) Text(localizedStringResource(R.string.cloud_backups_loading))
                    else if (restoreOperation.copies.isEmpty() && restoreOperation.error == null && !restoreOperation.staged) {
                        Text(localizedStringResource(R.string.cloud_backups_empty))
                    }
                    restoreOperation.error?.let { Text(localizedStringResource(it), color = MaterialTheme.colorScheme.error) }
                    if (restoreOperation.staged) {
                        Text(
                            localizedStringResource(R.string.restore_staged),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        AppTextButton(localizedStringResource(R.string.cloud_backup_cancel), { model.cancelRestore() })
                    }
                    restoreOperation.copies.forEach { copy ->
                        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                localizedStringResource(
                                    R.string.restore_copy_compact,
                                    dateFormat.format(Date(copy.createdAtMillis)),
                                    String.format(Locale.getDefault(), "%.2f", copy.sizeBytes / 1_048_576.0)
                                ),
                                Modifier.weight(1f),
                                style = MaterialTheme.typography.bodySmall,
                            )
                            AppTextButton(
                                localizedStringResource(R.string.backup_restore_action),
                                { confirmCopy = copy },
                                enabled = !restoreOperation.busy && !restoreOperation.staged,
                            )
                        }
                    }
                }
            }
        }
    }
}
