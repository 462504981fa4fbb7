/*
 * Runs the XLSX copy to the Uri on the IO dispatcher, then passes its Result to onDone back in the
 * caller's context.
 */
package com.lannera.aitrainer.feature.profile

import android.content.Context
import android.net.Uri

import kotlin.Result

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun exportXlsxToUriAction(
    onDone: (Result<String>) -> Unit,
    model: ExportBackupViewModel,
    uri: Uri,
    context: Context,
) {
    val result = withContext(Dispatchers.IO) { exportXlsxResultAction(model, uri, context) }
    onDone(result)
}
