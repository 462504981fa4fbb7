/*
 * Failure codes logged with a stage; CHECKSUM_MISMATCH is the only one the fallback mapping never
 * picks.
 */
package com.lannera.aitrainer.core.restore

enum class RestoreReason {
    READ_FAILED,
    DOWNLOAD_FAILED,
    INVALID_ARCHIVE,
    CHECKSUM_MISMATCH,
    OWNER_MISMATCH,
    INVALID_ROOM,
    INVALID_PREFERENCES,
    ACTIVE_PRESENT,
    JOURNAL_FAILED,
}
