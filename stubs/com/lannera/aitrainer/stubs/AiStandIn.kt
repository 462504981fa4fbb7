// Stands in for the AI model behind the backend's /api/v1/ai endpoints: plain rules over the request
// (reps done against the plan, effort, pain and feedback; measurement trends against the goal; the
// uploaded photo's size and light) give answers in the shapes the app's mappers read.
package com.lannera.aitrainer.stubs

import com.google.gson.JsonObject
import java.io.ByteArrayInputStream
import java.util.Locale
import java.util.UUID
import javax.imageio.ImageIO
import kotlin.math.floor

object AiStandIn {
    const val MODEL = "rules-v1"

    private fun localized(ru: Boolean, russian: String, english: String) = if (ru) russian else english

    private fun num(value: Double) = String.format(Locale.US, "%.1f", value).removeSuffix(".0")

    /** Lower and upper planned reps from "8", "8-12" or "8–12". */
    private fun bounds(raw: String?): Pair<Int, Int>? =
        Regex("(\\d+)(?:\\s*[-–]\\s*(\\d+))?").find(raw.orEmpty())?.let { match ->
            val low = match.groupValues[1].toInt()
            low to (match.groupValues[2].toIntOrNull() ?: low)
        }

    /** +1 to progress, -1 to back off, 0 to keep, from the reps done, effort and pain. */
    private fun verdict(reps: List<Int>, rpes: List<Double>, pain: Boolean, planned: Pair<Int, Int>?): Int {
        val effort = rpes.takeIf { it.isNotEmpty() }?.average()
        return when {
            pain -> -1
            reps.isEmpty() -> 0
            planned != null && reps.min() < planned.first -> -1
            effort != null && effort >= 9.5 -> -1
            planned != null && reps.min() >= planned.second && (effort == null || effort <= 8.0) -> 1
            else -> 0
        }
    }

    /** A lighter weight on a 0.5 kg step, strictly below [weight]. */
    private fun lighter(weight: Double, factor: Double) =
        minOf(floor(weight * factor * 2) / 2, weight - 0.5).coerceAtLeast(0.0)

