/*
 * Restore phases that label a failure; each maps to a default reason when logged.
 */
package com.lannera.aitrainer.core.restore

enum class RestoreStage {
    READ,
    DOWNLOAD,
    INTEGRITY,
    OWNER,
    ROOM_DECODE,
    PREFERENCES,
    ACTIVE,
    JOURNAL,
}
