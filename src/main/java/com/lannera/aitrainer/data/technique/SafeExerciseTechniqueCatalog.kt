package com.lannera.aitrainer.data.technique

/**
 * Static technique texts for bodyweight exercises without a curated entry, keyed by the English
 * slug.
 */
object SafeExerciseTechniqueCatalog {
    val ruByEn: Map<String, TechniqueText> = mapOf(
        "side_plank" to TechniqueText(
            listOf("пресс", "кор"),
            "Лягте на бок, локоть под плечом, стопы друг на друге.",
            "Удерживайте таз поднятым, тело на одной линии.",
            listOf("Упритесь предплечьем в пол.", "Поднимите таз.", "Держите положение, дыша ровно."),
            listOf("Провисание таза.", "Плечо уходит к уху.", "Разворот корпуса."),
            listOf("Начните с опоры на колени, если трудно держать линию."),
            listOf("Прекратите при боли в плече или пояснице."),
        ),
        "superman" to TechniqueText(
            listOf("поясница", "ягодицы"),
            "Лягте на живот, руки вытянуты вперёд.",
            "Задержитесь на секунду и опуститесь подконтрольно.",
            listOf("Напрягите ягодицы.", "Приподнимите руки и ноги невысоко.", "Смотрите в пол."),
            listOf("Рывок вверх.", "Запрокидывание головы.", "Слишком высокий подъём."),
            listOf("Достаточно небольшой амплитуды."),
            listOf("Прекратите при боли в пояснице."),
        ),
        "reverse_lunge" to TechniqueText(
            listOf("квадрицепс", "ягодицы"),
            "Стойте прямо, стопы на ширине таза.",
            "Вернитесь в стойку усилием передней ноги.",
            listOf("Сделайте шаг назад.", "Опуститесь, сгибая обе ноги.", "Держите корпус вертикально."),
            listOf("Колено внутрь.", "Слишком короткий шаг.", "Наклон корпуса вперёд."),
            listOf("Держитесь за опору, если теряете равновесие."),
            listOf("При боли в колене уменьшите амплитуду."),
        ),
        "single_leg_glute_bridge" to TechniqueText(
            listOf("ягодицы", "задняя поверхность бедра"),
            "Лёжа на спине, одна стопа на полу, другая нога выпрямлена.",
            "Поднимите таз до прямой линии, не перекашивая его.",
            listOf("Напрягите пресс.", "Поднимите таз усилием опорной ягодицы.", "Опуститесь медленно."),
            listOf("Перекос таза.", "Прогиб поясницы.", "Опора на носок."),
            listOf("Сделайте одинаковое число повторов на каждую ногу."),
            listOf("Прекратите при боли в пояснице."),
        ),
    )

    val enByEn: Map<String, TechniqueText> = mapOf(
        "side_plank" to TechniqueText(
            listOf("abdominals", "core"),
            "Lie on your side, elbow under the shoulder, feet stacked.",
            "Hold the hips up with the body in one line.",
            listOf("Press the forearm into the floor.", "Lift the hips.", "Hold while breathing steadily."),
            listOf("Sagging hips.", "Shoulder creeping to the ear.", "Rotating the torso."),
            listOf("Start from the knees if the line is hard to hold."),
            listOf("Stop if shoulder or lower-back pain appears."),
        ),
        "superman" to TechniqueText(
            listOf("lower back", "glutes"),
            "Lie face down with the arms extended forward.",
            "Pause for a second and lower under control.",
            listOf("Squeeze the glutes.", "Lift the arms and legs slightly.", "Look at the floor."),
            listOf("Jerking up.", "Throwing the head back.", "Lifting too high."),
            listOf("A small range is enough."),
            listOf("Stop if lower-back pain appears."),
        ),
        "reverse_lunge" to TechniqueText(
            listOf("quadriceps", "glutes"),
            "Stand tall with the feet hip-width apart.",
            "Return to standing through the front leg.",
            listOf("Step back.", "Lower by bending both legs.", "Keep the torso upright."),
            listOf("Knee caving in.", "Step too short.", "Leaning forward."),
            listOf("Hold a support if balance is hard."),
            listOf("Reduce range if the knee hurts."),
        ),
        "single_leg_glute_bridge" to TechniqueText(
            listOf("glutes", "hamstrings"),
            "Lie on your back, one foot on the floor, the other leg straight.",
            "Lift the hips to a straight line without tilting them.",
            listOf("Brace the abs.", "Drive up through the working glute.", "Lower slowly."),
            listOf("Tilting the pelvis.", "Arching the lower back.", "Pushing through the toes."),
            listOf("Do the same number of reps on each leg."),
            listOf("Stop if lower-back pain appears."),
        ),
    )
}
