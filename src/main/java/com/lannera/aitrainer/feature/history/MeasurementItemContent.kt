package com.lannera.aitrainer.feature.history

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.lannera.aitrainer.domain.model.MeasurementEntry

import java.text.SimpleDateFormat

private class MeasurementItemContent(
    val items: List<MeasurementEntry>,
    val separator: Char,
    val fmt: SimpleDateFormat,
    val timeFmt: SimpleDateFormat,
    val deleteTarget: MutableState<MeasurementEntry?>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        val item = items[index]
        // Keyed on item so the callback is rebuilt when this index shows a different entry;
        // otherwise delete would target the entry shown before.
        val onDelete = remember(item) { { writeDeleteTarget(deleteTarget, item) } }
        MeasurementHistoryCard(m = item, separator = separator, fmt = fmt, timeFmt = timeFmt, onDelete = onDelete)
    }
}
