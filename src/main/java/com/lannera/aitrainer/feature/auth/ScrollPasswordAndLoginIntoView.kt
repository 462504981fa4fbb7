package com.lannera.aitrainer.feature.auth

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.relocation.BringIntoViewRequester
import kotlinx.coroutines.delay

// Waits briefly, brings the password field and login button into view, then scrolls to the bottom.
@OptIn(ExperimentalFoundationApi::class)
internal suspend fun scrollPasswordAndLoginIntoView(
    passwordBringIntoView: BringIntoViewRequester,
    loginBringIntoView: BringIntoViewRequester,
    loginScrollState: ScrollState
) {
    // Same sequence as scrollFieldsIntoView minus the email field; steps run one after another.
    delay(320)
    passwordBringIntoView.bringIntoView()
    loginBringIntoView.bringIntoView()
    loginScrollState.animateScrollTo(loginScrollState.maxValue)
}
