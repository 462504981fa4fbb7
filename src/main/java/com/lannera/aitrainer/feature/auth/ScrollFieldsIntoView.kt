/*
 * Scrolls the login form step by step so its inputs and button end up visible.
 */
package com.lannera.aitrainer.feature.auth

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.relocation.BringIntoViewRequester
import kotlinx.coroutines.delay

// Waits briefly, brings each field into view in turn, then scrolls to the bottom.
@OptIn(ExperimentalFoundationApi::class)
internal suspend fun scrollFieldsIntoView(
    emailBringIntoView: BringIntoViewRequester,
    passwordBringIntoView: BringIntoViewRequester,
    loginBringIntoView: BringIntoViewRequester,
    loginScrollState: ScrollState
) {
    // Cancelling the calling coroutine during this 320 ms pause skips all scrolling.
    delay(320)
    emailBringIntoView.bringIntoView()
    passwordBringIntoView.bringIntoView()
    loginBringIntoView.bringIntoView()
    // maxValue is read after the three requests complete.
    loginScrollState.animateScrollTo(loginScrollState.maxValue)
}
