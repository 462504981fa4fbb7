/*
 * Builds a column-scoped composable that summarises a history item in two lines. The first line
 * shows duration and completed sets, and the second is a muted result label built from completed
 * sets, total sets and the item's summary.
 */
package com.lannera.aitrainer.feature.history

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.core.localization.historyResultLabel
import com.lannera.aitrainer.domain.model.HistoryItem

internal class HistoryDetailMetaContent(
    private val item: HistoryItem
) {
    /**
     * Kept as a property so callers can pass it straight to a column slot. It reads the captured
     * item each time it composes.
     */
    val content: @Composable ColumnScope.() -> Unit = {
        Text(
            text = localizedStringResource(
                R.string.history_detail_meta,
                item.durationMin,
                item.setsCompleted
            ),
            style = MaterialTheme.typography.bodyMedium
        )
        val resultLabel = historyResultLabel(item.setsCompleted, item.totalSets, item.summary)
        Text(
            text = resultLabel,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
