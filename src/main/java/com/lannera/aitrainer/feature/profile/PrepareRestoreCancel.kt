package com.lannera.aitrainer.feature.profile

import kotlin.coroutines.cancellation.CancellationException

/**
 * runCatching turns any failure, except coroutine cancellation, into a failed Result.
 */
internal suspend fun ExportBackupViewModel.cancelPendingRestore(): Result<Unit> = runCatching {
    restoreEngine.cancelPending()
}.onFailure { if (it is CancellationException) throw it }
