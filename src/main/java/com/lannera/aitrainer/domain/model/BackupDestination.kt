/*
 * Names the two places a backup can target: DEVICE or GOOGLE_DRIVE.
 */
package com.lannera.aitrainer.domain.model

enum class BackupDestination {
    DEVICE,
    GOOGLE_DRIVE
}
