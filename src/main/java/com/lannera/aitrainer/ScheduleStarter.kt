/*
 * Suspend callback that fetches the activity's schedule bootstrapper when invoked and runs its
 * app-start setup.
 */
package com.lannera.aitrainer

import android.content.Context

internal class ScheduleStarter(
    private val activity: MainActivity,
) : suspend (Context) -> Unit {
    override suspend fun invoke(context: Context) {
        activity.scheduleBootstrap.get().onAppStart(context)
    }
}
