/*
 * Builds the request payloads for the AI service out of a workout session, the weekly plan, the
 * user profile and the muscle goals. Each builder lowercases enum names and falls back to
 * hypertrophy as the main goal when the profile or its goal is missing. The analysis,
 * goal-conflict and replacement requests are typed objects. The plan-rebuild request instead nests
 * string-keyed maps made by the toAiMap and toAiWorkoutMap extensions, after
 * scopeToCompletedWorkout cuts the plan down to the workout the session came from. The avoid list
 * is shared through buildAvoidList.
 */
package com.lannera.aitrainer.data.ai

import com.lannera.aitrainer.data.plan.ExerciseCatalog
import com.lannera.aitrainer.domain.ai.AiExerciseFeedbackPayload
import com.lannera.aitrainer.domain.ai.AiExercisePayload
import com.lannera.aitrainer.domain.ai.AiExerciseReplacementPayload
import com.lannera.aitrainer.domain.ai.AiGoalConflictPayload
import com.lannera.aitrainer.domain.ai.AiHealthSummary
import com.lannera.aitrainer.domain.ai.AiMuscleGoalPayload
import com.lannera.aitrainer.domain.ai.AiPlanRebuildPayload
import com.lannera.aitrainer.domain.ai.AiSessionPayload
import com.lannera.aitrainer.domain.ai.AiSetPayload
import com.lannera.aitrainer.domain.ai.AiWorkoutAnalysisPayload
import com.lannera.aitrainer.domain.ai.AiWorkoutCompletion
import com.lannera.aitrainer.domain.ai.SubscriptionStatus
import com.lannera.aitrainer.domain.model.MainGoal
import com.lannera.aitrainer.domain.model.MuscleGoal
import com.lannera.aitrainer.domain.model.PlannedExercise
import com.lannera.aitrainer.domain.model.SessionStatus
import com.lannera.aitrainer.domain.model.UserProfile
import com.lannera.aitrainer.domain.model.WorkoutPlan
import com.lannera.aitrainer.domain.model.WorkoutSession

/**
 * Holds no fields, so no call depends on another having run before it.
 */
object AiPayloadMapper {

    /**
     * Builds the analysis request for one session, together with the profile context, goals,
     * subscription and optional health summary.
     */
    fun toWorkoutPayload(
        session: WorkoutSession,
        profile: UserProfile?,
        goals: List<MuscleGoal>,
        subscription: SubscriptionStatus,
        languageCode: String,
        healthSummary: AiHealthSummary?
    ): AiWorkoutAnalysisPayload {
        // Whole minutes, rounded down and clamped to at least 1. For example, a start at 0 and an
        // end at 150000 ms gives 2. A 30-second session, or one with no start time, gives 1. An
        // unfinished session is measured up to the current time.
        val durationMin = session.startedAtMillis?.let { start ->
            val end = session.finishedAtMillis ?: System.currentTimeMillis()
            val minutes = ((end - start) / 60000L).toInt()
            minutes.coerceAtLeast(1)
        } ?: 1

        val mainGoal = profile?.mainGoal?.name?.lowercase() ?: MainGoal.HYPERTROPHY.name.lowercase()
        // Each goal becomes its muscle group joined to its lowercased goal type by an underscore.
        // A "glutes" goal with a type named X gives "glutes_x".
        val priorityMuscles = goals.map { "${it.muscleGroup}_${it.goalType.name.lowercase()}" }
        val avoid = buildAvoidList(profile, goals)
        val limitations = profile?.limitations ?: emptyList()
        // Stays null when the profile is missing, whereas profileGoalsMap sends an empty string in
        // that case.
        val trainingLevel = profile?.trainingLevel?.name?.lowercase()
        val equipment = profile?.equipment ?: emptyList()

        // Only completed sets are sent, with actual weight and reps falling back to planned ones.
        // Planned reps take the text's first number, so "6-8" gives 6 and "10-12" gives 10. Text
        // with no digits falls back to the first set's planned reps, then to 10.
        val workout = AiSessionPayload(
            durationMin = durationMin,
            exercises = session.exercises.map { active ->
                AiExercisePayload(
                    id = active.exercise.id,
                    slug = active.exercise.slug,
                    name = active.exercise.name,
                    targetMuscle = active.exercise.targetMuscle,
                    plannedWeightKg = active.exercise.plannedWeightKg,
                    plannedReps = Regex("\\d+").find(active.exercise.plannedReps)?.value?.toIntOrNull() ?: active.sets.firstOrNull()?.plannedReps ?: 10,
                    actualSets = active.sets.filter { it.completed }.map { set ->
                        AiSetPayload(
                            weightKg = set.actualWeightKg ?: set.plannedWeightKg,
                            reps = set.actualReps ?: set.plannedReps,
                            rpe = set.rpe,
                            pain = set.pain
                        )
                    },
                    feedback = active.feedback?.let { feedback ->
                        AiExerciseFeedbackPayload(
                            loadLocation = feedback.loadLocation.name.lowercase(),
                            extraMuscles = feedback.extraMuscles.name.lowercase(),
                            pain = feedback.pain,
                            fatigue = feedback.fatigue.name.lowercase(),
                            comment = feedback.comment
                        )
                    }
                )
            }
        )

        // Completion info is attached only for COMPLETED sessions. Its finishedAtMillis can still
        // be null.
        val completion = if (session.status == SessionStatus.COMPLETED) {
            // Sent as the marker that the session is finished. For any other status the payload
            // carries a null completion.
            AiWorkoutCompletion(
                sessionId = session.id,
                finishedAtMillis = session.finishedAtMillis
            )
        } else {
            null
        }

        return AiWorkoutAnalysisPayload(
            language = languageCode,
            subscription = subscription,
            mainGoal = mainGoal,
            secondaryGoals = priorityMuscles,
            avoid = avoid,
            limitations = limitations,
            trainingLevel = trainingLevel,
            equipment = equipment,
            healthSummary = healthSummary,
            session = workout,
            completion = completion
        )
    }

