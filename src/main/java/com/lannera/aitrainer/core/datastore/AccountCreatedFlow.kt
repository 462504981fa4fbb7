/*
 * Maps each upstream Preferences value to its account creation Long via AccountCreatedCollector;
 * each collect call starts its own upstream collection.
 */
package com.lannera.aitrainer.core.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AccountCreatedFlow(
    private val flow: Flow<Preferences>
) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        flow.collect(AccountCreatedCollector(collector))
    }
}
