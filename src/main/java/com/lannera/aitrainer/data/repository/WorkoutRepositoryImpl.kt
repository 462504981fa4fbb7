/*
 * Runs the workout session lifecycle: starting, saving, finishing and discarding sessions, each
 * stored through the DAO as an entity whose exercises are serialized to JSON. Starting first
 * resumes a decodable active session; otherwise it builds one from a scheduled workout in the
 * current plan, or from the first workout of a freshly generated plan. Finishing works in a fixed
 * order: it clears active rows and stores the completed session, then reads preferences, profile,
 * goals and plan. It then runs the post-workout analysis, builds the report, records an
 * energy-reserve input, and finally marks the plan workout complete, ignoring any failure of that
 * last step.
 */
package com.lannera.aitrainer.data.repository

import com.lannera.aitrainer.core.database.dao.WorkoutSessionDao
import com.lannera.aitrainer.core.database.entities.WorkoutSessionEntity
import com.lannera.aitrainer.core.datastore.UserPreferences
import com.lannera.aitrainer.data.energy.EnergyReserveRepository
import com.lannera.aitrainer.data.energy.EnergyReserveWorkoutInput
import com.lannera.aitrainer.data.mock.MockData
import com.lannera.aitrainer.data.plan.ExerciseMetric
import com.lannera.aitrainer.data.plan.ExerciseMetricKind
import com.lannera.aitrainer.data.session.toJson
import com.lannera.aitrainer.data.session.toWorkoutSession
import com.lannera.aitrainer.data.workout.WorkoutAiRequestPolicy
import com.lannera.aitrainer.data.workout.WorkoutExerciseOrder
import com.lannera.aitrainer.data.workout.WorkoutReportFormatter
import com.lannera.aitrainer.data.workout.WorkoutStartAdaptCoordinator
import com.lannera.aitrainer.domain.ai.AnalysisSource
import com.lannera.aitrainer.domain.ai.WorkoutAnalysisService
import com.lannera.aitrainer.domain.model.ActiveExercise
import com.lannera.aitrainer.domain.model.AppLanguage
import com.lannera.aitrainer.domain.model.FeedbackFatigue
import com.lannera.aitrainer.domain.model.SessionStatus
import com.lannera.aitrainer.domain.model.TrainingLevel
import com.lannera.aitrainer.domain.model.TrainingPlace
import com.lannera.aitrainer.domain.model.UserProfile
import com.lannera.aitrainer.domain.model.WorkoutReport
import com.lannera.aitrainer.domain.model.WorkoutSession
import com.lannera.aitrainer.domain.model.WorkoutSetLog
import com.lannera.aitrainer.domain.repository.GoalsRepository
import com.lannera.aitrainer.domain.repository.HealthRepository
import com.lannera.aitrainer.domain.repository.PlanRepository
import com.lannera.aitrainer.domain.repository.ProfileRepository
import com.lannera.aitrainer.domain.repository.SubscriptionRepository
import com.lannera.aitrainer.domain.repository.WorkoutRepository

import java.util.Locale
import java.util.UUID

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * Holds no mutable state of its own; every session lives in the DAO, so a single shared instance
 * only forwards to injected collaborators.
 */
