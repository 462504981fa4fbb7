/*
 * Room row for one technique analysis, keyed by id; the result is stored as a JSON string, and
 * thumbnailPath may be null.
 */
package com.lannera.aitrainer.core.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "technique_analyses")
data class TechniqueAnalysisEntity(
    @PrimaryKey val id: String,
    val exerciseId: String,
    val exerciseSlug: String,
    val exerciseName: String,
    val analyzedAtMillis: Long,
    val mediaKind: String,
    val thumbnailPath: String?,
    val resultJson: String
)
