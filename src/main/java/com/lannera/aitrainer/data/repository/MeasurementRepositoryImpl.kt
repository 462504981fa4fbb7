/*
 * Keeps measurement entries as one JSON list in user preferences and exposes them as a flow. Every
 * save or delete rereads the current list, writes the changed list back, then copies the latest
 * valid weight into the profile. Rules, reminders and freshness are delegated to
 * MeasurementRulesEngine. Reminder language comes from the app setting, or from the device locale
 * when that setting is SYSTEM.
 */
package com.lannera.aitrainer.data.repository

import com.lannera.aitrainer.core.datastore.UserPreferences
import com.lannera.aitrainer.data.measurement.MeasurementJson
import com.lannera.aitrainer.data.measurement.MeasurementRulesEngine
import com.lannera.aitrainer.data.measurement.MeasurementWeightPolicy
import com.lannera.aitrainer.domain.model.AppLanguage
import com.lannera.aitrainer.domain.model.GoalsMatrix
import com.lannera.aitrainer.domain.model.MeasurementEntry
import com.lannera.aitrainer.domain.model.MeasurementReminder
import com.lannera.aitrainer.domain.model.MeasurementRules
import com.lannera.aitrainer.domain.repository.MeasurementRepository
import com.lannera.aitrainer.domain.repository.ProfileRepository
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

@Singleton
class MeasurementRepositoryImpl @Inject constructor(
    private val prefs: UserPreferences,
    private val profileRepository: ProfileRepository,
) : MeasurementRepository {

    /**
     * When nothing is stored yet (null JSON), the flow emits an empty list rather than null.
     */
    override fun observeEntries(): Flow<List<MeasurementEntry>> =
        prefs.measurementsJson.map { json -> json?.let { MeasurementJson.parseList(it) }.orEmpty() }

    override suspend fun saveEntry(entry: MeasurementEntry) {
        // Removing any entry with the same id before appending turns a save into
        // insert-or-replace, so ids stay unique.
        val list = observeEntries().first().filter { it.id != entry.id } + entry
        val sorted = list.sortedByDescending { it.recordedAtMillis }
        prefs.setMeasurementsJson(MeasurementJson.toJson(sorted))
        reconcileCurrentWeight(sorted)
    }

    override suspend fun deleteEntry(id: String) {
        // An unknown id leaves the list unchanged but still rewrites it; the existing newest-first
        // order is kept without re-sorting.
        val list = observeEntries().first().filter { it.id != id }
        prefs.setMeasurementsJson(MeasurementJson.toJson(list))
        reconcileCurrentWeight(list)
    }

    /**
     * Returns without saving when no valid weight or no profile exists, so deleting the last
     * weighed entry keeps the profile's previous weight; equal weights skip the write.
     */
    private suspend fun reconcileCurrentWeight(entries: List<MeasurementEntry>) {
        val weight = MeasurementWeightPolicy.latestValidWeight(entries) ?: return
        val profile = profileRepository.observeProfile().first() ?: return
        if (profile.weightKg == weight) return
        profileRepository.saveProfile(profile.copy(weightKg = weight))
    }

    override fun rulesForGoals(matrix: GoalsMatrix): MeasurementRules =
        MeasurementRulesEngine.rulesFor(matrix)

    override suspend fun nextReminder(matrix: GoalsMatrix): MeasurementReminder? {
        val entries = observeEntries().first()
        val appLang = prefs.language.first()
        val isRu = when (appLang) {
            AppLanguage.RU -> true
            AppLanguage.EN -> false
            // For example, a device language of "ru" gives true and "en" gives false.
            AppLanguage.SYSTEM -> Locale.getDefault().language.startsWith("ru")
        }
        return MeasurementRulesEngine.nextReminder(matrix, entries, isRu)
    }

    override fun measurementFreshnessDays(matrix: GoalsMatrix, entries: List<MeasurementEntry>): Int? =
        MeasurementRulesEngine.freshnessDays(matrix, entries)
}
