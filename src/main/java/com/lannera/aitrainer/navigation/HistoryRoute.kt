/*
 * Binds the history screen to the inner navigation controller. A chosen session id opens its
 * detail destination through Routes.historyDetail, and the subscription action pushes the
 * subscription destination.
 */
package com.lannera.aitrainer.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.lannera.aitrainer.feature.history.HistoryScreen

@Composable
internal fun HistoryRoute(
    innerNav: NavHostController,
) {
    HistoryScreen(
        onOpenDetail = { sid -> innerNav.navigate(Routes.historyDetail(sid)) },
        onSubscription = { innerNav.navigate("subscription") },
    )
}
