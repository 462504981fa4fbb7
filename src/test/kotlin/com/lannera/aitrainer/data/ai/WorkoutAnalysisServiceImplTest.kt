/*
 * Runs WorkoutAnalysisServiceImpl end to end, with the local rule-based analyzer and a
 * BackendAiGateway pointed at a user on the StandIns backend. A free user gets only the local
 * result. A Pro user gets the backend result next to the local one. When a backend error code
 * comes back, the outcome is marked FALLBACK with that code. The last test feeds raw reply maps to
 * WorkoutAnalysisWire.validate and reads the error code it throws. Each analyze call builds a new
 * gateway and service from the session's api and prefs.
 */
package com.lannera.aitrainer.data.ai

import com.google.gson.Gson
import com.lannera.aitrainer.domain.ai.AiGatewayErrorCode
import com.lannera.aitrainer.domain.ai.AiGatewayException
import com.lannera.aitrainer.domain.ai.AnalysisSource
import com.lannera.aitrainer.domain.ai.ProAnalysisStatus
import com.lannera.aitrainer.domain.ai.SubscriptionStatus
import com.lannera.aitrainer.domain.model.ActiveExercise
import com.lannera.aitrainer.domain.model.PlannedExercise
import com.lannera.aitrainer.domain.model.SessionStatus
import com.lannera.aitrainer.domain.model.UserProfile
import com.lannera.aitrainer.domain.model.WorkoutSession
import com.lannera.aitrainer.domain.model.WorkoutSetLog
import com.lannera.aitrainer.data.workout.WorkoutAnalysisPolicy
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WorkoutAnalysisServiceImplTest {
    @get:Rule val tmp = TemporaryFolder()
    private val backend by lazy { AiStandInSession(tmp.root) }

    @After fun close() = backend.close()

    /**
     * The workout finished a minute ago and started 40 minutes before that.
     */
    private val finishedAt = System.currentTimeMillis() - 60_000L
    /**
     * One exercise planned as 2 sets of 8-10 at 40 kg. Both logged sets are 10 reps at 40 kg, RPE
     * 7, and completed.
     */
    private val session = WorkoutSession(
        id = "session-1",
        planId = null,
        title = "Legs",
        status = SessionStatus.COMPLETED,
        startedAtMillis = finishedAt - 40 * 60_000L,
        finishedAtMillis = finishedAt,
        exercises = listOf(
            ActiveExercise(
                exercise = PlannedExercise(id = "ex-1", slug = "squat", name = "Приседания", targetMuscle = "quads",
                    plannedSets = 2, plannedReps = "8-10", plannedWeightKg = 40f, restSec = 90, techniqueTip = ""),
                sets = List(2) { index ->
                    WorkoutSetLog(setNumber = index + 1, plannedReps = 10, plannedWeightKg = 40f, actualReps = 10,
                        actualWeightKg = 40f, rpe = 7, completed = true)
                },
            ),
        ),
    )

    /**
     * Language "ru", an empty history list and a default profile, with the subscription chosen by
     * the test.
     */
    private fun analyze(subscription: SubscriptionStatus, session: WorkoutSession = this.session) = runBlocking {
        val gateway = BackendAiGateway(backend.api, backend.prefs, AiExerciseLocalizer(RuntimeEnvironment.getApplication()))
        WorkoutAnalysisServiceImpl(LocalRuleBasedAnalyzer(), gateway)
            .analyzeAfterWorkout(session, UserProfile(), emptyList(), subscription, "ru", null)
    }

    @Test
    fun freeUserGetsLocalAnalysisOnly() {
        runBlocking { backend.signUp(pro = false) }

        val outcome = analyze(SubscriptionStatus.FREE)

        assertEquals(AnalysisSource.LOCAL, outcome.source)
        assertNull(outcome.proResult)
        // "2 из 2" comes from both logged sets being completed.
        assertTrue(outcome.localResult.summary.startsWith("Итог: выполнено 2 из 2 подходов."))
    }

    @Test
    fun proAnalysisComesFromBackendAndIsValidated() {
        runBlocking { backend.signUp(pro = true) }

        val outcome = analyze(SubscriptionStatus.PRO)

        assertEquals(AnalysisSource.AI, outcome.source)
        assertEquals(ProAnalysisStatus.SUCCESS, outcome.proStatus)
        val pro = outcome.proResult!!
        assertTrue(pro.summary.isNotBlank())
        // uuid returns null for a request id that is not a UUID, so this requires a UUID.
        assertNotNull(WorkoutAnalysisPolicy.uuid(pro.requestId))
        // This is the provider name the backend reports.
        assertEquals("stand-in", pro.provider)
        // Ten reps against a plan of 8-10 at RPE 7 meet the plan, so the weight goes up from 40 kg.
        assertEquals(42.5f, pro.nextSessionAdjustments.single().newWeightKg)
        assertTrue(outcome.localResult.summary.isNotBlank())
    }

    @Test
    fun backendErrorCodeFallsBackToLocalAnalysis() {
        runBlocking { backend.signUp(pro = true) }
        // The first call records this workout on the backend; its result is not checked.
        analyze(SubscriptionStatus.PRO)

        // The same workout with another finish time is rejected by the backend.
        val outcome = analyze(SubscriptionStatus.PRO, session.copy(finishedAtMillis = finishedAt + 1_000L))

        assertEquals(AnalysisSource.FALLBACK, outcome.source)
        assertEquals(ProAnalysisStatus.UNAVAILABLE, outcome.proStatus)
        assertEquals(AiGatewayErrorCode.WORKOUT_TIME_MISMATCH, outcome.errorCode)
        // The backend did answer, with an error code, so the outcome is known even though there is
        // no Pro result.
        assertTrue(outcome.outcomeKnown)
        assertNull(outcome.proResult)
    }

    @Test
    fun replyNeedsDoneStatusSummaryAndRequestId() {
        // The JSON is parsed with Gson into a map and passed to validate. assertThrows fails the
        // test if nothing is thrown; otherwise it returns the exception, whose code is read.
        fun codeFor(json: String) = assertThrows(AiGatewayException::class.java) {
            @Suppress("UNCHECKED_CAST")
            WorkoutAnalysisWire.validate(Gson().fromJson(json, Map::class.java) as Map<String, Any?>)
        }.errorCode

        // A blank summary is a validation error even with status "done" and a well-formed UUID.
        assertEquals(AiGatewayErrorCode.VALIDATION_ERROR, codeFor("""{"status":"done","request_id":"0f8fad5b-d9cb-469f-a165-70867728950e","result":{"summary":" "}}"""))
        // A request_id that is not a UUID is reported as INVALID_REQUEST_ID before the summary is
        // checked.
        assertEquals(AiGatewayErrorCode.INVALID_REQUEST_ID, codeFor("""{"status":"done","request_id":"r-1","result":{"summary":"ok"}}"""))
    }
}
