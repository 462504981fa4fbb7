/*
 * Searches exercise slugs by free text and ranks each candidate by how well the query matches its
 * slug, its catalog names, its curated aliases and titles, and the aliases of its target muscle.
 * searchSlugs takes the slugs from allSlugs and keeps those available at the place. It narrows
 * them to a muscle group when the query prefixes a muscle alias, then scores them with matchScore,
 * sorts them, maps them to place variants and removes duplicates. Every compared string goes
 * through normalize, so case, underscores, hyphens and runs of spaces don't affect matching.
 */
package com.lannera.aitrainer.data.exercise

import android.content.Context
import com.lannera.aitrainer.data.plan.ExerciseCatalog
import com.lannera.aitrainer.data.technique.CuratedTechniqueRepository
import com.lannera.aitrainer.domain.model.AppLanguage
import com.lannera.aitrainer.domain.model.TrainingPlace

object ExerciseSearchRepository {
    fun allSlugs(context: Context): List<String> {
        val local = CuratedTechniqueRepository.create(context.applicationContext)
        // Merges catalog keys with curated slugs, removes duplicates and sorts them
        // alphabetically.
        return (ExerciseCatalog.all.keys + local.allSlugs()).distinct().sorted()
    }

    fun searchSlugs(
        context: Context,
        language: AppLanguage,
        query: String,
        place: TrainingPlace,
        preferredMuscle: String?,
    ): List<String> {
        val normalizedQuery = normalize(query)
        // A blank or whitespace-only query returns nothing rather than every slug.
        if (normalizedQuery.isEmpty()) return emptyList()
        val local = CuratedTechniqueRepository.create(context.applicationContext)
        // A query that prefixes a muscle alias turns the search into a muscle filter. "back"
        // selects both "back" and "lats", since each alias set contains "back".
        val queryMuscleMatches = muscleMatchesForQuery(normalizedQuery)
        return allSlugs(context).asSequence()
            .filter { ExerciseCatalog.isAvailableAtPlace(it, place) }
            .filter { slug ->
                if (queryMuscleMatches.isEmpty()) return@filter true
                // A slug missing from ExerciseCatalog.all gives null here, so it is dropped
                // whenever a muscle filter is active.
                val targetMuscle = ExerciseCatalog.all[slug]?.targetMuscle?.lowercase()
                targetMuscle in queryMuscleMatches
            }
            .mapNotNull { slug ->
                val score = matchScore(context, language, slug, normalizedQuery, preferredMuscle, local)
                // Zero means no field matched, so only slugs with at least one match survive.
                if (score > 0) slug to score else null
            }
            .sortedWith(compareByDescending<Pair<String, Int>> { it.second }.thenBy { ExerciseCatalog.name(context, language, it.first) })
            .map { ExerciseCatalog.placeVariant(it.first, place) }
            // Variants sharing a canonical slug and display name collapse into one result
            .distinctBy { slug -> ExerciseCatalog.canonicalSlug(slug) to ExerciseCatalog.name(context, language, slug) }
            .toList()
    }

