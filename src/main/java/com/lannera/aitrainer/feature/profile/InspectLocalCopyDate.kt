package com.lannera.aitrainer.feature.profile

import com.lannera.aitrainer.core.restore.restoreJson

import java.io.File

/**
 * A missing, zero or negative createdAtMillis yields null, not the epoch.
 */
internal suspend fun inspectLocalCopyDate(file: File): Long? =
    restoreJson(file.readText()).optLong("createdAtMillis").takeIf { it > 0L }
