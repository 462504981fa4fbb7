package com.lannera.aitrainer.feature.profile

/**
 * Wraps cancellation in a Result so a throw from cancelPending never propagates.
 */
internal suspend fun cancelRestoreAction(model: ExportBackupViewModel): Result<Unit> =
    runCatching { model.restoreEngine.cancelPending() }
