/*
 * Turns a per-item key function into an index lookup over a fixed list.
 */
package com.lannera.aitrainer.feature.history

import com.lannera.aitrainer.domain.model.HistoryItem

private class WorkoutKeyLambda(
    val key: (HistoryItem) -> Any,
    private val items: List<HistoryItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
