/*
 * Builds the drawer's items, one per tab, and the top bar whose menu icon only reports clicks to
 * the caller, which decides what opens.
 */
package com.lannera.aitrainer.navigation

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.DrawerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.localization.localizedStringResource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Drawer layout: one entry per main tab; the drawer closes before the tab opens. */
@Composable
internal fun AppScreenDrawerContent(
    tabs: List<BottomTab>,
    currentRoute: String?,
    scope: CoroutineScope,
    drawerState: DrawerState,
    navController: NavHostController,
) {
    // An item is selected when its route equals currentRoute exactly. A click launches the drawer
    // close in scope without waiting for it and then navigates in the same click; tapping the tab
    // already shown only closes the drawer.
    tabs.forEach { tab ->
        NavigationDrawerItem(
            label = { Text(localizedStringResource(tab.labelRes)) },
            icon = { Icon(tab.icon, contentDescription = null) },
            selected = currentRoute == tab.route,
            onClick = {
                scope.launch { drawerState.close() }
                if (currentRoute != tab.route) navController.navigateToMainTab(tab.route)
            },
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 2.dp),
        )
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun AppScreenTopBar(onNavigationClick: () -> Unit) {
    // The title is always the app name; the bar holds no drawer state of its own.
    TopAppBar(
        title = { Text(localizedStringResource(R.string.app_name)) },
        navigationIcon = {
            IconButton(onClick = onNavigationClick) {
                // The localized content description gives the icon-only button a label for
                // accessibility services.
                Icon(Icons.Default.Menu, contentDescription = localizedStringResource(R.string.nav_menu))
            }
        },
    )
}