    /**
     * The three slug checks add up, so a query equal to the slug earns 100 + 70 + 40 = 210. Each
     * name, alias and title adds only its best tier through when.
     */
    private fun matchScore(
        context: Context,
        language: AppLanguage,
        slug: String,
        normalizedQuery: String,
        preferredMuscle: String?,
        local: CuratedTechniqueRepository,
    ): Int {
        var score = 0
        // A set makes identical RU and EN names count once.
        val names = buildSet {
            add(normalize(ExerciseCatalog.name(context, AppLanguage.RU, slug)))
            add(normalize(ExerciseCatalog.name(context, AppLanguage.EN, slug)))
        }
        val normalizedSlug = normalize(slug)
        if (normalizedSlug == normalizedQuery) score += 100
        if (normalizedSlug.startsWith(normalizedQuery)) score += 70
        if (normalizedSlug.contains(normalizedQuery)) score += 40
        names.forEach { name ->
            when {
                name == normalizedQuery -> score += 95
                name.startsWith(normalizedQuery) -> score += 80
                name.contains(normalizedQuery) -> score += 55
            }
        }
        // Curated entries are read in both languages whatever the requested language is, so a
        // query in either language can match.
        listOf(AppLanguage.RU, AppLanguage.EN).forEach { tag ->
            local.bySlug(slug, tag)?.aliases.orEmpty().forEach { alias ->
                val normalizedAlias = normalize(alias)
                when {
                    normalizedAlias == normalizedQuery -> score += 90
                    normalizedAlias.startsWith(normalizedQuery) -> score += 75
                    normalizedAlias.contains(normalizedQuery) -> score += 50
                }
            }
            local.bySlug(slug, tag)?.name?.let(::normalize)?.let { title ->
                when {
                    title == normalizedQuery -> score += 85
                    title.startsWith(normalizedQuery) -> score += 70
                    title.contains(normalizedQuery) -> score += 45
                }
            }
        }
        ExerciseCatalog.all[slug]?.let { definition ->
            muscleAliases(definition.targetMuscle).forEach { alias ->
                when {
                    alias == normalizedQuery -> score += 88
                    // The prefix test runs both ways, so a longer query such as "back squat"
                    // starts with the alias "back" and adds 72 for back-target exercises.
                    alias.startsWith(normalizedQuery) || normalizedQuery.startsWith(alias) -> score += 72
                    alias.contains(normalizedQuery) -> score += 44
                }
            }
            // The bonus applies only after something has matched, so a preferred muscle can
            // reorder results but never adds a slug that didn't match.
            if (score > 0 && preferredMuscle != null && definition.targetMuscle.equals(preferredMuscle, ignoreCase = true)) {
                score += 15
            }
        }
        return score
    }

    /**
     * Example: "  Bench_Press-Wide " becomes "bench press wide". Trimming happens before the
     * replacements, so a leading underscore or hyphen is left as a leading space.
     */
    private fun normalize(value: String): String = value.trim().lowercase()
        .replace('_', ' ')
        .replace('-', ' ')
        .replace(Regex("\\s+"), " ")

    /**
     * Matching is by prefix only. For the query "b" the result is {back, lats, biceps}, because
     * "back" appears in both the back and lats alias sets and "biceps" appears in the biceps set.
     */
    private fun muscleMatchesForQuery(normalizedQuery: String): Set<String> {
        return listOf(
            "glutes",
            "quads",
            "hamstrings",
            "calves",
            "chest",
            "back",
            "lats",
            "shoulders",
            "biceps",
            "triceps",
            "abs",
            "cardio",
        ).filter { muscle ->
            muscleAliases(muscle).any { alias ->
                alias.startsWith(normalizedQuery)
            }
        }.toSet()
    }

    /**
     * An unknown muscle falls back to its own lowercase name as its only alias.
     */
    private fun muscleAliases(muscle: String): Set<String> = when (muscle.lowercase()) {
        "glutes" -> setOf("яг", "ягод", "ягодицы", "ягодичный", "glute", "glutes")
        "quads" -> setOf("quads", "quadriceps", "квадрицепс", "бедро")
        "hamstrings" -> setOf("hamstrings", "бицепс бедра", "задняя поверхность бедра")
        "calves" -> setOf("calves", "икры", "икроножные")
        "chest" -> setOf("chest", "pecs", "грудь", "грудные")
        "back" -> setOf("back", "lats", "спина", "широчайшие", "тяга")
        "lats" -> setOf("lats", "back", "спина", "широчайшие", "тяга")
        "shoulders" -> setOf("shoulders", "delts", "плечи", "дельты")
        "biceps" -> setOf("biceps", "бицепс")
        "triceps" -> setOf("triceps", "трицепс")
        "abs" -> setOf("abs", "core", "пресс", "корпус")
        "cardio" -> setOf("cardio", "кардио", "бег", "ходьба")
        else -> setOf(muscle.lowercase())
    }
}
