/*
 * Produces AI analysis for finished workouts and for body measurements, reading subscription
 * state, goals, profile, measurements and language as one-time snapshots through first(). Workout
 * analysis always builds a local rule-based response first when a session is given. It returns
 * that response when the subscription gate denies access, and otherwise sends a remote request,
 * falling back to the local response if that request fails. Measurement analysis checks first that
 * there is enough data and then the subscription, and reports each refusal as a typed failure.
 * Both paths pick their language through isRussian.
 */
package com.lannera.aitrainer.data.ai

import android.content.Context
import com.lannera.aitrainer.core.datastore.UserPreferences
import com.lannera.aitrainer.data.session.toJson
import com.lannera.aitrainer.domain.ai.AiAgentGateway
import com.lannera.aitrainer.domain.ai.AiAgentRequest
import com.lannera.aitrainer.domain.ai.AiAgentResponse
import com.lannera.aitrainer.domain.ai.AiAgentTaskType
import com.lannera.aitrainer.domain.ai.MeasurementAnalysis
import com.lannera.aitrainer.domain.ai.MeasurementAnalysisError
import com.lannera.aitrainer.domain.ai.MeasurementAnalysisException
import com.lannera.aitrainer.domain.ai.MeasurementAnalysisGateway
import com.lannera.aitrainer.domain.ai.MeasurementAnalysisPolicy
import com.lannera.aitrainer.domain.ai.toPayload
import com.lannera.aitrainer.domain.model.AppLanguage
import com.lannera.aitrainer.domain.model.GoalsMatrix
import com.lannera.aitrainer.domain.model.MeasurementEntry
import com.lannera.aitrainer.domain.model.WorkoutSession
import com.lannera.aitrainer.domain.repository.AiAgentRepository
import com.lannera.aitrainer.domain.repository.GoalsRepository
import com.lannera.aitrainer.domain.repository.MeasurementRepository
import com.lannera.aitrainer.domain.repository.ProfileRepository
import com.lannera.aitrainer.domain.repository.SubscriptionRepository
import com.lannera.aitrainer.domain.subscription.AppFeature
import com.lannera.aitrainer.domain.subscription.FeatureGate
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first

@Singleton
class AiAgentRepositoryImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val gateway: AiAgentGateway,
    private val localAnalyzer: LocalRuleBasedAnalyzer,
    private val subscriptionRepository: SubscriptionRepository,
    private val profileRepository: ProfileRepository,
    private val goalsRepository: GoalsRepository,
    private val measurementRepository: MeasurementRepository,
    private val prefs: UserPreferences,
    private val measurementAnalysisGateway: MeasurementAnalysisGateway
) : AiAgentRepository {

    /**
     * The result always comes back as a response, never as an error. It is either the remote
     * answer, the local response, or an empty response when there is no session.
     */
    override suspend fun analyze(
        taskType: AiAgentTaskType,
        session: WorkoutSession?,
        goalsMatrix: GoalsMatrix?
    ): AiAgentResponse {
        val isRu = isRussian()
        val subState = subscriptionRepository.observeState().first()
        // A matrix passed in by the caller takes priority over the stored one, and the chosen
        // matrix drives both the freshness check and the request goals.
        val matrix = goalsMatrix ?: goalsRepository.observeGoalsMatrix().first()
        val profileSnap = profileRepository.observeProfile().first()
        goalsRepository.observeGoals().first()
        val measurements = measurementRepository.observeEntries().first()
        val freshnessDays = measurementRepository.measurementFreshnessDays(matrix, measurements)

        // Measurements count as stale when freshness is unknown (null) or exceeds the goal rules'
        // interval. For example, with intervalDays 14, a freshness of 20 is stale while 14 is not.
        // There is no local response at all without a session.
        val localResponse = session?.let {
            localAnalyzer.toAgentResponse(
                session = it,
                isRussian = isRu,
                measurementsStale = freshnessDays == null || freshnessDays > measurementRepository.rulesForGoals(matrix).intervalDays
            )
        }

        // Without access to workout analysis, no network call is made; the caller gets only the
        // local or empty result.
        if (!FeatureGate.canAccess(AppFeature.AI_WORKOUT_ANALYSIS, subState)) {
            return localResponse ?: localAnalyzer.emptyResponse(isRu)
        }

        // The request always carries the subscription tier and the goal data. For the workout
        // fields, completedWorkoutJson stays null when there is no session. Only exercises that
        // have feedback contribute an entry, and at most the first five measurements in list order
        // are sent.
        val remote = gateway.analyze(
            AiAgentRequest(
                accountId = prefs.getAccountId().first(),
                subscriptionTier = subState.tier.name,
                language = if (isRu) "ru" else "en",
                taskType = taskType,
                primaryGoal = matrix.primary?.goalType?.name,
                secondaryGoals = matrix.secondary.map { it.goalType.name },
                targetMuscleGroups = matrix.primary?.muscleGroups.orEmpty(),
                healthLimitations = profileSnap?.limitations.orEmpty(),
                completedWorkoutJson = session?.toJson(),
                exerciseFeedback = session?.exercises
                    ?.mapNotNull { exercise ->
                        exercise.feedback?.toPayload(
                            slug = exercise.exercise.slug,
                            name = exercise.exercise.name
                        )
                    }
                    .orEmpty(),
                latestMeasurements = measurements.take(5),
                measurementFreshnessDays = freshnessDays
            )
        )

        // A successful remote response is returned unchanged, so fallbackUsed and userMessage come
        // from the gateway.
        if (remote.isSuccess) {
            return remote.getOrThrow()
        }

        // Any gateway failure is swallowed here. The local result, or an empty one when there is
        // no session, is returned with a localized userMessage and fallbackUsed set, so callers
        // never see the error.
        return (localResponse ?: localAnalyzer.emptyResponse(isRu)).copy(
            userMessage = if (isRu) {
                "Ai-анализ временно недоступен. Показана локальная рекомендация."
            } else {
                "Ai analysis is temporarily unavailable. A local recommendation is shown."
            },
            fallbackUsed = true
        )
    }

    /**
     * The data check runs before the subscription lookup, so too few entries yields NEED_MORE_DATA
     * even for users without access.
     */
    override suspend fun analyzeMeasurements(
        entries: List<MeasurementEntry>
    ): Result<MeasurementAnalysis> {
        if (!MeasurementAnalysisPolicy.canRequest(entries)) {
            return Result.failure(
                MeasurementAnalysisException(MeasurementAnalysisError.NEED_MORE_DATA)
            )
        }
        val subState = subscriptionRepository.observeState().first()
        if (!FeatureGate.canAccess(AppFeature.AI_MEASUREMENT_ANALYSIS, subState)) {
            return Result.failure(
                MeasurementAnalysisException(MeasurementAnalysisError.PRO_REQUIRED)
            )
        }
        // Profile and goals are read fresh here, and the gateway's Result, including its failures,
        // is passed through to the caller.
        return measurementAnalysisGateway.analyze(
            language = if (isRussian()) "ru" else "en",
            profile = profileRepository.observeProfile().first(),
            goals = goalsRepository.observeGoalsMatrix().first(),
            measurements = entries
        )
    }

    /**
     * An explicit language preference wins. SYSTEM follows the JVM default locale, treating any
     * language code starting with "ru" as Russian.
     */
    private suspend fun isRussian(): Boolean = when (prefs.getLanguage().first()) {
        AppLanguage.RU -> true
        AppLanguage.EN -> false
        AppLanguage.SYSTEM -> Locale.getDefault().language.startsWith("ru")
    }
}