    fun analyzeWorkout(body: JsonObject): Map<String, Any?> {
        val workout = body.obj("workout") ?: throw HttpError(422, detail("VALIDATION_ERROR", "workout is required"))
        val ru = (body.str("language") ?: workout.str("language") ?: "ru").startsWith("ru")
        val exercises = workout.objects("exercises").takeIf { it.isNotEmpty() }
            ?: throw HttpError(422, detail("VALIDATION_ERROR", "workout.exercises is empty"))
        var volume = 0.0
        var setCount = 0
        var done = 0
        val allRpe = mutableListOf<Double>()
        val adjustments = mutableListOf<Map<String, Any?>>()
        val risks = mutableListOf<String>()
        val technique = mutableListOf<String>()
        val focus = mutableListOf<String>()
        val recovery = mutableListOf<String>()
        for (exercise in exercises) {
            val name = exercise.str("exercise_name") ?: exercise.str("name") ?: continue
            val sets = exercise.objects("actual_sets").filter { (it.num("reps") ?: 0.0) > 0 }
            val feedback = exercise.obj("feedback")
            val weight = exercise.num("planned_weight_kg") ?: 0.0
            val rpes = sets.mapNotNull { set -> set.num("rpe")?.takeIf { it > 0 } }
            val pain = sets.any { it.bool("pain") } || feedback?.bool("pain") == true
            volume += sets.sumOf { (it.num("weight_kg") ?: 0.0) * (it.num("reps") ?: 0.0) }
            setCount += sets.size
            allRpe += rpes
            if (pain) risks += localized(ru, "$name: отмечена боль, снизьте нагрузку и проверьте технику", "$name: pain reported, lower the load and check the technique")
            when (feedback?.str("load_location")) {
                "lower_back" -> technique += localized(ru, "$name: нагрузка ушла в поясницу, держите спину нейтрально и корпус напряжённым", "$name: the load went to the lower back, keep a neutral spine and a braced core")
                "joints" -> technique += localized(ru, "$name: нагрузка ощущалась в суставах, уменьшите амплитуду и темп", "$name: the load was felt in the joints, shorten the range and slow down")
            }
            if (feedback?.str("fatigue") == "high") recovery += localized(ru, "$name: высокая усталость, добавьте отдых между подходами", "$name: high fatigue, rest longer between sets")
            if (sets.isEmpty()) continue
            done++
            val verdict = verdict(sets.map { it.num("reps")!!.toInt() }, rpes, pain, bounds(exercise.str("planned_reps")))
            val (action, newWeight) = when {
                verdict > 0 && weight > 0 -> "increase_weight" to weight + 2.5
                verdict > 0 -> "increase_reps" to null
                verdict < 0 && weight > 0 -> "decrease_weight" to lighter(weight, if (pain) 0.9 else 0.95)
                verdict < 0 -> "keep_technique_focus" to null
                else -> "keep_weight" to weight.takeIf { it > 0 }
            }
            val reason = when {
                pain -> localized(ru, "Была боль", "Pain was reported")
                verdict > 0 -> localized(ru, "Все подходы выполнены с запасом", "All sets were completed with reps in reserve")
                verdict < 0 -> localized(ru, "План по повторениям не выполнен или усилие предельное", "Planned reps were missed or the effort was maximal")
                else -> localized(ru, "Нагрузка подходит", "The load fits")
            }
            adjustments += mapOf(
                "exercise_id" to exercise.str("exercise_id"), "exercise_slug" to exercise.str("exercise_slug"),
                "exercise_name" to name, "action" to action, "new_weight_kg" to newWeight, "reason" to reason,
            )
            when {
                verdict > 0 -> focus += localized(ru, "Прогрессия: $name", "Progress: $name")
                verdict < 0 -> focus += localized(ru, "Качество и восстановление: $name", "Quality and recovery: $name")
            }
            if (rpes.any { it >= 9 }) technique += localized(ru, "$name: подходы до отказа, оставляйте 1–2 повторения в запасе", "$name: sets went to failure, leave 1–2 reps in reserve")
        }
        val effort = allRpe.takeIf { it.isNotEmpty() }?.average()
        workout.obj("health_summary")?.num("sleep_hours")?.takeIf { it > 0 && it < 7 }?.let {
            recovery += localized(ru, "Сон ${num(it)} ч: старайтесь спать 7–9 часов", "Sleep ${num(it)} h: aim for 7–9 hours")
        }
        if (effort != null && effort >= 8.5) recovery += localized(ru, "Высокое усилие: следующий день сделайте лёгким", "High effort: keep the next day light")
        if (technique.isEmpty()) technique += localized(ru, "Сохраняйте подконтрольный темп и полную амплитуду", "Keep a controlled tempo and a full range of motion")
        val goal = body.str("goal") ?: workout.str("goal")
        val measurements = if (goal == "fat_loss") {
            localized(ru, "Измеряйте талию и вес раз в неделю в одно время", "Measure waist and weight once a week at the same time")
        } else {
            localized(ru, "Записывайте рабочие веса и обхваты целевых мышц раз в 2 недели", "Log working weights and target muscle girths every 2 weeks")
        }
        val load = when {
            effort == null -> localized(ru, "Усилие (RPE) не указано", "Effort (RPE) was not given")
            effort < 6.5 -> localized(ru, "Лёгкая нагрузка (средний RPE ${num(effort)})", "Light load (average RPE ${num(effort)})")
            effort < 8.5 -> localized(ru, "Умеренная нагрузка (средний RPE ${num(effort)})", "Moderate load (average RPE ${num(effort)})")
            else -> localized(ru, "Высокая нагрузка (средний RPE ${num(effort)})", "High load (average RPE ${num(effort)})")
        }
        return mapOf(
            "summary" to localized(
                ru,
                "Выполнено упражнений: $done из ${exercises.size}, подходов: $setCount, объём ${num(volume)} кг.",
                "Exercises done: $done of ${exercises.size}, sets: $setCount, volume ${num(volume)} kg.",
            ),
            "load_assessment" to load,
            "technique_advice" to technique,
            "next_workout_focus" to focus,
            "measurement_recommendations" to listOf(measurements),
            "risk_flags" to risks,
            "recovery_recommendations" to recovery,
            "plan_adjustments" to adjustments,
            "explanation" to localized(
                ru,
                "Вес растёт, когда все подходы сделаны до верхней границы повторений при RPE не выше 8, и снижается при боли, недоборе повторений или RPE от 9.5.",
                "Weight goes up when every set reaches the top of the rep range at RPE 8 or less, and down on pain, missed reps or RPE from 9.5.",
            ),
        )
    }

