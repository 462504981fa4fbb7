/*
 * Returns a trimmed folder label for display, or null when it is blank or a raw content URI.
 */
package com.lannera.aitrainer.data.export

object BackupFolderPresentation {
    fun safeDisplayName(displayName: String?): String? = displayName
        ?.trim()
        ?.takeIf { it.isNotBlank() && !it.startsWith("content://", ignoreCase = true) }
}
