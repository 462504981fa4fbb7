package com.lannera.aitrainer.data.technique

import com.lannera.aitrainer.data.exercise.LocalExerciseReferenceRepository
import com.lannera.aitrainer.data.plan.ExerciseCatalog
import com.lannera.aitrainer.domain.exercise.ExerciseTechniqueProvider
import com.lannera.aitrainer.domain.exercise.TechniqueContent
import com.lannera.aitrainer.domain.model.AppLanguage
import com.lannera.aitrainer.domain.model.TrainingPlace
import javax.inject.Singleton

// This file is one part of a larger class that picks exercise technique content by
// language and training place. It shows the lookup and assembly of that content, plus the
// localization helpers for places, muscles and names. Members used here but declared in
// other parts:
//   private fun profileText(profile: String, ru: Boolean): TechniqueText
@Singleton
class LocalTechniqueRepository(
    private val references: LocalExerciseReferenceRepository,
    private val curated: CuratedTechniqueRepository,
    private val ruNames: Map<String, String> = ExerciseCatalog.ruByEn,
    private val enNames: Map<String, String> = ExerciseCatalog.all,
    private val ru: Map<String, TechniqueText> = SafeExerciseTechniqueCatalog.ruByEn,
    private val en: Map<String, TechniqueText> = SafeExerciseTechniqueCatalog.enByEn,
) : ExerciseTechniqueProvider {
    override fun technique(exerciseId: String, language: AppLanguage, place: TrainingPlace, goalLabel: String): TechniqueContent? {
        val isRu = language == AppLanguage.RU
        val canonical = ExerciseCatalog.canonicalSlug(exerciseId)
        val placeVariant = ExerciseCatalog.placeVariant(canonical, place)
        // The place variant is used only when the catalog knows it; otherwise lookups fall back to
        // the canonical slug.
        val resolvedId = if (placeVariant in ExerciseCatalog.all) placeVariant else canonical
        // The raw id is tried before the canonical slug, so a reference keyed by the exact
        // requested id wins.
        val reference = references.get(exerciseId)
            ?: references.get(canonical)
            ?: references.get(resolvedId)
        // Curated lookup tries the resolved id, then the canonical slug, and finally the place
        // variant even when the catalog lacks it.
        val curatedEntry = curated.bySlugAndPlace(resolvedId, place, language)
            ?: curated.bySlugAndPlace(canonical, place, language)
            ?: curated.bySlugAndPlace(placeVariant, place, language)
        // Content comes from the curated entry first, then the static per-language map (canonical
        // slug before the raw id), then the reference's technique profile. With none of these, the
        // method returns null rather than empty content.
        val base = curatedEntry?.let { curatedText(it, isRu) }
            ?: (if (isRu) ru[canonical] ?: ru[exerciseId] else en[canonical] ?: en[exerciseId])
            ?: reference?.let { profileText(it.techniqueProfile, isRu) }
            ?: return null
        val refName = reference?.localizedName(if (isRu) AppLanguage.RU else AppLanguage.EN)
        val symbolicName = refName ?: curatedEntry?.name ?: localizedName(canonical, isRu) ?: localizedName(exerciseId, isRu)
        // Reference muscles merge primary and secondary without repeats. For example, primary
        // [chest, triceps] and secondary [triceps, shoulders] give [chest, triceps, shoulders], or
        // in Russian [грудь, трицепс, плечи].
        val muscles = reference?.let { (it.primaryMuscles + it.secondaryMuscles).distinct().map { m -> localizedMuscle(m, isRu) } }
            ?: (curatedEntry?.muscles?.map { localizedMuscle(it, isRu) } ?: base.muscles)
        val placeTipText = placeTip(place, isRu)
        val goalTip = if (isRu) {
            "Для цели «$goalLabel» сохраняйте контролируемый темп и прекращайте подход при боли."
        } else {
            "For the “$goalLabel” goal, keep a controlled tempo and stop the set if pain appears."
        }
        return TechniqueContent(
            exerciseId = exerciseId,
            language = language,
            place = place,
            muscleGroups = muscles,
            start = base.start,
            finish = base.finish,
            execution = base.steps,
            mistakes = base.mistakes,
            coaching = base.tips + placeTipText,
            safety = base.safety,
            goalTips = listOf(goalTip),
            searchQuery = reference?.let { if (isRu) it.searchQueryRu else it.searchQueryEn }.orEmpty(),
            videoQuery = reference?.let { if (isRu) it.videoQueryRu else it.videoQueryEn }.orEmpty(),
            videoQueryRu = if (isRu) reference?.videoQueryRu else null,
            sources = buildList {
                // The curated label is always listed; the exercise database is credited only when
                // a reference was found.
                add("FIT-AI-CURSOR-CURATED-TECHNIQUE-DB (local)")
                reference?.let { add("Free Exercise DB (Unlicense), local snapshot") }
            }
        )
    }

    // The short tip doubles as the start cue and the only tip; the last technique step is the finish.
    private fun curatedText(entry: CuratedTechniqueEntry, russian: Boolean): TechniqueText {
        val muscles = entry.muscles.map { localizedMuscle(it, russian) }
        val technique = entry.technique
        return TechniqueText(
            muscles = muscles,
            start = entry.shortTip,
            finish = technique.lastOrNull() ?: "",
            steps = technique,
            mistakes = emptyList(),
            tips = listOf(entry.shortTip),
            safety = entry.safety,
        )
    }

    /**
     * This when has no else branch, so every new TrainingPlace needs a case here and in placeTip.
     */
    private fun localizedPlace(place: TrainingPlace, ru: Boolean): String = when (place) {
        TrainingPlace.GYM -> if (ru) "в зале" else "gym"
        TrainingPlace.HOME -> if (ru) "дома" else "home"
        TrainingPlace.OUTDOOR -> if (ru) "на улице" else "outdoor"
        TrainingPlace.MIXED -> if (ru) "в выбранном месте" else "selected place"
    }

    private fun placeTip(place: TrainingPlace, ru: Boolean): String = when (place) {
        TrainingPlace.GYM -> if (ru) {
            "В зале заранее настройте скамью или тренажёр и проверьте фиксаторы веса."
        } else {
            "At the gym, adjust the bench or machine first and check all weight locks."
        }
        TrainingPlace.HOME -> if (ru) {
            "Дома освободите нескользкую площадку; используйте только доступный безопасный инвентарь."
        } else {
            "At home, clear a non-slip area and use only safe equipment you actually have."
        }
        TrainingPlace.OUTDOOR -> if (ru) {
            "На улице проверьте устойчивость покрытия, турника или лавки перед подходом."
        } else {
            "Outdoors, check the surface, bar, or bench stability before the set."
        }
        TrainingPlace.MIXED -> if (ru) {
            "Проверьте устойчивость опоры и свободное пространство."
        } else {
            "Check support stability and available movement space."
        }
    }

    // Unknown muscle names, and all names outside Russian, are returned unchanged.
    private fun localizedMuscle(raw: String, ru: Boolean): String {
        if (!ru) return raw
        // Both "abs" and "abdominals" map to the same Russian word.
        return when (raw) {
            "shoulders" -> "плечи"
            "abdominals" -> "пресс"
            "biceps" -> "бицепс"
            "calves" -> "икры"
            "cardio" -> "кардио"
            "glutes" -> "ягодицы"
            "triceps" -> "трицепс"
            "abs" -> "пресс"
            "core" -> "кор"
            "lats" -> "широчайшие"
            "chest" -> "грудь"
            "traps" -> "трапеции"
            "middle back" -> "середина спины"
            "forearms" -> "предплечья"
            "hamstrings" -> "задняя поверхность бедра"
            "adductors" -> "приводящие мышцы бедра"
            "lower back" -> "поясница"
            "quadriceps" -> "квадрицепс"
            "abductors" -> "отводящие мышцы бедра"
            else -> raw
        }
    }

    /**
     * An id missing from the name map is returned as the name itself.
     */
    private fun localizedName(id: String, ru: Boolean): String =
        (if (ru) ruNames else enNames)[id] ?: id
}
