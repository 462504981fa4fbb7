/*
 * Turns a per-item content-type function into an index lookup over a fixed list.
 */
package com.lannera.aitrainer.feature.history

import com.lannera.aitrainer.domain.model.HistoryItem

private class WorkoutContentTypeLambda(
    val contentType: (HistoryItem) -> Any?,
    private val items: List<HistoryItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
