/*
 * Turns each Preferences snapshot into the KEY_GOOGLE_DRIVE_CONNECTED flag and emits it
 * downstream, so a missing key arrives as false rather than null.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class GoogleDriveConnectedCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[UserPreferences.KEY_GOOGLE_DRIVE_CONNECTED] ?: false)
    }
}
