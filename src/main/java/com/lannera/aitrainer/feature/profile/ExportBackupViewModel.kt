/*
 * Drives the export and backup screen by folding many preference, subscription and Drive flows
 * into one ExportBackupUiState, and by launching exports, backup scheduling and restore
 * preparation in viewModelScope. Scheduled backup and cloud export are checked with FeatureGate
 * against the first subscription state read at call time. A restore runs in two phases:
 * prepareRestore stages a file (a local document copied into the cache, or a downloaded cloud
 * copy) and sets staged, and cancelRestore later drops that staged request. restoreJob and
 * copiesJob hold the latest launched jobs, so a newer request or a cancel can stop the older one.
 */
package com.lannera.aitrainer.feature.profile

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.backup.BackupWorkScheduler
import com.lannera.aitrainer.core.datastore.UserPreferences
import com.lannera.aitrainer.core.localization.stringForLanguage
import com.lannera.aitrainer.core.restore.RestoreEngine
import com.lannera.aitrainer.core.restore.RestoreFailure
import com.lannera.aitrainer.core.restore.RestoreReason
import com.lannera.aitrainer.core.restore.RestoreStage
import com.lannera.aitrainer.core.restore.reportRestoreFailure
import com.lannera.aitrainer.core.restore.restoreStep
import com.lannera.aitrainer.core.scheduler.scheduleAutoBackup
import com.lannera.aitrainer.data.export.BackupFolderPresentation
import com.lannera.aitrainer.data.export.DriveConnection
import com.lannera.aitrainer.data.export.DriveConnectionState
import com.lannera.aitrainer.data.export.GoogleIntegrationPendingException
import com.lannera.aitrainer.domain.export.GoogleBackupGateway
import com.lannera.aitrainer.domain.export.GoogleExportGateway
import com.lannera.aitrainer.domain.export.LocalBackupGateway
import com.lannera.aitrainer.domain.export.LocalExportGateway
import com.lannera.aitrainer.domain.model.BackupDestination
import com.lannera.aitrainer.domain.model.BackupFrequency
import com.lannera.aitrainer.domain.repository.AuthRepository
import com.lannera.aitrainer.domain.repository.PlanRepository
import com.lannera.aitrainer.domain.repository.SubscriptionRepository
import com.lannera.aitrainer.domain.subscription.AppFeature
import com.lannera.aitrainer.domain.subscription.FeatureGate
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Turns a persisted SAF tree URI into a folder name for the export screen.
 * Sanitising is delegated to [BackupFolderPresentation.safeDisplayName], so the
 * raw URI never reaches the user; null or blank input yields null.
 */
internal fun friendlyFolderName(context: Context, rawUri: String?): String? {
    // A null or blank URI returns here, so the DocumentFile lookup only runs for a stored tree.
    if (rawUri.isNullOrBlank()) return null
    // Parsing or resolving the tree can throw or yield no name, and runCatching turns both cases
    // into a null name passed on to safeDisplayName.
    val name = runCatching { DocumentFile.fromTreeUri(context, Uri.parse(rawUri))?.name }
        .getOrNull()
    return BackupFolderPresentation.safeDisplayName(name)
}

