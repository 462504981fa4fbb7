/*
 * Restore failure carrying a code string, which also serves as the exception message.
 */
package com.lannera.aitrainer.data.export

class BackupRestoreException(val code: String) : Exception(code)
