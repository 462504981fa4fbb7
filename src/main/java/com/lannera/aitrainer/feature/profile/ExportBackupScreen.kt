/*
 * Builds the backup and export settings screen: it reads the view model's state flows, registers
 * the system file pickers, and shows two restore dialogs over the main content. A restore goes
 * through two dialogs. A local file is inspected and then confirmed. A cloud copy is picked from a
 * list, confirmed, and then restored through the view model. The flag that opens the list dialog
 * and the chosen copy id live in state holders shared with the content, so the content and these
 * dialogs act on the same values. The remaining composables render the frequency accordion, the
 * auto-backup card and the Google export card.
 */
package com.lannera.aitrainer.feature.profile

import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.AccentChip
import com.lannera.aitrainer.core.design.GlassCard
import com.lannera.aitrainer.core.design.ScreenBackground
import com.lannera.aitrainer.core.design.SettingsAccordion
import com.lannera.aitrainer.core.design.AppCheckToggle
import com.lannera.aitrainer.core.design.PrimaryGradientButton
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.core.localization.LocalizedAlertDialog
import com.lannera.aitrainer.domain.export.GoogleDriveBackupFile
import com.lannera.aitrainer.domain.model.BackupDestination
import com.lannera.aitrainer.domain.model.BackupFrequency
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Screen entry point; the view model comes from Hilt unless a caller passes one, and onBack is
 * accepted but not read in this function.
 */
