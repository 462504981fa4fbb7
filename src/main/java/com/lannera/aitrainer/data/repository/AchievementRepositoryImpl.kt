/*
 * Turns finished workout sessions into per-exercise achievement entries and personal records
 * stored through AchievementDao, and reads them back as cards and weight baselines. recordWorkout
 * is the write path: each exercise with completed sets becomes one AchievementEntry via
 * toAchievementEntry, all entries are inserted, and the best entry per exercise is compared with
 * its stored record. observeCards joins entries and records into cards, and safeWeightBaselines
 * parses weights back out of the set summaries that summary writes. The top-level mappers convert
 * between domain models and entities, with metric types stored as lowercase strings.
 */
package com.lannera.aitrainer.data.repository

import com.lannera.aitrainer.core.database.dao.AchievementDao
import com.lannera.aitrainer.core.database.entities.AchievementEntryEntity
import com.lannera.aitrainer.core.database.entities.AchievementRecordEntity
import com.lannera.aitrainer.data.plan.ExerciseMetric
import com.lannera.aitrainer.data.plan.ExerciseMetricKind
import com.lannera.aitrainer.domain.model.AchievementCard
import com.lannera.aitrainer.domain.model.AchievementEntry
import com.lannera.aitrainer.domain.model.AchievementMetricType
import com.lannera.aitrainer.domain.model.AchievementRecord
import com.lannera.aitrainer.domain.model.AchievementRecordChange
import com.lannera.aitrainer.domain.model.ActiveExercise
import com.lannera.aitrainer.domain.model.TrainingPlace
import com.lannera.aitrainer.domain.model.WorkoutSession
import com.lannera.aitrainer.domain.model.WorkoutSetLog
import com.lannera.aitrainer.domain.repository.AchievementRepository

import java.util.UUID

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

