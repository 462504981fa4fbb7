// Starts the stand-ins for the app backend and Google Drive on 127.0.0.1 and points the app at them
// through the system properties NetworkModule and DriveCloudBackupApi read. Google sign-in and Drive
// authorization are installed separately: GoogleSignInStandIn.install(context) and ShadowIdentity.
package com.lannera.aitrainer.stubs

import java.io.Closeable

class StandIns : Closeable {
    val backend = BackendStandIn()
    val drive = DriveStandIn()

    init {
        System.setProperty(API_BASE_URL_PROPERTY, backend.baseUrl)
        System.setProperty(DRIVE_BASE_URL_PROPERTY, drive.baseUrl)
    }

    override fun close() {
        System.clearProperty(API_BASE_URL_PROPERTY)
        System.clearProperty(DRIVE_BASE_URL_PROPERTY)
        backend.close()
        drive.close()
    }

    companion object {
        const val API_BASE_URL_PROPERTY = "fintrainer.api.base.url"
        const val DRIVE_BASE_URL_PROPERTY = "fintrainer.drive.base.url"
    }
}
