/*
 * Exposes cloud backup summaries by wrapping a preferences flow and mapping its snapshots through
 * CloudBackupSummaryCollector.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow of the cloud backup summary.
 */
internal class CloudBackupSummaryFlow(
    private val source: Flow<Preferences>,
) : Flow<UserPreferences.CloudBackupSummary> {
    /**
     * Each collection subscribes to source anew and emits one summary per snapshot, even when the
     * values repeat.
     */
    override suspend fun collect(collector: FlowCollector<UserPreferences.CloudBackupSummary>) {
        source.collect(CloudBackupSummaryCollector(collector))
    }
}
