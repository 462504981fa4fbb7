/*
 * Turns domain enums, stored string keys and counts into the text the UI shows. Nearly every
 * function is a composable that passes an Android string resource id to localizedStringResource,
 * so it can only run during composition. The two exceptions are trainingPlaceQueryLabel, which
 * returns hard-coded Russian or English words picked by AppLanguage, and measurementFieldLabelRes,
 * which returns a resource id to resolve later. The string-keyed mappers return the raw key when
 * it is unknown, but exerciseFeedbackLabel returns an empty string instead. muscleGroupsLabel,
 * localizedWorkoutDayLabel and historyResultLabel build on these single-value lookups or on plain
 * numbers.
 */
package com.lannera.aitrainer.core.localization

import androidx.compose.runtime.Composable
import com.lannera.aitrainer.R
import com.lannera.aitrainer.domain.model.AppLanguage
import com.lannera.aitrainer.domain.model.ExtraMuscleInvolvement
import com.lannera.aitrainer.domain.model.FeedbackFatigue
import com.lannera.aitrainer.domain.model.GoalType
import com.lannera.aitrainer.domain.model.LoadFeltLocation
import com.lannera.aitrainer.domain.model.MainGoal
import com.lannera.aitrainer.domain.model.MeasurementField
import com.lannera.aitrainer.domain.model.Priority
import com.lannera.aitrainer.domain.model.TrainingLevel
import com.lannera.aitrainer.domain.model.TrainingPlace
import java.util.Locale

@Composable
fun appLanguageLabel(language: AppLanguage): String = when (language) {
    AppLanguage.RU -> localizedStringResource(R.string.lang_ru)
    AppLanguage.EN -> localizedStringResource(R.string.lang_en)
    AppLanguage.SYSTEM -> localizedStringResource(R.string.lang_system)
}

@Composable
fun trainingLevelLabel(level: TrainingLevel): String = when (level) {
    TrainingLevel.BEGINNER -> localizedStringResource(R.string.level_beginner)
    TrainingLevel.INTERMEDIATE -> localizedStringResource(R.string.level_intermediate)
    TrainingLevel.ADVANCED -> localizedStringResource(R.string.level_advanced)
}

@Composable
fun mainGoalLabel(goal: MainGoal): String = when (goal) {
    MainGoal.HYPERTROPHY -> localizedStringResource(R.string.goal_hypertrophy)
    MainGoal.FAT_LOSS -> localizedStringResource(R.string.goal_fat_loss)
    MainGoal.TONE -> localizedStringResource(R.string.goal_tone)
    MainGoal.STRENGTH -> localizedStringResource(R.string.goal_strength)
    MainGoal.ENDURANCE -> localizedStringResource(R.string.goal_endurance)
    MainGoal.MAINTENANCE -> localizedStringResource(R.string.goal_maintenance)
}

/**
 * RECOVERY, TECHNIQUE_CONTROL and CARDIO have their own strings. The other six values reuse the
 * goal_ resources that mainGoalLabel uses, so editing one of those strings changes both labels.
 */
@Composable
fun goalTypeLabel(type: GoalType): String = when (type) {
    GoalType.HYPERTROPHY -> localizedStringResource(R.string.goal_hypertrophy)
    GoalType.FAT_LOSS -> localizedStringResource(R.string.goal_fat_loss)
    GoalType.TONE -> localizedStringResource(R.string.goal_tone)
    GoalType.STRENGTH -> localizedStringResource(R.string.goal_strength)
    GoalType.ENDURANCE -> localizedStringResource(R.string.goal_endurance)
    GoalType.MAINTENANCE -> localizedStringResource(R.string.goal_maintenance)
    GoalType.RECOVERY -> localizedStringResource(R.string.goal_recovery)
    GoalType.TECHNIQUE_CONTROL -> localizedStringResource(R.string.goal_technique_control)
    GoalType.CARDIO -> localizedStringResource(R.string.goal_cardio)
}

@Composable
fun priorityLabel(priority: Priority): String = when (priority) {
    Priority.LOW -> localizedStringResource(R.string.priority_low)
    Priority.MEDIUM -> localizedStringResource(R.string.priority_medium)
    Priority.HIGH -> localizedStringResource(R.string.priority_high)
}

