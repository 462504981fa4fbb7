/*
 * Reads the createdAtMillis value of a local backup copy, either from a File directly or from a
 * Uri through readLocalCopy.
 */
package com.lannera.aitrainer.feature.profile

import android.content.Context
import android.net.Uri
import com.lannera.aitrainer.core.restore.restoreJson

import java.io.File

/**
 * A value of zero or below yields null instead of a date.
 */
internal suspend fun inspectLocalCopyDate(file: File): Long? =
    restoreJson(file.readText()).optLong("createdAtMillis").takeIf { it > 0L }

/** Reads the local copy's backup date. */
internal suspend fun ExportBackupViewModel.inspectLocalCopyDate(context: Context, uri: Uri): Long =
    readLocalCopy(context, uri, ::inspectLocalCopyReadStep)
