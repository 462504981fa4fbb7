/*
 * Turns a per-card content-type function into an index lookup over a fixed list; an out-of-range
 * index throws.
 */
package com.lannera.aitrainer.feature.history

import com.lannera.aitrainer.domain.model.AchievementCard

private class AchievementContentTypeLambda(
    val contentType: (AchievementCard) -> Any?,
    private val items: List<AchievementCard>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
