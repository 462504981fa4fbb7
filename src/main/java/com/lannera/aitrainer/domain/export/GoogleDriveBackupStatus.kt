/*
 * Pairs a Drive connection state with an optional message, null by default.
 */
package com.lannera.aitrainer.domain.export

data class GoogleDriveBackupStatus(
  val state: GoogleDriveConnectionState,
  val message: String? = null
)
