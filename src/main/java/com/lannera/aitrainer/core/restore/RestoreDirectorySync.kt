/*
 * Single-method hook that RestoreDisk calls after it changes a directory's entries.
 */
package com.lannera.aitrainer.core.restore

import java.io.File

fun interface RestoreDirectorySync {
    fun sync(directory: File)
}
