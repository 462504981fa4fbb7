/*
 * Lets only one block at a time run through this shared singleton, skipping callers instead of
 * making them wait.
 */
package com.lannera.aitrainer.core.backup

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex

@Singleton
class BackupRunGate @Inject constructor() {
    private val gate = Mutex()

    suspend fun <T> run(block: suspend () -> T): T? {
        // tryLock does not suspend, so a concurrent caller gets null at once.
        if (!gate.tryLock()) return null
        return try {
            block()
        } finally {
            gate.unlock()
        }
    }
}