@Singleton
class WorkoutRepositoryImpl @Inject constructor(
    private val sessionDao: WorkoutSessionDao,
    private val prefs: UserPreferences,
    private val profileRepository: ProfileRepository,
    private val goalsRepository: GoalsRepository,
    private val subscriptionRepository: SubscriptionRepository,
    private val healthRepository: HealthRepository,
    private val workoutAnalysisService: WorkoutAnalysisService,
    private val planRepository: PlanRepository,
    private val energyReserveRepository: EnergyReserveRepository,
    private val startAdaptCoordinator: WorkoutStartAdaptCoordinator,
) : WorkoutRepository {

    /**
     * Emits null when there is no active row, when its JSON is null, or when toWorkoutSession
     * cannot decode it.
     */
    override fun observeActiveSession(): Flow<WorkoutSession?> =
        sessionDao.observeActive().map { it?.exercisesJson?.toWorkoutSession() }

    /**
     * The whole body is a lambda handed to the coordinator's startWorkout; each
     * return@startWorkout leaves that lambda with the session to hand back.
     */
    override suspend fun startWorkout(scheduledId: String?): WorkoutSession =
        startAdaptCoordinator.startWorkout {
            // Resume the stored active session if it can be restored.
            sessionDao.observeActive().first()?.exercisesJson?.let { json ->
                val cached = json.toWorkoutSession()
                // A resumed session is returned as stored, without persisting again, and
                // scheduledId is ignored.
                if (cached != null) return@startWorkout cached
            }

            val plan = planRepository.observeCurrentPlan().first()
            // Prefers the scheduled workout whose id matches, then any scheduled one, then the
            // fallback. Example: with A done, B scheduled and C scheduled, scheduledId C picks C,
            // while scheduledId A picks B because A is not "scheduled".
            val workout = plan?.workouts
                ?.find { it.id == scheduledId && it.status == "scheduled" }
                ?: plan?.workouts?.find { it.status == "scheduled" }
                ?: return@startWorkout startWorkoutFromFallback()

            val exercises = workout.exercises.map { exercise ->
                val metricKind = ExerciseMetric.kind(exercise)
                // How plannedReps is parsed depends on the metric kind, so a set's plannedReps may
                // hold minutes, seconds or a rep count.
                val targetMin = when (metricKind) {
                    ExerciseMetricKind.TIME_MINUTES -> ExerciseMetric.parseMinutes(exercise.plannedReps)
                    ExerciseMetricKind.TIME_SECONDS -> ExerciseMetric.parseSeconds(exercise.plannedReps)
                    else -> ExerciseMetric.parseRepTarget(exercise.plannedReps)
                }
                // One log per planned set, numbered from 1; a plannedSets of 0 or less gives an
                // empty range and an exercise with no sets.
                val sets = (1..exercise.plannedSets).map { idx ->
                    WorkoutSetLog(
                        setNumber = idx,
                        plannedReps = targetMin,
                        plannedWeightKg = exercise.plannedWeightKg,
                    )
                }
                ActiveExercise(exercise = exercise, sets = sets)
            }
            // Each new start gets a random id, and originalExerciseOrder keeps the keys of the
            // starting order so later reordering can be compared against it.
            val session = WorkoutSession(
                id = UUID.randomUUID().toString(),
                planId = workout.id,
                title = workout.title,
                status = SessionStatus.ACTIVE,
                startedAtMillis = System.currentTimeMillis(),
                exercises = exercises,
                originalExerciseOrder = exercises.map { WorkoutExerciseOrder.key(it) },
            )
            // Persisted before returning so the stored active row and the returned session match.
            persist(session)
            session
        }

    // No scheduled workout available: generate a fresh plan and start its first workout.
    private suspend fun startWorkoutFromFallback(): WorkoutSession {
        // A missing profile becomes a default UserProfile, and an empty goals list becomes the
        // mock default goals.
        val profile = profileRepository.observeProfile().first() ?: UserProfile()
        val goals = goalsRepository.observeGoals().first().ifEmpty { MockData.defaultGoals }
        val plan = planRepository.generatePlan(profile, goals)
        // Unlike the plan path, no status check is made here; the generated plan's first workout
        // is used, and an empty plan throws.
        val workout = plan.workouts.firstOrNull() ?: throw IllegalStateException("No workout in plan")
        // Same per-exercise mapping as in startWorkout.
        val exercises = workout.exercises.map { exercise ->
            val metricKind = ExerciseMetric.kind(exercise)
            val targetMin = when (metricKind) {
                ExerciseMetricKind.TIME_MINUTES -> ExerciseMetric.parseMinutes(exercise.plannedReps)
                ExerciseMetricKind.TIME_SECONDS -> ExerciseMetric.parseSeconds(exercise.plannedReps)
                else -> ExerciseMetric.parseRepTarget(exercise.plannedReps)
            }
            val sets = (1..exercise.plannedSets).map { idx ->
                WorkoutSetLog(setNumber = idx, plannedReps = targetMin, plannedWeightKg = exercise.plannedWeightKg)
            }
            ActiveExercise(exercise = exercise, sets = sets)
        }
        val session = WorkoutSession(
            id = UUID.randomUUID().toString(),
            planId = workout.id,
            title = workout.title,
            status = SessionStatus.ACTIVE,
            startedAtMillis = System.currentTimeMillis(),
            exercises = exercises,
            originalExerciseOrder = exercises.map { WorkoutExerciseOrder.key(it) },
        )
        persist(session)
        return session
    }

    /**
     * Upserts by session id, so saving again overwrites the row with that id.
     */
    override suspend fun saveSession(session: WorkoutSession) {
        persist(session)
    }

    override suspend fun finishWorkout(session: WorkoutSession): WorkoutReport {
        val completed = session.copy(
            status = SessionStatus.COMPLETED,
            finishedAtMillis = System.currentTimeMillis(),
        )
        // The active row is cleared and the session stored as COMPLETED before analysis runs, so
        // observeActiveSession emits null from here on even if a later step throws.
        sessionDao.deleteAllActive()
        persist(completed)

        // Whole seconds, truncated. Example: start 1_000 ms and finish 95_500 ms give 94 s.
        val durationSec = ((completed.finishedAtMillis ?: 0L) - (completed.startedAtMillis ?: 0L)) / 1000
        val allSets = completed.exercises.flatMap { it.sets }
        val doneSets = allSets.count { it.completed }

        // Explicit choices map to "ru" or "en"; SYSTEM takes the default locale's language code,
        // so isRu holds for any code starting with "ru".
        val lang = when (prefs.language.first()) {
            AppLanguage.RU -> "ru"
            AppLanguage.EN -> "en"
            AppLanguage.SYSTEM -> Locale.getDefault().language
        }
        val isRu = lang.startsWith("ru")
        val profile = profileRepository.observeProfile().first()
        val goals = goalsRepository.observeGoals().first()
        val plan = planRepository.observeCurrentPlan().first()
        // singleOrNull yields null when no workout or more than one workout has this id.
        val plannedWorkout = plan?.workouts?.singleOrNull { it.id == session.planId }
        // Automatic completion uses the entitlement from the request policy, and the last analysis
        // argument is passed as null.
        val entitlement = WorkoutAiRequestPolicy.automaticCompletionSubscription()
        val aiOutcome = workoutAnalysisService.analyzeAfterWorkout(
            completed,
            profile ?: UserProfile(),
            goals,
            entitlement,
            lang,
            null,
        )
        val proResult = aiOutcome.proResult
        val baseResult = aiOutcome.localResult
        // The pro result's text is used only when the source is AI and that result exists; every
        // other case falls back to the local analysis.
        val summary = when (aiOutcome.source) {
            AnalysisSource.AI -> proResult?.summary ?: baseResult.summary
            else -> baseResult.summary
        }
        val nextPlan = when (aiOutcome.source) {
            AnalysisSource.AI -> proResult?.nextWorkoutPlan ?: baseResult.nextWorkoutPlan
            else -> baseResult.nextWorkoutPlan
        }
        // Duration is clamped to at least 1 s, so a sub-second session still reports 1.
        val baseReport = WorkoutReport(
            sessionId = completed.id,
            durationSec = durationSec.toInt().coerceAtLeast(1),
            totalSets = allSets.size,
            completedSets = doneSets,
            exerciseResults = WorkoutReportFormatter.buildExerciseResults(completed, isRu),
            aiAnalysis = summary,
            nextWorkoutPlan = nextPlan,
            localAnalysis = baseResult,
            proAnalysis = proResult,
            analysisSource = aiOutcome.source,
            proAnalysisStatus = aiOutcome.proStatus,
            sessionSnapshot = completed,
        )
        // Only completed sets count toward reps and RPE, and sets without an RPE are skipped.
        // Example: completed sets with reps 10, null and 8 give repsTotal 18.
        val completedSets = allSets.filter { it.completed }
        val rpeSamples = completedSets.mapNotNull { it.rpe }
        // An exercise counts as done once any one of its sets is completed.
        val exercisesDone = completed.exercises.count { ex -> ex.sets.any { it.completed } }
        // Planned duration falls back to the actual duration when the plan workout is not found.
        // Place falls back from the plan workout, to the first exercise's place, to MIXED.
        // painSessions counts exercises with a completed painful set.
        persistEnergySnapshot(
            session = completed,
            profile = profile,
            sessionDurationMinutes = durationSec / 60.0,
            plannedDurationMinutes = plannedWorkout?.durationMin?.toDouble() ?: (durationSec / 60.0),
            place = plannedWorkout?.place ?: completed.exercises.firstOrNull()?.exercise?.place ?: TrainingPlace.MIXED,
            exercisesPlanned = completed.exercises.size,
            exercisesDone = exercisesDone,
            setsTotal = allSets.size,
            setsDone = doneSets,
            repsTotal = completedSets.sumOf { it.actualReps ?: 0 },
            averageRpe = rpeSamples.takeIf { it.isNotEmpty() }?.average(),
            maxRpe = rpeSamples.maxOrNull(),
            painSessions = completed.exercises.count { ex -> ex.sets.any { it.completed && it.pain } },
            hasHighFatigue = completed.exercises.any { it.feedback?.fatigue == FeedbackFatigue.HIGH },
        )
        // A failure here is swallowed, so the report is still returned after the session and
        // energy data are stored.
        runCatching { planRepository.completeWorkout(session.planId) }
        return baseReport
    }

    /**
     * Removes active rows without storing a completed copy, so the session is dropped.
     */
    override suspend fun discardActive() {
        sessionDao.deleteAllActive()
    }

    /**
     * Stores the status as the enum name and the exercises as JSON, which is the form
     * observeActiveSession and startWorkout decode.
     */
    private suspend fun persist(session: WorkoutSession) {
        sessionDao.upsert(
            WorkoutSessionEntity(
                id = session.id,
                planId = session.planId,
                title = session.title,
                status = session.status.name,
                startedAtMillis = session.startedAtMillis,
                finishedAtMillis = session.finishedAtMillis,
                exercisesJson = session.toJson(),
                aiSummary = session.aiSummary,
            ),
        )
    }

    private suspend fun persistEnergySnapshot(
        session: WorkoutSession,
        profile: UserProfile?,
        sessionDurationMinutes: Double,
        plannedDurationMinutes: Double,
        place: TrainingPlace,
        exercisesPlanned: Int,
        exercisesDone: Int,
        setsTotal: Int,
        setsDone: Int,
        repsTotal: Int,
        averageRpe: Double?,
        maxRpe: Int?,
        painSessions: Int,
        hasHighFatigue: Boolean,
    ) {
        // Negative actual durations are clamped to 0. Without a profile, level defaults to
        // INTERMEDIATE and age to 30.
        energyReserveRepository.recordCompletedWorkout(
            EnergyReserveWorkoutInput(
                workoutId = session.id,
                completedAtMillis = session.finishedAtMillis ?: System.currentTimeMillis(),
                actualDurationMinutes = sessionDurationMinutes.coerceAtLeast(0.0),
                plannedDurationMinutes = plannedDurationMinutes,
                place = place,
                plannedExercises = exercisesPlanned,
                completedExercises = exercisesDone,
                plannedSets = setsTotal,
                completedSets = setsDone,
                totalReps = repsTotal,
                averageRpe = averageRpe,
                maxRpe = maxRpe,
                painfulExerciseCount = painSessions,
                severeFatigue = hasHighFatigue,
                trainingLevel = profile?.trainingLevel ?: TrainingLevel.INTERMEDIATE,
                age = profile?.age ?: 30,
                healthLimitationCategoryCount = profile?.limitations.orEmpty().filter {
                    // Entries equal to "none" or ending in "_none", in any case, are dropped, then
                    // exact duplicates are merged. Example: ["Knee", "knee", "none", "back_none"]
                    // counts 2.
                    !it.equals("none", ignoreCase = true) && !it.endsWith("_none", ignoreCase = true)
                }.distinct().size,
            ),
        )
    }

}
