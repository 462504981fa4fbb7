/*
 * Holds one exercise's catalogue entry: names in two languages, muscle and equipment lists,
 * suitable training places, optional external ids, local technique and image assets, and search
 * and video queries. Its only behaviour is choosing a display name by language.
 */
package com.lannera.aitrainer.domain.exercise

import com.lannera.aitrainer.domain.model.TrainingPlace

data class ExerciseReference(
    val id: String,
    val englishName: String,
    val ruName: String,
    val category: String,
    val primaryMuscles: List<String>,
    val secondaryMuscles: List<String>,
    val equipment: List<String>,
    val places: Set<TrainingPlace>,
    val freeExerciseDbId: String?,
    val freeExerciseDbSourceName: String?,
    val localTechniqueId: String,
    val techniqueProfile: String,
    val localImageAssets: List<String>,
    val previewImageAsset: String?,
    val startImageAsset: String?,
    val endImageAsset: String?,
    val techniqueSourceQuery: String,
    val techniqueSourceUrl: String?,
    val searchQueryRu: String,
    val searchQueryEn: String,
    val videoQueryRu: String,
    val videoQueryEn: String,
    val isImageEmbedded: Boolean = true,
    val isGeneratedByPlan: Boolean
) {
    /**
     * Only AppLanguage.RU yields ruName; every other language value falls back to englishName.
     */
    fun localizedName(language: com.lannera.aitrainer.domain.model.AppLanguage): String =
        if (language == com.lannera.aitrainer.domain.model.AppLanguage.RU) ruName else englishName
}
