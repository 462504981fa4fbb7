package com.lannera.aitrainer.feature.history

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.lannera.aitrainer.domain.model.AppLanguage
import com.lannera.aitrainer.domain.model.HistoryItem

import kotlinx.coroutines.CoroutineScope

private class WorkoutItemContent(
    val items: List<HistoryItem>,
    val onOpenDetail: (HistoryItem) -> Unit,
    val isProState: State<Boolean>,
    val selectTab: (NavDestination) -> Unit,
    val coroutineScope: CoroutineScope,
    val context: Context,
    val viewModel: HistoryViewModel,
    val lang: AppLanguage,
    val showRecordProUpsell: MutableState<String?>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        val item = items[index]
        val isPro = readIsPro(isProState)
        // Each action is remembered with the inputs it captures, so a row showing a new item or
        // given new callbacks gets fresh actions instead of ones bound to the old entry.
        val onOpen = remember(onOpenDetail, item) { WorkoutDetailAction(onOpenDetail, item) }
        // The upsell action does not capture item, so a row keeps it when its item changes.
        val onUpsell = remember(isProState, selectTab) {
            WorkoutProUpsellAction(selectTab = selectTab, isProState = isProState, showRecordProUpsell = showRecordProUpsell)
        }
        val onMenu = remember(coroutineScope, context, item, viewModel, lang) {
            WorkoutMenuAction(coroutineScope = coroutineScope, context = context, item = item, vm = viewModel, lang = lang)
        }
        WorkoutHistoryCard(
            item = item,
            isPro = isPro,
            onOpen = onOpen,
            onProUpsell = onUpsell,
            onMenu = onMenu,
        )
    }
}