@Composable
fun ExportBackupScreen(
    onBack: () -> Unit,
    onUpgrade: () -> Unit,
    model: ExportBackupViewModel = hiltViewModel()
) {
    // Kept as State objects rather than delegated values because they are handed to the content
    // composable as State.
    val state = model.state.collectAsState()
    val driveState = model.driveState.collectAsState()
    // Delegated, so recomposition follows the backup-running flag directly.
    val backupBusy by model.backupBusy.collectAsState()
    // Collected once and used two ways: passed down as State and delegated below for reads within
    // this function.
    val restoreState = model.restoreOperation.collectAsState()
    val restoreOperation by restoreState
    // One busy flag for the whole screen. It is true while a backup runs, while a restore
    // operation loads, or while a restore is staged; for example, backupBusy false with staged
    // true still gives true.
    val restoreBusy = backupBusy || restoreOperation.busy || restoreOperation.staged
    // Messages are resolved here during composition so that the launcher callbacks below can use
    // the text when they show toasts.
    val context = LocalContext.current
    val drivePendingMessage = localizedStringResource(R.string.export_google_pending)
    val csvExportMessage = localizedStringResource(R.string.export_success)
    val backupRestoreMessage = localizedStringResource(R.string.backup_restore_success)
    val backupUnsupportedMessage = localizedStringResource(R.string.backup_error_unsupported)
    val backupReadErrorMessage = localizedStringResource(R.string.backup_error_read)
    val backupCancelledMessage = localizedStringResource(R.string.export_cancelled)
    val backupCopiedMessage = localizedStringResource(R.string.backup_path_copied)
    // The pattern gives day.month.year hour:minute in the default locale; the same formatter is
    // shared by the copy list, the confirmation text and the content.
    val dateFormat = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault())
    val driveSetupFirstMessage = localizedStringResource(R.string.backup_drive_setup_first)
    // Date and URI of a local backup file waiting for confirmation; a non-null URI opens the
    // confirmation dialog.
    var pendingLocalRestoreDate by remember { mutableStateOf<Long?>(null) }
    var pendingLocalRestoreUri by remember { mutableStateOf<Uri?>(null) }
    // The holder is shared with the content, and the local delegate reads and writes the same
    // value, so opening the list dialog from the content shows it here.
    val showCopies = remember { mutableStateOf(false) }
    var restoreDialogOpen by showCopies
    // Id of the cloud copy ticked in the list dialog, shared with the content through the same
    // holder and delegate pattern.
    val selectedCopy = remember { mutableStateOf<String?>(null) }
    var restoreSelection by selectedCopy
    // Cloud copy waiting for final confirmation; a non-null value opens the confirmation dialog.
    var confirmRestore by remember { mutableStateOf<GoogleDriveBackupFile?>(null) }
    // Picks an existing document for restore, and a cancelled picker gives null and does nothing.
    // The callback sets the date before the URI, so the confirmation dialog opened by the URI
    // already has the date to show.
    val restoreLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri ->
        if (uri != null) model.inspectLocalCopy(context, uri) {
            pendingLocalRestoreDate = it
            pendingLocalRestoreUri = uri
        }
    }
    val backupSavedMessage = localizedStringResource(R.string.backup_status_success)
    val backupFailedMessage = localizedStringResource(R.string.backup_status_error)
    // Writes a backup to a file the user creates; a null URI means the picker was cancelled.
    val backupFileLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("application/json")
    ) { uri ->
        if (uri != null) model.writeBackupToUri(context, uri) { result ->
            Toast.makeText(context, if (result.isSuccess) backupSavedMessage else backupFailedMessage, Toast.LENGTH_LONG).show()
        } else Toast.makeText(context, backupCancelledMessage, Toast.LENGTH_SHORT).show()
    }
    // Folder picker for device backups; a cancelled pick leaves the saved folder unchanged.
    val folderLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocumentTree()
    ) { uri -> if (uri != null) model.setBackupFolder(context, uri) }
    // Cloud copy list. Dismissing or cancelling closes it and calls cancelRestore. Confirming
    // looks up the ticked id with singleOrNull, which gives null when no copy, or more than one
    // copy, has that id; in that case the confirmation dialog does not open. Confirm stays
    // disabled until a copy is ticked and loading has finished.
    if (restoreDialogOpen) RestoreSelectionDialog(
        onDismiss = {
            restoreDialogOpen = false
            model.cancelRestore()
        },
        title = { Text(localizedStringResource(R.string.backup_restore_action)) },
        text = {
            Column(
                Modifier then Modifier.heightIn(max = 380.dp).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The loading and empty messages exclude each other, but any error is shown as
                // well, and any copies already present are still listed below.
                if (restoreOperation.busy) Text(localizedStringResource(R.string.restore_loading))
                else if (restoreOperation.copies.isEmpty()) Text(localizedStringResource(R.string.restore_empty))
                restoreOperation.error?.let { Text(localizedStringResource(it), color = MaterialTheme.colorScheme.error) }
                restoreOperation.copies.forEach { copy ->
                    Row(
                        Modifier,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Works like a radio group: ticking a copy replaces the previous id, and
                        // unticking the current copy clears the selection.
                        AppCheckToggle(
                            checked = restoreSelection == copy.id,
                            onCheckedChange = { restoreSelection = if (it) copy.id else null }
                        )
                        // Size is shown in MiB with two decimals; for example, 1_572_864 bytes /
                        // 1_048_576.0 gives 1.50.
                        Text(
                            localizedStringResource(
                                R.string.restore_copy_compact,
                                dateFormat.format(Date(copy.createdAtMillis)),
                                String.format(Locale.getDefault(), "%.2f", copy.sizeBytes / 1_048_576.0)
                            ),
                            Modifier then Modifier.weight(1f).padding(start = 8.dp),
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            }
        },
        confirmText = localizedStringResource(R.string.restore_continue),
        onConfirm = {
            confirmRestore = restoreOperation.copies.singleOrNull { it.id == restoreSelection }
            restoreDialogOpen = false
        },
        onCancel = {
            restoreDialogOpen = false
            model.cancelRestore()
        },
        confirmEnabled = restoreSelection != null && !restoreOperation.busy,
        horizontalActions = true
    )
    // Final confirmation for either kind of restore. Confirm copies both pending values into
    // locals before clearing them, and a local URI takes priority over a cloud copy. Dismiss and
    // cancel clear the URI and the copy but keep the old date, which the next file inspection
    // overwrites.
    if (pendingLocalRestoreUri != null || confirmRestore != null) RestoreSelectionDialog(
        onDismiss = {
            pendingLocalRestoreUri = null
            confirmRestore = null
        },
        title = { Text(localizedStringResource(R.string.backup_restore_action)) },
        text = { RestoreConfirmText(confirmRestore, pendingLocalRestoreDate, dateFormat) },
        confirmText = localizedStringResource(R.string.backup_restore_action),
        onConfirm = {
            val uri = pendingLocalRestoreUri
            val copy = confirmRestore
            pendingLocalRestoreUri = null
            confirmRestore = null
            if (uri != null) model.restoreFromUri(context, uri) else if (copy != null) model.restoreCloudCopy(copy.id)
        },
        onCancel = {
            pendingLocalRestoreUri = null
            confirmRestore = null
        }
    )
    // Main content sits behind the dialogs above, and everything shares the same busy flag and the
    // state holders.
    ScreenBackground {
        // The call returns a composable function, and the trailing parentheses invoke it right
        // away inside the background.
        ExportBackupScreenContent(
            state = state,
            busy = restoreBusy,
            viewModel = model,
            onUpgrade = onUpgrade,
            context = context,
            connectFirst = driveSetupFirstMessage,
            backupFolderPicker = folderLauncher,
            backupFilePicker = backupFileLauncher,
            fmt = dateFormat,
            googlePendingMessage = drivePendingMessage,
            driveState = driveState,
            restoreState = restoreState,
            restorePicker = restoreLauncher,
            selectedCopy = selectedCopy,
            showCopies = showCopies
        )()
    }
}

/**
 * Sentence used in the final confirmation dialog, naming the backup's source and date.
 */
@Composable
private fun RestoreConfirmText(
    cloud: GoogleDriveBackupFile?,
    localDate: Long?,
    fmt: SimpleDateFormat
) {
    // A cloud copy's own timestamp is preferred; the inspected local date is used only when no
    // cloud copy is given.
    val raw = cloud?.createdAtMillis ?: localDate
    // When neither date is known, the unknown-date label takes the place of a formatted date.
    val date = raw?.let { fmt.format(Date(it)) } ?: localizedStringResource(R.string.restore_date_unknown)
    // The source follows only whether a cloud copy is present, so a local restore always reads as
    // the device source.
    val source = if (cloud != null) R.string.backup_destination_drive else R.string.backup_destination_device
    // Source and date are joined with a middle dot into a single argument of the confirm string.
    Text(
        localizedStringResource(
            R.string.restore_confirm,
            "${localizedStringResource(source)} \u00B7 $date"
        )
    )
}

/**
 * Shared dialog shell for both restore dialogs. Both action buttons go into the confirm slot, and
 * onDismiss is kept separate from onCancel so callers can treat an outside dismissal differently
 * from the cancel button.
 */
@Composable
private fun RestoreSelectionDialog(
    onDismiss: () -> Unit,
    title: @Composable () -> Unit,
    text: @Composable () -> Unit,
    confirmText: String,
    onConfirm: () -> Unit,
    onCancel: () -> Unit,
    confirmEnabled: Boolean = true,
    horizontalActions: Boolean = false
) {
    // The same cancel label is used in both dialogs; callers only choose the confirm label.
    val cancelText = localizedStringResource(R.string.cloud_backup_cancel)
    LocalizedAlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            BoxWithConstraints(Modifier then Modifier.fillMaxWidth()) {
                // Actions are laid out side by side or stacked, as the caller asks
                RestoreSelectionDialogContent(
                    horizontalActions = horizontalActions,
                    confirmText = confirmText,
                    cancelText = cancelText,
                    onCancel = onCancel,
                    onConfirm = onConfirm,
                    confirmEnabled = confirmEnabled
                )
            }
        },
        title = title,
        text = text
    )
}

