/*
 * Holds app startup work until the recovery barrier lets it run, then applies the saved language
 * and starts the Drive connection. The work is launched in a coroutine rather than run directly in
 * onCreate.
 */
package com.lannera.aitrainer

import android.app.Application
import com.lannera.aitrainer.core.datastore.UserPreferences
import com.lannera.aitrainer.core.localization.AppLocale
import com.lannera.aitrainer.core.restore.StartupRecoveryBarrier
import com.lannera.aitrainer.data.export.DriveConnection
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject
import javax.inject.Provider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@HiltAndroidApp
class FinTrainerApp : Hilt_FinTrainerApp() {

    @Inject
    lateinit var driveConnection: Provider<DriveConnection>

    @Inject
    lateinit var startupBarrier: StartupRecoveryBarrier

    /**
     * SupervisorJob keeps a failed child from cancelling the scope, and Main.immediate runs a
     * launched block at once when already on the main thread, up to its first suspension.
     */
    private val driveStartupScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    override fun onCreate() {
        super.onCreate()

        // Inside the barrier block, the stored locale is applied before Drive initializes. Provider
        // delays creating DriveConnection until then.
        driveStartupScope.launch {
            startupBarrier.whenReady {
                // first() reads a single value of the stored language flow and then stops
                // collecting, so later language changes are not applied here.
                AppLocale.apply(UserPreferences(this@FinTrainerApp).language.first())
                driveConnection.get().initializeOnce()
            }
        }
    }

}
