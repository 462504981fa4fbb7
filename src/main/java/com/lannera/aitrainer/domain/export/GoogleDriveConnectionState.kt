/*
 * Enumerates the five states a Drive backup status can report.
 */
package com.lannera.aitrainer.domain.export

enum class GoogleDriveConnectionState {
  CONNECTED,
  DISCONNECTED,
  EXPIRED,
  ERROR,
  UNAVAILABLE
}