/**
 * Chips shown in the accordion; OFF is not offered as a chip, though both label functions still
 * map it.
 */
private val selectableFrequencies = listOf(
    BackupFrequency.DAILY,
    BackupFrequency.WEEKLY,
    BackupFrequency.AFTER_WORKOUT
)

/**
 * Frequency picker inside an accordion whose title carries the current status, for example
 * "(daily)" after the title text.
 */
@Composable
internal fun BackupFrequencyAccordion(
    frequency: BackupFrequency,
    autoEnabled: Boolean,
    isPro: Boolean,
    onFrequencyToggle: (BackupFrequency) -> Unit,
    onUpgrade: () -> Unit
) {
    val status = backupFrequencyStatusLabel(frequency)
    val title = buildAnnotatedString {
        append(localizedStringResource(R.string.backup_frequency_title))
        append(" ")
        // Only the parenthesised status is set to normal weight, so the title text keeps the
        // accordion's own style.
        withStyle(SpanStyle(fontWeight = FontWeight.Normal)) {
            append("($status)")
        }
    }
    // The auto badge appears only when auto backup is enabled and a frequency other than OFF is
    // set.
    val autoFrequencyBadge = when {
        !autoEnabled || frequency == BackupFrequency.OFF -> null
        else -> localizedStringResource(R.string.backup_auto_badge)
    }

    SettingsAccordion(
        title = title,
        badge = autoFrequencyBadge
    ) {
        Text(
            text = localizedStringResource(R.string.backup_device_label),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Row(
            Modifier then Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Without Pro, no chip shows as selected and taps are ignored, even if a frequency is
            // stored.
            selectableFrequencies.forEach { item ->
                AccentChip(
                    text = backupFrequencyShortLabel(item),
                    selected = isPro && frequency == item,
                    onClick = { if (isPro) onFrequencyToggle(item) },
                    modifier = Modifier then Modifier.weight(1f)
                )
            }
        }
        // The upgrade prompt below the chips is shown only to non-Pro users.
        if (!isPro) {
            Text(
                text = localizedStringResource(R.string.backup_available_pro),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            PrimaryGradientButton(
                text = localizedStringResource(R.string.backup_go_pro),
                onClick = onUpgrade,
                modifier = Modifier then Modifier.fillMaxWidth()
            )
        }
    }
}

/**
 * Longer labels used in the accordion title.
 */
@Composable
private fun backupFrequencyStatusLabel(frequency: BackupFrequency): String =
    when (frequency) {
        BackupFrequency.OFF -> localizedStringResource(R.string.backup_freq_status_off)
        BackupFrequency.DAILY -> localizedStringResource(R.string.backup_freq_status_day)
        BackupFrequency.WEEKLY -> localizedStringResource(R.string.backup_freq_status_week)
        BackupFrequency.AFTER_WORKOUT -> localizedStringResource(R.string.backup_freq_status_after_workout)
    }

/**
 * Compact chip labels; OFF reuses its status label because it has no short form.
 */
@Composable
private fun backupFrequencyShortLabel(frequency: BackupFrequency): String =
    when (frequency) {
        BackupFrequency.OFF -> localizedStringResource(R.string.backup_freq_status_off)
        BackupFrequency.DAILY -> localizedStringResource(R.string.backup_freq_short_day)
        BackupFrequency.WEEKLY -> localizedStringResource(R.string.backup_freq_short_week)
        BackupFrequency.AFTER_WORKOUT -> localizedStringResource(R.string.backup_freq_short_after_workout)
    }

/**
 * Card for auto backup: an on/off toggle, destination chips, folder or Drive details, and the last
 * result. Non-Pro users see only the toggle, the chips and an upgrade button.
 */
@Composable
internal fun AutoBackupCard(
    state: ExportBackupUiState,
    connected: Boolean,
    busy: Boolean,
    onDriveUnavailable: () -> Unit,
    onToggle: (Boolean) -> Unit,
    onDestination: (BackupDestination) -> Unit,
    onPickFolder: () -> Unit,
    onUpgrade: () -> Unit,
    fmt: SimpleDateFormat
) {
    GlassCard(Modifier then Modifier.fillMaxWidth()) {
        Row(
            Modifier then Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(Modifier then Modifier.weight(1f)) {
                Text(localizedStringResource(R.string.backup_auto_title), style = MaterialTheme.typography.titleMedium)
                Text(
                    localizedStringResource(R.string.backup_auto_desc),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // The toggle shows as on only for Pro users with auto enabled. Turning it on while
            // Google Drive is the destination and Drive is not connected calls onDriveUnavailable
            // instead of onToggle.
            AppCheckToggle(
                checked = state.isPro && state.backupAutoEnabled,
                onCheckedChange = {
                    if (it && state.backupDestination == BackupDestination.GOOGLE_DRIVE && !connected) onDriveUnavailable()
                    else if (state.isPro) onToggle(it)
                },
                enabled = state.isPro && !busy
            )
        }
        Spacer(Modifier then Modifier.height(12.dp))
        Row(
            Modifier then Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The device chip stays selectable whenever nothing is busy, for Pro and non-Pro users
            // alike.
            AccentChip(
                text = localizedStringResource(R.string.backup_destination_device),
                selected = state.backupDestination == BackupDestination.DEVICE,
                onClick = { onDestination(BackupDestination.DEVICE) },
                modifier = Modifier then Modifier.weight(1f),
                enabled = !busy
            )
            // The wrapper becomes clickable exactly when the Drive chip is disabled for a reason
            // other than busy. Taps then go to onDriveUnavailable when Drive is not connected, and
            // to onUpgrade when it is connected but the user is not Pro. The click has no ripple.
            Box(
                modifier = (
                        Modifier then Modifier.weight(1f).then(
                            if (!busy && (!connected || !state.isPro)) {
                                Modifier then Modifier.clickable(
                                    interactionSource = remember { MutableInteractionSource() },
                                    indication = null,
                                    onClick = { if (!connected) onDriveUnavailable() else onUpgrade() }
                                )
                            } else {
                                Modifier
                            }
                        )
                        ),
                contentAlignment = Alignment.TopStart
            ) { AccentChip(localizedStringResource(R.string.backup_destination_drive), state.backupDestination == BackupDestination.GOOGLE_DRIVE, { onDestination(BackupDestination.GOOGLE_DRIVE) }, Modifier then Modifier.fillMaxWidth(), enabled = connected && state.isPro && !busy) }
        }
        // Non-Pro users get the upgrade button and the card ends here, so the folder, last-backup
        // and status lines are never shown to them.
        if (!state.isPro) { PrimaryGradientButton(localizedStringResource(R.string.backup_go_pro), onUpgrade, Modifier then Modifier.fillMaxWidth()); return@GlassCard }
        Spacer(Modifier then Modifier.height(12.dp))
        // The device destination shows the folder and a picker; any other destination shows the
        // Drive text.
        if (state.backupDestination == BackupDestination.DEVICE) {
            Text(
                state.backupTreeUri?.takeIf { it.isNotBlank() }?.let {
                    // A saved folder URI that is not blank shows its name, or a generic selected
                    // label when no name is stored; a null or blank URI reads as not selected.
                    localizedStringResource(R.string.backup_folder_name, state.backupTreeName ?: localizedStringResource(R.string.backup_folder_selected))
                } ?: localizedStringResource(R.string.backup_folder_not_selected),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 2
            )
            Spacer(Modifier then Modifier.height(12.dp))
            PrimaryGradientButton(
                text = localizedStringResource(R.string.backup_choose_folder),
                onClick = onPickFolder,
                modifier = Modifier then Modifier.fillMaxWidth(),
                enabled = !busy
            )
            Spacer(Modifier then Modifier.height(12.dp))
        } else {
            // Connected Drive shows the app-data note; otherwise the user is asked to set up Drive
            // first.
            Text(
                localizedStringResource(
                    if (connected) R.string.backup_drive_appdata
                    else R.string.backup_drive_setup_first
                ),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        // A timestamp, when present, is formatted with the shared pattern; otherwise the never
        // label is shown.
        Text(
            state.lastBackupAtMillis?.let { localizedStringResource(R.string.backup_last_date, fmt.format(Date(it))) } ?: localizedStringResource(R.string.backup_last_never),
            style = MaterialTheme.typography.bodySmall
        )
        Spacer(Modifier then Modifier.height(8.dp))
        // While busy, the stored status is replaced by the running code, so the label reads as
        // operation running whatever the last result was.
        Text(backupStatusLabel(if (busy) "CLOUD_RUNNING" else state.lastBackupStatus), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/**
 * Maps stored status codes to messages. Three error codes share one message, CLOUD_AUTH reuses the
 * Drive setup prompt, and null or any unlisted code falls back to the never label.
 */
@Composable
private fun backupStatusLabel(status: String?): String =
    localizedStringResource(
        when (status) {
            "READY" -> R.string.backup_status_ready
            "SUCCESS" -> R.string.backup_status_success
            "FREE_REQUIRES_PRO" -> R.string.backup_available_pro
            "DEVICE_ERROR", "SERIALIZATION_ERROR", "FOLDER_ERROR" -> R.string.backup_status_error
            "FOLDER_REQUIRED" -> R.string.backup_status_folder_required
            "CLOUD_TIMEOUT" -> R.string.cloud_backup_timeout
            "CLOUD_UNKNOWN" -> R.string.backup_cloud_unknown
            "CLOUD_AUTH" -> R.string.backup_drive_setup_first
            "CLOUD_RUNNING" -> R.string.backup_operation_running
            "CLOUD_RETENTION" -> R.string.cloud_backup_retention_warning
            "CLOUD_NETWORK" -> R.string.cloud_backup_network
            "CLOUD_INVALID" -> R.string.cloud_backup_invalid
            "GOOGLE_UNAVAILABLE" -> R.string.backup_drive_unavailable
            else -> R.string.backup_status_never
        }
    )

/**
 * Card that offers the Google Sheets export; the button only calls the given onSheets callback.
 */
@Composable
internal fun GoogleExportSection(onSheets: () -> Unit) {
    GlassCard(Modifier then Modifier.fillMaxWidth()) {
        Text(localizedStringResource(R.string.export_google_account), style = MaterialTheme.typography.titleMedium)
        Text(
            localizedStringResource(R.string.export_google_desc),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Spacer(Modifier then Modifier.height(8.dp))
        PrimaryGradientButton(localizedStringResource(R.string.export_google_sheets), onSheets)
    }
}
