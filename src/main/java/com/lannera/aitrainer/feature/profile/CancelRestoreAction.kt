package com.lannera.aitrainer.feature.profile

import kotlin.coroutines.cancellation.CancellationException

/**
 * Wraps cancellation in a Result so a throw from cancelPending does not propagate; only coroutine
 * cancellation is rethrown.
 */
internal suspend fun cancelRestoreAction(model: ExportBackupViewModel): Result<Unit> =
    runCatching { model.restoreEngine.cancelPending() }.onFailure { if (it is CancellationException) throw it }
