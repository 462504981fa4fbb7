/*
 * Builds localized exercise technique content from several local sources, in order of preference.
 * `technique` turns the incoming id into a canonical slug and a place-specific variant, then looks
 * up a reference record and a curated entry under those ids. It takes the base text from the first
 * source that answers: the curated entry, the static catalog maps, then a generic text for the
 * reference's movement profile. It then fills in muscles, a place tip, a goal tip and search
 * queries, and returns a `TechniqueContent`. The language choice is binary: `RU` selects Russian
 * and every other `AppLanguage` value gets the English texts and maps.
 */
package com.lannera.aitrainer.data.technique

import com.lannera.aitrainer.data.exercise.LocalExerciseReferenceRepository
import com.lannera.aitrainer.data.plan.ExerciseCatalog
import com.lannera.aitrainer.domain.exercise.ExerciseTechniqueProvider
import com.lannera.aitrainer.domain.exercise.TechniqueContent
import com.lannera.aitrainer.domain.model.AppLanguage
import com.lannera.aitrainer.domain.model.TrainingPlace
import javax.inject.Inject
import javax.inject.Singleton

// Picks exercise technique content by language and training place: the lookup and assembly of
// that content, the technique text per profile, plus the localization helpers for places, muscles
// and names. It holds no mutable fields, so every call builds fresh TechniqueText values and calls
// cannot affect each other.
@Singleton
class LocalTechniqueRepository @Inject @JvmOverloads constructor(
    private val references: LocalExerciseReferenceRepository,
    private val curated: CuratedTechniqueRepository,
    private val ruNames: Map<String, String> = references.names(AppLanguage.RU),
    private val enNames: Map<String, String> = references.names(AppLanguage.EN),
    private val ru: Map<String, TechniqueText> = SafeExerciseTechniqueCatalog.ruByEn,
    private val en: Map<String, TechniqueText> = SafeExerciseTechniqueCatalog.enByEn,
) : ExerciseTechniqueProvider {
    /**
     * Returns null only when the curated entry, both catalog lookups and the profile text all
     * miss. `goalLabel` is inserted verbatim into the goal hint and is never checked or localized.
     */
    override fun technique(exerciseId: String, language: AppLanguage, place: TrainingPlace, goalLabel: String): TechniqueContent? {
        // Every later branch keys off this flag, so any language other than RU, including ones
        // added later, receives English content.
        val isRu = language == AppLanguage.RU
        // The lookups below use up to three ids: the raw `exerciseId`, this canonical slug and the
        // place variant. They can differ, for example when an alias id maps to a shared slug.
        val canonical = ExerciseCatalog.canonicalSlug(exerciseId)
        // The variant is computed for every place, but it only becomes the preferred id when the
        // catalog actually lists it.
        val placeVariant = ExerciseCatalog.placeVariant(canonical, place)
        // If the variant slug is not in `ExerciseCatalog.all`, `resolvedId` falls back to
        // `canonical`, so the preferred id always names a catalog exercise or the canonical slug
        // itself.
        val resolvedId = if (placeVariant in ExerciseCatalog.all) placeVariant else canonical
        // The raw id is tried first so an exact reference record wins over the canonical one. The
        // resolved id comes last because it is either the canonical slug again or a place variant.
        val reference = references.get(exerciseId)
            ?: references.get(canonical)
            ?: references.get(resolvedId)
        // The curated lookup uses a different order from the reference lookup: the
        // catalog-confirmed resolved id first, then canonical. The raw variant comes last, even
        // when the catalog does not list it, so a curated entry stored only under that slug is
        // still found.
        val curatedEntry = curated.bySlugAndPlace(resolvedId, place, language)
            ?: curated.bySlugAndPlace(canonical, place, language)
            ?: curated.bySlugAndPlace(placeVariant, place, language)
        // Fallback chain for the base text: curated entry, then the static catalog map (canonical
        // key before raw id), then the reference's profile text. The trailing `?: return null`
        // leaves the whole method when nothing matched, which is the only null path.
        val base = curatedEntry?.let { curatedText(it, isRu) }
            ?: (if (isRu) ru[canonical] ?: ru[exerciseId] else en[canonical] ?: en[exerciseId])
            ?: reference?.let { profileText(it.techniqueProfile, isRu) }
            ?: return null
        // Any language other than RU is normalized to EN before asking the reference record for
        // its name, matching the binary language rule above.
        val refName = reference?.localizedName(if (isRu) AppLanguage.RU else AppLanguage.EN)
        val symbolicName = refName ?: curatedEntry?.name ?: localizedName(canonical, isRu) ?: localizedName(exerciseId, isRu)
        // Reference muscles take priority. The primary and secondary lists are merged and
        // deduplicated before localization, e.g. primary [glutes] and secondary [glutes,
        // hamstrings] become [glutes, hamstrings], then in Russian ["ягодицы", "задняя поверхность
        // бедра"]. Without a reference, the curated muscles are localized, else `base.muscles` is
        // used as already built.
        val muscles = reference?.let { (it.primaryMuscles + it.secondaryMuscles).distinct().map { m -> localizedMuscle(m, isRu) } }
            ?: (curatedEntry?.muscles?.map { localizedMuscle(it, isRu) } ?: base.muscles)
        // The place tip is appended after the base tips, so it is always the last coach tip
        // whichever source supplied the base text.
        val placeTipText = placeTip(place, isRu)
        // Built in the request language around the caller's label and placed as the single entry
        // of `targetGoalHints`.
        val goalTip = if (isRu) {
            "Для цели «$goalLabel» сохраняйте контролируемый темп и прекращайте подход при боли."
        } else {
            "For the “$goalLabel” goal, keep a controlled tempo and stop the set if pain appears."
        }
        // Query fields become empty strings when no reference record was found. `rutubeQuery` is
        // non-null only for Russian requests that also have a reference. Start, finish, steps,
        // mistakes and safety come straight from the chosen base text.
        return TechniqueContent(
            exerciseId = exerciseId,
            language = language,
            place = place,
            activeMuscles = muscles,
            startPosition = base.start,
            finishPosition = base.finish,
            executionSteps = base.steps,
            commonMistakes = base.mistakes,
            coachTips = base.tips + placeTipText,
            safetyNotes = base.safety,
            targetGoalHints = listOf(goalTip),
            searchQuery = reference?.let { if (isRu) it.searchQueryRu else it.searchQueryEn }.orEmpty(),
            youtubeQuery = reference?.let { if (isRu) it.videoQueryRu else it.videoQueryEn }.orEmpty(),
            rutubeQuery = if (isRu) reference?.videoQueryRu else null,
            sourceReferences = buildList {
                // This label is added to every result, regardless of which source supplied the
                // base text.
                add("FIT-AI-CURSOR-CURATED-TECHNIQUE-DB (local)")
                // The second source label appears only when a reference record was found by one of
                // the three ids tried above.
                reference?.let { add("Free Exercise DB (Unlicense), local snapshot") }
            }
        )
    }

    // Builds the technique text for an exercise profile; unknown profiles yield null.
    private fun profileText(profile: String, ru: Boolean): TechniqueText? {
        // Placeholder labels rather than real muscle names, localized by the same flag as the rest
        // of the profile text.
        val muscles = if (ru) listOf("целевая группа", "мышцы-стабилизаторы") else listOf("target muscles", "stabilizers")
        // The match is exact and case-sensitive. Related movement profiles share one text (for
        // example "hinge", "back_extension" and "leg_curl"). Any other profile string yields null,
        // which makes `technique` return null when the catalog maps also missed.
        return when (profile) {
            "squat" -> if (ru) TechniqueText(muscles, "Поставьте стопы устойчиво, направьте колени по линии носков.", "Опуститесь до контролируемой глубины, сохраняя опору всей стопой.", listOf("Соберите корпус.", "Сгибайте таз и колени согласованно.", "Встаньте без сведения коленей."), listOf("Отрыв пяток.", "Колени внутрь.", "Потеря нейтральной спины."), listOf("Глубина важнее веса.", "Дышите и сохраняйте контроль."), listOf("Уменьшите глубину при боли в коленях или спине.")) else TechniqueText(muscles, "Use a stable stance and track the knees over the toes.", "Descend to a controlled depth while keeping the whole foot grounded.", listOf("Brace the torso.", "Bend hips and knees together.", "Stand without letting knees cave in."), listOf("Heels lifting.", "Knees collapsing inward.", "Losing spinal position."), listOf("Control depth before adding load."), listOf("Reduce depth if knee or back pain appears."))
            "lunge" -> if (ru) TechniqueText(muscles, "Примите устойчивую разножку, стопы не ставьте на одну линию.", "Обе ноги согнуты, переднее колено следует за носком.", listOf("Стабилизируйте таз.", "Опуститесь вертикально.", "Вернитесь усилием передней ноги."), listOf("Завал колена внутрь.", "Слишком узкая постановка.", "Падение корпуса."), listOf("Держите переднюю стопу полностью на опоре."), listOf("При боли сократите амплитуду или замените упражнение.")) else TechniqueText(muscles, "Use a stable split stance instead of a tight-rope stance.", "Bend both legs while the front knee tracks over the toes.", listOf("Stabilize the pelvis.", "Lower vertically.", "Return through the front leg."), listOf("Knee collapsing inward.", "Feet too narrow.", "Torso falling forward."), listOf("Keep the full front foot grounded."), listOf("Reduce range or replace the exercise if pain appears."))
            "bridge" -> if (ru) TechniqueText(muscles, "Устройте устойчивую опору, стопы поставьте симметрично, корпус соберите.", "Поднимите таз до нейтральной линии без прогиба поясницы.", listOf("Напрягите пресс.", "Поднимайте таз усилием ягодиц.", "Сделайте паузу и опуститесь подконтрольно."), listOf("Рывок тазом.", "Переразгибание поясницы.", "Неравномерная опора стоп."), listOf("Держите рёбра опущенными.", "Сохраняйте одинаковый темп повторов."), listOf("Прекратите подход при боли в пояснице или тазобедренном суставе.")) else TechniqueText(muscles, "Set a stable support, place both feet evenly, and brace the torso.", "Lift the hips to a neutral line without arching the lower back.", listOf("Brace the core.", "Drive through the glutes.", "Pause and lower under control."), listOf("Jerking the hips.", "Overextending the lower back.", "Uneven foot pressure."), listOf("Keep the ribs down.", "Use the same tempo on every rep."), listOf("Stop if lower-back or hip pain appears."))
            "hinge", "back_extension", "leg_curl" -> if (ru) TechniqueText(muscles, "Зафиксируйте корпус и таз, сохраните нейтральную спину.", "Завершите движение сокращением задней поверхности бедра без рывка.", listOf("Отведите таз назад.", "Двигайтесь в контролируемой амплитуде.", "Вернитесь без переразгибания."), listOf("Круглая спина.", "Рывок.", "Слишком большой вес."), listOf("Чувствуйте натяжение задней поверхности бедра."), listOf("Не продолжайте при боли в пояснице.")) else TechniqueText(muscles, "Brace the torso and pelvis while keeping a neutral spine.", "Finish by contracting the posterior chain without momentum.", listOf("Move the hips backward.", "Use a controlled range.", "Return without hyperextending."), listOf("Rounding the back.", "Jerking.", "Using excessive load."), listOf("Feel tension through the hamstrings."), listOf("Stop if lower-back pain appears."))
            "chest_fly", "horizontal_press" -> if (ru) TechniqueText(muscles, "Стабилизируйте лопатки и корпус, кисти держите нейтрально.", "Завершите движение без жёсткой блокировки локтей.", listOf("Опускайте руки подконтрольно.", "Сохраняйте плечи опущенными.", "Выжмите или сведите руки без рывка."), listOf("Плечи у ушей.", "Слишком глубокая амплитуда.", "Потеря контроля кистей."), listOf("Оставляйте локти мягкими."), listOf("Прекратите при боли в плече или груди.")) else TechniqueText(muscles, "Stabilize the shoulder blades and torso while keeping wrists neutral.", "Finish without hard elbow lockout.", listOf("Lower under control.", "Keep shoulders down.", "Press or bring the arms together smoothly."), listOf("Shrugging.", "Excessive depth.", "Losing wrist control."), listOf("Keep the elbows soft."), listOf("Stop if shoulder or chest pain appears."))
            "vertical_press", "lateral_raise" -> if (ru) TechniqueText(muscles, "Стойте или сидите устойчиво, напрягите корпус, плечи опустите.", "Поднимите руки в безопасной амплитуде без прогиба поясницы.", listOf("Стабилизируйте лопатки.", "Поднимайте вес плавно.", "Опускайте медленнее подъёма."), listOf("Раскачивание.", "Пожимание плечами.", "Слишком большой вес."), listOf("Сохраняйте мягкие локти."), listOf("Остановитесь при боли в плечевом суставе.")) else TechniqueText(muscles, "Stand or sit securely, brace the torso, and keep shoulders down.", "Raise the arms through a safe range without arching the lower back.", listOf("Stabilize the shoulder blades.", "Lift smoothly.", "Lower more slowly than you lift."), listOf("Body swing.", "Shrugging.", "Using excessive load."), listOf("Keep the elbows soft."), listOf("Stop if shoulder-joint pain appears."))
            "vertical_pull", "horizontal_pull" -> if (ru) TechniqueText(muscles, "Зафиксируйте корпус, опустите плечи и подготовьте лопатки.", "Приведите локти к корпусу без раскачивания.", listOf("Начните движение лопатками.", "Тяните локтями.", "Вернитесь медленно до растяжения."), listOf("Рывок корпусом.", "Плечи у ушей.", "Сгибание кистей."), listOf("Не гонитесь за весом в ущерб амплитуде."), listOf("При боли в плече уменьшите амплитуду.")) else TechniqueText(muscles, "Brace the torso, lower the shoulders, and set the shoulder blades.", "Bring the elbows toward the torso without swinging.", listOf("Start with the shoulder blades.", "Pull through the elbows.", "Return slowly to a stretch."), listOf("Body swing.", "Shrugging.", "Bent wrists."), listOf("Prioritize range and control over load."), listOf("Reduce range if shoulder pain appears."))
            "plank", "crunch", "hanging_raise" -> if (ru) TechniqueText(muscles, "Соберите корпус и установите нейтральное положение таза и шеи.", "Удерживайте или завершайте движение без потери контроля поясницы.", listOf("Напрягите пресс.", "Двигайтесь без инерции.", "Дышите равномерно."), listOf("Рывок.", "Прогиб поясницы.", "Задержка дыхания."), listOf("Завершите подход до потери техники."), listOf("Остановитесь при боли в шее, плечах или пояснице.")) else TechniqueText(muscles, "Brace the trunk and set a neutral pelvis and neck position.", "Hold or finish the motion without losing lower-back control.", listOf("Brace the abs.", "Move without momentum.", "Breathe steadily."), listOf("Jerking.", "Arching the lower back.", "Holding the breath."), listOf("End the set before technique breaks down."), listOf("Stop if neck, shoulder, or lower-back pain appears."))
            "abduction" -> if (ru) TechniqueText(muscles, "Стабилизируйте таз и корпус, рабочую ногу направьте прямо.", "Отведите ногу без разворота таза.", listOf("Напрягите корпус.", "Ведите движение пяткой или коленом.", "Вернитесь медленно."), listOf("Раскачивание.", "Разворот таза.", "Слишком высокая амплитуда."), listOf("Сохраняйте постоянное напряжение."), listOf("Уменьшите амплитуду при дискомфорте в тазобедренном суставе.")) else TechniqueText(muscles, "Stabilize the pelvis and torso with the working leg pointing forward.", "Move the leg outward without rotating the pelvis.", listOf("Brace the torso.", "Lead with the heel or knee.", "Return slowly."), listOf("Swinging.", "Rotating the pelvis.", "Using excessive range."), listOf("Keep continuous tension."), listOf("Reduce range if the hip feels pinched."))
            "curl", "triceps" -> if (ru) TechniqueText(muscles, "Зафиксируйте корпус и плечи, кисти держите в нейтральном положении.", "Завершите сгибание или разгибание без смещения локтей.", listOf("Прижмите локти.", "Выполните движение без раскачивания.", "Контролируйте обратную фазу."), listOf("Помощь корпусом.", "Движение локтей.", "Залом кистей."), listOf("Выберите вес для полной амплитуды."), listOf("Снизьте нагрузку при боли в локте или запястье.")) else TechniqueText(muscles, "Fix the torso and upper arms while keeping wrists neutral.", "Finish the curl or extension without moving the elbows.", listOf("Pin the elbows.", "Move without body swing.", "Control the return phase."), listOf("Using momentum.", "Moving the elbows.", "Bending the wrists."), listOf("Choose a load that allows full range."), listOf("Reduce load if elbow or wrist pain appears."))
            "calf_raise" -> if (ru) TechniqueText(muscles, "Поставьте переднюю часть стопы на устойчивую опору, держитесь за опору при необходимости.", "Поднимитесь на носки без разворота голеностопа.", listOf("Опустите пятку подконтрольно.", "Поднимитесь максимально высоко.", "Сделайте короткую паузу."), listOf("Пружинящие повторы.", "Завал стопы.", "Слишком короткая амплитуда."), listOf("Двигайтесь медленно и симметрично."), listOf("Остановитесь при боли в ахилловом сухожилии.")) else TechniqueText(muscles, "Set the forefoot on stable support and hold support if needed.", "Rise onto the toes without rolling the ankle.", listOf("Lower the heel under control.", "Rise through full range.", "Pause briefly at the top."), listOf("Bouncing.", "Ankle rolling.", "Cutting the range short."), listOf("Move slowly and symmetrically."), listOf("Stop if Achilles pain appears."))
            "cardio" -> if (ru) TechniqueText(muscles, "Освободите пространство и примите устойчивое исходное положение.", "Сохраняйте мягкое приземление и контролируемый ритм.", listOf("Начните в умеренном темпе.", "Держите корпус собранным.", "Поддерживайте ровное дыхание."), listOf("Жёсткое приземление.", "Потеря техники из-за скорости.", "Задержка дыхания."), listOf("Интенсивность повышайте постепенно."), listOf("Прекратите при головокружении, боли или необычной одышке.")) else TechniqueText(muscles, "Clear the area and start from a stable position.", "Maintain soft landings and a controlled rhythm.", listOf("Begin at a moderate pace.", "Keep the torso braced.", "Breathe steadily."), listOf("Hard landings.", "Trading technique for speed.", "Holding the breath."), listOf("Increase intensity gradually."), listOf("Stop for dizziness, pain, or unusual shortness of breath."))
            else -> null
        }
    }

    // The short tip doubles as the start cue and the only tip; the last technique step is the finish.
    private fun curatedText(entry: CuratedTechniqueEntry, russian: Boolean): TechniqueText {
        // Muscles are localized here, so a curated base already carries target-language names and
        // `technique` can use `base.muscles` without translating again.
        val muscles = entry.muscles.map { localizedMuscle(it, russian) }
        // The same list serves as both the steps and the source of the finish cue, so the finish
        // text repeats the last step.
        val technique = entry.technique
        // Curated entries carry no mistakes, so that list is always empty for them. Example:
        // technique ["A", "B", "C"] gives finish "C" and steps ["A", "B", "C"]. An empty technique
        // list gives finish "" and no steps.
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

    private fun localizedPlace(place: TrainingPlace, ru: Boolean): String = when (place) {
        TrainingPlace.GYM -> if (ru) "в зале" else "gym"
        TrainingPlace.HOME -> if (ru) "дома" else "home"
        TrainingPlace.OUTDOOR -> if (ru) "на улице" else "outdoor"
        TrainingPlace.MIXED -> if (ru) "в выбранном месте" else "selected place"
    }

    /**
     * Used as an expression, this `when` must cover every `TrainingPlace` value. Adding a new
     * place therefore fails compilation until a tip is written for it.
     */
    private fun placeTip(place: TrainingPlace, ru: Boolean): String = when (place) {
        // Each branch returns one full sentence in the requested language. It is appended as a
        // separate coach tip rather than merged into the base text.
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
        // MIXED gets a place-neutral tip, since no single environment can be assumed.
        TrainingPlace.MIXED -> if (ru) {
            "Проверьте устойчивость опоры и свободное пространство."
        } else {
            "Check support stability and available movement space."
        }
    }

    // Unknown muscle names, and all names outside Russian, are returned unchanged.
    private fun localizedMuscle(raw: String, ru: Boolean): String {
        // English callers get the source names as stored, which is why reference and curated
        // muscle names must already be readable English.
        if (!ru) return raw
        // Keys must match exactly, including case and spaces ("middle back", "lower back"). "abs"
        // and "abdominals" both map to "пресс".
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
     * Chooses the map by the flag and falls back to the id itself when the map has no entry, so
     * the result is never null; an unknown id is shown as its slug.
     */
    private fun localizedName(id: String, ru: Boolean): String =
        (if (ru) ruNames else enNames)[id] ?: id
}
