/*
 * Drives the history screens in Compose over a RealDataLayer seeded with a fat-loss plan and an
 * AiStandInSession backend. It uses hand-built view models for history, measurements and the
 * workout report. One case checks that a free user sees the achievements and measurements tabs
 * behind a pro prompt. Another signs up as pro, saves measurements, and checks the tab values and
 * the AI progress explanation. A third opens a finished session's detail from the list. Each UI
 * step idles the Robolectric main looper while polling, and teardown cancels all three view model
 * scopes before closing the database and the backend.
 */
package com.lannera.aitrainer.feature.history

import android.content.Context
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.formatDecimalDisplay
import com.lannera.aitrainer.core.localization.LocalAppLanguage
import com.lannera.aitrainer.core.localization.measurementFieldLabelRes
import com.lannera.aitrainer.data.ai.AiAgentRepositoryImpl
import com.lannera.aitrainer.data.ai.AiExerciseLocalizer
import com.lannera.aitrainer.data.ai.AiStandInSession
import com.lannera.aitrainer.data.ai.BackendAiAgentGateway
import com.lannera.aitrainer.data.ai.BackendMeasurementAnalysisGateway
import com.lannera.aitrainer.data.plan.ExerciseCatalog
import com.lannera.aitrainer.data.repository.HealthRepositoryImpl
import com.lannera.aitrainer.data.repository.TechniqueHistoryRepositoryImpl
import com.lannera.aitrainer.data.workout.GuardedWorkoutAnalysis
import com.lannera.aitrainer.domain.model.AppLanguage
import com.lannera.aitrainer.domain.model.GoalType
import com.lannera.aitrainer.domain.model.MeasurementEntry
import com.lannera.aitrainer.feature.measurements.MeasurementsViewModel
import com.lannera.aitrainer.feature.workout.ReportViewModel
import com.lannera.aitrainer.RealDataLayer
import com.lannera.aitrainer.hostedByComponentActivity
import com.lannera.aitrainer.presentation.ReportHolder
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The history tabs over the real repositories (in-memory Room, a fresh DataStore) and the backend
 * stand-in, free by default.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class HistoryScreenTest {
    /**
     * This field has no rule annotation of its own and runs through the RuleChain built from it
     * below.
     */
    val compose = createAndroidComposeRule<ComponentActivity>()

    @get:Rule
    val rules: RuleChain = hostedByComponentActivity(compose)

    /**
     * Its root is handed to AiStandInSession.
     */
    @get:Rule
    val tmp = TemporaryFolder()

    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var backend: AiStandInSession
    private lateinit var data: RealDataLayer
    private lateinit var viewModel: HistoryViewModel
    private lateinit var measurementsViewModel: MeasurementsViewModel
    private lateinit var reportViewModel: ReportViewModel
    /**
     * Counts the onSubscription calls from the screen that showHistory builds.
     */
    private var upgrades = 0

    @Before
    fun setUp() = runBlocking {
        // Up before the data layer, whose backend client takes the stand-in's address.
        backend = AiStandInSession(tmp.root)
        data = RealDataLayer(context).apply { seedPlan(GoalType.FAT_LOSS, "abs") }
        data.run {
            viewModel = HistoryViewModel(
                history, measurements, achievements, TechniqueHistoryRepositoryImpl(db.techniqueAnalysisDao()), subscriptions,
            )
            // The measurements view model needs an AI agent, which is built from the data layer's
            // api, prefs and repositories plus the two backend gateways.
            val aiAgent = AiAgentRepositoryImpl(
                context, BackendAiAgentGateway(api, prefs), analyzer, subscriptions, profiles, goals, measurements, prefs,
                BackendMeasurementAnalysisGateway(api, prefs),
            )
            measurementsViewModel = MeasurementsViewModel(measurements, goals, subscriptions, aiAgent)
            // Only the session-detail test uses this, placing it in a ViewModelStoreOwner for the
            // detail screen.
            reportViewModel = ReportViewModel(
                context, ReportHolder(), subscriptions, analysis, gateway, profiles, goals, HealthRepositoryImpl(),
                plans, history, AiExerciseLocalizer(context), prefs, SavedStateHandle(), coordinator,
                GuardedWorkoutAnalysis(history, gateway),
            )
        }
    }

    @After
    fun tearDown() {
        viewModel.viewModelScope.cancel()
        measurementsViewModel.viewModelScope.cancel()
        reportViewModel.viewModelScope.cancel()
        data.db.close()
        backend.close()
    }

    @Test
    fun achievementsAndMeasurementsStayBehindTheProGateForAFreeUser() {
        showHistory()
        click(context.getString(R.string.history_tab_achievements))
        waitForText(context.getString(R.string.achievements_pro_title))
        // The pro button on the achievements tab must call onSubscription exactly once.
        click(context.getString(R.string.report_go_to_pro))
        assertEquals(1, upgrades)

        click(context.getString(R.string.history_tab_measurements))
        waitForText(context.getString(R.string.history_measurements_pro))
        // A free user must not see the add-entry button.
        assertFalse(shows(context.getString(R.string.measurements_add_entry)))
    }

    @Test
    fun aMeasurementAddedByTheRulesShowsInTheProMeasurementsTabAndItsChangeIsExplained() = runBlocking {
        // Pro is set from test code only: the backend account's tariff.
        backend.signUp(pro = true, into = data.prefs)
        showHistory()
        // Waits until the view model has loaded the rule-based field list, which the rest of the
        // test iterates.
        val rules = waitFor { measurementsViewModel.state.value.rulesFields.takeIf { it.isNotEmpty() } }
        // Every rules field gets 42.5, so each label line below shows the same value.
        measurementsViewModel.saveMeasurements(rules.associateWith { 42.5f })
        // singleOrNull keeps the wait going while zero or several entries are listed.
        val saved = waitFor { viewModel.measurements.value.singleOrNull() }
        assertEquals(rules.toSet(), saved.fields.keys)

        click(context.getString(R.string.history_tab_measurements))
        // Each line is built as the tab shows it: the field's label resource, a colon, and 42.5
        // with one decimal and a dot separator.
        rules.forEach { field ->
            waitForText("${context.getString(measurementFieldLabelRes(field))}: ${formatDecimalDisplay(42.5f, 1, '.')}")
        }

        // A week earlier every field was 0.7 higher, so the AI explanation shows each change as a decrease.
        data.measurements.saveEntry(MeasurementEntry(recordedAtMillis = saved.recordedAtMillis - 7 * 86_400_000L, fields = rules.associateWith { 43.2f }))
        click(context.getString(R.string.ai_explain_progress))
        compose.waitUntil(10_000) {
            shadowOf(Looper.getMainLooper()).idle()
            // One node containing -0.7 per field means every field's change was explained.
            compose.onAllNodes(hasText("-0.7", substring = true)).fetchSemanticsNodes().size == rules.size
        }
    }

    @Test
    fun aFinishedSessionOpensItsDetailFromTheHistoryList() = runBlocking {
        // A finished and stored session gives the list one card to open.
        val (_, done) = data.startAndCompleteNext()
        val report = data.workouts.finishWorkout(done)
        data.history.addEntry(report, done.title)

        // The detail's saved-analysis card asks Hilt for the report view model; this owner already holds one.
        val reportOwner = object : ViewModelStoreOwner {
            override val viewModelStore = ViewModelStore()
        }
        // Requesting the view model once through this factory puts reportViewModel into
        // reportOwner's store, where the detail screen's lookup finds it.
        ViewModelProvider(reportOwner, viewModelFactory { initializer { reportViewModel } })[ReportViewModel::class.java]
        var opened: String? = null
        compose.setContent {
            CompositionLocalProvider(LocalAppLanguage provides AppLanguage.EN) {
                // Setting sessionId from a card click swaps the list for the detail screen within
                // the same composition.
                var sessionId by remember { mutableStateOf<String?>(null) }
                val current = sessionId
                if (current == null) {
                    HistoryScreen(
                        onOpenDetail = { sessionId = it; opened = it },
                        onSubscription = {},
                        viewModel = viewModel,
                        measurementsViewModel = measurementsViewModel,
                    )
                } else {
                    // Only the detail screen gets the owner that holds the report view model.
                    CompositionLocalProvider(LocalViewModelStoreOwner provides reportOwner) {
                        HistoryDetailScreen(sessionId = current, onBack = {}, onOpenReport = {}, viewModel = viewModel)
                    }
                }
            }
        }
        // Cards are found by the status label appearing as a substring of their clickable text.
        val status = context.getString(R.string.history_card_status_label)
        compose.waitUntil(10_000) {
            shadowOf(Looper.getMainLooper()).idle()
            compose.onAllNodes(hasText(status, substring = true) and hasClickAction()).fetchSemanticsNodes().isNotEmpty()
        }
        // Only one session was stored, so the first matching card is the one to open.
        compose.onAllNodes(hasText(status, substring = true) and hasClickAction()).onFirst().performClick()

        assertEquals(done.id, opened)
        waitForText(context.getString(R.string.history_open_report))
        val exercise = done.exercises.first().exercise
        // The expected exercise name is the catalog's EN name, or the stored name when the catalog
        // returns blank.
        waitForText(ExerciseCatalog.name(context, AppLanguage.EN, exercise.slug).ifBlank { exercise.name })
        // The stored report belongs to this session, so the report button carries no "unavailable" note.
        assertFalse(shows(context.getString(R.string.adapt_report_unavailable)))
        assertTrue(shows(context.getString(R.string.report_local_analysis)))
    }

    /**
     * Shows only the list, with each onSubscription call counted in upgrades.
     */
    private fun showHistory() = compose.setContent {
        CompositionLocalProvider(LocalAppLanguage provides AppLanguage.EN) {
            HistoryScreen(
                onOpenDetail = {},
                onSubscription = { upgrades++ },
                viewModel = viewModel,
                measurementsViewModel = measurementsViewModel,
            )
        }
    }

    /**
     * Polls read after each looper idle until it returns non-null, then returns that value, and
     * the non-null assertion cannot fail after a successful wait.
     */
    private fun <T> waitFor(read: () -> T?): T {
        var value: T? = null
        compose.waitUntil(10_000) {
            shadowOf(Looper.getMainLooper()).idle()
            value = read()
            value != null
        }
        return value!!
    }

    /**
     * Idles the looper first so recomposition from posted work reaches the semantics tree.
     */
    private fun shows(text: String): Boolean {
        shadowOf(Looper.getMainLooper()).idle()
        return compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun waitForText(text: String) = compose.waitUntil(10_000) { shows(text) }

    /**
     * Waits for the text, clicks the first clickable node carrying it, then runs the work the
     * click posted.
     */
    private fun click(text: String) {
        waitForText(text)
        compose.onAllNodes(hasText(text) and hasClickAction()).onFirst().performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
