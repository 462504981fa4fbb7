/*
 * Acts as the Hilt component for tests, handing ScheduleReceiver and the workers their objects
 * from one application instance. Hilt's generated receiver code gets the component from
 * generatedComponent() and casts it to the injector or entry-point interface it needs. The single
 * object here implements both, so every broadcast shares one preferences store and one recovery
 * barrier.
 */
package com.lannera.aitrainer.core.scheduler

import android.app.Application
import com.lannera.aitrainer.core.datastore.UserPreferences
import com.lannera.aitrainer.core.restore.FileRecoveryRecordReader
import com.lannera.aitrainer.core.restore.StartupRecoveryBarrier
import com.lannera.aitrainer.core.restore.StartupRecoveryEntryPoint
import dagger.hilt.internal.GeneratedComponent
import dagger.hilt.internal.GeneratedComponentManager
import java.io.File
import javax.inject.Provider

/**
 * Test application standing in for the Hilt component: it hands the receiver and the workers the
 * same bindings the app's singleton component does.
 */
class ScheduleTestApp : Application(), GeneratedComponentManager<Any> {
    /**
     * Lazy, because an Application has no usable context during construction; the prefs are
     * created on first use.
     */
    val prefs by lazy { UserPreferences(this) }
    /**
     * The barrier reads recovery records from a "restore" folder under noBackupFilesDir, which
     * also needs the attached context.
     */
    private val barrier by lazy { StartupRecoveryBarrier(FileRecoveryRecordReader(File(noBackupFilesDir, "restore"))) }

    private val component = object : GeneratedComponent, StartupRecoveryEntryPoint, ScheduleReceiver_GeneratedInjector {
        override fun startupRecoveryBarrier(): StartupRecoveryBarrier = barrier

        override fun injectScheduleReceiver(scheduleReceiver: ScheduleReceiver) {
            scheduleReceiver.prefs = Provider { prefs }
            // Any broadcast that reaches for local backup fails the test with this message.
            scheduleReceiver.localBackup = Provider { error("not used by these broadcasts") }
            scheduleReceiver.startupBarrier = barrier
            // Each get builds a new ScheduleBootstrap, but all of them share the one prefs
            // instance.
            scheduleReceiver.scheduleBootstrap = Provider { ScheduleBootstrap(prefs) }
        }
    }

    override fun generatedComponent(): Any = component
}
