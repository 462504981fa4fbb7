package com.lannera.aitrainer.feature.profile

import android.content.Context
import android.net.Uri

/** Reads the local copy's backup date. */
internal suspend fun ExportBackupViewModel.inspectLocalCopyDate(context: Context, uri: Uri): Long =
    readLocalCopy(context, uri, ::inspectLocalCopyReadStep)
