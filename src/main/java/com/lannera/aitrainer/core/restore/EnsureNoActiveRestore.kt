/*
 * Throws IllegalStateException when the engine's storage reports an active restore.
 */
package com.lannera.aitrainer.core.restore

suspend fun RestoreEngine.ensureNoActiveRestore() {
    check(!storage.hasActive())
}