    /**
     * Sends only the main goal and one entry per muscle goal, with goal type and priority
     * lowercased. Other profile fields are not included.
     */
    fun toGoalConflictPayload(
        profile: UserProfile?,
        goals: List<MuscleGoal>,
        languageCode: String
    ): AiGoalConflictPayload {
        val mainGoal = profile?.mainGoal?.name?.lowercase() ?: MainGoal.HYPERTROPHY.name.lowercase()
        val muscleGoals = goals.map { goal ->
            AiMuscleGoalPayload(
                muscleGroup = goal.muscleGroup,
                goalType = goal.goalType.name.lowercase(),
                priority = goal.priority.name.lowercase()
            )
        }
        return AiGoalConflictPayload(
            language = languageCode,
            mainGoal = mainGoal,
            muscleGoals = muscleGoals
        )
    }

    /**
     * The slug and name go through unchanged here, unlike the map builders, which canonicalise
     * slugs through ExerciseCatalog.
     */
    fun toReplacementPayload(
        exerciseSlug: String,
        exerciseName: String,
        profile: UserProfile?,
        goals: List<MuscleGoal>,
        languageCode: String
    ): AiExerciseReplacementPayload {
        val mainGoal = profile?.mainGoal?.name?.lowercase() ?: MainGoal.HYPERTROPHY.name.lowercase()
        val avoid = buildAvoidList(profile, goals)
        val limitations = profile?.limitations ?: emptyList()
        return AiExerciseReplacementPayload(
            language = languageCode,
            exerciseSlug = exerciseSlug,
            exerciseName = exerciseName,
            mainGoal = mainGoal,
            avoid = avoid,
            limitations = limitations
        )
    }

