/*
 * Bundles two strings and five string lists as read-only properties, with value-based equality and
 * copy.
 */
package com.lannera.aitrainer.data.technique

data class TechniqueText(
    val muscles: List<String>,
    val start: String,
    val finish: String,
    val steps: List<String>,
    val mistakes: List<String>,
    val tips: List<String>,
    val safety: List<String>
)
