/*
 * Stores the energy reserve JSON, or deletes its key on null or blank input instead of keeping an
 * empty value.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setEnergyReserveJson(json: String?) {
    if (!json.isNullOrBlank()) this[UserPreferences.KEY_ENERGY_RESERVE] = json
    else remove(UserPreferences.KEY_ENERGY_RESERVE)
}
