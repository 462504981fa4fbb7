/*
 * Runs BackendMeasurementAnalysisGateway against a user signed up on the StandIns backend. It
 * checks that a Pro user gets a non-blank summary and that a free user's Result fails with
 * PRO_REQUIRED. A third test calls MeasurementAnalysisMapper.errorForStatus directly for a fixed
 * set of HTTP statuses. The session is created lazily and closed after each test.
 */
package com.lannera.aitrainer.data.ai

import com.lannera.aitrainer.domain.ai.MeasurementAnalysisError
import com.lannera.aitrainer.domain.ai.MeasurementAnalysisException
import com.lannera.aitrainer.domain.model.GoalsMatrix
import com.lannera.aitrainer.domain.model.MeasurementEntry
import com.lannera.aitrainer.domain.model.MeasurementField
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BackendMeasurementAnalysisGatewayTest {
    @get:Rule val tmp = TemporaryFolder()
    /**
     * Lazy, because field initializers run before the TemporaryFolder rule has made its root
     * folder.
     */
    private val backend by lazy { AiStandInSession(tmp.root) }

    @After fun close() = backend.close()

    /**
     * Two waist readings, 80 then 78, taken 2_000_000_000 ms (about 23 days) apart.
     */
    private val entries = listOf(
        MeasurementEntry(recordedAtMillis = 1_700_000_000_000L, fields = mapOf(MeasurementField.WAIST to 80f)),
        MeasurementEntry(recordedAtMillis = 1_702_000_000_000L, fields = mapOf(MeasurementField.WAIST to 78f)),
    )

    private fun analyze() = runBlocking {
        BackendMeasurementAnalysisGateway(backend.api, backend.prefs).analyze("ru", null, GoalsMatrix(), entries)
    }

    @Test
    fun proUserGetsBackendAnalysis() {
        runBlocking { backend.signUp(pro = true) }

        val analysis = analyze().getOrThrow()

        assertTrue(analysis.summary.isNotBlank())
    }

    @Test
    fun freeUserIsRejectedAsProRequired() {
        runBlocking { backend.signUp(pro = false) }

        // The failure comes back inside the Result; the cast throws if the exception is of any
        // other type.
        assertEquals(MeasurementAnalysisError.PRO_REQUIRED, (analyze().exceptionOrNull() as MeasurementAnalysisException).reason)
    }

    @Test
    fun httpStatusesMapToMeasurementErrors() {
        // The same mapper also turns a redirect status (302) into NETWORK, as the last assert
        // shows.
        assertEquals(MeasurementAnalysisError.AUTH_REQUIRED, MeasurementAnalysisMapper.errorForStatus(401))
        assertEquals(MeasurementAnalysisError.VALIDATION, MeasurementAnalysisMapper.errorForStatus(409))
        assertEquals(MeasurementAnalysisError.RATE_LIMITED, MeasurementAnalysisMapper.errorForStatus(429))
        assertEquals(MeasurementAnalysisError.PROVIDER_UNAVAILABLE, MeasurementAnalysisMapper.errorForStatus(503))
        // Here 503 means PROVIDER_UNAVAILABLE, while 502 falls to INTERNAL.
        assertEquals(MeasurementAnalysisError.INTERNAL, MeasurementAnalysisMapper.errorForStatus(502))
        assertEquals(MeasurementAnalysisError.NETWORK, MeasurementAnalysisMapper.errorForStatus(302))
    }
}
