/*
 * Checks whether a completed workout may be sent for AI analysis and binds it to a stable
 * operation record. windowError requires a positive finish time, at most five minutes ahead of now
 * and under six hours old. bind runs the status and window checks, derives the workout id and
 * rejects a previous operation that disagrees. analysisActionError lets a saved analysis or a
 * persisted outcome decide before the window check.
 */
package com.lannera.aitrainer.data.workout

import com.lannera.aitrainer.domain.ai.AiGatewayErrorCode
import com.lannera.aitrainer.domain.ai.AiGatewayException
import com.lannera.aitrainer.domain.ai.WorkoutAnalysisOperation
import com.lannera.aitrainer.domain.ai.WorkoutAnalysisPhase
import com.lannera.aitrainer.domain.model.SessionStatus
import com.lannera.aitrainer.domain.model.WorkoutReport
import com.lannera.aitrainer.domain.model.WorkoutSession
import java.time.Instant
import java.util.UUID

/** Pure, timezone-free policy for the AI analysis of a completed workout. */
object WorkoutAnalysisPolicy {
    /**
     * Six hours, 21,600,000 ms.
     */
    const val WINDOW_MILLIS: Long = 6L * 60L * 60L * 1_000L

    /**
     * Null unless the input parses and equals its canonical form ignoring case, so leniently
     * parsed forms such as "1-1-1-1-1" are rejected.
     */
    fun uuid(value: String?): String? = value?.let { runCatching { UUID.fromString(it).toString() }.getOrNull()?.takeIf { canonical -> canonical.equals(value, ignoreCase = true) } }

    fun workoutId(sessionId: String): String {
        require(sessionId.isNotBlank())
        // Non-UUID session ids map to a name-based UUID of a fixed prefix plus the id, so repeated
        // calls give the same id.
        return uuid(sessionId) ?: UUID.nameUUIDFromBytes("Fitness.AI:workout:$sessionId".toByteArray(Charsets.UTF_8)).toString()
    }

    fun completedAt(millis: Long): String = Instant.ofEpochMilli(millis).toString()

    fun windowError(finishedAt: Long?, now: Long): AiGatewayErrorCode? = when {
        finishedAt == null || finishedAt <= 0L -> AiGatewayErrorCode.INVALID_COMPLETED_AT
        finishedAt > now + 300_000L -> AiGatewayErrorCode.COMPLETED_AT_IN_FUTURE
        // Example: finished at 1,000 and now 21,601,000 gives a difference of 21,600,000, so the
        // window has expired.
        now >= finishedAt && now - finishedAt >= WINDOW_MILLIS -> AiGatewayErrorCode.WORKOUT_ANALYSIS_WINDOW_EXPIRED
        else -> null
    }

    @Throws(AiGatewayException::class)
    fun bind(session: WorkoutSession, previous: WorkoutAnalysisOperation?, now: Long): WorkoutAnalysisOperation {
        if (session.status != SessionStatus.COMPLETED) throw AiGatewayException(AiGatewayErrorCode.INVALID_COMPLETED_AT)
        val finished = session.finishedAtMillis
        windowError(finished, now)?.let { throw AiGatewayException(it) }
        val id = workoutId(session.id)
        // A previous operation must carry the same id and completion time as this session.
        if (previous != null && previous.workoutId != id) throw AiGatewayException(AiGatewayErrorCode.INVALID_WORKOUT_ID)
        if (previous != null && previous.completedAtMillis != finished) throw AiGatewayException(AiGatewayErrorCode.WORKOUT_TIME_MISMATCH)
        // Cannot fail, because windowError already rejected a null finish time.
        return WorkoutAnalysisOperation(id, requireNotNull(finished), WorkoutAnalysisPhase.PENDING)
    }
}

/** Error blocking the analysis action, or null when allowed; a persisted operation takes precedence over the session snapshot. */
fun WorkoutReport.analysisActionError(now: Long): AiGatewayErrorCode? {
    if (hasSavedAiAnalysis()) return null
    analysisOperation?.takeIf { it.phase == WorkoutAnalysisPhase.REMOTE_CONFIRMED }?.let { return AiGatewayErrorCode.WORKOUT_ANALYSIS_CONFIRMED }
    // Persisted errors that retrying cannot clear are returned as they stand.
    analysisOperation?.takeIf { it.error in setOf(AiGatewayErrorCode.WORKOUT_ANALYSIS_WINDOW_EXPIRED, AiGatewayErrorCode.WORKOUT_TIME_MISMATCH, AiGatewayErrorCode.INVALID_WORKOUT_ID, AiGatewayErrorCode.INVALID_COMPLETED_AT, AiGatewayErrorCode.COMPLETED_AT_TIMEZONE_REQUIRED) }?.let { return it.error }
    return WorkoutAnalysisPolicy.windowError(analysisOperation?.completedAtMillis ?: sessionSnapshot?.finishedAtMillis, now)
}