/**
 * Not composable, so it can run outside the UI, such as when building a query. It returns literal
 * words rather than resources, so the result is always Russian or English and never follows other
 * app translations.
 */
fun TrainingPlace.trainingPlaceQueryLabel(language: AppLanguage): String {
    val ru = when (language) {
        AppLanguage.RU -> true
        AppLanguage.EN -> false
        // SYSTEM uses the process-wide JVM default locale, not an app-level language choice. A
        // default of "ru" or "ru-RU" gives Russian, while "en" or any other language gives
        // English.
        AppLanguage.SYSTEM -> Locale.getDefault().language.startsWith("ru")
    }
    return when (this) {
        TrainingPlace.GYM -> if (ru) "в зале" else "gym"
        TrainingPlace.HOME -> if (ru) "дома" else "home"
        TrainingPlace.OUTDOOR -> if (ru) "на улице" else "outdoor"
        // MIXED gives an empty string in both languages, so text built from this value has no
        // place word for mixed training.
        TrainingPlace.MIXED -> ""
    }
}

@Composable
fun trainingPlaceLabel(place: TrainingPlace): String = when (place) {
    TrainingPlace.GYM -> localizedStringResource(R.string.place_gym)
    TrainingPlace.HOME -> localizedStringResource(R.string.place_home)
    TrainingPlace.OUTDOOR -> localizedStringResource(R.string.place_outdoor)
    TrainingPlace.MIXED -> localizedStringResource(R.string.place_mixed)
}

/**
 * The key is lowercased with Kotlin's locale-independent lowercase() before matching, so "Chest"
 * and "CHEST" both resolve. "quads" and "quadriceps" share one label, and "cardio" borrows the
 * goal_cardio string. An unknown key is returned exactly as passed in, not lowercased.
 */
@Composable
fun muscleGroupLabel(muscle: String): String = when (muscle.lowercase()) {
    "chest" -> localizedStringResource(R.string.muscle_chest)
    "back" -> localizedStringResource(R.string.muscle_back)
    "lats" -> localizedStringResource(R.string.muscle_lats)
    "upper_back" -> localizedStringResource(R.string.muscle_upper_back)
    "shoulders" -> localizedStringResource(R.string.muscle_shoulders)
    "biceps" -> localizedStringResource(R.string.muscle_biceps)
    "triceps" -> localizedStringResource(R.string.muscle_triceps)
    "quads", "quadriceps" -> localizedStringResource(R.string.muscle_quads)
    "hamstrings" -> localizedStringResource(R.string.muscle_hamstrings)
    "glutes" -> localizedStringResource(R.string.muscle_glutes)
    "cardio" -> localizedStringResource(R.string.goal_cardio)
    "calves" -> localizedStringResource(R.string.muscle_calves)
    "abs" -> localizedStringResource(R.string.muscle_abs)
    "core" -> localizedStringResource(R.string.muscle_core)
    "thighs" -> localizedStringResource(R.string.muscle_thighs)
    "waist" -> localizedStringResource(R.string.muscle_waist)
    "neck" -> localizedStringResource(R.string.muscle_neck)
    else -> muscle
}

/**
 * Delegates unchanged to muscleGroupLabel, so both names always give the same text.
 */
@Composable
fun localizedMuscleLabel(muscle: String): String = muscleGroupLabel(muscle)

/**
 * Takes Any and matches by equality against constants of three enums. FeedbackFatigue.LOW and a
 * same-named constant from another enum are different objects, so they cannot collide. Any other
 * value, such as a String or a different enum, gives an empty string rather than the value itself.
 */
@Composable
fun exerciseFeedbackLabel(value: Any): String = when (value) {
    LoadFeltLocation.TARGET_MUSCLE -> localizedStringResource(R.string.feedback_loc_target)
    LoadFeltLocation.NEIGHBOR_MUSCLE -> localizedStringResource(R.string.feedback_loc_neighbor)
    LoadFeltLocation.LOWER_BACK -> localizedStringResource(R.string.feedback_loc_lower_back)
    LoadFeltLocation.JOINTS -> localizedStringResource(R.string.feedback_loc_joints)
    LoadFeltLocation.OTHER -> localizedStringResource(R.string.feedback_loc_other)
    ExtraMuscleInvolvement.NONE -> localizedStringResource(R.string.feedback_extra_none)
    ExtraMuscleInvolvement.SLIGHT -> localizedStringResource(R.string.feedback_extra_slight)
    ExtraMuscleInvolvement.STRONG -> localizedStringResource(R.string.feedback_extra_strong)
    FeedbackFatigue.LOW -> localizedStringResource(R.string.feedback_fatigue_low)
    FeedbackFatigue.MEDIUM -> localizedStringResource(R.string.feedback_fatigue_medium)
    FeedbackFatigue.HIGH -> localizedStringResource(R.string.feedback_fatigue_high)
    else -> ""
}