    fun adaptPlan(body: JsonObject): Map<String, Any?> {
        val plan = body.obj("current_plan") ?: throw HttpError(422, detail("VALIDATION_ERROR", "current_plan is required"))
        val completed = body.obj("completed_workout") ?: throw HttpError(422, detail("VALIDATION_ERROR", "completed_workout is required"))
        val ru = (body.str("language") ?: "ru").startsWith("ru")
        val planned = plan.objects("workouts").flatMap { it.objects("exercises") }
        val changes = mutableListOf<Map<String, Any?>>()
        val rpes = mutableListOf<Double>()
        var fatigue = false
        for (entry in completed.objects("exercises")) {
            val done = entry.obj("exercise") ?: continue
            val target = planned.firstOrNull { it.str("id") == done.str("id") }
                ?: planned.firstOrNull { it.str("slug") != null && it.str("slug") == done.str("slug") }
                ?: continue
            val name = target.str("name") ?: done.str("name").orEmpty()
            val sets = entry.objects("sets").filter { it.bool("completed") && (it.num("actual_reps") ?: 0.0) > 0 }
            val feedback = entry.obj("feedback")
            val pain = entry.objects("sets").any { it.bool("pain") } || feedback?.bool("pain") == true
            val setRpes = sets.mapNotNull { set -> set.num("rpe")?.takeIf { it > 0 } }
            rpes += setRpes
            fatigue = fatigue || feedback?.str("fatigue") == "high"
            val verdict = verdict(sets.map { it.num("actual_reps")!!.toInt() }, setRpes, pain, bounds(target.str("planned_reps")))
            if (verdict == 0 || (sets.isEmpty() && !pain)) continue
            val weight = target.num("planned_weight_kg") ?: 0.0
            val plannedSets = target.num("planned_sets") ?: 0.0
            val (field, after, unit) = when {
                weight > 0 && verdict > 0 -> Triple("weight_kg", weight + 2.5, "kg")
                weight > 0 -> Triple("weight_kg", lighter(weight, if (pain) 0.9 else 0.95), "kg")
                verdict > 0 && plannedSets in 1.0..4.0 -> Triple("sets", plannedSets + 1, "sets")
                verdict < 0 && plannedSets > 1 -> Triple("sets", plannedSets - 1, "sets")
                else -> continue
            }
            val before = if (field == "weight_kg") weight else plannedSets
            changes += mapOf(
                "change_id" to UUID.randomUUID().toString(),
                "target_type" to "exercise",
                "target" to name,
                "action" to if (verdict > 0) "increase" else "decrease",
                "exercise_id" to target.str("id"),
                "exercise_slug" to target.str("slug"),
                "exercise_name" to name,
                "field" to field,
                "before_value" to before,
                "after_value" to after,
                "delta_value" to after - before,
                "unit" to unit,
                "automatically_applicable" to true,
                "validation_error" to null,
                "recommendation" to when {
                    pain -> localized(ru, "Снизьте нагрузку до исчезновения боли", "Lower the load until the pain is gone")
                    verdict > 0 -> localized(ru, "Повышайте нагрузку постепенно", "Raise the load step by step")
                    else -> localized(ru, "Сначала выполните план по повторениям", "Hit the planned reps first")
                },
                "reason" to when {
                    pain -> localized(ru, "Во время упражнения была боль", "Pain during the exercise")
                    verdict > 0 -> localized(ru, "Все подходы сделаны с запасом", "All sets done with reps in reserve")
                    else -> localized(ru, "Повторения не добраны или усилие предельное", "Reps missed or maximal effort")
                },
                "priority" to if (pain) "high" else "medium",
            )
        }
        val effort = rpes.takeIf { it.isNotEmpty() }?.average()
        return mapOf(
            "plan_title" to plan.str("title"),
            "plan_summary" to localized(
                ru,
                "Предложено изменений: ${changes.size} по итогам тренировки «${completed.str("title").orEmpty()}».",
                "${changes.size} change(s) proposed after the workout \"${completed.str("title").orEmpty()}\".",
            ),
            "readiness_assessment" to when {
                fatigue || (effort != null && effort >= 9) -> localized(ru, "Готовность снижена: высокая усталость", "Readiness is low: high fatigue")
                effort == null -> localized(ru, "Усилие не указано, готовность оценена по повторениям", "No effort given, readiness judged by reps")
                else -> localized(ru, "Готовность хорошая (средний RPE ${num(effort)})", "Readiness is good (average RPE ${num(effort)})")
            },
            "changes" to changes,
        )
    }

