/*
 * Chooses the string resource that labels the Drive menu entry for a connection state, folding
 * several states into shared labels.
 */
package com.lannera.aitrainer.feature.profile

import androidx.annotation.StringRes
import com.lannera.aitrainer.R
import com.lannera.aitrainer.data.export.DriveConnectionState

@StringRes
fun driveMenuStatusResource(state: DriveConnectionState): Int = when (state) {
    DriveConnectionState.CHECKING, DriveConnectionState.CONNECTING -> R.string.drive_checking
    DriveConnectionState.CONNECTED -> R.string.settings_connected
    DriveConnectionState.ERROR -> R.string.drive_check_failed
    // Every remaining state, including ones needing permission or Pro, shows as not connected.
    DriveConnectionState.DISCONNECTED,
    DriveConnectionState.PERMISSION_REQUIRED,
    DriveConnectionState.PRO_REQUIRED -> R.string.settings_not_connected
}
