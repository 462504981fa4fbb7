/*
 * Supplies the app's current time from the system wall clock.
 */
package com.lannera.aitrainer.core.time

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SystemAppClock @Inject constructor() : AppClock {
    override fun nowMillis(): Long = System.currentTimeMillis()
}
