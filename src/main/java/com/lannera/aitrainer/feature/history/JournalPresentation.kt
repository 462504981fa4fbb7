/*
 * Fixed journal tab setup: four tabs, with index constants 0 to 3 naming each tab.
 */
package com.lannera.aitrainer.feature.history

object JournalPresentation {
    const val tabCount: Int = 4
    const val usesScrollableTabs: Boolean = true
    const val usesHorizontalPager: Boolean = true

    const val workouts: Int = 0
    const val achievements: Int = 1
    const val measurements: Int = 2
    const val technique: Int = 3
}
