/*
 * Gives each account legal page the web address opened for it.
 */
package com.lannera.aitrainer.feature.profile

enum class AccountLegalLink(val url: String) {
    DELETION("https://legal.example/account-deletion"),
    PRIVACY("https://legal.example/privacy"),
}
