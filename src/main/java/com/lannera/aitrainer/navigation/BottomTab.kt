/*
 * Holds the data for one bottom tab: its route, label resource, icon and Pro flag.
 */
package com.lannera.aitrainer.navigation

import androidx.compose.ui.graphics.vector.ImageVector

data class BottomTab(
    val route: String,
    val labelRes: Int,
    val icon: ImageVector,
    /** Требует Pro. */
    val proOnly: Boolean = false,
)
