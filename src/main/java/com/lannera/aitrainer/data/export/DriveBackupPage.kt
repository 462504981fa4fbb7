/*
 * One page of backup metadata plus an optional next-page token.
 */
package com.lannera.aitrainer.data.export

data class DriveBackupPage(
    val files: List<DriveBackupMetadata>,
    val nextPage: String? = null
)
