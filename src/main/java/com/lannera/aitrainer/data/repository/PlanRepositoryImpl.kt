/*
 * Keeps the user's current workout plan and its tips in two in-memory state flows, backed by JSON
 * in user preferences, and rebuilds, adapts or advances that plan on request. At construction a
 * background coroutine loads the stored JSON once, and restoreOrGeneratePlan waits for that load
 * before it decides whether to generate a fresh plan. Observers combine the in-memory plan with
 * the current language and goals, so the plan is localized again each time either changes. Every
 * mutation funnels through persistPlan, which writes both JSON values before updating the flows.
 * Mutators that read planFlow.value return early while no plan is loaded.
 */
package com.lannera.aitrainer.data.repository

import android.content.Context
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.database.dao.WorkoutSessionDao
import com.lannera.aitrainer.core.datastore.UserPreferences
import com.lannera.aitrainer.core.localization.stringForLanguage
import com.lannera.aitrainer.data.mock.MockData
import com.lannera.aitrainer.data.plan.ExerciseCatalog
import com.lannera.aitrainer.data.plan.ExerciseMetric
import com.lannera.aitrainer.data.plan.ExerciseMetricKind
import com.lannera.aitrainer.data.plan.LocalPlanGenerator
import com.lannera.aitrainer.data.plan.PlanScheduleReconciler
import com.lannera.aitrainer.data.plan.PlannedExerciseContinuity
import com.lannera.aitrainer.data.plan.WeeklySchedule
import com.lannera.aitrainer.data.plan.reconcileWithSchedule
import com.lannera.aitrainer.data.plan.toAiTips
import com.lannera.aitrainer.data.plan.toJson
import com.lannera.aitrainer.data.plan.toTipsJson
import com.lannera.aitrainer.data.plan.toWeeklySchedule
import com.lannera.aitrainer.data.plan.toWorkoutPlan
import com.lannera.aitrainer.data.plan.withCount
import com.lannera.aitrainer.data.session.toWorkoutSession
import com.lannera.aitrainer.data.workout.WorkoutPlanAdaptation
import com.lannera.aitrainer.domain.model.AiTip
import com.lannera.aitrainer.domain.model.AppLanguage
import com.lannera.aitrainer.domain.model.MuscleGoal
import com.lannera.aitrainer.domain.model.PlannedExercise
import com.lannera.aitrainer.domain.model.ReadinessSummary
import com.lannera.aitrainer.domain.model.ScheduledWorkout
import com.lannera.aitrainer.domain.model.TrainingPlace
import com.lannera.aitrainer.domain.model.UserProfile
import com.lannera.aitrainer.domain.model.WorkoutPlan
import com.lannera.aitrainer.domain.model.WorkoutReport
import com.lannera.aitrainer.domain.repository.AchievementRepository
import com.lannera.aitrainer.domain.repository.GoalsRepository
import com.lannera.aitrainer.domain.repository.PlanRepository
import com.lannera.aitrainer.domain.repository.ProfileRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * As a singleton, one instance and its flows are shared by every caller.
 */
