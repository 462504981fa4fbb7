/*
 * Adapts the account support screen into a composable content lambda whose back action pops one
 * entry off the inner navigation stack.
 */
package com.lannera.aitrainer.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.lannera.aitrainer.feature.profile.AccountSupportScreen

internal class AccountSupportContent(
    private val innerNav: NavHostController,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        AccountSupportScreen(onBack = { innerNav.popBackStack() })
    }
}
