package com.lannera.aitrainer.feature.profile

/**
 * runCatching turns any failure, including coroutine cancellation, into a failed Result.
 */
internal suspend fun ExportBackupViewModel.cancelPendingRestore(): Result<Unit> = runCatching {
    restoreEngine.cancelPending()
}
