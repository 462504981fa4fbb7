/*
 * Clicking the expanded month collapses it, and any other month becomes expanded.
 */
package com.lannera.aitrainer.feature.history

import java.time.YearMonth

object HistoryMonthAccordion {
    fun toggle(expanded: YearMonth?, clicked: YearMonth): YearMonth? =
        if (expanded == clicked) null else clicked
}
