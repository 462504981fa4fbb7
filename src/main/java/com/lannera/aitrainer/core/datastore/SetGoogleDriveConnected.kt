package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

/** Marca o Google Drive como conectado (ou desconectado). */
internal fun MutablePreferences.setGoogleDriveConnected(connected: Boolean) {
    // Disconnecting writes false explicitly rather than removing the key.
    this[UserPreferences.KEY_GOOGLE_DRIVE_CONNECTED] = connected
}
