/*
 * The three modes the authentication flow can be in.
 */
package com.lannera.aitrainer.feature.auth

enum class AuthMode { LOGIN, REGISTER, FORGOT }
