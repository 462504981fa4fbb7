/*
 * Turns a per-entry key function into an index lookup over a fixed list.
 */
package com.lannera.aitrainer.feature.history

import com.lannera.aitrainer.domain.model.MeasurementEntry

private class MeasurementKeyLambda(
    val key: (MeasurementEntry) -> Any,
    private val items: List<MeasurementEntry>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
