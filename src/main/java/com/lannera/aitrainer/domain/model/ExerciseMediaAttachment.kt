/*
 * Describes a locally stored exercise media file; its id defaults to a fresh random UUID.
 */
package com.lannera.aitrainer.domain.model

import java.util.UUID

data class ExerciseMediaAttachment(
    val id: String = UUID.randomUUID().toString(),
    val type: ExerciseMediaType,
    val localPath: String,
    val durationSec: Int? = null
)