/**
 * Resolves the id from a table that repeats measurementFieldLabelRes entry for entry, so an edit
 * to one table leaves the other as it was. Several fields share a resource: REPS, RPE and PAIN use
 * workout_ strings, and two fields map to measurement_recovery.
 */
@Composable
fun measurementFieldLabel(field: MeasurementField): String = localizedStringResource(
    when (field) {
        MeasurementField.WEIGHT -> R.string.measurement_weight
        MeasurementField.WAIST -> R.string.measurement_waist
        MeasurementField.TARGET_ZONE -> R.string.measurement_target_zone
        MeasurementField.ABDOMEN -> R.string.measurement_abdomen
        MeasurementField.THIGH -> R.string.measurement_thigh
        MeasurementField.THIGH_LEFT -> R.string.measurement_thigh_left
        MeasurementField.THIGH_RIGHT -> R.string.measurement_thigh_right
        MeasurementField.HIPS_GLUTES -> R.string.measurement_hips_glutes
        MeasurementField.AVOID_ZONE -> R.string.measurement_avoid_zone
        MeasurementField.SHOULDERS -> R.string.measurement_shoulders
        MeasurementField.CHEST -> R.string.measurement_chest
        MeasurementField.ARM_LEFT -> R.string.measurement_arm_left
        MeasurementField.ARM_RIGHT -> R.string.measurement_arm_right
        MeasurementField.WORKING_WEIGHT -> R.string.measurement_working_weight
        MeasurementField.REPS -> R.string.workout_reps
        MeasurementField.RPE -> R.string.workout_rpe
        MeasurementField.RECOVERY -> R.string.measurement_recovery
        MeasurementField.SLEEP -> R.string.measurement_recovery
        MeasurementField.PAIN -> R.string.workout_pain_felt
    },
)

/**
 * Returns only the id so callers outside composition, or ones that resolve the string later, can
 * use it. The when is exhaustive over the enum, so adding a MeasurementField constant fails
 * compilation until a case is added here.
 */
fun measurementFieldLabelRes(field: MeasurementField): Int = when (field) {
    MeasurementField.WEIGHT -> R.string.measurement_weight
    MeasurementField.WAIST -> R.string.measurement_waist
    MeasurementField.TARGET_ZONE -> R.string.measurement_target_zone
    MeasurementField.ABDOMEN -> R.string.measurement_abdomen
    MeasurementField.THIGH -> R.string.measurement_thigh
    MeasurementField.THIGH_LEFT -> R.string.measurement_thigh_left
    MeasurementField.THIGH_RIGHT -> R.string.measurement_thigh_right
    MeasurementField.HIPS_GLUTES -> R.string.measurement_hips_glutes
    MeasurementField.AVOID_ZONE -> R.string.measurement_avoid_zone
    MeasurementField.SHOULDERS -> R.string.measurement_shoulders
    MeasurementField.CHEST -> R.string.measurement_chest
    MeasurementField.ARM_LEFT -> R.string.measurement_arm_left
    MeasurementField.ARM_RIGHT -> R.string.measurement_arm_right
    MeasurementField.WORKING_WEIGHT -> R.string.measurement_working_weight
    MeasurementField.REPS -> R.string.workout_reps
    MeasurementField.RPE -> R.string.workout_rpe
    MeasurementField.RECOVERY -> R.string.measurement_recovery
    MeasurementField.SLEEP -> R.string.measurement_recovery
    MeasurementField.PAIN -> R.string.workout_pain_felt
}