@Singleton
class AchievementRepositoryImpl @Inject constructor(
    private val dao: AchievementDao,
) : AchievementRepository {

    /**
     * Re-emits whenever either the entries flow or the records flow changes, and recomputes every
     * card from both full lists.
     */
    override fun observeCards(): Flow<List<AchievementCard>> =
        combine(dao.observeEntries(), dao.observeRecords()) { entries, records ->
            val domainEntries = entries.map { it.toDomain() }
            // Cards come from records, so an entry whose exercise has no record gets no card.
            // History is oldest first and latest is its newest entry. Cards are ordered newest
            // first by that time, or by the record date when there are no entries.
            records.map { record ->
                val entriesForExercise = domainEntries
                    .filter { it.exerciseSlug == record.exerciseSlug }
                    .sortedBy { it.recordedAtMillis }
                AchievementCard(
                    record = record.toDomain(),
                    latest = entriesForExercise.maxByOrNull { it.recordedAtMillis },
                    history = entriesForExercise,
                )
            }.sortedByDescending { card -> card.latest?.recordedAtMillis ?: card.record.recordDateMillis }
        }

    /**
     * Returns only the records this session beat, in the order of bestEntries. A session with no
     * scoring exercise writes nothing and returns an empty list.
     */
    override suspend fun recordWorkout(session: WorkoutSession): List<AchievementRecordChange> {
        // A session without a finish time is stamped with the current time.
        val recordedAt = session.finishedAtMillis ?: System.currentTimeMillis()
        val entries = session.exercises.mapNotNull { exercise ->
            exercise.toAchievementEntry(session.id, recordedAt)
        }
        if (entries.isEmpty()) return emptyList()

        // Entries are stored even when they set no new record.
        dao.insertEntries(entries.map { it.toEntity() })

        val changes = mutableListOf<AchievementRecordChange>()
        // Keeps one entry per exercise slug, the one with the highest value; on equal values
        // maxByOrNull keeps the first.
        val bestEntries = entries.groupBy { it.exerciseSlug }.values.mapNotNull { group -> group.maxByOrNull { it.value } }
        // Each best entry is checked against its stored record with one DAO read at a time, and
        // changes is filled in the same pass so that it lines up with recordUpdates.
        val recordUpdates = bestEntries.mapNotNull { entry ->
            val existing = dao.getRecord(entry.exerciseSlug)
            // The comparison is strict, so a tie leaves the existing record and reports no change.
            if (existing == null || entry.value > existing.recordValue) {
                changes += AchievementRecordChange(
                    exerciseSlug = entry.exerciseSlug,
                    exerciseName = entry.exerciseName,
                    metricType = entry.metricType,
                    oldValue = existing?.recordValue,
                    newValue = entry.value,
                    recordDateMillis = entry.recordedAtMillis,
                )
                // previousRecordValue keeps the value being replaced, or null for an exercise's
                // first record.
                AchievementRecord(
                    exerciseSlug = entry.exerciseSlug,
                    exerciseName = entry.exerciseName,
                    metricType = entry.metricType,
                    recordValue = entry.value,
                    recordDateMillis = entry.recordedAtMillis,
                    previousRecordValue = existing?.recordValue,
                )
            } else {
                null
            }
        }
        // The upsert is skipped when nothing beat its record, but the entries above are already
        // stored.
        if (recordUpdates.isNotEmpty()) {
            dao.upsertRecords(recordUpdates.map { it.toEntity() })
        }
        return changes
    }

    /**
     * Duplicate slugs are removed before the query, and slugs with no stored record are simply
     * absent from the map.
     */
    override suspend fun recordsForExercises(slugs: List<String>): Map<String, AchievementRecord> {
        if (slugs.isEmpty()) return emptyMap()
        return dao.getRecordsFor(slugs.distinct()).associate { it.exerciseSlug to it.toDomain() }
    }

    /**
     * Only kg-typed entries count. Example: summaries "20.0 x 8, 22.5 x 6" and "25.0 x 5" give a
     * baseline of 25.0. Exercises whose summaries yield no positive weight are left out of the
     * map.
     */
    override suspend fun safeWeightBaselines(slugs: List<String>): Map<String, Float> {
        if (slugs.isEmpty()) return emptyMap()
        val entries = dao.getPainFreeEntriesFor(slugs.distinct())
        // Heaviest weight parsed from set summaries such as "20.0 x 8"
        return entries
            .filter { it.metricType == "kg" }
            .groupBy { it.exerciseSlug }
            .mapValues { (_, history) ->
                history.maxOfOrNull { entry ->
                    SET_PATTERN.findAll(entry.setsSummary)
                        .mapNotNull { it.groupValues.getOrNull(1)?.toFloatOrNull() }
                        .maxOrNull() ?: 0f
                } ?: 0f
            }.filter { it.value > 0f }
    }

    /**
     * Returns null for an exercise with no completed sets, and only completed sets count toward
     * the metric and the summary.
     */
    private fun ActiveExercise.toAchievementEntry(workoutId: String, recordedAt: Long): AchievementEntry? {
        val completed = sets.filter { it.completed }
        if (completed.isEmpty()) return null
        val kind = ExerciseMetric.kind(exercise)
        val metric = when (kind) {
            ExerciseMetricKind.WEIGHT_REPS -> {
                // A weight-reps exercise scores as KG only if some completed set has a positive
                // actual or planned weight; otherwise it falls back to REPS.
                if (completed.any { (it.actualWeightKg ?: it.plannedWeightKg ?: 0f) > 0f }) AchievementMetricType.KG
                else AchievementMetricType.REPS
            }
            ExerciseMetricKind.REPS_ONLY -> AchievementMetricType.REPS
            ExerciseMetricKind.TIME_SECONDS -> AchievementMetricType.SEC
            ExerciseMetricKind.TIME_MINUTES -> AchievementMetricType.MIN
        }
        val value = when (metric) {
            // KG value is total volume, the sum of weight × reps: sets "20.0 x 8" and "22.5 x 6"
            // give 160 + 135 = 295. Negative reps count as 0.
            AchievementMetricType.KG -> completed.sumOf {
                (it.actualWeightKg ?: it.plannedWeightKg ?: 0f).toDouble() * (it.actualReps ?: it.plannedReps).coerceAtLeast(0)
            }.toFloat()
            // REPS sums reps across completed sets: 10, 12 and 8 give 30.
            AchievementMetricType.REPS -> completed.sumOf { (it.actualReps ?: it.plannedReps).coerceAtLeast(0) }.toFloat()
            // Timed exercises store their duration in the reps fields, so SEC and MIN add those up
            // the same way.
            AchievementMetricType.SEC -> completed.sumOf { (it.actualReps ?: it.plannedReps).coerceAtLeast(0) }.toFloat()
            AchievementMetricType.MIN -> completed.sumOf { (it.actualReps ?: it.plannedReps).coerceAtLeast(0) }.toFloat()
        }
        // Only weight-reps exercises with no volume are dropped; other kinds may still log a zero
        // value.
        if (value <= 0f && kind == ExerciseMetricKind.WEIGHT_REPS) return null

        // Each entry gets a fresh random id. pain is set if any completed set or the exercise
        // feedback reports pain, and goalContext takes the exercise's planned reps.
        return AchievementEntry(
            id = UUID.randomUUID().toString(),
            exerciseSlug = exercise.slug,
            exerciseName = exercise.name,
            recordedAtMillis = recordedAt,
            metricType = metric,
            value = value,
            setsSummary = completed.joinToString(", ") { it.summary(metric) },
            sourceWorkoutId = workoutId,
            pain = completed.any { it.pain } || feedback?.pain == true,
            place = exercise.place,
            muscleContext = exercise.targetMuscle,
            goalContext = exercise.plannedReps,
        )
    }

    /**
     * Each completed set is written in its metric's unit, and the parts are joined with ", " into
     * setsSummary.
     */
    private fun WorkoutSetLog.summary(metric: AchievementMetricType): String {
        return when (metric) {
            // safeWeightBaselines reads the weight back with SET_PATTERN, so this "weight x reps"
            // format must stay in step with it.
            AchievementMetricType.KG -> "${actualWeightKg ?: plannedWeightKg ?: 0f} x ${(actualReps ?: plannedReps).coerceAtLeast(0)}"
            AchievementMetricType.REPS -> "${(actualReps ?: plannedReps).coerceAtLeast(0)} reps"
            AchievementMetricType.SEC -> "${(actualReps ?: plannedReps).coerceAtLeast(0)} sec"
            AchievementMetricType.MIN -> "${(actualReps ?: plannedReps).coerceAtLeast(0)} min"
        }
    }

    private companion object {
        /**
         * Group 1 is the weight before "x": "22.5 x 6" yields 22.5.
         */
        val SET_PATTERN = Regex("""(\d+(?:\.\d+)?)\s*x\s*\d+""")
    }
}

