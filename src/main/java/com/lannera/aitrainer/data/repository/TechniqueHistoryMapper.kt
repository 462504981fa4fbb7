/*
 * Converts technique-analysis records to database rows and back. The plain fields are copied
 * one-to-one, and the nested analysis result is stored as a Gson JSON string. One Gson instance
 * serves both directions. Only the read side can fail, and it returns null instead of throwing.
 */
package com.lannera.aitrainer.data.repository

import com.lannera.aitrainer.core.database.entities.TechniqueAnalysisEntity
import com.lannera.aitrainer.domain.ai.AiTechniqueAnalysisResult
import com.lannera.aitrainer.domain.repository.TechniqueAnalysisRecord
import com.google.gson.Gson

object TechniqueHistoryMapper {
    private val gson = Gson()

    fun toEntity(record: TechniqueAnalysisRecord): TechniqueAnalysisEntity =
        TechniqueAnalysisEntity(
            id = record.id,
            exerciseId = record.exerciseId,
            exerciseSlug = record.exerciseSlug,
            exerciseName = record.exerciseName,
            analyzedAtMillis = record.analyzedAtMillis,
            mediaKind = record.mediaKind,
            thumbnailPath = record.thumbnailPath,
            resultJson = gson.toJson(record.result),
        )

    // Returns null when the stored row cannot be turned into a record (e.g. unreadable result JSON).
    fun toDomain(entity: TechniqueAnalysisEntity): TechniqueAnalysisRecord? = runCatching {
        // runCatching catches any exception thrown while building the record, not only JSON parse
        // errors.
        TechniqueAnalysisRecord(
            id = entity.id,
            exerciseId = entity.exerciseId,
            exerciseSlug = entity.exerciseSlug,
            exerciseName = entity.exerciseName,
            analyzedAtMillis = entity.analyzedAtMillis,
            mediaKind = entity.mediaKind,
            thumbnailPath = entity.thumbnailPath,
            result = gson.fromJson(entity.resultJson, AiTechniqueAnalysisResult::class.java),
        )
    }.getOrNull()
}
