/*
 * Lists the three language choices the app accepts: SYSTEM, RU and EN.
 */
package com.lannera.aitrainer.domain.model

enum class AppLanguage {
    SYSTEM,
    RU,
    EN
}
