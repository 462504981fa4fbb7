/*
 * Stores the energy reserve as one JSON string in user preferences and turns it into summaries
 * with EnergyReserveCalculator at the clock's current time. Reads decode that string and fall back
 * to a default snapshot when it is null or cannot be parsed. Each write loads the latest stored
 * snapshot, applies one calculator step, stores the re-encoded result and returns a summary built
 * from that result.
 */
package com.lannera.aitrainer.data.energy

import com.lannera.aitrainer.core.datastore.UserPreferences
import com.lannera.aitrainer.core.time.AppClock
import com.google.gson.Gson
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

@Singleton
class EnergyReserveRepository @Inject constructor(
    private val preferences: UserPreferences,
    private val clock: AppClock
) {
    private val gson = Gson()

    /**
     * A new summary is produced only when the stored JSON emits; the time is read at each
     * emission, so the elapsed time alone triggers no update.
     */
    fun observeSummary(): Flow<EnergyReserveSummary> =
        preferences.energyReserveJson.map { decode(it).let { stored -> EnergyReserveCalculator.summary(stored, clock.nowMillis()) } }

    suspend fun summary(): EnergyReserveSummary =
        EnergyReserveCalculator.summary(snapshot(), clock.nowMillis())

    suspend fun recordCompletedWorkout(input: EnergyReserveWorkoutInput): EnergyReserveSummary {
        val updated = EnergyReserveCalculator.complete(snapshot(), input)
        preferences.setEnergyReserveJson(gson.toJson(updated))
        return EnergyReserveCalculator.summary(updated, clock.nowMillis())
    }

    suspend fun updateReservePercent(percent: Int, resetWorkoutRatings: Boolean): EnergyReserveSummary {
        // The same timestamp feeds both the manual change and its summary, so they agree.
        val now = clock.nowMillis()
        val updated = EnergyReserveCalculator.setManually(snapshot(), percent, now, resetWorkoutRatings)
        preferences.setEnergyReserveJson(gson.toJson(updated))
        return EnergyReserveCalculator.summary(updated, now)
    }

    suspend fun exportJson(): String? = preferences.energyReserveJson.first()

    // Unparseable input clears the stored reserve.
    suspend fun restoreJson(raw: String?) {
        // Decoding and then re-encoding means only what Gson maps onto the snapshot is stored, not
        // the raw text.
        val decoded = raw?.let { runCatching { gson.fromJson(it, EnergyReserveSnapshot::class.java) }.getOrNull() }
        preferences.setEnergyReserveJson(decoded?.let(gson::toJson))
    }

    private suspend fun snapshot(): EnergyReserveSnapshot = decode(preferences.energyReserveJson.first())

    private fun decode(raw: String?): EnergyReserveSnapshot {
        if (raw == null) return EnergyReserveSnapshot()
        // A null result from Gson is handled the same way as a parse failure.
        return runCatching { gson.fromJson(raw, EnergyReserveSnapshot::class.java) }.getOrNull() ?: EnergyReserveSnapshot()
    }
}
