/*
 * Checks that saving the measurement reminder on MeasurementChartScreen has already scheduled its
 * WorkManager job when the screen's onBack runs. The test sets up the test WorkManager, stores a
 * pro session and enables push in preferences before composing. The onBack callback records
 * whether unique work under the scheduler's name exists at that moment. The view model is built
 * once per test instance from the data layer's preferences and subscriptions, and tearDown cancels
 * its scope before closing the database.
 */
package com.lannera.aitrainer.feature.measurements

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.lannera.aitrainer.R
import com.lannera.aitrainer.RealDataLayer
import com.lannera.aitrainer.core.localization.LocalAppLanguage
import com.lannera.aitrainer.core.scheduler.MeasurementReminderWorkScheduler
import com.lannera.aitrainer.domain.model.AppLanguage
import com.lannera.aitrainer.eventually
import com.lannera.aitrainer.hostedByComponentActivity
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The measurement reminder settings over the real preferences and a test WorkManager. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class MeasurementReminderSettingsTest {
    /**
     * Takes effect only through the rule chain below.
     */
    val compose = createAndroidComposeRule<ComponentActivity>()

    @get:Rule
    val rules: RuleChain = hostedByComponentActivity(compose)

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val data = RealDataLayer(context)
    /**
     * Built at field initialisation, before the test's WorkManager setup runs.
     */
    private val viewModel = MeasurementChartViewModel(data.prefs, data.subscriptions)

    @After
    fun tearDown() {
        viewModel.viewModelScope.cancel()
        data.db.close()
    }

    @Test
    fun savedReminderIsScheduledBeforeTheScreenIsLeft() = runBlocking {
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        // Pro is set from test code only: a backend session with the pro tariff.
        data.prefs.saveBackendSession("token", "Bearer", null, "user-1", "user@example.com", "pro", "email", false, null, null, null, null)
        // Push is enabled before the screen composes, so the save acts on an enabled reminder.
        data.prefs.setMeasurementPushEnabled(true)
        // Stays null until onBack runs, so the eventually below waits on it.
        var scheduledWhenLeft: Boolean? = null
        compose.setContent {
            CompositionLocalProvider(LocalAppLanguage provides AppLanguage.EN) {
                MeasurementChartScreen(
                    onBack = {
                        scheduledWhenLeft = WorkManager.getInstance(context)
                            .getWorkInfosForUniqueWork(MeasurementReminderWorkScheduler.UNIQUE_WORK_NAME).get().isNotEmpty()
                    },
                    onUpgrade = {},
                    viewModel = viewModel,
                )
            }
        }
        val save = hasText(context.getString(R.string.common_save)) and hasClickAction()
        compose.waitUntil(10_000) { compose.onAllNodes(save).fetchSemanticsNodes().isNotEmpty() }
        // Clicks the first of possibly several save buttons. The test expects this click to end in
        // onBack, the only place scheduledWhenLeft is set.
        compose.onAllNodes(save).onFirst().performClick()

        // Leaving clears the screen's view model, so the reminder must be scheduled by then.
        assertTrue(eventually { scheduledWhenLeft })
    }
}
