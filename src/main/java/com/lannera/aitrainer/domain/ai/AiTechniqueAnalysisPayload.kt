/*
 * Holds media bytes, metadata and notes for one technique analysis request.
 */
package com.lannera.aitrainer.domain.ai

data class AiTechniqueAnalysisPayload(
    val language: String,
    val exerciseName: String,
    val mediaType: String,
    val notes: String,
    val fileName: String,
    val mimeType: String,
    val bytes: ByteArray,
) {
    init {
        // Throws IllegalArgumentException unless language is exactly ru or en.
        require(language == "ru" || language == "en") { "Technique language must be resolved" }
    }
}
