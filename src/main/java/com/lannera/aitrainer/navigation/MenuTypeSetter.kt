/*
 * Adapts NavShellViewModel to a (MenuNavigationType) -> Unit function value; each call forwards
 * the given type to setMenuType.
 */
package com.lannera.aitrainer.navigation

import com.lannera.aitrainer.domain.subscription.MenuNavigationType

internal class MenuTypeSetter(
    private val receiver: NavShellViewModel,
) : (MenuNavigationType) -> Unit {
    override fun invoke(menuType: MenuNavigationType) {
        receiver.setMenuType(menuType)
    }
}
