/*
 * Turns a per-entry content-type function into an index lookup over a fixed list; an out-of-range
 * index throws.
 */
package com.lannera.aitrainer.feature.history

import com.lannera.aitrainer.domain.model.MeasurementEntry

private class MeasurementContentTypeLambda(
    val contentType: (MeasurementEntry) -> Any?,
    private val items: List<MeasurementEntry>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
