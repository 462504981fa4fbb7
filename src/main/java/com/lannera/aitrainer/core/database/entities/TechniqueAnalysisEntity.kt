package com.lannera.aitrainer.core.database.entities

/**
 * resultJson stays unparsed text here; only thumbnailPath may be null.
 */
data class TechniqueAnalysisEntity(
    val id: String,
    val exerciseId: String,
    val exerciseSlug: String,
    val exerciseName: String,
    val analyzedAtMillis: Long,
    val mediaKind: String,
    val thumbnailPath: String?,
    val resultJson: String
)
