/*
 * Sends a BOOT_COMPLETED broadcast to the app's own receivers and expects two unique works to
 * appear: the measurement reminder and the periodic backup. The broadcast is sent with only the
 * settings that turn both on. Because the work is not there the moment sendBroadcast returns,
 * uniqueWork polls until it appears or a deadline passes.
 */
package com.lannera.aitrainer.core.scheduler

import android.content.Intent
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.lannera.aitrainer.domain.model.BackupFrequency
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = ScheduleTestApp::class)
class ScheduleReceiverTest {
    private val app = RuntimeEnvironment.getApplication() as ScheduleTestApp

    @Before
    fun workManager() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
    }

    /**
     * Polls for up to 10 seconds and idles the main looper each round so the broadcast gets
     * delivered. It returns the first non-empty list, or an empty one at the deadline, which makes
     * the single() calls below fail.
     */
    private fun uniqueWork(name: String): List<WorkInfo> {
        val workManager = WorkManager.getInstance(app)
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(app.mainLooper).idle()
            val found = workManager.getWorkInfosForUniqueWork(name).get()
            if (found.isNotEmpty()) return found
            Thread.sleep(50)
        }
        return emptyList()
    }

    @Test
    fun bootCompletedSchedulesReminderAndPeriodicBackup() = runBlocking<Unit> {
        app.prefs.setMeasurementPushEnabled(true)
        app.prefs.setBackupAutoEnabled(true)
        app.prefs.setBackupFrequency(BackupFrequency.DAILY)

        // setPackage keeps the broadcast to this app's receivers.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.packageName))

        assertEquals(WorkInfo.State.ENQUEUED, uniqueWork(MeasurementReminderWorkScheduler.UNIQUE_WORK_NAME).single().state)
        // The periodic backup is looked up by its literal unique name.
        assertEquals(WorkInfo.State.ENQUEUED, uniqueWork("fitness_ai_periodic_backup").single().state)
    }
}
