package com.lannera.aitrainer.navigation

import androidx.compose.material3.DrawerState
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import kotlinx.coroutines.CoroutineScope

internal class MainScaffoldTopBar(
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The title is shared by every screen. The navigation icon gets the coroutine scope and
        // the drawer state, because drawer open and close are suspend calls.
        TopAppBar(
        title = mainScaffoldTitle,
        navigationIcon = MainScaffoldNavigationIcon(scope, drawerState),
    )
    }
}
