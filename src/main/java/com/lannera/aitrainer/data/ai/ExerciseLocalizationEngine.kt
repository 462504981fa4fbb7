/*
 * Maps exercise ids, Russian names and English names from the given references to canonical slugs
 * and to display names in the requested language. Lookups compare normalized forms, and whole-text
 * passes try references with the longest field first. The nameFor method resolves the reference
 * through slugFor and falls back to a generic or title-cased name. The text method rewrites free
 * text with whole-word token matches, then passes any leftover snake_case words through nameFor.
 */
package com.lannera.aitrainer.data.ai

import com.lannera.aitrainer.data.plan.ExerciseCatalog
import com.lannera.aitrainer.domain.ai.AiPlanStructuredChange
import com.lannera.aitrainer.domain.exercise.ExerciseReference
import com.lannera.aitrainer.domain.model.AppLanguage
import java.util.Locale
import kotlin.math.max

class ExerciseLocalizationEngine(
    private val references: List<ExerciseReference>,
) {

    fun planChangeName(change: AiPlanStructuredChange, language: AppLanguage): String? {
        // The id is tried before the slug, and a value counts only if slugFor resolves it, so a
        // blank or unknown id falls through to the slug.
        val candidate = listOf(change.exerciseId, change.exerciseSlug)
            .firstOrNull { it.isNotBlank() && slugFor(it) != null }
        // If neither resolves, exerciseName goes through nameFor's fallback naming, and a null
        // name gives null.
        return candidate?.let { nameFor(it, language) } ?: change.exerciseName?.let { nameFor(it, language) }
    }

    fun slugFor(value: String): String? {
        // Matching is exact on normalized forms, so "Bench_Press" and " bench-press" both become
        // "bench press".
        val normalized = normalize(value)
        val reference = references.firstOrNull { ref ->
            normalize(ref.id) == normalized ||
                normalize(ref.ruName) == normalized ||
                normalize(ref.englishName) == normalized
        }
        return reference?.id?.let(ExerciseCatalog::canonicalSlug)
    }

    fun slugInText(value: String): String? {
        val normalizedValue = normalize(value)
        // References are ordered by their longest raw field, so a longer name contained in the
        // text wins over a shorter one inside it.
        val reference = references.sortedByDescending { max(it.id.length, max(it.ruName.length, it.englishName.length)) }
            .firstOrNull { ref ->
                listOf(ref.id, ref.ruName, ref.englishName).any { token ->
                    normalizedValue.contains(normalize(token))
                }
            }
        return reference?.id?.let(ExerciseCatalog::canonicalSlug)
    }

    fun nameFor(value: String, language: AppLanguage): String {
        val effective = language.effectiveLanguage()
        val slug = slugFor(value)
        // slugFor returns only a slug, so the reference is found again by comparing canonical
        // slugs.
        val reference = slug?.let { canonicalSlug -> references.firstOrNull { ExerciseCatalog.canonicalSlug(it.id) == canonicalSlug } }
        if (reference != null) return reference.localizedName(effective)
        // For Russian, an unresolved value always becomes the same generic word.
        if (effective == AppLanguage.RU) return "Упражнение"
        // Title-cases the raw value: "push_up  variation" becomes "Push Up Variation", and a blank
        // value becomes "Exercise".
        return value.replace('_', ' ')
            .trim()
            .split(Regex("\\s+"))
            .joinToString(" ") { word ->
                word.lowercase().replaceFirstChar { c -> c.uppercase() }
            }
            .ifBlank { "Exercise" }
    }

    fun text(value: String, language: AppLanguage): String {
        if (value.isBlank()) return value
        val effective = language.effectiveLanguage()
        var result = value
        // Running the longest names first lets a full name be replaced before a shorter name
        // inside it can split it.
        references.sortedByDescending { max(it.id.length, max(it.ruName.length, it.englishName.length)) }.forEach { reference ->
            val localizedName = reference.localizedName(effective)
            listOf(reference.id, reference.ruName, reference.englishName).distinct().forEach { token ->
                val pattern = Regex("(?i)(?<![\\p{L}\\p{N}_])${Regex.escape(token)}(?![\\p{L}\\p{N}_])")
                result = result.replace(pattern, localizedName)
            }
        }
        // An unmatched word such as "cable_fly" becomes "Cable Fly" in English.
        return SNAKE_CASE.replace(result) { nameFor(it.value, effective) }
    }

    private fun AppLanguage.effectiveLanguage(): AppLanguage {
        if (this != AppLanguage.SYSTEM) return this
        // SYSTEM follows the JVM default locale, and any language other than Russian resolves to
        // EN.
        return if (Locale.getDefault().language.startsWith("ru")) AppLanguage.RU else AppLanguage.EN
    }

    /**
     * Underscores and runs of non-letter, non-digit characters collapse to single spaces.
     */
    private fun normalize(value: String): String =
        value.trim()
            .lowercase()
            .replace('_', ' ')
            .replace(Regex("[^\\p{L}\\p{N}]+"), " ")
            .trim()

    private companion object {
        // Matches a word that starts with a letter and has at least one underscore-joined segment.
        val SNAKE_CASE = Regex("\\b[A-Za-z][A-Za-z0-9]*(?:_[A-Za-z0-9]+)+\\b")
    }
}
