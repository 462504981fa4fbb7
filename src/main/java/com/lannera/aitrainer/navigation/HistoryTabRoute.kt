/*
 * Hosts the history list, opening a session's detail through the route Routes.historyDetail builds
 * from its id, and opening the subscription screen on request.
 */
package com.lannera.aitrainer.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

import com.lannera.aitrainer.feature.history.HistoryScreen

@Composable
internal fun HistoryTabRoute(
    innerNav: NavHostController
) {
    HistoryScreen(
        onOpenDetail = { sessionId -> innerNav.navigate(Routes.historyDetail(sessionId)) },
        onSubscription = { innerNav.navigate("subscription") }
    )
}
