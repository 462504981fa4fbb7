/*
 * Hashes a user id with SHA-256 into 64 lowercase hex characters, the owner form page requires.
 */
package com.lannera.aitrainer.data.export

import java.security.MessageDigest

internal fun cloudOwner(userId: String): String = MessageDigest
    .getInstance("SHA-256")
    .digest(userId.toByteArray())
    .joinToString("") { byte -> "%02x".format(byte) }
