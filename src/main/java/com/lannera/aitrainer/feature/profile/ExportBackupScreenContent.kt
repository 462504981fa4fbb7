/*
 * Draws the backup screen from three observed states (screen settings, Drive connection and
 * restore progress) and sends each user action to the view model, one of the activity
 * launchers, or a toast. The constructor fields are captured once, and invoke reads their current
 * values on every recomposition. Each callback is wrapped in remember, keyed on the values it
 * captures, so it keeps the same identity between recompositions. The busy flag gates frequency
 * changes and both action buttons. The restore button also writes selectedCopy and showCopies
 * before it asks the view model for copies.
 */
package com.lannera.aitrainer.feature.profile

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.backup.BackupExecutionPolicy
import com.lannera.aitrainer.core.design.AppTextButton
import com.lannera.aitrainer.core.design.PrimaryGradientButton
import com.lannera.aitrainer.core.design.compactStatusBarsPadding
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.data.export.DriveConnectionState
import com.lannera.aitrainer.domain.export.AuthMethod
import com.lannera.aitrainer.domain.model.BackupDestination
import com.lannera.aitrainer.domain.model.BackupFrequency
import java.text.SimpleDateFormat

// Screen body: scrollable settings column followed by the create/restore action row.
internal class ExportBackupScreenContent(
    private val state: State<ExportBackupUiState>,
    private val busy: Boolean,
    private val viewModel: ExportBackupViewModel,
    private val onUpgrade: () -> Unit,
    private val context: Context,
    private val connectFirst: String,
    private val backupFolderPicker: ManagedActivityResultLauncher<Uri?, Uri?>,
    private val backupFilePicker: ManagedActivityResultLauncher<String, Uri?>,
    private val fmt: SimpleDateFormat,
    private val googlePendingMessage: String,
    private val driveState: State<DriveConnectionState>,
    private val restoreState: State<RestoreOperationState>,
    private val restorePicker: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val selectedCopy: MutableState<String?>,
    private val showCopies: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // The outer column reserves room for the status bar and keyboard. The inner column takes
        // weight(1f) of the remaining height and scrolls, so the action row stays pinned below it
        // whatever the content length.
        Column(Modifier.fillMaxSize().compactStatusBarsPadding().imePadding()) {
            Column(
                modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text(text = localizedStringResource(com.lannera.aitrainer.R.string.export_backup_title), style = MaterialTheme.typography.headlineMedium)
                Text(
                    text = localizedStringResource(com.lannera.aitrainer.R.string.backup_privacy_transient),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                BackupFrequencyAccordion(
                    frequency = state.value.backupFrequency,
                    autoEnabled = state.value.backupAutoEnabled,
                    isPro = state.value.isPro,
                    onFrequencyToggle = remember(state, busy, viewModel) {
                        { frequency: BackupFrequency ->
                            val next = if (state.value.backupFrequency == frequency) {
                                // A tap on the frequency that is already selected clears it to
                                // OFF. A tap on any other frequency selects that frequency.
                                BackupFrequency.OFF
                            } else {
                                frequency
                            }
                            // busy is also a remember key, so this lambda is rebuilt when busy
                            // changes. While busy is true, taps are dropped without feedback. The
                            // lambda reads state.value at call time, so the comparison uses the
                            // current frequency, not the one captured at composition.
                            if (!busy) viewModel.setBackupFrequency(next)
                        }
                    },
                    onUpgrade = onUpgrade,
                )
                // connected is true only for CONNECTED, so every other connection state
                // counts as disconnected. onDriveUnavailable only shows the connectFirst toast and starts
                // no connection. onPickFolder launches the folder picker with no starting
                // location.
                AutoBackupCard(
                    state = state.value,
                    connected = driveState.value == DriveConnectionState.CONNECTED,
                    busy = busy,
                    onDriveUnavailable = remember(context, connectFirst) {
                        { Toast.makeText(context, connectFirst, Toast.LENGTH_LONG).show() }
                    },
                    onToggle = remember(viewModel) { { enabled: Boolean -> viewModel.setBackupAutoEnabled(enabled) } },
                    onDestination = remember(viewModel) { { destination: BackupDestination -> viewModel.setBackupDestination(destination) } },
                    onPickFolder = remember(backupFolderPicker) { { backupFolderPicker.launch(null) } },
                    onUpgrade = onUpgrade,
                    fmt = fmt,
                )
                // The suggested file name is only a default; the user may rename it in the picker.
                PrimaryGradientButton(
                    text = localizedStringResource(R.string.export_local_backup),
                    onClick = remember(backupFilePicker) { { backupFilePicker.launch("aitrainer_backup.json") } },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !busy,
                )
                // These three restore messages are checked independently, so the loading text, the
                // staged note and an error can all appear at once.
                if (restoreState.value.busy) Text(localizedStringResource(R.string.restore_loading))
                if (restoreState.value.staged) {
                    Text(
                        text = localizedStringResource(R.string.restore_staged),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                restoreState.value.error?.let {
                    Text(localizedStringResource(it), color = MaterialTheme.colorScheme.error)
                }
                // A single cancel button covers all three restore conditions: in progress, staged,
                // or failed. Each of them routes to cancelRestore.
                if (restoreState.value.busy || restoreState.value.staged || restoreState.value.error != null) {
                    AppTextButton(localizedStringResource(R.string.cloud_backup_cancel), remember(viewModel) { { viewModel.cancelRestore() } })
                }
                // Sheets export is offered only when the auth method is GOOGLE. If the export
                // callback reports a null error, the toast shows googlePendingMessage. Otherwise
                // it shows the error text.
                if (state.value.authMethod == AuthMethod.GOOGLE) {
                    GoogleExportSection(
                        onSheets = remember(viewModel, context, googlePendingMessage) {
                            { viewModel.exportGoogleSheets { error -> Toast.makeText(context, error ?: googlePendingMessage, Toast.LENGTH_LONG).show() } }
                        },
                    )
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Creation needs Pro and the policy check together. If isPro is false, the button
                // is disabled whatever the policy returns. Device access counts as granted only
                // when backupTreeUri is neither null nor blank, so an empty string counts as no
                // access.
                val canCreate = state.value.isPro && BackupExecutionPolicy.canCreate(
                    destination = state.value.backupDestination,
                    driveConnected = driveState.value == DriveConnectionState.CONNECTED,
                    deviceAccessGranted = !state.value.backupTreeUri.isNullOrBlank(),
                    busy = busy,
                )
                PrimaryGradientButton(
                    text = localizedStringResource(R.string.backup_create_short),
                    onClick = remember(viewModel, context) { { viewModel.createBackupNow(context) } },
                    modifier = Modifier.weight(1f).height(56.dp),
                    enabled = canCreate,
                )
                // Unlike create, restore is gated only by busy and not by Pro status. Destination
                // and connection are checked inside the click handler instead.
                PrimaryGradientButton(
                    text = localizedStringResource(R.string.backup_restore_action),
                    onClick = remember(state, restorePicker, driveState, viewModel, context, connectFirst) {
                        {
                            // A DEVICE destination opens the system document picker, filtered to
                            // JSON files. Any other destination uses the Drive path, which
                            // requires a CONNECTED state.
                            if (state.value.backupDestination == BackupDestination.DEVICE) {
                                restorePicker.launch(arrayOf("application/json"))
                            } else if (driveState.value == DriveConnectionState.CONNECTED) {
                                // The previous selection is cleared before the copies list is
                                // shown, so an earlier choice does not carry into the new list.
                                // The copies are then requested from the view model.
                                selectedCopy.value = null
                                showCopies.value = true
                                viewModel.loadRestoreCopies()
                            } else {
                                // When Drive is not connected, the user only sees the connectFirst
                                // toast, the same message the auto-backup card's connect action
                                // shows.
                                Toast.makeText(context, connectFirst, Toast.LENGTH_LONG).show()
                            }
                        }
                    },
                    modifier = Modifier.weight(1f).height(56.dp),
                    enabled = !busy,
                )
            }
        }
    }
}