/**
 * A stored place that isn't a TrainingPlace name falls back to GYM instead of throwing.
 */
fun AchievementEntryEntity.toDomain() = AchievementEntry(
    id = id,
    exerciseSlug = exerciseSlug,
    exerciseName = exerciseName,
    recordedAtMillis = recordedAtMillis,
    metricType = metricType.toAchievementMetricType(),
    value = value,
    setsSummary = setsSummary,
    sourceWorkoutId = sourceWorkoutId,
    pain = pain,
    place = runCatching { TrainingPlace.valueOf(place) }.getOrDefault(TrainingPlace.GYM),
    muscleContext = muscleContext,
    goalContext = goalContext,
)

fun AchievementRecordEntity.toDomain() = AchievementRecord(
    exerciseSlug = exerciseSlug,
    exerciseName = exerciseName,
    metricType = metricType.toAchievementMetricType(),
    recordValue = recordValue,
    recordDateMillis = recordDateMillis,
    previousRecordValue = previousRecordValue,
)

fun AchievementEntry.toEntity() = AchievementEntryEntity(
    id = id,
    exerciseSlug = exerciseSlug,
    exerciseName = exerciseName,
    recordedAtMillis = recordedAtMillis,
    metricType = metricType.storageName(),
    value = value,
    setsSummary = setsSummary,
    sourceWorkoutId = sourceWorkoutId,
    pain = pain,
    place = place.name,
    muscleContext = muscleContext,
    goalContext = goalContext,
)

fun AchievementRecord.toEntity() = AchievementRecordEntity(
    exerciseSlug = exerciseSlug,
    exerciseName = exerciseName,
    metricType = metricType.storageName(),
    recordValue = recordValue,
    recordDateMillis = recordDateMillis,
    previousRecordValue = previousRecordValue,
)

/**
 * Matching ignores case, and any unrecognized string reads back as REPS.
 */
private fun String.toAchievementMetricType(): AchievementMetricType = when (lowercase()) {
    "kg" -> AchievementMetricType.KG
    "min" -> AchievementMetricType.MIN
    "sec" -> AchievementMetricType.SEC
    else -> AchievementMetricType.REPS
}

/**
 * These strings are what the database holds. safeWeightBaselines filters on the "kg" written here,
 * so changing one breaks that filter and the round trip through toAchievementMetricType.
 */
private fun AchievementMetricType.storageName(): String = when (this) {
    AchievementMetricType.KG -> "kg"
    AchievementMetricType.REPS -> "reps"
    AchievementMetricType.MIN -> "min"
    AchievementMetricType.SEC -> "sec"
}
