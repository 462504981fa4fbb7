package com.lannera.aitrainer.feature.profile

import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import com.lannera.aitrainer.data.export.BackupFolderPresentation

/**
 * Turns a persisted SAF tree URI into a folder name for the export screen.
 * Sanitising is delegated to [BackupFolderPresentation.safeDisplayName], so the
 * raw URI never reaches the user; null or blank input yields null.
 */
internal fun friendlyFolderName(context: Context, rawUri: String?): String? {
    if (rawUri.isNullOrBlank()) return null
    // Any exception from parsing the URI or resolving the tree becomes null, so a stale or
    // malformed URI never crashes the export screen.
    val name = runCatching { DocumentFile.fromTreeUri(context, Uri.parse(rawUri))?.name }
        .getOrNull()
    return BackupFolderPresentation.safeDisplayName(name)
}
