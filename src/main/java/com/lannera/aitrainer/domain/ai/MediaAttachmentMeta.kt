/*
 * Describes a media file at a local path tied to an exercise slug, with an optional duration in
 * seconds.
 */
package com.lannera.aitrainer.domain.ai

data class MediaAttachmentMeta(
	val exerciseSlug: String,
	val type: String,
	val localPath: String,
	val durationSec: Int? = null,
)
