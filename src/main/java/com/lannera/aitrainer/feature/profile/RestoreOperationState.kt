/*
 * Holds restore flags, the listed backup copies and an optional integer error.
 */
package com.lannera.aitrainer.feature.profile

import com.lannera.aitrainer.domain.export.GoogleDriveBackupFile

data class RestoreOperationState(
    val busy: Boolean = false,
    val staged: Boolean = false,
    val copies: List<GoogleDriveBackupFile> = emptyList(),
    val error: Int? = null,
)
