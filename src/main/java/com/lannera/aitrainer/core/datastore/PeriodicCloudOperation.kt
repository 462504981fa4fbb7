/*
 * Picks the operation id for a periodic backup run and stores it with its work id.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.MutablePreferences
import com.lannera.aitrainer.core.backup.BackupExecutionPolicy
import com.lannera.aitrainer.domain.model.BackupFrequency
import kotlin.jvm.internal.Ref

internal fun periodicCloudOperation(
    preferences: MutablePreferences,
    operation: Ref.ObjectRef<String>,
    frequency: BackupFrequency,
    retry: Boolean,
    workId: String,
) {
    // The stored operation only counts when it belongs to the same work id.
    val storedOperation = preferences[UserPreferences.KEY_CLOUD_PERIOD_OPERATION]
        .takeIf { preferences[UserPreferences.KEY_CLOUD_PERIOD_WORK] == workId }
    // The id comes from the frequency, the current time, the stored id and the retry flag. A
    // stored id from another work id is passed as null.
    operation.element = BackupExecutionPolicy.periodicOperation(
        frequency,
        System.currentTimeMillis(),
        storedOperation,
        retry,
    )
    // Keeping the pair together lets the next call with the same workId see this operation.
    preferences[UserPreferences.KEY_CLOUD_PERIOD_OPERATION] = operation.element
    preferences[UserPreferences.KEY_CLOUD_PERIOD_WORK] = workId
}