@Singleton
class PlanRepositoryImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val prefs: UserPreferences,
    private val goalsRepository: GoalsRepository,
    private val profileRepository: ProfileRepository,
    private val sessionDao: WorkoutSessionDao,
    private val achievementRepository: AchievementRepository
) : PlanRepository {

    /**
     * Holds the plan in the form it was persisted; the localized plan handed to observers is built
     * on each emission in observeCurrentPlan.
     */
    private val planFlow = MutableStateFlow<WorkoutPlan?>(null)
    private val tipsFlow = MutableStateFlow<List<AiTip>>(emptyList())
    /**
     * Read and written only under hydrationMutex, so hydration runs at most once.
     */
    private var hydrated = false
    private val hydrationMutex = Mutex()

    init {
        // The scope is created on the spot and is not tied to any lifecycle, so hydration starts
        // as soon as the singleton is built.
        CoroutineScope(Dispatchers.IO).launch {
            hydrateIfNeeded()
        }
    }

    /**
     * Re-emits whenever the plan, language or goals change. Muscle groups are lowercased and
     * deduplicated, so goals for "Chest", "chest" and "Back" give ["chest", "back"].
     */
    override fun observeCurrentPlan(): Flow<WorkoutPlan?> =
        combine(planFlow, prefs.language, goalsRepository.observeGoals()) { plan, language, goals ->
            if (plan == null) {
                null
            } else {
                val muscleGroups = goals.map { it.muscleGroup.lowercase() }.distinct()
                ExerciseCatalog.localizePlan(context, language, plan, muscleGroups)
            }
        }

    /**
     * When no schedule JSON is stored, a default WeeklySchedule is emitted.
     */
    override fun observeSchedule(): Flow<WeeklySchedule> =
        prefs.scheduleJson.map { json -> json?.toWeeklySchedule() ?: WeeklySchedule() }

    /**
     * tipsFlow is combined only so that a tips change re-triggers the block; the lambda ignores
     * that value and reads tipsFlow.value. The result is empty while there is no plan or no goals.
     */
    override fun observeAiTips(): Flow<List<AiTip>> =
        combine(tipsFlow, prefs.language, planFlow, goalsRepository.observeGoals()) { _, language, plan, goals ->
            if (plan == null || goals.isEmpty()) {
                emptyList()
            } else {
                ExerciseCatalog.localizeTips(context, language, tipsFlow.value, plan, goals)
            }
        }

    /**
     * The flag is set under the lock, so a later call waits for the first hydration to finish and
     * then returns at once, even when no plan is stored.
     */
    private suspend fun hydrateIfNeeded() {
        hydrationMutex.withLock {
            if (hydrated) return
            hydrated = true
            // Each stored value is read as a single snapshot through first().
            val language = prefs.language.first()
            val planJson = prefs.planJson.first()
            val tipsJson = prefs.tipsJson.first()
            // Without a stored plan, tips stay empty even if tips JSON exists.
            if (planJson == null) return
            // If the JSON does not parse into a plan, planFlow stays null.
            planFlow.value = planJson.toWorkoutPlan()?.let { localizeStoredPlan(it, language) }
            tipsFlow.value = tipsJson?.toAiTips() ?: emptyList()
        }
    }

    private suspend fun localizeStoredPlan(plan: WorkoutPlan, language: AppLanguage): WorkoutPlan {
        // Uses a single snapshot of the goals, so later goal changes are picked up only by
        // observeCurrentPlan.
        val goals = goalsRepository.observeGoals().first()
        val muscleGroups = goals.map { it.muscleGroup.lowercase() }.distinct()
        return ExerciseCatalog.localizePlan(context, language, plan, muscleGroups)
    }

    /**
     * Before saving, each workout is merged with the workout of the same id in the plan currently
     * held; workouts with no match are passed a null previous.
     */
    private suspend fun persistPlan(plan: WorkoutPlan, tips: List<AiTip>) {
        val previous = planFlow.value
        val plan = plan.copy(
            workouts = plan.workouts.map { workout ->
                PlannedExerciseContinuity.remember(
                    previous = previous?.workouts?.firstOrNull { it.id == workout.id },
                    saved = workout
                )
            }
        )
        // Storage is written before the flows change, so observers see the new plan only after
        // both JSON values are saved.
        prefs.setPlanJson(plan.toJson())
        prefs.setTipsJson(tips.toTipsJson())
        planFlow.value = plan
        tipsFlow.value = tips
    }

    private suspend fun clearActiveSessionIfNeeded() {
        // Deletes all active sessions unconditionally; callers use it before replacing workout
        // contents.
        sessionDao.deleteAllActive()
    }

    override suspend fun generatePlan(profile: UserProfile, goals: List<MuscleGoal>): WorkoutPlan {
        // A fixed 400 ms pause precedes every generation.
        delay(400)
        clearActiveSessionIfNeeded()
        val language = prefs.language.first()
        // With no stored schedule, a default one is sized from the profile; a workoutsPerWeek of 0
        // or less becomes 1.
        val schedule = prefs.scheduleJson.first()?.toWeeklySchedule()
            ?: WeeklySchedule().withCount(profile.workoutsPerWeek.coerceAtLeast(1))
        val (plan, tips) = LocalPlanGenerator.generate(
            context,
            language,
            profile,
            goals,
            schedule
        )
        // Baselines are applied before persisting, so the stored and returned plan carry the
        // raised weights.
        val planWithBaselines = applyAchievementBaselines(plan)
        persistPlan(planWithBaselines, tips)
        return planWithBaselines
    }

    override suspend fun restoreOrGeneratePlan(
        profile: UserProfile,
        goals: List<MuscleGoal>
    ): WorkoutPlan? {
        // Waits for hydration so a stored plan is reused rather than replaced by a newly generated
        // one.
        hydrateIfNeeded()
        planFlow.value?.let { return it }
        // With no goals there is nothing to generate, and null is returned.
        if (goals.isEmpty()) return null
        return generatePlan(profile, goals)
    }

    override suspend fun getReadiness(): ReadinessSummary {
        // Always answers from MockData, whatever the plan or sessions hold.
        return MockData.readiness()
    }

    override suspend fun getAiTips(): List<AiTip> {
        // Returns the tips as stored, without the localization that observeAiTips applies.
        return tipsFlow.value
    }

    override suspend fun applyWorkoutFeedback(report: WorkoutReport) {
        val language = prefs.language.first()
        val goals = goalsRepository.observeGoals().first()
        // Without a plan or a session snapshot, the report changes nothing.
        val currentPlan = planFlow.value ?: return
        val snapshot = report.sessionSnapshot ?: return
        val analysis = report.localAnalysis
        // Pain counts as flagged when any set is marked pain, or when any risk flag contains
        // either pain keyword, ignoring case; the == true turns a missing analysis into false.
        val painFlagged = snapshot.exercises.any { exercise ->
            exercise.sets.any { it.pain }
        } || analysis?.riskFlags?.any {
            it.contains("Pain", ignoreCase = true) || it.contains("боль", ignoreCase = true)
        } == true

        val adaptations = WorkoutPlanAdaptation.buildAdaptations(snapshot, painFlagged)
        // When no adaptations result, the plan and tips are left as they are.
        if (adaptations.isEmpty()) return

        val updatedWorkouts = currentPlan.workouts.map { workout ->
            workout.copy(
                exercises = workout.exercises.map { planned ->
                    WorkoutPlanAdaptation.applyToPlanned(planned, adaptations)
                }
            )
        }
        // The report's own next-workout text wins whenever it is not blank; pain only chooses
        // which fallback string is used.
        val explanation = when {
            painFlagged && report.nextWorkoutPlan.isNotBlank() -> report.nextWorkoutPlan
            painFlagged -> context.stringForLanguage(language, R.string.plan_feedback_pain)
            report.nextWorkoutPlan.isNotBlank() -> report.nextWorkoutPlan
            else -> context.stringForLanguage(language, R.string.plan_feedback_progress)
        }
        val updatedPlan = currentPlan.copy(
            workouts = updatedWorkouts,
            explanation = explanation
        )
        // With no goals, the existing tips are kept instead of being rebuilt.
        val tips = if (goals.isNotEmpty()) {
            LocalPlanGenerator.tipsForGoals(context, language, goals, explanation)
        } else {
            tipsFlow.value
        }
        persistPlan(updatedPlan, tips)
    }

    override suspend fun completeWorkout(workoutId: String?) {
        advanceWorkout(workoutId, newStatus = "completed")
    }

    override suspend fun skipWorkout(workoutId: String?) {
        advanceWorkout(workoutId, newStatus = "skipped")
    }

    private suspend fun advanceWorkout(workoutId: String?, newStatus: String) {
        val current = planFlow.value ?: return
        // A null id targets the first workout still marked "scheduled"; if none is scheduled,
        // nothing happens.
        val targetId = workoutId
            ?: current.workouts.firstOrNull { it.status == "scheduled" }?.id
            ?: return
        var updatedWorkouts = current.workouts.map { workout ->
            if (workout.id == targetId) workout.copy(status = newStatus) else workout
        }
        // Once no workout is left scheduled, the whole cycle starts over.
        if (updatedWorkouts.none { it.status == "scheduled" }) {
            // Example: statuses [completed, skipped, scheduled]; completing the third leaves none
            // scheduled, so all three become "scheduled" again.
            updatedWorkouts = updatedWorkouts.map { it.copy(status = "scheduled") }
        }
        val updatedPlan = current.copy(workouts = updatedWorkouts)
        // Tips are rebuilt against the plan after any reset.
        val tips = buildTipsForWorkout(updatedPlan, updatedPlan.workouts.firstOrNull { it.status == "scheduled" })
        persistPlan(updatedPlan, tips)
    }

    override suspend fun updateWorkout(
        workoutId: String,
        durationMin: Int,
        place: TrainingPlace
    ) {
        // Only the workout with the matching id is rebuilt; the others pass through unchanged.
        val current = planFlow.value ?: return
        val language = prefs.language.first()
        val goals = goalsRepository.observeGoals().first()
        // A missing profile yields an empty list of limitations.
        val profile = profileRepository.observeProfile().first()
        val updatedWorkouts = current.workouts.map { workout ->
            if (workout.id == workoutId) {
                LocalPlanGenerator.rebuildWorkout(
                    context = context,
                    language = language,
                    workout = workout,
                    durationMin = durationMin,
                    place = place,
                    goals = goals,
                    limitations = profile?.limitations.orEmpty(),
                    profile = profile
                )
            } else {
                workout
            }
        }
        // Baselines are reapplied to the whole plan, so a rebuilt workout cannot drop below the
        // recorded safe weights.
        val updatedPlan = applyAchievementBaselines(current.copy(workouts = updatedWorkouts))
        val tips = buildTipsForWorkout(updatedPlan, updatedPlan.workouts.firstOrNull { it.status == "scheduled" })
        persistPlan(updatedPlan, tips)
    }

    override suspend fun updateSchedule(schedule: WeeklySchedule) {
        // The schedule is saved even when no plan is loaded, and is then used by the next
        // generation.
        prefs.setScheduleJson(schedule.toJson())
        val current = planFlow.value ?: return
        val workouts = current.workouts
        // Only workouts whose schedule slot changed are rebuilt.
        val workoutsToRebuild = PlanScheduleReconciler.indexesRequiringRebuild(
            workouts = workouts,
            schedule = schedule
        )
        val sizedWorkouts = PlanScheduleReconciler.resize(
            workouts = workouts,
            schedule = schedule
        )
        val language = prefs.language.first()
        val goals = goalsRepository.observeGoals().first()
        val profile = profileRepository.observeProfile().first()
        // Rebuilt workouts keep their own duration and place; only the content is regenerated for
        // the new slot.
        val rebuiltWorkouts = sizedWorkouts.mapIndexed { index, workout ->
            if (index in workoutsToRebuild) {
                LocalPlanGenerator.rebuildWorkout(
                    context = context,
                    language = language,
                    workout = workout,
                    durationMin = workout.durationMin,
                    place = workout.place,
                    goals = goals,
                    limitations = profile?.limitations.orEmpty(),
                    profile = profile
                )
            } else {
                workout
            }
        }
        val updatedPlan = current.copy(workouts = rebuiltWorkouts)
        // Unlike updateWorkout, no achievement baselines are applied here.
        persistPlan(updatedPlan, tipsForCurrentGoals(updatedPlan))
    }

    override suspend fun reloadAfterBackupRestore() {
        val language = prefs.language.first()
        // Reads storage directly rather than planFlow, because a restore has replaced the stored
        // JSON.
        val storedPlan = prefs.planJson.first()?.toWorkoutPlan()?.let { localizeStoredPlan(it, language) }
        val schedule = prefs.scheduleJson.first()?.toWeeklySchedule()
        val plan = if (storedPlan != null) {
            // Reconciling needs both a stored schedule and at least one workout; otherwise the
            // stored plan is kept as is.
            if (schedule != null && storedPlan.workouts.isNotEmpty()) {
                storedPlan.reconcileWithSchedule(schedule)
            } else {
                storedPlan
            }
        } else {
            // Without a stored plan, a profile and at least one goal are needed to generate one;
            // otherwise the method returns and the held plan stays unchanged.
            val profile = profileRepository.observeProfile().first() ?: return
            val goals = goalsRepository.observeGoals().first()
            if (goals.isEmpty()) return
            // Only the plan is kept from the generator; tips come from storage below.
            LocalPlanGenerator.generate(
                context,
                language,
                profile,
                goals,
                schedule ?: WeeklySchedule().withCount(profile.workoutsPerWeek.coerceAtLeast(1))
            ).first
        }
        val tips = prefs.tipsJson.first()?.toAiTips().orEmpty()
        // Continuity is merged against the plan held before the restore, matched by workout id.
        persistPlan(plan, tips)
    }

    override suspend fun updateWorkoutExercises(
        workoutId: String,
        exercises: List<PlannedExercise>
    ) {
        val plan = planFlow.value ?: return
        // Returns when the id matches no workout or more than one.
        val previous = plan.workouts.singleOrNull { it.id == workoutId } ?: return
        // Only completed sessions whose exercise JSON parses feed the history; others are dropped
        // by mapNotNull.
        val localHistory = sessionDao.observeAll().first()
            .filter { it.status == "COMPLETED" }
            .mapNotNull { it.exercisesJson.toWorkoutSession() }
        // Exercises added in this edit are given back their earlier values from the previous
        // workout and the completed sessions.
        val synchronizedExercises = PlannedExerciseContinuity.restoreAdded(
            previous = previous,
            submitted = exercises,
            sessions = localHistory
        )
        // Any active session is cleared so it cannot continue with the old exercise list.
        clearActiveSessionIfNeeded()
        val updatedPlan = plan.copy(
            workouts = plan.workouts.map { workout ->
                if (workout.id == workoutId) {
                    workout.copy(exercises = synchronizedExercises)
                } else {
                    workout
                }
            }
        )
        persistPlan(updatedPlan, tipsForCurrentGoals(updatedPlan))
    }

    /**
     * Stores the exercises exactly as given: no continuity restore and no clearing of the active
     * session.
     */
    override suspend fun updateWorkoutExercisesForAdaptation(
        workoutId: String,
        exercises: List<PlannedExercise>
    ) {
        val plan = planFlow.value ?: return
        if (plan.workouts.none { it.id == workoutId }) return
        val updatedPlan = plan.copy(
            workouts = plan.workouts.map { workout ->
                if (workout.id == workoutId) workout.copy(exercises = exercises) else workout
            }
        )
        persistPlan(updatedPlan, tipsForCurrentGoals(updatedPlan))
    }

    override suspend fun listReplacementCandidates(
        workoutId: String,
        exerciseIndex: Int,
        goals: List<MuscleGoal>,
        limitations: List<String>,
        query: String
    ): List<PlannedExercise> {
        // An unknown plan, workout id or exercise index gives an empty list.
        val plan = planFlow.value ?: return emptyList()
        val workout = plan.workouts.firstOrNull { it.id == workoutId } ?: return emptyList()
        val current = workout.exercises.getOrNull(exerciseIndex) ?: return emptyList()
        val language = prefs.language.first()
        return LocalPlanGenerator.replacementCandidates(
            context, language, current, workout, goals, limitations, query
        ).let { candidates ->
            val history = workout.exercises + workout.exerciseHistory
            val localHistory = sessionDao.observeAll().first()
                .filter { it.status == "COMPLETED" }
                .mapNotNull { it.exercisesJson.toWorkoutSession() }
            // Candidates already taken in this workout are removed first. Each remaining one gets
            // its earlier values restored before it is localized.
            LocalPlanGenerator.excludeOccupiedReplacementCandidates(candidates, workout)
                .map { candidate ->
                    ExerciseCatalog.localizeExercise(
                        context,
                        language,
                        PlannedExerciseContinuity.restore(candidate, history, localHistory)
                    )
                }
        }
    }

    /**
     * Goal-based tips are rebuilt from the plan's explanation; with no goals the current tips are
     * reused. The availability tip, when present, is appended, and distinct() drops equal
     * duplicates.
     */
    private suspend fun tipsForCurrentGoals(plan: WorkoutPlan): List<AiTip> {
        val language = prefs.language.first()
        val goals = goalsRepository.observeGoals().first()
        val base = if (goals.isNotEmpty()) {
            LocalPlanGenerator.tipsForGoals(
                context,
                language,
                goals,
                plan.explanation
            )
        } else {
            tipsFlow.value
        }
        val availability = LocalPlanGenerator.availabilityTip(context, language, plan.workouts)
        return (base + listOfNotNull(availability)).distinct()
    }

    private suspend fun buildTipsForWorkout(
        plan: WorkoutPlan,
        workout: ScheduledWorkout?
    ): List<AiTip> = tipsForCurrentGoals(plan)

    /**
     * Collects each distinct exercise slug across all workouts and asks for a safe weight baseline
     * per slug; an empty answer returns the plan untouched.
     */
    private suspend fun applyAchievementBaselines(plan: WorkoutPlan): WorkoutPlan {
        val slugs = plan.workouts
            .flatMap { workout -> workout.exercises.map { it.slug } }
            .distinct()
        val baselines = achievementRepository.safeWeightBaselines(slugs)
        if (baselines.isEmpty()) return plan

        return plan.copy(
            workouts = plan.workouts.map { workout ->
                workout.copy(
                    exercises = workout.exercises.map { exercise ->
                        val baseline = baselines[exercise.slug]
                        // Only weight-and-reps exercises are raised, and a weight is never
                        // lowered: with a baseline of 45, a planned 40 becomes 45, a planned 50
                        // stays 50 and a missing weight becomes 45.
                        if (baseline != null && ExerciseMetric.kind(exercise) == ExerciseMetricKind.WEIGHT_REPS) {
                            exercise.copy(
                                plannedWeightKg = maxOf(exercise.plannedWeightKg ?: 0f, baseline)
                            )
                        } else {
                            exercise
                        }
                    }
                )
            }
        )
    }
}
