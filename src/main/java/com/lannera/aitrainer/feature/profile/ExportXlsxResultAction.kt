/*
 * Copies the built XLSX export to the given Uri and yields the Uri string, or a failed Result on
 * any throw.
 */
package com.lannera.aitrainer.feature.profile

import android.content.Context
import android.net.Uri

internal suspend fun exportXlsxResultAction(
    model: ExportBackupViewModel,
    uri: Uri,
    context: Context,
): Result<String> = runCatching {
    val file = model.localExport.exportXlsx().getOrThrow()
    // A null output stream reaches error, so the Result fails the same way.
    file.inputStream().use { input ->
        context.contentResolver.openOutputStream(uri)
            ?.use { output -> input.copyTo(output) }
            ?: error("Cannot write export")
    }
    uri.toString()
}
