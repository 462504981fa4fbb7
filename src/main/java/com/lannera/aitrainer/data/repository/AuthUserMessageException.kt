/*
 * A plain Exception that carries only a message and adds no fields or behavior.
 */
package com.lannera.aitrainer.data.repository

class AuthUserMessageException(message: String) : Exception(message)
