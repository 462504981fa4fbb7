/*
 * Builds the starting export and backup screen state from the sign-in method, subscription, backup
 * frequency, enabled flag and last backup time.
 */
package com.lannera.aitrainer.feature.profile

import com.lannera.aitrainer.domain.export.AuthMethod
import com.lannera.aitrainer.domain.model.BackupFrequency
import com.lannera.aitrainer.domain.subscription.SubscriptionState

internal fun exportBackupBaseState(method: AuthMethod, state: SubscriptionState, frequency: BackupFrequency, backupEnabled: Boolean, lastBackupAtMillis: Long?): ExportBackupUiState {
    // Arguments are positional, so their order must match the state's constructor.
    return ExportBackupUiState(
        method,
        state.isProActive,
        frequency,
        backupEnabled,
        lastBackupAtMillis,
    )
}
