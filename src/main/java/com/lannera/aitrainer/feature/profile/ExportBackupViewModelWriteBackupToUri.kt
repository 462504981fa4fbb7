/*
 * Writes a fresh local backup to a document URI chosen by the user, off the main thread, and
 * reports the outcome through a callback.
 */
package com.lannera.aitrainer.feature.profile

import android.content.Context
import android.net.Uri
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun ExportBackupViewModel.writeBackupToUri(context: Context, uri: Uri, onDone: (Result<String>) -> Unit) {
    viewModelScope.launch {
        // runCatching turns any thrown failure into a failed Result, including the one from
        // getOrThrow.
        val result = withContext(Dispatchers.IO) {
            runCatching {
                val out = localBackup.createBackup().getOrThrow()
                out.inputStream().use { input ->
                    val os = context.contentResolver.openOutputStream(uri)
                    // openOutputStream may return null, which fails the result here.
                    check(os != null) { "Cannot write backup" }
                    os.use { input.copyTo(it) }
                }
                uri.toString()
            }
        }
        // On success the result holds the URI as a string.
        onDone(result)
    }
}
