/*
 * Contract for classifying on-disk recovery state as a StartupRecoveryState.
 */
package com.lannera.aitrainer.core.restore

interface RecoveryRecordReader {
    suspend fun inspect(): StartupRecoveryState
}