/**
 * An empty list returns "" before any lookup. Otherwise each entry goes through muscleGroupLabel
 * in order and the results are joined with ", ". For example, ["chest", "foo"] gives the chest
 * label, a comma and a space, then "foo", since unknown keys pass through unchanged.
 */
@Composable
fun muscleGroupsLabel(muscles: List<String>): String {
    if (muscles.isEmpty()) return ""
    return muscles.map { muscleGroupLabel(it) }.joinToString(", ")
}

/**
 * Lowercases before matching like muscleGroupLabel, so "Back" resolves. An unknown key is returned
 * in its original case.
 */
@Composable
fun limitationLabel(key: String): String = when (key.lowercase()) {
    "back" -> localizedStringResource(R.string.limit_back)
    "knees" -> localizedStringResource(R.string.limit_knees)
    "shoulders" -> localizedStringResource(R.string.limit_shoulders)
    "pressure" -> localizedStringResource(R.string.limit_pressure)
    else -> key
}

/**
 * Unlike limitationLabel, this matches keys exactly without lowercasing, so "Heart" falls through
 * and is shown as the raw key.
 */
@Composable
fun healthConditionLabel(key: String): String = when (key) {
    "pressure" -> localizedStringResource(R.string.health_limit_pressure)
    "joints" -> localizedStringResource(R.string.health_limit_joints)
    "heart" -> localizedStringResource(R.string.health_limit_heart)
    else -> key
}

/**
 * Exact, case-sensitive match. Some zones carry an "_injury" suffix, for example
 * "shoulders_injury" and "back_injury", while "knees", "neck" and "thighs" do not, so callers must
 * pass the stored key exactly.
 */
@Composable
fun injuryZoneLabel(key: String): String = when (key) {
    "knees" -> localizedStringResource(R.string.injury_knees)
    "shoulders_injury" -> localizedStringResource(R.string.injury_shoulders)
    "back_injury" -> localizedStringResource(R.string.injury_back)
    "lower_back" -> localizedStringResource(R.string.injury_lower_back)
    "neck" -> localizedStringResource(R.string.injury_neck)
    "head" -> localizedStringResource(R.string.injury_head)
    "pelvis" -> localizedStringResource(R.string.injury_pelvis)
    "chest_injury" -> localizedStringResource(R.string.injury_chest)
    "arms" -> localizedStringResource(R.string.injury_arms)
    "elbows" -> localizedStringResource(R.string.injury_elbows)
    "wrists" -> localizedStringResource(R.string.injury_wrists)
    "calves_injury" -> localizedStringResource(R.string.injury_calves)
    "shins" -> localizedStringResource(R.string.injury_shins)
    "thighs" -> localizedStringResource(R.string.injury_thighs)
    "glutes_injury" -> localizedStringResource(R.string.injury_glutes)
    "feet" -> localizedStringResource(R.string.injury_feet)
    else -> key
}

@Composable
fun localizedWorkoutDayLabel(storedTitle: String): String {
    // Keeps every digit anywhere in the title and concatenates them. "Day 3" gives 3, but "Week 2
    // Day 3" gives 23. No digits, or more digits than fit in an Int, makes toIntOrNull return
    // null.
    val digits = storedTitle.filter { it.isDigit() }.toIntOrNull()
    return if (digits != null) {
        // The parsed number replaces the stored wording with the localized "workout N" format, so
        // any other text in the stored title is dropped.
        localizedStringResource(R.string.plan_workout_n, digits)
    } else {
        storedTitle
    }
}

/**
 * Buckets completion into full, partial or low using integer arithmetic only.
 */
@Composable
fun historyResultLabel(count: Int, total: Int, fallback: String): String {
    // A total of zero or less cannot form a ratio, so the caller-supplied fallback text is shown
    // instead.
    if (total <= 0) return fallback
    return when {
        // A count above the total, for example 12 of 10, also counts as full.
        count >= total -> localizedStringResource(R.string.history_card_result_full)
        // Doubling the count tests "at least half" without fractions. 5 of 10 gives 10 >= 10,
        // which is partial, and 3 of 5 gives 6 >= 5, also partial. 2 of 5 gives 4 < 5 and falls to
        // low.
        count * 2 >= total -> localizedStringResource(R.string.history_card_result_partial)
        else -> localizedStringResource(R.string.history_card_result_low)
    }
}
