/*
 * Describes one listed Drive backup; sizeBytes defaults to 0.
 */
package com.lannera.aitrainer.domain.export

data class GoogleDriveBackupFile(
  val id: String,
  val name: String,
  val createdAtMillis: Long,
  val sizeBytes: Long = 0L
)