@HiltViewModel
class ExportBackupViewModel @Inject constructor(
    @ApplicationContext private val appContext: Context,
    internal val prefs: UserPreferences,
    private val subscriptionRepository: SubscriptionRepository,
    internal val localExport: LocalExportGateway,
    internal val localBackup: LocalBackupGateway,
    private val googleExport: GoogleExportGateway,
    internal val googleBackup: GoogleBackupGateway,
    private val planRepository: PlanRepository,
    private val authRepository: AuthRepository,
    internal val driveConnection: DriveConnection,
    internal val restoreEngine: RestoreEngine,
) : ViewModel() {
    /**
     * Holds the latest Google export error text; it is combined last into state, so a non-null
     * value is applied through withMessage after every other field.
     */
    private val messages = MutableStateFlow<String?>(null)

    /**
     * Five base flows build the state, and each later combine overwrites only its own fields. The
     * flows for last status, last attempt, Drive account and messages leave the state unchanged
     * while they emit null. Eagerly starts collecting at construction, and ExportBackupUiState()
     * is shown until every upstream flow has emitted at least once.
     */
    val state: StateFlow<ExportBackupUiState> = combine(
        prefs.authMethod,
        subscriptionRepository.observeState(),
        prefs.backupFrequency,
        prefs.backupAutoEnabled,
        prefs.lastBackupAtMillis,
        ::exportBackupBaseState,
    )
        .combine(prefs.lastBackupPath) { state, path -> state.copy(lastBackupPath = path) }
        .combine(driveConnection.state, ::withDriveConnection)
        .combine(prefs.backupDestination, ::withBackupDestination)
        .combine(combine(prefs.backupTreeUri, prefs.backupTreeName, ::Pair)) { state, (uri, name) ->
            state.copy(backupTreeUri = uri, backupTreeName = name)
        }
        .combine(prefs.lastBackupStatus) { state, value -> value?.let { withLastBackupStatus(state, it) } ?: state }
        .combine(prefs.lastBackupAttemptAtMillis) { state, value -> value?.let { withLastBackupAttempt(state, it) } ?: state }
        .combine(prefs.cloudBackupSummary, ::withCloudBackupSummary)
        .combine(driveConnection.accountEmail) { state, value -> value?.let { withDriveAccount(state, it) } ?: state }
        .combine(messages) { state, msg -> msg?.let { withMessage(state, it) } ?: state }
        .stateIn(viewModelScope, SharingStarted.Eagerly, ExportBackupUiState())

    val driveState: StateFlow<DriveConnectionState> = driveConnection.state

    /**
     * The busy flow is collected only while subscribed plus five seconds, and it reads false
     * before its first emission.
     */
    val backupBusy: StateFlow<Boolean> = BackupWorkScheduler.observeBusy(appContext)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    /**
     * Restore progress shared by listing, preparing and cancelling; each writer either copies the
     * current value or replaces it wholesale.
     */
    private val mutableRestoreOperation = MutableStateFlow(RestoreOperationState())
    val restoreOperation: StateFlow<RestoreOperationState> = mutableRestoreOperation.asStateFlow()
    /**
     * The latest prepareRestore job, cancelled by the next prepare or by cancelRestore.
     */
    private var restoreJob: Job? = null
    /**
     * The latest listing job from loadRestoreCopies; a new listing or a cancel stops it, so a
     * stale result cannot overwrite the state.
     */
    private var copiesJob: Job? = null

    fun exportCsvToUri(context: Context, uri: Uri, onDone: (Result<String>) -> Unit): Job =
        viewModelScope.launch { exportCsvToUriAction(onDone, this@ExportBackupViewModel, uri, context) }

    fun exportXlsxToUri(context: Context, uri: Uri, onDone: (Result<String>) -> Unit): Job =
        viewModelScope.launch { exportXlsxToUriAction(onDone, this@ExportBackupViewModel, uri, context) }

    fun setBackupAutoEnabled(enabled: Boolean): Job = viewModelScope.launch { applyBackupAutoEnabled(enabled) }

    fun setBackupDestination(destination: BackupDestination): Job =
        viewModelScope.launch { applyBackupDestination(destination) }

    fun setBackupFrequency(frequency: BackupFrequency): Job = viewModelScope.launch {
        // If the plan lacks scheduled backup, the call returns without saving the frequency or
        // rescheduling.
        if (!FeatureGate.canAccess(AppFeature.SCHEDULED_BACKUP, subscriptionRepository.observeState().first())) return@launch
        prefs.setBackupFrequency(frequency)
        rescheduleCurrentBackup()
    }

    /**
     * Keeps the picked folder across restarts: the grant is made persistable before the tree is
     * stored, so the backup worker can still write there later.
     */
    fun setBackupFolder(context: Context, uri: Uri): Job = viewModelScope.launch {
        // The persistable read and write grant is taken first, so if it throws, neither the tree
        // URI nor its name is stored.
        context.contentResolver.takePersistableUriPermission(
            uri,
            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
        )
        prefs.setBackupTreeUri(uri.toString())
        // The name comes from the same URI string just stored, which keeps backupTreeUri and
        // backupTreeName in step in state.
        prefs.setBackupTreeName(friendlyFolderName(context, uri.toString()))
        rescheduleCurrentBackup()
    }

    /**
     * Entitlement, toggle, frequency and destination are all read afresh, so callers only need to
     * update prefs first. Auto backup is passed as enabled only when the plan allows it and the
     * toggle is on; for example, toggle on but no SCHEDULED_BACKUP access gives false.
     */
    internal suspend fun rescheduleCurrentBackup() {
        val allowed = FeatureGate.canAccess(AppFeature.SCHEDULED_BACKUP, subscriptionRepository.observeState().first())
        scheduleAutoBackup(
            appContext,
            allowed && prefs.backupAutoEnabled.first(),
            prefs.backupFrequency.first(),
            prefs.backupDestination.first(),
        )
    }

    /**
     * The default destination is read from state.value at call time, so before all flows have
     * emitted it is the default ExportBackupUiState value.
     */
    fun createBackupNow(context: Context, destination: BackupDestination = state.value.backupDestination) {
        BackupWorkScheduler.enqueueNow(context, destination)
    }

    /** A null error means the export is still pending on the Google side. */
    fun exportGoogleSheets(onDone: (String?) -> Unit): Job = viewModelScope.launch {
        // Without cloud export access, the caller gets the localized pro-only text and no export
        // is attempted.
        if (!FeatureGate.canAccess(AppFeature.CLOUD_EXPORT, subscriptionRepository.observeState().first())) {
            onDone(appContext.stringForLanguage(prefs.language.first(), R.string.backup_available_pro))
            return@launch
        }
        // On failure, a pending Google integration yields null, and any other error passes its
        // message, which is also pushed into messages so it shows in state. An error without a
        // message also yields null and leaves messages unchanged.
        googleExport.exportHistoryToSheets()
            .onSuccess { onDone(appContext.stringForLanguage(prefs.language.first(), R.string.export_success)) }
            .onFailure { error ->
                val text = if (error is GoogleIntegrationPendingException) null else error.message
                text?.let { messages.value = it }
                onDone(text)
            }
    }

    /** Copies the picked document into the cache and runs [step] on that copy. */
    internal suspend fun <T> readLocalCopy(context: Context, uri: Uri, step: suspend (File) -> T): T =
        withContext(Dispatchers.IO) {
            // Each call gets its own temp file in the cache directory, and the finally block
            // deletes it after step returns, throws or is cancelled.
            val temp = File.createTempFile("restore_local_", ".json", context.cacheDir)
            try {
                restoreStep(RestoreStage.READ, RestoreReason.READ_FAILED) {
                    // A null input stream makes !! throw inside this READ step, alongside any copy
                    // error.
                    context.contentResolver.openInputStream(uri)!!.use { input ->
                        temp.outputStream().use { input.copyTo(it) }
                    }
                }
                // step runs while the copy still exists and on the IO dispatcher, and its result
                // becomes this function's result.
                step(temp)
            } finally {
                temp.delete()
            }
        }

    fun inspectLocalCopy(context: Context, uri: Uri, onResult: (Long) -> Unit): Job = viewModelScope.launch {
        // Only the previous error is cleared, leaving busy, staged and copies as they were; this
        // job is not tracked in restoreJob.
        mutableRestoreOperation.value = mutableRestoreOperation.value.copy(error = null)
        try {
            onResult(inspectLocalCopyDate(context, uri))
        } catch (error: CancellationException) {
            // Cancellation is rethrown, so it is neither reported nor shown as a read error.
            throw error
        } catch (error: Exception) {
            // Failures are reported under the READ stage and mapped to a string id by
            // restoreError.
            reportRestoreFailure(error, RestoreStage.READ)
            mutableRestoreOperation.value = mutableRestoreOperation.value.copy(error = restoreError(error))
        }
    }

    fun restoreFromUri(context: Context, uri: Uri): Job = prepareRestore {
        readLocalCopy(context, uri) { file -> stageRestoreFile(file) }
    }

    /**
     * The cloud copy gets its own temp file in the app cache, which is deleted after staging
     * whether staging succeeds or not.
     */
    fun restoreCloudCopy(fileId: String): Job = prepareRestore {
        val temp = File.createTempFile("restore_cloud_", ".json", appContext.cacheDir)
        try {
            downloadCloudCopy(fileId, temp)
            restoreEngine.stage(temp, true)
        } finally {
            temp.delete()
        }
    }

    fun loadRestoreCopies(): Job {
        copiesJob?.cancel()
        return viewModelScope.launch {
            // Starting a listing replaces the whole restore state with a busy one, which drops any
            // earlier staged flag or error.
            mutableRestoreOperation.value = RestoreOperationState(busy = true)
            // On success, busy ends and copies holds the list sorted with newestCopiesFirst.
            googleBackup.listBackups()
                .onSuccess { copies ->
                    mutableRestoreOperation.value = RestoreOperationState(copies = copies.sortedWith(newestCopiesFirst))
                }
                .onFailure {
                    // Every listing failure maps to this one message, with copies left at their
                    // default.
                    mutableRestoreOperation.value = RestoreOperationState(error = R.string.backup_cloud_restore_unavailable)
                }
        }.also { copiesJob = it }
    }

    /**
     * Stops a running restore step and drops a staged request; afterwards nothing is pending and
     * the restore state is idle again.
     */
    fun cancelRestore(): Job {
        copiesJob?.cancel()
        val running = restoreJob
        // Both checks run before anything is cancelled, because after cancelAndJoin the job would
        // no longer be active. For example, a prepare still in progress counts as pending even
        // though staged is false.
        val pending = restoreOperation.value.staged || running?.isActive == true
        return viewModelScope.launch {
            // Joining means the cancelled job has finished before the reset below, so it cannot
            // set staged or error afterwards.
            running?.cancelAndJoin()
            // cancelRestoreAction runs only when something was staged or being prepared.
            if (pending) cancelRestoreAction(this@ExportBackupViewModel)
            mutableRestoreOperation.value = RestoreOperationState()
        }
    }

    private fun prepareRestore(block: suspend () -> Unit): Job {
        // The previous prepare is cancelled without waiting; its catch rethrows cancellation, so
        // it never records an error.
        restoreJob?.cancel()
        return viewModelScope.launch {
            // copy keeps any listed copies while marking busy and clearing the last error.
            mutableRestoreOperation.value = mutableRestoreOperation.value.copy(busy = true, error = null)
            try {
                runPrepareRestoreBlock(block)
                // staged becomes true only when the block finishes without throwing.
                mutableRestoreOperation.value = mutableRestoreOperation.value.copy(busy = false, staged = true)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                reportRestoreFailure(error)
                // Other failures are reported, busy is cleared and staged keeps its previous
                // value.
                mutableRestoreOperation.value = mutableRestoreOperation.value.copy(busy = false, error = restoreError(error))
            }
        }.also { restoreJob = it }
    }

    /**
     * Only a RestoreFailure carries a reason. Any other exception gives a null reason and falls to
     * the generic prepare error, as does an unlisted reason; for example, CHECKSUM_MISMATCH maps
     * to backup_error_unsupported.
     */
    private fun restoreError(error: Exception): Int = when ((error as? RestoreFailure)?.reason) {
        RestoreReason.READ_FAILED -> R.string.backup_error_read
        RestoreReason.INVALID_ARCHIVE,
        RestoreReason.CHECKSUM_MISMATCH,
        RestoreReason.INVALID_ROOM,
        RestoreReason.INVALID_PREFERENCES -> R.string.backup_error_unsupported
        else -> R.string.restore_prepare_error
    }
}
