/*
 * Draws the sign-in screen as one vertically scrolling column inside a box padded for the status
 * bar, navigation bar and on-screen keyboard. Every animation fraction, keyboard-driven value,
 * view model and bring-into-view requester arrives ready-made through the constructor, and calling
 * the instance as a composable lays them out in order: top bar, scaled hero, title block, then a
 * glass card holding AuthFormContent. The card's content shares the same scroll state and
 * requesters, so it can move the column. Reads of State values in composition trigger
 * recomposition, while reads inside graphicsLayer blocks only redo that layer's drawing.
 */
package com.lannera.aitrainer.feature.auth

import android.content.Context
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.AuthHeroBlock
import com.lannera.aitrainer.core.design.GlassCard
import com.lannera.aitrainer.domain.model.AppLanguage
import com.lannera.aitrainer.domain.model.ThemeMode
import kotlinx.coroutines.CoroutineScope

/**
 * Composable lambda drawing the auth screen body.
 */
@OptIn(ExperimentalFoundationApi::class)
internal class AuthScreenBodyLambda(
    private val pad: Dp,
    private val loginScrollState: ScrollState,
    private val imeVisible: Boolean,
    private val state: State<AuthUiState>,
    private val currentLanguage: AppLanguage,
    private val isDark: Boolean,
    private val onSetTheme: (ThemeMode) -> Unit,
    private val onSetLanguage: (AppLanguage) -> Unit,
    private val headerAlpha: Float,
    private val heroOffsetY: Float,
    private val heroScale: Float,
    private val keyboardHeroScale: State<Float>,
    private val cardModifier: Modifier,
    private val formAlpha: Float,
    private val keyboardTopGap: State<Float>,
    private val viewModel: AuthViewModel,
    private val context: Context,
    private val emailBringIntoView: BringIntoViewRequester,
    private val scope: CoroutineScope,
    private val passwordBringIntoView: BringIntoViewRequester,
    private val loginBringIntoView: BringIntoViewRequester,
    private val passwordVisible: MutableState<Boolean>,
) {
    /**
     * Rendering uses only constructor values, so a fresh instance must be built whenever a plain
     * Float or Boolean such as headerAlpha or imeVisible changes; only the State-typed fields
     * update on their own.
     */
    @Composable
    operator fun invoke() {
        // Insets sit on the outer Box, so when the keyboard opens the scrolling column's viewport
        // shrinks instead of its content sliding under the keyboard.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
                .imePadding(),
        ) {
            // Padding placed after verticalScroll lands inside the scrolled content, so the bottom
            // gap is extra scrollable room rather than a fixed margin, while the horizontal pad
            // before it narrows the viewport itself.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = pad)
                    .verticalScroll(loginScrollState)
                    .padding(
                        top = 4.dp,
                        bottom = if (imeVisible && state.value.showEmailForm) {
                            // Only keyboard-up with the email form showing gets the smaller 40dp
                            // tail, keeping little empty scroll area under the card; keyboard-up
                            // without the form still gets 120dp.
                            40.dp
                        } else {
                            120.dp
                        },
                    ),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top,
            ) {
                // Shares headerAlpha with the title column below, so the bar and titles fade
                // together.
                AuthTopBar(
                    language = currentLanguage,
                    isDark = isDark,
                    onSetTheme = onSetTheme,
                    onSetLanguage = onSetLanguage,
                    modifier = Modifier.alpha(headerAlpha),
                )
                // The Float is taken as a dp count and doubled, so a keyboardTopGap of 6 gives
                // 12dp; the spacer at 123 repeats this rule.
                Spacer(Modifier.height(((keyboardTopGap.value * 2f)).dp))
                // graphicsLayer changes only drawing, not layout, so the hero keeps its unscaled
                // LoginHeroSize footprint and the spacers around it do not move; with heroScale 1
                // and keyboardHeroScale 0.7 it is drawn at 70% in the same slot.
                Box(
                    modifier = Modifier.graphicsLayer {
                        translationY = heroOffsetY
                        scaleX = heroScale * keyboardHeroScale.value
                        scaleY = heroScale * keyboardHeroScale.value
                    },
                    contentAlignment = Alignment.Center,
                ) {
                    AuthHeroBlock(size = LoginHeroSize)
                }
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .alpha(headerAlpha)
                        .graphicsLayer {
                            // graphicsLayer translation is in pixels: at headerAlpha 0 the block
                            // sits 12px low, at 0.5 it sits 6px low, and at 1 it rests, so it
                            // rises as it fades in.
                            translationY = (1f - headerAlpha) * 12f
                        },
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top,
                ) {
                    Spacer(Modifier.height(((keyboardTopGap.value * 2f)).dp))
                    Text(
                        text = com.lannera.aitrainer.core.localization.localizedStringResource(
                            R.string.auth_app_full_name,
                        ),
                        style = MaterialTheme.typography.titleMedium.copy(
                            fontWeight = FontWeight.SemiBold,
                        ),
                        color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.88f),
                        textAlign = TextAlign.Center,
                    )
                    Spacer(Modifier.height(2.dp))
                    Text(
                        text = com.lannera.aitrainer.core.localization.localizedStringResource(
                            R.string.auth_subtitle,
                        ),
                        style = MaterialTheme.typography.bodyMedium.copy(
                            fontStyle = FontStyle.Italic,
                        ),
                        color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.72f),
                        textAlign = TextAlign.Center,
                    )
                    // Four times keyboardTopGap, twice the factor of the other gaps, so the
                    // headline stays set apart from the subtitle as the gap changes.
                    Spacer(Modifier.height((4f * keyboardTopGap.value).dp))
                    Text(
                        text = com.lannera.aitrainer.core.localization.localizedStringResource(
                            R.string.auth_title,
                        ),
                        style = MaterialTheme.typography.headlineLarge.copy(
                            fontWeight = FontWeight.Bold,
                        ),
                        textAlign = TextAlign.Center,
                    )
                }
                // With the email form showing, the gap tracks the keyboard (keyboardTopGap 3 gives
                // 12dp); otherwise it is a fixed 8dp.
                Spacer(Modifier.height(if (state.value.showEmailForm) (4f * keyboardTopGap.value).dp else 8.dp))
                // Alpha and translation are chained after the caller's cardModifier, so they apply
                // on top of whatever sizing or behaviour that modifier brings; vertical content
                // padding shrinks from 22dp to 16dp while the email form is shown.
                GlassCard(
                    modifier = cardModifier
                        .alpha(formAlpha)
                        .graphicsLayer {
                            // Same slide-in rule as the title block with a 16px start: formAlpha
                            // 0.25 leaves the card 12px low.
                            translationY = (1f - formAlpha) * 16f
                        },
                    cornerRadius = 24.dp,
                    contentPadding = PaddingValues(
                        horizontal = 22.dp,
                        vertical = if (state.value.showEmailForm) 16.dp else 22.dp,
                    ),
                    content = {
                        AuthFormContent(
                            state = state,
                            viewModel = viewModel,
                            context = context,
                            emailBringIntoView = emailBringIntoView,
                            scope = scope,
                            passwordBringIntoView = passwordBringIntoView,
                            loginBringIntoView = loginBringIntoView,
                            loginScrollState = loginScrollState,
                            passwordVisible = passwordVisible,
                        )
                    },
                )
            }
        }
    }
}
