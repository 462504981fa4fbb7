/*
 * Renders the app top bar, whose navigation button toggles the side drawer.
 */
package com.lannera.aitrainer.navigation

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MainScaffoldTopBar(
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Opening and closing the drawer are suspend calls, so the toggle runs in the supplied
        // coroutine scope, and the drawer's state at click time decides the direction.
        AppScreenTopBar(
            onNavigationClick = {
                scope.launch { if (drawerState.isOpen) drawerState.close() else drawerState.open() }
            },
        )
    }
}
