/*
 * Lists the three sign-in kinds: Google, email and demo.
 */
package com.lannera.aitrainer.domain.export

enum class AuthMethod {
  GOOGLE,
  EMAIL,
  DEMO
}
