package com.lannera.aitrainer.feature.auth

/**
 * Wraps only a message string; no cause is attached.
 */
private class GoogleUserMessageException(message: String) : Exception(message)
