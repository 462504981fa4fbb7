/*
 * Cloud backup failure carrying a short reason code such as BUSY, AUTH or INVALID. It sets no
 * exception message.
 */
package com.lannera.aitrainer.data.export

class CloudBackupException(val reason: String) : Exception()