    /**
     * Builds the request to rebuild the plan after a session. Its nested maps use snake_case keys,
     * and they and the typed fields carry overlapping data such as main goal, language and avoid
     * list.
     */
    fun toPlanRebuildPayload(
        profile: UserProfile?,
        goals: List<MuscleGoal>,
        currentPlan: WorkoutPlan?,
        completedSession: WorkoutSession,
        subscription: SubscriptionStatus,
        languageCode: String
    ): AiPlanRebuildPayload {
        val mainGoal = profile?.mainGoal?.name?.lowercase() ?: MainGoal.HYPERTROPHY.name.lowercase()
        val priorityMuscles = goals.map { "${it.muscleGroup}_${it.goalType.name.lowercase()}" }
        val avoid = buildAvoidList(profile, goals)
        val profileGoals = profileGoalsMap(profile, goals, languageCode)
        // Returns null when there is no plan or when the session's planId does not match exactly
        // one workout. The current plan is then sent as an empty map.
        val scopedPlan = scopeToCompletedWorkout(currentPlan, completedSession)
        val scopedCurrentPlan = scopedPlan?.toAiMap() ?: emptyMap<String, Any?>()
        // Keeps an exercise if at least one of its sets was completed. The kept exercises still
        // carry their uncompleted sets, since toAiWorkoutMap sends every set with its completed
        // flag.
        val executedExercisesOnly = completedSession.exercises.filter { ex -> ex.sets.any { it.completed } }
        val latestWorkout = completedSession.copy(exercises = executedExercisesOnly).toAiWorkoutMap()
        val firstExercise = completedSession.exercises.firstOrNull()
        // Taken from the first exercise of the unfiltered session, so it can come from an exercise
        // that was never performed. It is an empty string when the session has no exercises.
        val trainingPlace = firstExercise?.exercise?.place?.name?.lowercase().orEmpty()
        val equipment = profile?.equipment ?: emptyList()
        // The avoid entry is recomputed here with the same inputs, so it equals the avoid field
        // above.
        val contextExtras = mapOf<String, Any?>(
            "language" to languageCode,
            "training_place" to trainingPlace,
            "equipment" to equipment,
            "avoid" to buildAvoidList(profile, goals)
        )

        return AiPlanRebuildPayload(
            language = languageCode,
            subscription = subscription,
            mainGoal = mainGoal,
            secondaryGoals = priorityMuscles,
            avoid = avoid,
            profileGoals = profileGoals,
            currentPlan = scopedCurrentPlan,
            completedWorkout = latestWorkout,
            preferences = contextExtras
        )
    }

    // Narrows the plan to the single workout the session belongs to, using the session's exercises.
    fun scopeToCompletedWorkout(
        plan: WorkoutPlan?,
        session: WorkoutSession
    ): WorkoutPlan? {
        if (plan == null) return null
        // The workout id is compared with the session's planId. singleOrNull gives null for
        // duplicate matches as well as for no match.
        val workout = plan.workouts.singleOrNull { it.id == session.planId } ?: return null
        // The result keeps the plan's other fields but holds one workout. That workout's exercise
        // list is replaced by every exercise in the session, including ones with no completed
        // sets.
        return plan.copy(
            workouts = listOf(
                workout.copy(
                    exercises = session.exercises.map { it.exercise }
                )
            )
        )
    }

    /**
     * Plain-map form of the profile and goals, used for the profileGoals field of the rebuild
     * request. Training level becomes an empty string and limitations an empty list when the
     * profile is missing.
     */
    fun profileGoalsMap(
        profile: UserProfile?,
        goals: List<MuscleGoal>,
        languageCode: String
    ): Map<String, Any?> {
        val mainGoal = profile?.mainGoal?.name?.lowercase() ?: MainGoal.HYPERTROPHY.name.lowercase()
        val trainingLevel = profile?.trainingLevel?.name?.lowercase().orEmpty()
        val limitations = profile?.limitations ?: emptyList()
        val muscleGoals = goals.map { goal ->
            mapOf(
                "muscle_group" to goal.muscleGroup,
                "goal_type" to goal.goalType.name.lowercase(),
                "priority" to goal.priority.name.lowercase(),
                "frequency_per_week" to goal.frequencyPerWeek
            )
        }
        return mapOf(
            "language" to languageCode,
            "main_goal" to mainGoal,
            "training_level" to trainingLevel,
            "limitations" to limitations,
            "muscle_goals" to muscleGoals
        )
    }

    /**
     * Serialises a plan, its workouts and their exercises. weekStart goes through toString, slugs
     * are canonicalised, and a missing planned weight is sent as 0. The workout status is passed
     * as is, not lowercased.
     */
    fun WorkoutPlan.toAiMap(): Map<String, Any?> {
        return mapOf(
            "id" to id,
            "title" to title,
            "week_start" to weekStart.toString(),
            "explanation" to explanation,
            "workouts" to workouts.map { workout ->
                mapOf(
                    "id" to workout.id,
                    "day_label" to workout.dayLabel,
                    "title" to workout.title,
                    "duration_min" to workout.durationMin,
                    "goal" to workout.goal,
                    "place" to workout.place.name.lowercase(),
                    "status" to workout.status,
                    "priority_muscles" to workout.priorityMuscles,
                    "exercises" to workout.exercises.map { exercise ->
                        mapOf(
                            "id" to exercise.id,
                            "slug" to ExerciseCatalog.canonicalSlug(exercise.slug),
                            "name" to exercise.name,
                            "target_muscle" to exercise.targetMuscle,
                            "planned_sets" to exercise.plannedSets,
                            "planned_reps" to exercise.plannedReps,
                            "planned_weight_kg" to (exercise.plannedWeightKg ?: 0f),
                            "rest_sec" to exercise.restSec,
                            "technique_tip" to exercise.techniqueTip,
                            "place" to exercise.place.name.lowercase()
                        )
                    }
                )
            }
        )
    }

