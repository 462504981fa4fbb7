/*
 * The two possible layouts for app menu navigation.
 */
package com.lannera.aitrainer.domain.subscription

enum class MenuNavigationType {
    BOTTOM_BAR,
    DRAWER,
}