    /** Wanted direction of a metric for a goal: +1 up, -1 down, 0 either. */
    private fun wanted(goal: String, metric: String): Int {
        val girth = metric.endsWith("_cm")
        val fatZone = metric in setOf("waist_cm", "abdomen_cm", "avoid_zone_cm")
        return when (goal) {
            "fat_loss" -> if (metric == "weight_kg" || fatZone) -1 else 0
            "hypertrophy", "strength" -> if (metric == "working_weight_kg" || (girth && !fatZone)) 1 else 0
            "tone", "endurance", "maintenance" -> if (fatZone) -1 else if (metric == "working_weight_kg") 1 else 0
            else -> 0
        }
    }

    fun measurements(body: JsonObject): Map<String, Any?> {
        val ru = (body.str("language") ?: "ru").startsWith("ru")
        val entries = body.objects("measurements").filter { it.str("date") != null }.sortedBy { it.str("date") }
        if (entries.isEmpty()) throw HttpError(422, detail("VALIDATION_ERROR", "measurements are empty"))
        val goal = body.obj("profile_goals")?.str("primary_goal").orEmpty()
        val metrics = entries.flatMap { entry -> entry.keySet().filter { it != "date" && entry.num(it) != null } }.distinct()
        val changes = mutableListOf<Map<String, Any?>>()
        val insufficient = mutableListOf<String>()
        val conclusions = mutableListOf<String>()
        var aligned = 0
        var against = 0
        for (metric in metrics) {
            val values = entries.mapNotNull { it.num(metric) }
            if (values.size < 2) {
                insufficient += metric
                continue
            }
            val delta = Math.round((values.last() - values.first()) * 10) / 10.0
            val unit = when {
                metric.endsWith("_kg") -> localized(ru, "кг", "kg")
                metric.endsWith("_cm") -> localized(ru, "см", "cm")
                else -> null
            }
            val direction = when { delta > 0 -> 1; delta < 0 -> -1; else -> 0 }
            val goalWants = wanted(goal, metric)
            val interpretation = when {
                direction == 0 -> localized(ru, "без изменений", "no change")
                goalWants == 0 -> localized(ru, "изменение не связано с целью напрямую", "not directly tied to the goal")
                goalWants == direction -> localized(ru, "в сторону цели", "towards the goal").also { aligned++ }
                else -> localized(ru, "против цели", "against the goal").also {
                    against++
                    conclusions += localized(ru, "Показатель $metric идёт против цели: проверьте питание и нагрузку", "$metric moves against the goal: check nutrition and training load")
                }
            }
            changes += mapOf(
                "metric" to metric, "from_value" to values.first(), "to_value" to values.last(),
                "delta" to delta, "unit" to unit, "interpretation" to interpretation,
            )
        }
        if (insufficient.isNotEmpty()) {
            conclusions += localized(ru, "Добавьте ещё один замер, чтобы увидеть динамику: ${insufficient.joinToString()}", "Add one more measurement to see a trend: ${insufficient.joinToString()}")
        }
        if (conclusions.isEmpty()) conclusions += localized(ru, "Продолжайте текущий план и замеряйтесь в одно и то же время", "Keep the current plan and measure at the same time of day")
        val from = entries.first().str("date")
        val to = entries.last().str("date")
        return mapOf(
            "summary" to localized(
                ru,
                "Сравнено показателей: ${changes.size} за период $from — $to.",
                "${changes.size} metric(s) compared from $from to $to.",
            ),
            "period" to mapOf("from" to from, "to" to to),
            "changes" to changes,
            "goal_alignment" to if (goal.isBlank()) {
                localized(ru, "Цель не указана", "No goal given")
            } else {
                localized(ru, "В сторону цели: $aligned, против цели: $against", "Towards the goal: $aligned, against it: $against")
            },
            "insufficient_data" to insufficient,
            "practical_conclusions" to conclusions,
        )
    }

