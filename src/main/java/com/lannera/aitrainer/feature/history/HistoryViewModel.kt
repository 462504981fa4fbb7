/*
 * Exposes history items, body measurements, achievement cards, technique analyses and subscription
 * status to the UI as StateFlows, and runs export and delete actions. Each repository flow becomes
 * hot state through stateIn in viewModelScope. That state stays shared while a collector exists
 * and for five seconds after the last one leaves, and holds an empty list, false or a free
 * subscription until the first emission. Exports ask the history repository for a file, then
 * either pass back its path or copy its bytes into a caller-chosen content URI.
 */
package com.lannera.aitrainer.feature.history

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lannera.aitrainer.domain.model.AchievementCard
import com.lannera.aitrainer.domain.model.HistoryItem
import com.lannera.aitrainer.domain.model.MeasurementEntry
import com.lannera.aitrainer.domain.repository.AchievementRepository
import com.lannera.aitrainer.domain.repository.HistoryRepository
import com.lannera.aitrainer.domain.repository.MeasurementRepository
import com.lannera.aitrainer.domain.repository.SubscriptionRepository
import com.lannera.aitrainer.domain.repository.TechniqueAnalysisRecord
import com.lannera.aitrainer.domain.repository.TechniqueHistoryRepository
import com.lannera.aitrainer.domain.subscription.SubscriptionState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class HistoryViewModel @Inject constructor(
    private val historyRepository: HistoryRepository,
    private val measurementRepository: MeasurementRepository,
    achievementRepository: AchievementRepository,
    techniqueHistoryRepository: TechniqueHistoryRepository,
    subscriptionRepository: SubscriptionRepository
) : ViewModel() {

    /**
     * Newest first: items with dateMillis 100 and 300 come out as 300, then 100.
     */
    val history: StateFlow<List<HistoryItem>> = historyRepository.observeHistory()
        .map { list -> list.sortedByDescending { it.dateMillis } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    val measurements: StateFlow<List<MeasurementEntry>> = measurementRepository.observeEntries()
        .map { entries -> entries.sortedByDescending { it.recordedAtMillis } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * This and subscription each collect observeState separately, so the repository flow gets two
     * upstream collectors while both are watched.
     */
    val isPro: StateFlow<Boolean> = subscriptionRepository.observeState()
        .map { it.isProActive }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    val subscription: StateFlow<SubscriptionState> = subscriptionRepository.observeState()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), SubscriptionState.free())

    val achievements: StateFlow<List<AchievementCard>> = achievementRepository.observeCards()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    val techniqueAnalyses: StateFlow<List<TechniqueAnalysisRecord>> =
        techniqueHistoryRepository.observeAll()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * onDone gets the absolute path of the exported file; unlike the URI variants, a failure here
     * is not caught and onDone is not called.
     */
    fun exportCsv(onDone: (String) -> Unit) = viewModelScope.launch {
        val file = historyRepository.exportCsv()
        onDone(file.absolutePath)
    }

    fun exportXlsx(onDone: (String) -> Unit) = viewModelScope.launch {
        val file = historyRepository.exportXlsx()
        onDone(file.absolutePath)
    }

    /**
     * runCatching wraps both file creation and the copy. If openOutputStream returns null, error()
     * throws, so onDone receives a failure. On success it receives the URI string.
     */
    fun exportCsvToUri(context: Context, uri: Uri, onDone: (Result<String>) -> Unit) = viewModelScope.launch {
        val result = runCatching {
            val file = historyRepository.exportCsv()
            file.inputStream().use { input ->
                context.contentResolver.openOutputStream(uri)?.use { output -> input.copyTo(output) }
                    ?: error("Cannot write export")
            }
            uri.toString()
        }
        onDone(result)
    }

    /**
     * Same flow as the CSV URI export, but with the file from exportXlsx.
     */
    fun exportXlsxToUri(context: Context, uri: Uri, onDone: (Result<String>) -> Unit) = viewModelScope.launch {
        val result = runCatching {
            val file = historyRepository.exportXlsx()
            file.inputStream().use { input ->
                context.contentResolver.openOutputStream(uri)?.use { output -> input.copyTo(output) }
                    ?: error("Cannot write export")
            }
            uri.toString()
        }
        onDone(result)
    }

    /**
     * Returns the launched Job and reports no result to the caller.
     */
    fun deleteMeasurement(id: String) = viewModelScope.launch {
        measurementRepository.deleteEntry(id)
    }

    /**
     * Runs in the caller's coroutine rather than viewModelScope, so the caller decides its
     * lifetime.
     */
    suspend fun loadDetail(id: String) = historyRepository.getDetail(id)
}
