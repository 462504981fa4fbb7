/*
 * Backs the settings screen by exposing Drive connection, subscription and error state as
 * StateFlows, and runs each user action as a coroutine in viewModelScope that returns its Job.
 * Drive connect, disconnect and completion are handed to DriveConnection, and a failed disconnect
 * is turned into a string resource id in driveError. Exports take a temporary file from
 * HistoryRepository and stream it into a Uri the caller picked, reporting back through a Result
 * callback. The support log is written to the cache directory, shared through a FileProvider Uri
 * and offered through a share chooser.
 */
package com.lannera.aitrainer.feature.profile

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.datastore.UserPreferences
import com.lannera.aitrainer.data.export.CloudBackupException
import com.lannera.aitrainer.data.export.DriveConnection
import com.lannera.aitrainer.data.export.DriveConnectionState
import com.lannera.aitrainer.domain.ai.SubscriptionStatus
import com.lannera.aitrainer.domain.repository.AuthRepository
import com.lannera.aitrainer.domain.repository.HistoryRepository
import com.lannera.aitrainer.domain.repository.SubscriptionRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val subscriptionRepository: SubscriptionRepository,
    private val historyRepository: HistoryRepository,
    private val authRepository: AuthRepository,
    private val prefs: UserPreferences,
    private val driveConnection: DriveConnection
) : ViewModel() {
    val driveEmail: StateFlow<String?> = driveConnection.accountEmail
    /**
     * Keeps the upstream subscription running for 5 seconds after the last collector leaves, so a
     * quick configuration change does not restart it, and reads FREE until the first status
     * arrives.
     */
    val subscription: StateFlow<SubscriptionStatus> = subscriptionRepository.observeStatus()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), SubscriptionStatus.FREE)
    val driveState: StateFlow<DriveConnectionState> = driveConnection.state
    val driveBusy: StateFlow<Boolean> = driveConnection.busy

    /**
     * Holds a string resource id rather than text, so the UI resolves the message, and null means
     * there is nothing to show.
     */
    private val _driveError = MutableStateFlow<Int?>(null)
    val driveError: StateFlow<Int?> = _driveError.asStateFlow()

    fun connectGoogleDrive(onConsent: (PendingIntent) -> Unit): Job =
        viewModelScope.launch {
            // Clears any earlier error so a stale message does not outlive a new attempt.
            _driveError.value = null
            // A null PendingIntent ends the coroutine without ever calling onConsent.
            val pendingIntent = driveConnection.connect() ?: return@launch
            // If the callback throws while launching the consent screen, DriveConnection is told
            // through consentLaunchFailed and the exception goes no further.
            try {
                onConsent(pendingIntent)
            } catch (_: Exception) {
                driveConnection.consentLaunchFailed()
            }
        }

    fun disconnectGoogleDrive(): Job =
        viewModelScope.launch {
            _driveError.value = null
            // Only a CloudBackupException whose reason is "BUSY" gets the busy message. Any other
            // failure, including exceptions of other types, maps to the generic failure string.
            driveConnection.disconnect().onFailure { error ->
                _driveError.value = when ((error as? CloudBackupException)?.reason) {
                    "BUSY" -> R.string.drive_disconnect_busy
                    else -> R.string.drive_disconnect_failed
                }
            }
        }

    /**
     * Passes the consent activity's result data and its cancel flag straight to DriveConnection.
     */
    fun completeDriveConnection(data: Intent?, canceled: Boolean): Job =
        viewModelScope.launch {
            driveConnection.complete(data, canceled)
        }

    fun exportCsvToUri(context: Context, uri: Uri, onDone: (Result<String>) -> Unit): Job =
        viewModelScope.launch {
            // runCatching turns any exception into a failed Result, such as a failing repository
            // export or an unwritable Uri, and onDone receives it either way.
            val result = runCatching {
                val temp = historyRepository.exportCsv()
                // openOutputStream can return null. The elvis operator turns that into an
                // IllegalStateException, so it reaches onDone as a failure rather than a silent
                // no-op.
                temp.inputStream().use { input ->
                    context.contentResolver.openOutputStream(uri)?.use { output ->
                        input.copyTo(output)
                    } ?: throw IllegalStateException("Cannot write export")
                }
                // On success, the destination Uri string becomes the Result value.
                uri.toString()
            }
            onDone(result)
        }

    /**
     * Follows the same flow as exportCsvToUri but uses the XLSX export from the repository.
     */
    fun exportXlsxToUri(context: Context, uri: Uri, onDone: (Result<String>) -> Unit): Job =
        viewModelScope.launch {
            val result = runCatching {
                val temp = historyRepository.exportXlsx()
                temp.inputStream().use { input ->
                    context.contentResolver.openOutputStream(uri)?.use { output ->
                        input.copyTo(output)
                    } ?: throw IllegalStateException("Cannot write export")
                }
                uri.toString()
            }
            onDone(result)
        }

    fun changePassword(currentPassword: String, newPassword: String, onDone: (Result<Unit>) -> Unit): Job =
        viewModelScope.launch {
            val result = authRepository.changePassword(currentPassword, newPassword)
            onDone(result)
        }

    fun sendSupportLog(context: Context, onNoEmailApp: () -> Unit): Job =
        viewModelScope.launch {
            // Falls back to "unknown" when no account email is stored, and the value appears in
            // both the log body and the subject line.
            val email = prefs.accountEmail.first() ?: "unknown"
            // Locale.US keeps the stamp's digits fixed whatever the device locale. Because the
            // stamp names the file, two sends within the same second write to the same file.
            val stamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
            val logDir = File(context.cacheDir, "support_logs").also { it.mkdirs() }
            val file = File(logDir, "fitness_ai_log_$stamp.txt")
            val text = buildString {
                appendLine("Fitness.Ai diagnostic log")
                appendLine("versionName=0.1.53")
                appendLine("versionCode=63")
                appendLine("accountEmail=$email")
                appendLine("device=${Build.MANUFACTURER} ${Build.MODEL}")
                appendLine("sdk=${Build.VERSION.SDK_INT}")
                appendLine("createdAt=$stamp")
                appendLine("No access tokens, passwords, verification codes, API keys, photos or videos are included.")
            }
            file.writeText(text)
            // The authority must match a FileProvider whose paths cover the support_logs cache
            // folder, or getUriForFile throws.
            val uri = FileProvider.getUriForFile(context, "com.lannera.aitrainer.fileprovider", file)
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_EMAIL, arrayOf("support@app-support.example"))
                putExtra(Intent.EXTRA_SUBJECT, "crash app $email")
                putExtra(Intent.EXTRA_TEXT, "Diagnostic log is attached.")
                putExtra(Intent.EXTRA_STREAM, uri)
                // Lets the receiving app read the content Uri attached as EXTRA_STREAM.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            // Any failure to start the chooser is treated as "no mail app available".
            runCatching {
                context.startActivity(
                    Intent.createChooser(intent, context.getString(R.string.settings_send_log_support))
                )
            }.onFailure { onNoEmailApp() }
        }
}
