/*
 * Requests an AI analysis of the user's body measurements from the backend and returns it as a
 * Result of MeasurementAnalysis. Credentials come from UserPreferences, MeasurementAnalysisMapper
 * builds the request body and converts the reply, and AiDiagnostics records start, success and
 * failure events. Failures go through three stages in order: runCatching collects them, the also
 * block logs them and lets cancellation escape, and recoverCatching turns the rest into error
 * codes.
 */
package com.lannera.aitrainer.data.ai

import com.lannera.aitrainer.core.datastore.UserPreferences
import com.lannera.aitrainer.core.network.AiDiagnostics
import com.lannera.aitrainer.core.network.AiGatewayApi
import com.lannera.aitrainer.domain.ai.MeasurementAnalysis
import com.lannera.aitrainer.domain.ai.MeasurementAnalysisError
import com.lannera.aitrainer.domain.ai.MeasurementAnalysisException
import com.lannera.aitrainer.domain.ai.MeasurementAnalysisGateway
import com.lannera.aitrainer.domain.model.GoalsMatrix
import com.lannera.aitrainer.domain.model.MeasurementEntry
import com.lannera.aitrainer.domain.model.UserProfile
import java.io.IOException
import java.net.SocketTimeoutException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.first
import retrofit2.HttpException

@Singleton
class BackendMeasurementAnalysisGateway @Inject constructor(
    private val api: AiGatewayApi,
    private val prefs: UserPreferences
) : MeasurementAnalysisGateway {
    /**
     * Every failure except cancellation reaches the caller as a MeasurementAnalysisException.
     * Diagnostics are logged before recovery, so they record the raw exception class.
     * SocketTimeoutException is a subclass of IOException, so it must be matched first or a
     * timeout would be reported as NETWORK.
     */
    override suspend fun analyze(
        language: String,
        profile: UserProfile?,
        goals: GoalsMatrix,
        measurements: List<MeasurementEntry>
    ): Result<MeasurementAnalysis> = runCatching {
        // Only the number of records is logged, not their values.
        AiDiagnostics.event("measurement-ai gateway start records=${measurements.size}")
        // A missing or blank token yields PRO_REQUIRED, which the recovery step passes on
        // unchanged.
        val token = prefs.accessToken.first()?.takeIf(String::isNotBlank)
            ?: throw MeasurementAnalysisException(MeasurementAnalysisError.PRO_REQUIRED)
        val backendUserId = prefs.backendUserId.first()?.takeIf(String::isNotBlank)
            ?: throw MeasurementAnalysisException(MeasurementAnalysisError.PRO_REQUIRED)
        val request = MeasurementAnalysisMapper.request(backendUserId, language, profile, goals, measurements)
        // The subscription header is always "pro" here, whatever tier the user has.
        val response = api.analyzeMeasurements(
            authorization = "Bearer $token",
            subscription = "pro",
            body = request
        )
        // When the mapper returns null for the reply, the call fails with INTERNAL.
        MeasurementAnalysisMapper.result(response.result)
            ?: throw MeasurementAnalysisException(MeasurementAnalysisError.INTERNAL)
    }.also { result ->
        result.onSuccess {
            AiDiagnostics.event("measurement-ai mapping success")
        }.onFailure { error ->
            if (error is CancellationException) throw error
            // Only the class name is logged, not the exception message.
            AiDiagnostics.event("measurement-ai gateway failure type=${error::class.java.simpleName}")
        }
    }.recoverCatching { error ->
        throw when (error) {
            is MeasurementAnalysisException -> error
            is HttpException -> MeasurementAnalysisException(MeasurementAnalysisMapper.errorForStatus(error.code()))
            is SocketTimeoutException -> MeasurementAnalysisException(MeasurementAnalysisError.TIMEOUT)
            is IOException -> MeasurementAnalysisException(MeasurementAnalysisError.NETWORK)
            else -> MeasurementAnalysisException(MeasurementAnalysisError.NETWORK)
        }
    }
}
