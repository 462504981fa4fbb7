/*
 * Backs the measurements screen by merging stored entries, the goals matrix, subscription state, a
 * reminder text and the AI-analysis state into one MeasurementsUiState flow. Saving an entry and
 * running an AI analysis never build that state directly. They write into the private
 * reminderState and aiState flows, and the combined flow re-emits from there. The reminder is
 * loaded once at creation and reloaded after each non-empty save.
 */
package com.lannera.aitrainer.feature.measurements

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.lannera.aitrainer.core.network.AiDiagnostics
import com.lannera.aitrainer.domain.ai.MeasurementAnalysisError
import com.lannera.aitrainer.domain.ai.MeasurementAnalysisException
import com.lannera.aitrainer.domain.model.MeasurementEntry
import com.lannera.aitrainer.domain.model.MeasurementField
import com.lannera.aitrainer.domain.repository.AiAgentRepository
import com.lannera.aitrainer.domain.repository.GoalsRepository
import com.lannera.aitrainer.domain.repository.MeasurementRepository
import com.lannera.aitrainer.domain.repository.SubscriptionRepository
import com.lannera.aitrainer.domain.subscription.AppFeature
import com.lannera.aitrainer.domain.subscription.FeatureGate

import java.util.concurrent.CancellationException

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn

@HiltViewModel
class MeasurementsViewModel @Inject constructor(
    private val measurementRepository: MeasurementRepository,
    private val goalsRepository: GoalsRepository,
    subscriptionRepository: SubscriptionRepository,
    private val aiAgentRepository: AiAgentRepository,
) : ViewModel() {

    /**
     * Holds the loading flag, analysis and error of the AI request; only the
     * MeasurementAiStateMachine results written in runAiAnalysis change it.
     */
    private val aiState = MutableStateFlow(MeasurementAiState())
    /**
     * Goes up by one after each non-empty save, so every save yields a new value (0, 1, 2…) that a
     * StateFlow collector will see, even when the saved data repeats.
     */
    private val _savedTick = MutableStateFlow(0)
    val savedTick: StateFlow<Int> = _savedTick

    private val reminderState = MutableStateFlow<String?>(null)

    /**
     * combine emits only after all five sources have emitted once, then again whenever any of them
     * changes; rulesFields is recomputed from the goals matrix on every emission. Upstream stays
     * subscribed for 5 seconds after the last collector leaves, and until the first emission the
     * default MeasurementsUiState() is exposed.
     */
    val state: StateFlow<MeasurementsUiState> =
        combine(
            measurementRepository.observeEntries(),
            goalsRepository.observeGoalsMatrix(),
            subscriptionRepository.observeState(),
            reminderState,
            aiState,
        ) { entries, goalsMatrix, subState, reminder, ai ->
            MeasurementsUiState(
                entries = entries,
                rulesFields = measurementRepository.rulesForGoals(goalsMatrix).requiredFields,
                reminderText = reminder,
                aiAnalysis = ai.analysis,
                aiLoading = ai.loading,
                aiError = ai.error,
                isPro = FeatureGate.canAccess(AppFeature.AI_MEASUREMENT_ANALYSIS, subState),
            )
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), MeasurementsUiState())

    /**
     * Fills reminderText at creation, before any save has happened.
     */
    init {
        viewModelScope.launch { refreshReminder() }
    }

    fun saveMeasurements(fields: Map<MeasurementField, Float>) = viewModelScope.launch {
        // An empty map saves nothing, skips the reminder refresh and leaves savedTick unchanged.
        if (fields.isEmpty()) return@launch
        measurementRepository.saveEntry(
            MeasurementEntry(
                fields = fields,
            ),
        )
        // Refreshing before bumping the tick means a collector reacting to the tick already sees
        // the updated reminder.
        refreshReminder()
        _savedTick.value += 1
    }

    fun runAiAnalysis() = viewModelScope.launch {
        // A second call while a request is pending returns at once instead of starting a parallel
        // analysis.
        if (aiState.value.loading) {
            return@launch
        }
        aiState.value = MeasurementAiStateMachine.loading()
        withContext(Dispatchers.Default) {
            try {
                // first() takes a single snapshot of the entries rather than following later
                // changes.
                val entries = measurementRepository.observeEntries().first()
                AiDiagnostics.event("measurement-ai view-model request records=${entries.size}")
                aiAgentRepository.analyzeMeasurements(entries)
                    .onSuccess { analysis ->
                        AiDiagnostics.event("measurement-ai view-model success")
                        aiState.value = MeasurementAiStateMachine.success(analysis)
                    }
                    .onFailure { throwable ->
                        AiDiagnostics.event("measurement-ai view-model error type=${throwable.javaClass.simpleName}")
                        // The reason carried by MeasurementAnalysisException is kept; any other
                        // throwable is reported as NETWORK.
                        aiState.value = MeasurementAiStateMachine.failure(
                            (throwable as? MeasurementAnalysisException)?.reason ?: MeasurementAnalysisError.NETWORK,
                        )
                    }
            } catch (cancelled: CancellationException) {
                // Rethrown so that cancellation propagates instead of being recorded as a NETWORK
                // failure.
                throw cancelled
            } catch (_: Exception) {
                // Exceptions thrown outside the Result, for example while reading the entries, are
                // also shown as NETWORK.
                aiState.value = MeasurementAiStateMachine.failure(MeasurementAnalysisError.NETWORK)
            }
        }
    }

    private suspend fun refreshReminder() {
        val goalsMatrix = goalsRepository.observeGoalsMatrix().first()
        // A null from nextReminder clears any previously shown reminder.
        reminderState.value = measurementRepository.nextReminder(goalsMatrix)?.explanation
    }
}
