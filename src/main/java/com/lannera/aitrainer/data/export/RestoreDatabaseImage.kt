/*
 * Holds a snapshot of database rows (profiles, goals, sessions, history, achievement entries and
 * records, plus optional technique analyses) that can be written to and read back from JSON. parse
 * checks for the snapshot marker 1 and for the six required arrays, decodes the rest with Gson,
 * then runs validate. validate throws on the first bad row, either from require or from a failed
 * JSON lookup. json sorts every list and adds the same marker, so its output is accepted by parse.
 */
package com.lannera.aitrainer.data.export

import com.lannera.aitrainer.core.database.entities.AchievementEntryEntity
import com.lannera.aitrainer.core.database.entities.AchievementRecordEntity
import com.lannera.aitrainer.core.database.entities.MuscleGoalEntity
import com.lannera.aitrainer.core.database.entities.TechniqueAnalysisEntity
import com.lannera.aitrainer.core.database.entities.UserProfileEntity
import com.lannera.aitrainer.core.database.entities.WorkoutHistoryEntity
import com.lannera.aitrainer.core.database.entities.WorkoutSessionEntity
import com.lannera.aitrainer.domain.ai.AiTechniqueAnalysisResult
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

data class RestoreDatabaseImage(
    val profiles: List<UserProfileEntity>,
    val goals: List<MuscleGoalEntity>,
    val sessions: List<WorkoutSessionEntity>,
    val history: List<WorkoutHistoryEntity>,
    val entries: List<AchievementEntryEntity>,
    val records: List<AchievementRecordEntity>,
    val techniques: List<TechniqueAnalysisEntity>? = null,
) {
    /**
     * Returns the same instance so it can be chained, as parse does.
     */
    fun validate(): RestoreDatabaseImage {
        validateIds(profiles.map { it.id })
        validateIds(goals.map { it.id })
        validateIds(sessions.map { it.id })
        validateIds(history.map { it.id })
        validateIds(entries.map { it.id })
        // Records are keyed by exerciseSlug, so two records for one slug fail here.
        validateIds(records.map { it.exerciseSlug })
        techniques?.let { rows ->
            validateIds(rows.map { it.id })
            rows.forEach { row ->
                require(row.exerciseId.isNotBlank() && row.exerciseSlug.isNotBlank() && row.exerciseName.isNotBlank())
                require(row.analyzedAtMillis > 0 && row.mediaKind.isNotBlank())
                // Throws if the stored text is not a JSON object; the lookups below only check
                // that each key exists with the right type, and their values are discarded.
                val resultJson = org.json.JSONObject(row.resultJson)
                require(resultJson.getString("summary").isNotBlank())
                listOf(
                    "goodPoints",
                    "visibleLimitations",
                    "mistakes",
                    "safetyFlags",
                    "nextAttemptCues",
                    "planAdjustmentSuggestions",
                ).forEach { resultJson.getJSONArray(it) }
                resultJson.getString("disclaimer")
                // Also requires that Gson can map the text onto the result type.
                requireNotNull(Gson().fromJson(row.resultJson, AiTechniqueAnalysisResult::class.java))
            }
        }
        profiles.forEach {
            // isFinite rejects NaN and both infinities.
            require(it.heightCm.isFinite())
            require(it.weightKg.isFinite())
        }
        entries.forEach { require(it.value.isFinite()) }
        records.forEach {
            require(it.recordValue.isFinite())
            it.previousRecordValue?.let { previous -> require(previous.isFinite()) }
        }
        return this
    }

    /**
     * Sorting by the same keys that validateIds checks makes images with the same rows give
     * identical JSON whatever their list order.
     */
    fun json(): JSONObject = JSONObject(
        gson.toJson(
            copy(
                profiles = profiles.sortedBy { it.id },
                goals = goals.sortedBy { it.id },
                sessions = sessions.sortedBy { it.id },
                history = history.sortedBy { it.id },
                entries = entries.sortedBy { it.id },
                records = records.sortedBy { it.exerciseSlug },
                techniques = techniques?.sortedBy { it.id },
            )
        )
    ).put("internalRoomSnapshot", 1)

    private fun validateIds(ids: List<String>) {
        // For ["a","a"] the set has size 1 against a list size of 2, so require fails.
        require(ids.none(String::isBlank))
        require(ids.toSet().size == ids.size)
    }

    companion object {
        /**
         * serializeNulls writes a null techniques list as an explicit null rather than dropping
         * the key.
         */
        private val gson = GsonBuilder().serializeNulls().create()

        fun parse(root: JSONObject): RestoreDatabaseImage {
            require(root.getInt("internalRoomSnapshot") == 1)
            // techniques is not required here; validate skips it when it is null.
            listOf("profiles", "goals", "sessions", "history", "entries", "records").forEach { root.getJSONArray(it) }
            return gson.fromJson(root.toString(), RestoreDatabaseImage::class.java).validate()
        }
    }
}