    fun technique(language: String, exerciseName: String, mediaType: String, notes: String, bytes: ByteArray): Map<String, Any?> {
        val ru = language.startsWith("ru")
        val good = mutableListOf<String>()
        val limitations = mutableListOf<String>()
        val mistakes = mutableListOf<Map<String, String>>()
        val safety = mutableListOf<String>()
        var score = 8.0
        if (mediaType == "photo") {
            val image = runCatching { ImageIO.read(ByteArrayInputStream(bytes)) }.getOrNull()
            if (image == null) {
                limitations += localized(ru, "Изображение не удалось прочитать", "The image could not be read")
                score -= 3
            } else {
                val step = maxOf(1, minOf(image.width, image.height) / 64)
                var sum = 0.0
                var count = 0
                for (x in 0 until image.width step step) for (y in 0 until image.height step step) {
                    val rgb = image.getRGB(x, y)
                    sum += 0.299 * (rgb shr 16 and 0xff) + 0.587 * (rgb shr 8 and 0xff) + 0.114 * (rgb and 0xff)
                    count++
                }
                val brightness = sum / count
                if (minOf(image.width, image.height) < 480) {
                    limitations += localized(ru, "Низкое разрешение ${image.width}×${image.height}, детали позы плохо видны", "Low resolution ${image.width}×${image.height}, posture details are hard to see")
                    score -= 1
                } else {
                    good += localized(ru, "Разрешение ${image.width}×${image.height} достаточно для оценки позы", "Resolution ${image.width}×${image.height} is enough to judge the posture")
                }
                when {
                    brightness < 50 -> limitations += localized(ru, "Снимок слишком тёмный", "The photo is too dark").also { score -= 2 }
                    brightness > 220 -> limitations += localized(ru, "Снимок пересвечен", "The photo is overexposed").also { score -= 1 }
                    else -> good += localized(ru, "Освещение подходит", "The lighting is fine")
                }
            }
        } else {
            limitations += localized(ru, "По видео оценена только запись (${bytes.size / 1024} КБ), кадры не разбирались", "Only the recording (${bytes.size / 1024} KB) was checked, frames were not analysed")
            score -= 1
        }
        val text = notes.lowercase()
        if (listOf("бол", "pain", "hurt").any { it in text }) {
            safety += localized(ru, "Есть жалоба на боль: прекратите упражнение при острой боли", "Pain mentioned: stop the exercise on sharp pain")
            score -= 2
        }
        if (listOf("колен", "knee").any { it in text }) mistakes += mapOf(
            "issue" to localized(ru, "Нагрузка на колени", "Knee stress"),
            "risk" to "medium",
            "recommendation" to localized(ru, "Колени по линии носков, без заваливания внутрь", "Keep the knees in line with the toes, no caving in"),
        )
        if (listOf("спин", "поясн", "back").any { it in text }) mistakes += mapOf(
            "issue" to localized(ru, "Округление спины", "Rounded back"),
            "risk" to "high",
            "recommendation" to localized(ru, "Нейтральная спина и напряжённый корпус", "Neutral spine and a braced core"),
        )
        score -= mistakes.size
        val name = exerciseName.lowercase()
        val cues = when {
            listOf("присед", "squat", "выпад", "lunge").any { it in name } ->
                listOf(localized(ru, "Вес на середине стопы", "Weight over mid-foot"), localized(ru, "Колени по линии носков", "Knees track over the toes"))
            listOf("тяга", "deadlift", "row").any { it in name } ->
                listOf(localized(ru, "Спина нейтральна", "Neutral spine"), localized(ru, "Снаряд близко к телу", "Keep the weight close to the body"))
            listOf("жим", "press", "отжим", "push").any { it in name } ->
                listOf(localized(ru, "Лопатки сведены", "Shoulder blades set back"), localized(ru, "Локти под углом 45°", "Elbows at about 45°"))
            else -> listOf(localized(ru, "Подконтрольный темп", "Controlled tempo"), localized(ru, "Полная амплитуда без боли", "Full pain-free range"))
        }
        return mapOf(
            "technique_score" to score.coerceIn(1.0, 10.0),
            "summary" to localized(
                ru,
                "${exerciseName.ifBlank { "Упражнение" }}: оценка ${num(score.coerceIn(1.0, 10.0))} из 10 по ${if (mediaType == "photo") "фото" else "видео"}.",
                "${exerciseName.ifBlank { "Exercise" }}: ${num(score.coerceIn(1.0, 10.0))} of 10 from the $mediaType.",
            ),
            "good_points" to good,
            "visible_limitations" to limitations,
            "mistakes" to mistakes,
            "safety_flags" to safety,
            "next_attempt_cues" to cues,
            "plan_adjustment_suggestions" to if (safety.isNotEmpty() || mistakes.isNotEmpty()) {
                listOf(localized(ru, "Снизьте рабочий вес на 10–20 % до исправления техники", "Lower the working weight by 10–20 % until the technique is fixed"))
            } else {
                emptyList()
            },
            "disclaimer" to localized(ru, "Оценка по простым правилам, не заменяет тренера и врача.", "Rule-based estimate; it does not replace a coach or a doctor."),
        )
    }
}
