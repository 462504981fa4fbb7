package com.lannera.aitrainer.feature.history

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.lannera.aitrainer.domain.model.AchievementCard

import java.text.SimpleDateFormat

private class AchievementItemContent(
    val items: List<AchievementCard>,
    val fmt: SimpleDateFormat,
    val achievementDetail: MutableState<AchievementCard?>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        val card = items[index]
        // Keyed on card so that when this index holds a different card, tapping opens the new card
        // rather than the previous one.
        val onOpen = remember(card) { { writeAchievementDetail(achievementDetail, card) } }
        AchievementMiniCard(card = card, fmt = fmt, onOpen = onOpen)
    }
}
