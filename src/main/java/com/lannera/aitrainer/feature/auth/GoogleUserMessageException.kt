/*
 * Internal exception carrying only a message string, with no cause.
 */
package com.lannera.aitrainer.feature.auth

internal class GoogleUserMessageException(message: String) : Exception(message)
