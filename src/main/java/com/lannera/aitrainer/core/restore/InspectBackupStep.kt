package com.lannera.aitrainer.core.restore

import java.io.File

/**
 * Reads a backup file within the restore limit and returns its creation time; a file without a
 * positive createdAtMillis is rejected.
 */
fun inspectBackupStep(file: File): Long =
    requireNotNull(archiveJson(readRestoreRaw(file)).optLong("createdAtMillis").takeIf { it > 0L })
