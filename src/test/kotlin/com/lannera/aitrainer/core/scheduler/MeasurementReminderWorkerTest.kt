/*
 * Runs the measurement reminder worker and the Pro expiry reminder worker directly, outside
 * WorkManager, with hand-built WorkerParameters. Each test then checks the notifications posted
 * through the NotificationManager shadow. Settings are written into the shared ScheduleTestApp
 * preferences before doWork, which the workers read. A test WorkManager is set up before every
 * test so that the follow-up reminder a worker enqueues can be looked up by its unique work name.
 */
package com.lannera.aitrainer.core.scheduler

import android.app.NotificationManager
import androidx.work.Data
import androidx.work.ForegroundUpdater
import androidx.work.ListenableWorker
import androidx.work.ProgressUpdater
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.localization.stringForLanguage
import com.lannera.aitrainer.domain.model.AppLanguage
import com.lannera.aitrainer.domain.model.MeasurementReminderFrequency
import java.util.UUID
import java.util.concurrent.Executor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = ScheduleTestApp::class)
class MeasurementReminderWorkerTest {
    private val app = RuntimeEnvironment.getApplication() as ScheduleTestApp
    /**
     * This executor runs each task on the calling thread.
     */
    private val direct = Executor { it.run() }

    @Before
    fun workManager() {
        // The test WorkManager must exist before any worker runs, because the worker enqueues the
        // next reminder through it.
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
    }

    /**
     * The two zeros are the run-attempt count and the generation. The progress and foreground
     * updaters throw, so a worker that tries to report progress or go foreground fails the test.
     */
    private fun parameters(input: Data = Data.EMPTY) = WorkerParameters(
        UUID.randomUUID(), input, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0,
        direct, WorkManagerTaskExecutor(direct), WorkerFactory.getDefaultWorkerFactory(),
        ProgressUpdater { _, _, _ -> error("no progress") }, ForegroundUpdater { _, _, _ -> error("no foreground") },
    )

    private fun worker() = MeasurementReminderWorker(app, parameters())

    /**
     * This reads every notification the shadowed NotificationManager has recorded so far.
     */
    private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun reminderIsPostedInTheAppLanguageAndTheNextOneScheduled() = runBlocking<Unit> {
        // The device (Robolectric) speaks English; the app is set to Russian.
        app.prefs.setLanguage(AppLanguage.RU)
        app.prefs.setMeasurementPushEnabled(true)
        app.prefs.setMeasurementPushTime(9, 30)
        // Weekly reminders at 09:30, with the reminder turned on.
        app.prefs.setMeasurementReminderFrequency(MeasurementReminderFrequency.WEEKLY)

        assertEquals(ListenableWorker.Result.success(), worker().doWork())

        val posted = notifications().single()
        // The title is compared with the Russian string looked up for AppLanguage.RU, not the
        // device default, so this also checks which language the worker used.
        assertEquals(app.stringForLanguage(AppLanguage.RU, R.string.measurement_notification_title), shadowOf(posted).contentTitle)
        // savedIntent is the Intent stored in the notification's PendingIntent; its extra must ask
        // to open the measurements screen.
        val tap = shadowOf(posted.contentIntent).savedIntent
        assertTrue(tap.getBooleanExtra(ScheduleIntents.EXTRA_OPEN_MEASUREMENTS, false))
        val next = WorkManager.getInstance(app)
            .getWorkInfosForUniqueWork(MeasurementReminderWorkScheduler.UNIQUE_WORK_NAME).get()
        // After posting, exactly one follow-up reminder must be waiting under the scheduler's
        // unique work name.
        assertEquals(WorkInfo.State.ENQUEUED, next.single().state)
    }

    @Test
    fun proExpiryReminderSaysHowManyDaysAreLeft() = runBlocking<Unit> {
        app.prefs.setLanguage(AppLanguage.EN)
        // The input carries "days_before_expiry" = 3, and the notification text is expected to
        // contain that number.
        val input = Data.Builder().putInt("days_before_expiry", 3).build()

        assertEquals(ListenableWorker.Result.success(), ProExpiryReminderWorker(app, parameters(input)).doWork())

        assertTrue(shadowOf(notifications().single()).contentText.contains("3"))
    }

    @Test
    fun disabledReminderPostsNothing() = runBlocking<Unit> {
        // With reminders off, the worker still reports success but posts nothing.
        app.prefs.setMeasurementPushEnabled(false)

        assertEquals(ListenableWorker.Result.success(), worker().doWork())
        assertTrue(notifications().isEmpty())
    }
}
