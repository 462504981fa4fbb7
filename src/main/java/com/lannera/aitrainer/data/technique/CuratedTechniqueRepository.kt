/*
 * Loads curated exercise technique entries from a per-language JSON asset and answers lookups by
 * slug, by place, by exact alias or name, and by substring. Each language's slug map is parsed
 * lazily on first use, and its alias index is built from that map, so each asset is read at most
 * once per instance. The SYSTEM language shares the English data. Any failure while reading or
 * parsing yields an empty map, so lookups then return null instead of throwing.
 */
package com.lannera.aitrainer.data.technique

import android.content.Context
import com.lannera.aitrainer.domain.model.AppLanguage
import com.lannera.aitrainer.domain.model.TrainingPlace
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONArray
import org.json.JSONObject

@Singleton
class CuratedTechniqueRepository @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    private val ruBySlug: Map<String, CuratedTechniqueEntry> by lazy { load(AppLanguage.RU) }
    private val enBySlug: Map<String, CuratedTechniqueEntry> by lazy { load(AppLanguage.EN) }
    /**
     * Reading this index also forces ruBySlug, and so the Russian asset, to load.
     */
    private val ruAliasIndex: Map<String, String> by lazy { aliasIndex(ruBySlug) }
    private val enAliasIndex: Map<String, String> by lazy { aliasIndex(enBySlug) }

    fun bySlug(slug: String, language: AppLanguage): CuratedTechniqueEntry? =
        mapFor(language)[slug]

    fun bySlugAndPlace(slug: String, place: TrainingPlace, language: AppLanguage): CuratedTechniqueEntry? {
        // MIXED maps to gym here, but it is also accepted below for any entry whatever its places.
        val placeKey = when (place) {
            TrainingPlace.GYM, TrainingPlace.MIXED -> "gym"
            TrainingPlace.HOME -> "home"
            TrainingPlace.OUTDOOR -> "outdoor"
        }
        val entry = bySlug(slug, language) ?: return null
        // Example: an entry with places [home] gives null for OUTDOOR, but is returned for MIXED.
        return if (placeKey in entry.places || place == TrainingPlace.MIXED) entry else null
    }

    /**
     * Touches both lazy maps, so it loads both language assets; a slug present in both appears
     * once.
     */
    fun allSlugs(): List<String> = (ruBySlug.keys + enBySlug.keys).distinct().sorted()

    fun byAliasOrName(query: String, language: AppLanguage): CuratedTechniqueEntry? {
        val key = query.trim().lowercase()
        if (key.isBlank()) return null
        // Exact matches through the prebuilt index are tried first; otherwise the values are
        // scanned for an exact trimmed, lowercased name.
        aliasIndexFor(language)[key]?.let { slug -> return mapFor(language)[slug] }
        return mapFor(language).values.firstOrNull { entry ->
            entry.name.trim().lowercase() == key
        }
    }

    fun diagramAsset(slug: String, language: AppLanguage): String? =
        bySlug(slug, language)?.diagramAsset?.takeIf { it.isNotBlank() }

    fun findByPartialQuery(query: String, language: AppLanguage): CuratedTechniqueEntry? {
        val key = query.trim().lowercase()
        if (key.isBlank()) return null
        // Returns the first match in asset order whose slug, name or any alias contains the key,
        // so a short query matches whichever entry comes first; the slug is compared without
        // lowercasing.
        return mapFor(language).values.firstOrNull { entry ->
            entry.slug.contains(key) ||
                entry.name.lowercase().contains(key) ||
                entry.aliases.any { it.lowercase().contains(key) }
        }
    }

    private fun mapFor(language: AppLanguage): Map<String, CuratedTechniqueEntry> =
        when (language) {
            AppLanguage.RU -> ruBySlug
            AppLanguage.EN, AppLanguage.SYSTEM -> enBySlug
        }

    private fun aliasIndexFor(language: AppLanguage): Map<String, String> =
        when (language) {
            AppLanguage.RU -> ruAliasIndex
            AppLanguage.EN, AppLanguage.SYSTEM -> enAliasIndex
        }

    /**
     * Later writes overwrite earlier ones, so when two entries share an alias or name, the entry
     * later in the map owns that key.
     */
    private fun aliasIndex(entries: Map<String, CuratedTechniqueEntry>): Map<String, String> {
        val index = mutableMapOf<String, String>()
        entries.forEach { (slug, entry) ->
            index[slug.lowercase()] = slug
            entry.aliases.forEach { alias -> index[alias.trim().lowercase()] = slug }
            index[entry.name.trim().lowercase()] = slug
        }
        return index
    }

    private fun load(language: AppLanguage): Map<String, CuratedTechniqueEntry> {
        val assetName = when (language) {
            AppLanguage.RU -> "exercise_db/curated_technique_ru.json"
            AppLanguage.EN, AppLanguage.SYSTEM -> "exercise_db/curated_technique_en.json"
        }
        return try {
            // use closes the reader even if readText throws.
            val raw = context.assets.open(assetName).bufferedReader().use { it.readText() }
            val array = JSONArray(raw)
            buildMap {
                for (index in 0 until array.length()) {
                    val item = array.getJSONObject(index)
                    val entry = item.toEntry()
                    // A duplicate slug replaces the earlier entry with the same slug.
                    put(entry.slug, entry)
                }
            }
        } catch (_: Exception) {
            // One malformed item discards the whole language map, not just that item.
            emptyMap()
        }
    }

    /**
     * Required keys are read with get methods, which throw when a key is absent and so abort the
     * whole load; only diagramAsset is optional.
     */
    private fun JSONObject.toEntry() = CuratedTechniqueEntry(
        slug = getString("slug"),
        aliases = getJSONArray("aliases").toStringList(),
        name = getString("name"),
        muscles = getJSONArray("muscles").toStringList(),
        places = getJSONArray("places").toStringList(),
        goals = getJSONArray("goals").toStringList(),
        shortTip = getString("shortTip"),
        technique = getJSONArray("technique").toStringList(),
        safety = getJSONArray("safety").toStringList(),
        diagramAsset = optString("diagramAsset").takeIf { it.isNotBlank() && it != "null" },
    )

    private fun JSONArray.toStringList(): List<String> =
        List(length()) { index -> getString(index) }

    companion object {
        /**
         * Builds a fresh instance outside dependency injection, with its own caches; the
         * application context is taken so a short-lived context passed in is not held.
         */
        fun create(context: Context) = CuratedTechniqueRepository(context.applicationContext)
    }
}
