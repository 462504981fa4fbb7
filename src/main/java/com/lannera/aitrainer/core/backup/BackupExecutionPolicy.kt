/*
 * Derives the keys that identify backup runs and decides whether a backup may start or a
 * destination may be picked, using only the arguments.
 */
package com.lannera.aitrainer.core.backup

import com.lannera.aitrainer.domain.model.BackupDestination
import com.lannera.aitrainer.domain.model.BackupFrequency
import java.util.UUID
import java.util.concurrent.TimeUnit

object BackupExecutionPolicy {
    /**
     * A retry keeps the previous key so the same run is recognized again; otherwise a fresh
     * periodic key is built.
     */
    fun periodicOperation(
        frequency: BackupFrequency,
        nowMillis: Long,
        previous: String?,
        retry: Boolean
    ): String = if (retry && previous != null) previous else
        operation(null, null, frequency, nowMillis)

    fun operation(
        manual: String?,
        afterWorkout: String?,
        frequency: BackupFrequency,
        nowMillis: Long
    ): String = when {
        // After-workout takes priority over manual, and the name-based UUID always maps one
        // session to the same key.
        afterWorkout != null ->
            "after:${UUID.nameUUIDFromBytes(afterWorkout.toByteArray(Charsets.UTF_8))}"
        manual != null -> "manual:$manual"
        else -> {
            // Anything but WEEKLY buckets by day: DAILY at 172,800,000 ms gives periodic:DAILY:2.
            val interval = if (frequency == BackupFrequency.WEEKLY)
                TimeUnit.DAYS.toMillis(7) else TimeUnit.DAYS.toMillis(1)
            "periodic:${frequency.name}:${nowMillis / interval}"
        }
    }

    fun canCreate(
        destination: BackupDestination,
        driveConnected: Boolean,
        deviceAccessGranted: Boolean,
        busy: Boolean
    ): Boolean = !busy &&
        if (destination == BackupDestination.GOOGLE_DRIVE) driveConnected else deviceAccessGranted

    /**
     * DEVICE is always selectable; any other destination needs both Pro and a connection.
     */
    fun canSelect(
        destination: BackupDestination,
        isPro: Boolean,
        connected: Boolean
    ): Boolean = destination == BackupDestination.DEVICE || (isPro && connected)
}