    fun WorkoutSession.toAiWorkoutMap(): Map<String, Any?> {
        // Same rule as in toWorkoutPayload: whole minutes rounded down, at least 1, and measured
        // up to now when the session is unfinished.
        val durationMin = startedAtMillis?.let { start ->
            val end = finishedAtMillis ?: System.currentTimeMillis()
            ((end - start) / 60000L).toInt().coerceAtLeast(1)
        } ?: 1
        // Null timestamps are sent as 0, a missing planId as "" and a missing rpe as 0. Actual
        // reps and weight stay null, so an unrecorded value stays distinct from zero. Each
        // exercise entry is built with the private PlannedExercise.toAiMap below.
        return mapOf(
            "id" to id,
            "plan_id" to (planId ?: ""),
            "title" to title,
            "status" to status.name.lowercase(),
            "started_at_millis" to (startedAtMillis ?: 0L),
            "finished_at_millis" to (finishedAtMillis ?: 0L),
            "duration_min" to durationMin,
            "exercises" to exercises.map { exercise ->
                mapOf(
                    "exercise" to exercise.exercise.toAiMap(),
                    "sets" to exercise.sets.map { set ->
                        mapOf(
                            "set_number" to set.setNumber,
                            "planned_reps" to set.plannedReps,
                            "planned_weight_kg" to (set.plannedWeightKg ?: 0f),
                            "actual_reps" to set.actualReps,
                            "actual_weight_kg" to set.actualWeightKg,
                            "rpe" to (set.rpe ?: 0),
                            "pain" to set.pain,
                            "completed" to set.completed
                        )
                    },
                    "feedback" to (exercise.feedback?.let {
                        // Feedback enums go in as lowercased names, as in toWorkoutPayload. Missing
                        // feedback becomes an empty map rather than null.
                        mapOf(
                            "load_location" to it.loadLocation.name.lowercase(),
                            "extra_muscles" to it.extraMuscles.name.lowercase(),
                            "pain" to it.pain,
                            "fatigue" to it.fatigue.name.lowercase(),
                            "comment" to it.comment
                        )
                    } ?: emptyMap<String, Any?>()),
                    "closed" to exercise.closed
                )
            }
        )
    }

    /**
     * Holds the same keys and defaults as the exercise entries inside WorkoutPlan.toAiMap. A
     * change to one should be made to the other so plan and session exercises keep one shape.
     */
    private fun PlannedExercise.toAiMap(): Map<String, Any?> = mapOf(
        "id" to id,
        "slug" to ExerciseCatalog.canonicalSlug(slug),
        "name" to name,
        "target_muscle" to targetMuscle,
        "planned_sets" to plannedSets,
        "planned_reps" to plannedReps,
        "planned_weight_kg" to (plannedWeightKg ?: 0f),
        "rest_sec" to restSec,
        "technique_tip" to techniqueTip,
        "place" to place.name.lowercase()
    )

    /**
     * With no profile, glutes at HIGH and quads at LOW, the result is ["quad_overload"]. A profile
     * limitation "Knee" then adds "knee".
     */
    private fun buildAvoidList(
        profile: UserProfile?,
        goals: List<MuscleGoal>
    ): List<String> {
        val avoid = mutableListOf<String>()
        // The muscle group must match exactly and is case-sensitive. Priority is compared by its
        // enum name string.
        val hasGlutesHigh = goals.any { it.muscleGroup == "glutes" && it.priority.name == "HIGH" }
        val hasQuadsLow = goals.any { it.muscleGroup == "quads" && it.priority.name == "LOW" }
        // Hypertrophy with glutes prioritised over quads: keep quad volume in check.
        if ((profile?.mainGoal ?: MainGoal.HYPERTROPHY) == MainGoal.HYPERTROPHY && hasGlutesHigh && hasQuadsLow) {
            avoid.add("quad_overload")
        }
        profile?.limitations?.forEach { limitation ->
            avoid.add(limitation.lowercase())
        }
        // Removes duplicates and keeps the first occurrence, so the limitations "Knee" and "knee"
        // give a single "knee".
        return avoid.distinct()
    }
}
