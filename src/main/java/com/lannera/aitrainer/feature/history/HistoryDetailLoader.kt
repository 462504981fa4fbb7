/*
 * Loads one session's history detail through the view model and publishes it to a Compose state,
 * acting as a suspend function of a coroutine scope.
 */
package com.lannera.aitrainer.feature.history

import androidx.compose.runtime.MutableState
import com.lannera.aitrainer.domain.model.HistoryDetail
import kotlinx.coroutines.CoroutineScope

internal class HistoryDetailLoader(
    private val viewModel: HistoryViewModel,
    private val sessionId: String,
    private val detailState: MutableState<HistoryDetail?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Assigning the state makes composables that read it recompose with the loaded detail.
        detailState.value = viewModel.loadDetail(sessionId)
    }
}
