/*
 * Runs inspectBackupStep on a local file through restoreStep, labelled with the READ stage and
 * INVALID_ARCHIVE reason, and returns the resulting Long.
 */
package com.lannera.aitrainer.feature.profile

import com.lannera.aitrainer.core.restore.RestoreReason
import com.lannera.aitrainer.core.restore.RestoreStage
import com.lannera.aitrainer.core.restore.inspectBackupStep
import com.lannera.aitrainer.core.restore.restoreStep
import java.io.File

internal suspend fun inspectLocalCopyReadStep(file: File): Long = restoreStep(
    RestoreStage.READ,
    RestoreReason.INVALID_ARCHIVE,
) { inspectBackupStep(file) }
