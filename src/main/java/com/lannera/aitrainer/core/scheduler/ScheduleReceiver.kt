/*
 * Handles three broadcast actions on an IO coroutine: a reconcile action re-runs the schedule
 * bootstrap, the measurement reminder posts a notification when that push setting is on, and
 * auto-backup creates a local backup and stores its time and path. goAsync keeps the broadcast
 * open while the coroutine runs, and the finally block releases it on every path, early returns
 * included.
 */
package com.lannera.aitrainer.core.scheduler

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.lannera.aitrainer.core.datastore.UserPreferences
import com.lannera.aitrainer.core.restore.StartupRecoveryBarrier
import com.lannera.aitrainer.domain.export.LocalBackupGateway
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import javax.inject.Provider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Receives scheduled broadcasts for reconciling schedules, measurement reminder and auto-backup.
 * Waits for startup recovery and checks user preferences before executing.
 */
@AndroidEntryPoint
class ScheduleReceiver : Hilt_ScheduleReceiver() {

    /**
     * Provider.get() resolves each dependency only when a branch calls it.
     */
    @Inject lateinit var prefs: Provider<UserPreferences>
    @Inject lateinit var localBackup: Provider<LocalBackupGateway>
    @Inject lateinit var startupBarrier: StartupRecoveryBarrier
    @Inject lateinit var scheduleBootstrap: Provider<ScheduleBootstrap>

    override fun onReceive(context: Context, intent: Intent?) {
        super.onReceive(context, intent)
        val pending: BroadcastReceiver.PendingResult = goAsync()
        kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.IO).launch {
            try {
                // If startup recovery is not ready, the broadcast is dropped without retry, though
                // finish still runs.
                if (!startupBarrier.isReady()) return@launch
                val p = prefs.get()
                val action = intent?.action
                when {
                    ScheduleIntents.isReconcileAction(action) -> scheduleBootstrap.get().onAppStart(context.applicationContext)

                    action == "com.lannera.aitrainer.MEASUREMENT_REMINDER" -> {
                        // first() reads the current preference value once instead of observing
                        // changes.
                        if (p.measurementPushEnabled.first()) {
                            AppNotifications.showMeasurementReminder(context)
                        }
                    }

                    action == "com.lannera.aitrainer.AUTO_BACKUP" -> {
                        if (!p.backupAutoEnabled.first()) return@launch
                        val freq = p.backupFrequency.first()
                        // A frequency named OFF skips the backup even when the auto flag is on.
                        if (freq.name == "OFF") return@launch
                        // On failure nothing is recorded, so the stored last-backup time and path
                        // keep their previous values.
                        localBackup.get().createBackup().onSuccess { file ->
                            p.setLastBackup(System.currentTimeMillis(), file.absolutePath)
                        }
                    }
                }
            } finally {
                // This call is needed on every path, or the pending broadcast is never completed.
                pending.finish()
            }
        }
    }
}
