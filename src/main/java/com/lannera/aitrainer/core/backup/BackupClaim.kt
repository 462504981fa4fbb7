package com.lannera.aitrainer.core.backup

/**
 * Result of CloudBackupJournal.claim for an operation key, in one of three named states.
 */
enum class BackupClaim { NEW, COMPLETE, UNKNOWN }
