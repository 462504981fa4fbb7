package com.lannera.aitrainer.domain.repository

import com.lannera.aitrainer.domain.ai.AiTechniqueAnalysisResult

/**
 * A recorded technique analysis together with its full result.
 */
data class TechniqueAnalysisRecord(
    val id: String,
    val exerciseId: String,
    val exerciseSlug: String,
    val exerciseName: String,
    val analyzedAtMillis: Long,
    val mediaKind: String,
    val thumbnailPath: String?,
    val result: AiTechniqueAnalysisResult
)
