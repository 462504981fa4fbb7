/*
 * Loads exercise references from a bundled JSON asset once per process, keyed by id, and answers
 * lookups by id, localized names, diagram images and plan-generated exercises. Every instance
 * shares one companion cache, filled on first access under double-checked locking, and parse
 * builds it from the asset. Lookups fall back from the raw id to ExerciseCatalog's canonical slug
 * and then its image reference slug. findDiagramAssets goes further, falling back to
 * CuratedTechniqueRepository, and returns at most one asset from that source.
 */
package com.lannera.aitrainer.data.exercise

import android.content.Context
import com.lannera.aitrainer.data.plan.ExerciseCatalog
import com.lannera.aitrainer.data.technique.CuratedTechniqueRepository
import com.lannera.aitrainer.domain.exercise.ExerciseReference
import com.lannera.aitrainer.domain.model.AppLanguage
import com.lannera.aitrainer.domain.model.TrainingPlace
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONArray

@Singleton
class LocalExerciseReferenceRepository @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    /**
     * The getter runs on every access, but after the first parse it only returns the shared cached
     * map.
     */
    private val references: Map<String, ExerciseReference> get() = cached(context)

    /**
     * First hit wins: the raw id, then the canonical slug, then the image reference slug.
     * imageReferenceSlug itself looks up hip_thrust through get(), so that id does not ask it
     * again (it could only answer hip_thrust).
     */
    fun get(id: String): ExerciseReference? {
        val canonical = ExerciseCatalog.canonicalSlug(id)
        return references[id]
            ?: references[canonical]
            ?: if (id == "hip_thrust") null else references[ExerciseCatalog.imageReferenceSlug(context, id)]
    }

    /**
     * Keys are the ids exactly as stored in the JSON, with no canonical slug mapping applied.
     */
    fun names(language: AppLanguage): Map<String, String> =
        references.mapValues { (_, reference) -> reference.localizedName(language) }

    fun findDiagramAssets(exerciseId: String, targetMuscle: String? = null): List<String> {
        // This id returns no diagram before any lookup is made.
        if (exerciseId == "side_leg_raise") return emptyList()
        val resolvedId = ExerciseCatalog.canonicalSlug(exerciseId)
        val imageResolvedId = ExerciseCatalog.imageReferenceSlug(context, exerciseId)
        // The first non-empty localImageAssets list wins, checked in this order: raw id, canonical
        // slug, image slug. An empty list counts as a miss, so the search goes on.
        references[exerciseId]?.localImageAssets?.takeIf { it.isNotEmpty() }?.let { return it }
        references[resolvedId]?.localImageAssets?.takeIf { it.isNotEmpty() }?.let { return it }
        references[imageResolvedId]?.localImageAssets?.takeIf { it.isNotEmpty() }?.let { return it }
        // The technique repository is only created when no reference has local images.
        val repository = CuratedTechniqueRepository.create(context)
        // distinct drops repeated keys, for example when the id is already canonical, so each key
        // is queried once. For each key RU is tried before EN, and only a non-blank asset is
        // returned, wrapped in a one-element list.
        listOf(resolvedId, exerciseId, imageResolvedId).distinct().forEach { key ->
            repository.diagramAsset(key, AppLanguage.RU)?.takeIf { it.isNotBlank() }?.let { return listOf(it) }
            repository.diagramAsset(key, AppLanguage.EN)?.takeIf { it.isNotBlank() }?.let { return listOf(it) }
        }
        // The alias and name search runs only after direct diagram lookups fail for every key, and
        // it skips the image slug.
        listOf(resolvedId, exerciseId).distinct().forEach { key ->
            repository.byAliasOrName(key, AppLanguage.RU)?.diagramAsset?.takeIf { it.isNotBlank() }?.let { return listOf(it) }
            repository.byAliasOrName(key, AppLanguage.EN)?.diagramAsset?.takeIf { it.isNotBlank() }?.let { return listOf(it) }
        }
        // No source had a usable asset.
        return emptyList()
    }

    /**
     * isGeneratedByPlan is false for entries that omit the flag.
     */
    fun generatedExercises(): List<ExerciseReference> =
        references.values.filter { it.isGeneratedByPlan }

    companion object {
        /**
         * Volatile lets the unsynchronized first check see a map published by another thread.
         */
        @Volatile
        private var cache: Map<String, ExerciseReference>? = null

        private fun cached(context: Context): Map<String, ExerciseReference> {
            // This fast path returns without locking once the cache is set.
            cache?.let { return it }
            synchronized(this) {
                // This second check stops two threads that both saw null from each parsing the
                // asset.
                cache?.let { return it }
                return parse(context.applicationContext).also { cache = it }
            }
        }

        /**
         * Keys read with getString or getJSONArray are required, and a missing one throws, which
         * fails the whole load. Optional strings that are absent or blank become null.
         */
        private fun parse(context: Context): Map<String, ExerciseReference> {
            val json = context.assets.open("exercise_db/exercises.json")
                .bufferedReader()
                .use { it.readText() }
            val items = buildList {
                val array = JSONArray(json)
                repeat(array.length()) { index -> add(array.getJSONObject(index)) }
            }
            return items.associate { item ->
                // Unknown place tokens are dropped.
                val places = item.getJSONArray("places").toStringList().mapNotNull { token ->
                    when (token) {
                        "gym" -> TrainingPlace.GYM
                        "home" -> TrainingPlace.HOME
                        "outdoor" -> TrainingPlace.OUTDOOR
                        else -> null
                    }
                }.toSet()
                // When absent, isImageEmbedded defaults to true and isGeneratedByPlan to false.
                val reference = ExerciseReference(
                    id = item.getString("id"),
                    englishName = item.getString("englishName"),
                    ruName = item.getString("ruName"),
                    category = item.getString("category"),
                    primaryMuscles = item.getJSONArray("primaryMuscles").toStringList(),
                    secondaryMuscles = item.getJSONArray("secondaryMuscles").toStringList(),
                    equipment = item.getJSONArray("equipment").toStringList(),
                    places = places,
                    freeExerciseDbId = item.optString("freeExerciseDbId").takeIf { it.isNotBlank() },
                    freeExerciseDbSourceName = item.optString("freeExerciseDbSourceName").takeIf { it.isNotBlank() },
                    localTechniqueId = item.getString("localTechniqueId"),
                    techniqueProfile = item.getString("techniqueProfile"),
                    localImageAssets = item.getJSONArray("localImageAssets").toStringList(),
                    previewImageAsset = item.optString("previewImageAsset").takeIf { it.isNotBlank() },
                    startImageAsset = item.optString("startImageAsset").takeIf { it.isNotBlank() },
                    endImageAsset = item.optString("endImageAsset").takeIf { it.isNotBlank() },
                    techniqueSourceQuery = item.getString("techniqueSourceQuery"),
                    techniqueSourceUrl = item.optString("techniqueSourceUrl").takeIf { it.isNotBlank() },
                    searchQueryRu = item.getString("searchQueryRu"),
                    searchQueryEn = item.getString("searchQueryEn"),
                    videoQueryRu = item.getString("videoQueryRu"),
                    videoQueryEn = item.getString("videoQueryEn"),
                    isImageEmbedded = item.optBoolean("isImageEmbedded", true),
                    isGeneratedByPlan = item.optBoolean("isGeneratedByPlan", false),
                )
                // Entries are keyed by their id field, so if two items share an id, the later one
                // in the array replaces the earlier one.
                reference.id to reference
            }
        }

        /**
         * Keeps the array's element order.
         */
        private fun JSONArray.toStringList(): List<String> = buildList {
            repeat(length()) { index -> add(getString(index)) }
        }
    }
}
