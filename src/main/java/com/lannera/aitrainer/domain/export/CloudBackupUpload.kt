/*
 * Reports a cloud backup upload through a single retentionComplete flag.
 */
package com.lannera.aitrainer.domain.export

data class CloudBackupUpload(
  val retentionComplete: Boolean
)
