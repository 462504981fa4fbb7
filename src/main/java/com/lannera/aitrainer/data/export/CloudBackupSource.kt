/*
 * Supplies the backup file to upload, disposes of it afterwards, and reports the owner that the
 * engine compares against.
 */
package com.lannera.aitrainer.data.export

import java.io.File

interface CloudBackupSource {
    suspend fun create(): File
    fun discard(file: File)
    suspend fun owner(): String
}
