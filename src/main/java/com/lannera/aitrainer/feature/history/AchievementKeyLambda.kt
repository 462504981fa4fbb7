/*
 * Turns a per-card key function into an index lookup over a fixed list.
 */
package com.lannera.aitrainer.feature.history

import com.lannera.aitrainer.domain.model.AchievementCard

private class AchievementKeyLambda(
    val key: (AchievementCard) -> Any,
    private val items: List<AchievementCard>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
