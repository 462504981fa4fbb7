/*
 * Returns a suspend block that, once launched in a coroutine scope, animates the pager to the
 * given page.
 */
package com.lannera.aitrainer.feature.history

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope

internal fun scrollToHistoryPage(
    page: Int,
    pagerState: PagerState,
): suspend CoroutineScope.() -> Unit = { pagerState.animateScrollToPage(page) }
