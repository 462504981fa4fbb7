/*
 * Converts the profile, goals and measurement entries into the request for a measurement-analysis
 * service, and converts its result back into domain objects. The request method builds a goal
 * context map and flattens the entries, oldest first, through measurement. The result method fills
 * defaults and drops changes that have no metric. The errorForStatus method sorts HTTP status
 * codes into error categories.
 */
package com.lannera.aitrainer.data.ai

import com.lannera.aitrainer.core.network.MeasurementAnalysisDtos
import com.lannera.aitrainer.domain.ai.MeasurementAnalysis
import com.lannera.aitrainer.domain.ai.MeasurementAnalysisChange
import com.lannera.aitrainer.domain.ai.MeasurementAnalysisError
import com.lannera.aitrainer.domain.ai.MeasurementAnalysisPeriod
import com.lannera.aitrainer.domain.model.GoalsMatrix
import com.lannera.aitrainer.domain.model.MeasurementEntry
import com.lannera.aitrainer.domain.model.UserProfile
import java.time.Instant
import java.time.ZoneId

object MeasurementAnalysisMapper {

    fun request(
        userId: String,
        language: String,
        profile: UserProfile?,
        goals: GoalsMatrix,
        measurements: List<MeasurementEntry>,
    ): MeasurementAnalysisDtos.Request {
        // A primary goal from the goals matrix takes precedence, and the profile's main goal is
        // used only when there is none. When both are absent, the map has no primary_goal key.
        val context = buildMap<String, Any> {
            val primary = goals.primary
            if (primary != null) {
                // Goal types are sent as lowercased enum names.
                put("primary_goal", primary.goalType.name.lowercase())
                put("primary_muscle_groups", primary.muscleGroups)
            } else if (profile != null) {
                put("primary_goal", profile.mainGoal.name.lowercase())
            }
            // The secondary_goals key is left out when the list is empty, so no empty list is
            // sent.
            if (goals.secondary.isNotEmpty()) {
                put(
                    "secondary_goals",
                    goals.secondary.map { goal ->
                        mapOf(
                            "goal" to goal.goalType.name.lowercase(),
                            "muscle_groups" to goal.muscleGroups,
                        )
                    },
                )
            }
        }
        return MeasurementAnalysisDtos.Request(
            userId = userId,
            language = language,
            profileGoals = context,
            measurements = measurements.sortedBy { it.recordedAtMillis }.map(::measurement),
        )
    }

    // Carries the entry date in ISO form as "date", plus one value per field keyed by its API name.
    fun measurement(entry: MeasurementEntry): Map<String, Any> = buildMap {
        put(
            "date",
            Instant.ofEpochMilli(entry.recordedAtMillis).atZone(ZoneId.systemDefault()).toLocalDate().toString(),
        )
        for ((metric, value) in entry.fields) {
            put(metric.apiName, value)
        }
    }

    fun result(dto: MeasurementAnalysisDtos.Result?): MeasurementAnalysis? {
        // A missing result maps to null, and a missing summary becomes an empty string below.
        if (dto == null) return null
        return MeasurementAnalysis(
            summary = dto.summary.orEmpty(),
            period = dto.period?.let {
                MeasurementAnalysisPeriod(
                    it.from,
                    it.to,
                )
            },
            changes = dto.changes.mapNotNull { change ->
                val metric = change.metric?.takeIf(String::isNotBlank) ?: return@mapNotNull null
                MeasurementAnalysisChange(
                    metric,
                    change.fromValue,
                    change.toValue,
                    change.delta,
                    change.unit,
                    change.interpretation,
                )
            },
            goalAlignment = dto.goalAlignment,
            insufficientData = dto.insufficientData,
            practicalConclusions = dto.practicalConclusions,
        )
    }

    /**
     * 503 is matched before the 500..599 range, so it stays PROVIDER_UNAVAILABLE. Any code not
     * listed, such as 402 or a 3xx, falls to NETWORK.
     */
    fun errorForStatus(status: Int): MeasurementAnalysisError = when (status) {
        401 -> MeasurementAnalysisError.AUTH_REQUIRED
        403 -> MeasurementAnalysisError.PRO_REQUIRED
        400, 404, 409, 422 -> MeasurementAnalysisError.VALIDATION
        429 -> MeasurementAnalysisError.RATE_LIMITED
        503 -> MeasurementAnalysisError.PROVIDER_UNAVAILABLE
        in 500..599 -> MeasurementAnalysisError.INTERNAL
        else -> MeasurementAnalysisError.NETWORK
    }
}
