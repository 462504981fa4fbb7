/*
 * Wraps a preferences flow so collectors receive the stored goals matrix string from each
 * snapshot.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow of the stored goals matrix.
 */
internal class GoalsMatrixFlow(
    private val source: Flow<Preferences>,
) : Flow<String?> {
    /**
     * Emits null for a snapshot that lacks the key, because no default is applied.
     */
    override suspend fun collect(collector: FlowCollector<String?>) {
        source.collect(GoalsMatrixCollector(collector))
    }
}
