/*
 * Gates automatic backups on the Pro flag. Configuring and storing the enabled value both require
 * Pro. A run also needs a frequency other than OFF and a usable target for the chosen destination.
 */
package com.lannera.aitrainer.data.export

import com.lannera.aitrainer.domain.model.BackupDestination
import com.lannera.aitrainer.domain.model.BackupFrequency

object AutoBackupPolicy {
    fun canConfigure(isPro: Boolean): Boolean = isPro
    /**
     * A non-Pro user always stores false, whatever was requested.
     */
    fun enabledValue(requested: Boolean, isPro: Boolean): Boolean = isPro && requested
    fun canRun(
        isPro: Boolean,
        enabled: Boolean,
        frequency: BackupFrequency,
        destination: BackupDestination,
        hasDeviceFolder: Boolean,
        googleBackendAvailable: Boolean,
    ): Boolean {
        if (!isPro || !enabled || frequency == BackupFrequency.OFF) return false
        return when (destination) {
            BackupDestination.DEVICE -> hasDeviceFolder
            BackupDestination.GOOGLE_DRIVE -> googleBackendAvailable
        }
    }
}
