/*
 * Reads a non-empty UTF-8 file, checking the size limit before and after decoding.
 */
package com.lannera.aitrainer.core.restore

import java.io.File

fun readRestoreRaw(file: File): String {
    require(file.isFile && file.length() in 1..RESTORE_LIMIT)
    val raw = file.readText(Charsets.UTF_8)
    require(raw.toByteArray(Charsets.UTF_8).size <= RESTORE_LIMIT)
    return raw
}
