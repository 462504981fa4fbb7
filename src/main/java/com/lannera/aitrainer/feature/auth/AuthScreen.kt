/*
 * Draws the sign-in screen, which has a top bar with language and theme toggles, an animated hero
 * block and a glass card holding the form, all driven by the view model's state flow. AuthScreen
 * collects that state, runs a one-shot intro animation and keyboard-aware animations, then hands
 * the state, the view model, the bring-into-view requesters and its scroll state down to
 * AuthFormContent, so both sides drive the same scrolling. Theme and language are not stored here:
 * choices go out through onSetTheme and onSetLanguage, and the screen redraws from the values
 * passed back in. While the email form is shown with the keyboard open, the hero shrinks, spacers
 * drop out and effects keep the fields and login button in view.
 */
package com.lannera.aitrainer.feature.auth

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.outlined.LightMode
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.AppIconButton
import com.lannera.aitrainer.core.design.AuthGradientBackground
import com.lannera.aitrainer.core.design.AuthHeroBlock
import com.lannera.aitrainer.core.design.FinColors
import com.lannera.aitrainer.core.design.GlassCard
import com.lannera.aitrainer.core.design.GlassOutlinedButton
import com.lannera.aitrainer.core.design.GlassPrimaryButton
import com.lannera.aitrainer.core.design.WindowSizeClass
import com.lannera.aitrainer.core.design.appPressable
import com.lannera.aitrainer.core.design.contentMaxWidth
import com.lannera.aitrainer.core.design.rememberWindowSizeClass
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.domain.model.AppLanguage
import com.lannera.aitrainer.domain.model.ThemeMode

/**
 * Fixed layout size of the hero. Its scaling is done in graphicsLayer, so the hero keeps this
 * 220dp footprint even when drawn at 58%.
 */
internal val LoginHeroSize = 220.dp

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun AuthScreen(
    currentTheme: ThemeMode,
    currentLanguage: AppLanguage,
    onSetTheme: (ThemeMode) -> Unit,
    onSetLanguage: (AppLanguage) -> Unit,
    model: AuthViewModel = hiltViewModel(),
) {
    // The State object is kept as well as its delegated value, because AuthFormContent receives
    // the State itself rather than a snapshot of it.
    val authState = model.state.collectAsState()
    val uiState by authState
    val context = LocalContext.current
    val maxW = contentMaxWidth()
    // Expanded windows get 48dp side padding and all other size classes get 24dp.
    val horizontalPad = if (rememberWindowSizeClass() == WindowSizeClass.EXPANDED) 48.dp else 24.dp
    // When contentMaxWidth reports a concrete width, the top bar and card take 88% of the
    // available width. Otherwise they fill it. The returned width itself is not applied here.
    val cardWidth = if (maxW != Dp.Unspecified) {
        Modifier.fillMaxWidth(0.88f)
    } else {
        Modifier.fillMaxWidth()
    }

    val isDark = currentTheme == ThemeMode.DARK
    val density = LocalDensity.current
    // The keyboard counts as visible whenever the IME bottom inset is above zero pixels. Reading
    // it during composition makes the screen recompose as the inset changes.
    val imeVisible = WindowInsets.ime.getBottom(density) > 0
    val coroutineScope = rememberCoroutineScope()
    val emailBringIntoView = remember { BringIntoViewRequester() }
    val passwordBringIntoView = remember { BringIntoViewRequester() }
    val loginBringIntoView = remember { BringIntoViewRequester() }
    val loginScrollState = rememberScrollState()
    val passwordVisible = remember { mutableStateOf(false) }
    // Starts at 0 and is set to 1 once after the first composition, so animateFloatAsState plays
    // the intro from 0 to 1 over 750ms each time the screen enters composition.
    val introVisible = remember { mutableFloatStateOf(0f) }

    LaunchedEffect(Unit) { introVisible.floatValue = 1f }

    val introProgress by animateFloatAsState(
        targetValue = introVisible.floatValue,
        animationSpec = tween(durationMillis = 750, easing = FastOutSlowInEasing),
        label = "loginIntro",
    )
    // Worked values at progress 0, 0.5 and 1: scale is 1.15, 1.075 and 1.0, and translation is
    // 48px, 24px and 0px.
    val introScale = 1.15f - 0.15f * introProgress
    val introTranslation = (1f - introProgress) * 48f
    // Fades are staggered by offset and rescale, clamped to 0..1. The hero starts at 35% progress
    // and the form at 55%. At 0.5, hero alpha is (0.15/0.65)≈0.23 and form alpha is still 0. At
    // 0.8, form alpha is 0.25/0.45≈0.56.
    val introAlphaHero = ((introProgress - 0.35f) / 0.65f).coerceIn(0f, 1f)
    val introAlphaForm = ((introProgress - 0.55f) / 0.45f).coerceIn(0f, 1f)

    // Shrinks the hero to 58% while typing in the email form. It is multiplied with the intro
    // scale where the hero is drawn.
    val heroKeyboardScale by animateFloatAsState(
        targetValue = if (imeVisible && uiState.showEmailForm) 0.58f else 1f,
        animationSpec = tween(520, easing = FastOutSlowInEasing),
        label = "loginKeyboardHeroScale",
    )
    // Uses the same timing as the hero scale and serves as the alpha of the quick-login column
    // below.
    val keyboardGap by animateFloatAsState(
        targetValue = if (imeVisible && uiState.showEmailForm) 0f else 1f,
        animationSpec = tween(520, easing = FastOutSlowInEasing),
        label = "loginKeyboardGap",
    )

    // Keyed on canLogin, so when login becomes possible mid-typing the login button is brought
    // into view right away.
    LaunchedEffect(uiState.canLogin, imeVisible, uiState.showEmailForm) {
        if (uiState.canLogin && imeVisible && uiState.showEmailForm) {
            loginBringIntoView.bringIntoView()
        }
    }
    // While typing with the keyboard open, keep the fields and the login button scrolled into view.
    LaunchedEffect(uiState.email, uiState.password, imeVisible, uiState.showEmailForm) {
        // Every keystroke restarts this effect and cancels the pending coroutine. The 320ms delay
        // therefore acts as a debounce: scrolling runs only after a pause in typing or keyboard
        // changes.
        if (imeVisible && uiState.showEmailForm) {
            kotlinx.coroutines.delay(320)
            // Requests run top to bottom, and the final scroll to maxValue goes last, so the
            // bottom of the content (the login button) wins.
            emailBringIntoView.bringIntoView()
            passwordBringIntoView.bringIntoView()
            loginBringIntoView.bringIntoView()
            // User drag scrolling is disabled on the column, so scrolling only happens through
            // these programmatic calls and the requesters.
            loginScrollState.animateScrollTo(loginScrollState.maxValue)
        }
    }

    AuthGradientBackground(currentTheme) {
        // Status bar padding sits outside the scroll, while navigation bar and IME padding are
        // inside the scrolled content. That makes the content taller by the keyboard height and
        // raises maxValue, so scrolling to the end can reveal the bottom above the keyboard.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .verticalScroll(loginScrollState, enabled = false)
                .padding(horizontal = horizontalPad)
                .navigationBarsPadding()
                .imePadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            AuthTopBar(
                modifier = cardWidth.padding(top = 16.dp),
                language = currentLanguage,
                isDark = isDark,
                onSetLanguage = onSetLanguage,
                onSetTheme = onSetTheme,
            )

            // This 24dp spacer, and the 56dp one below, are dropped while typing in the email form
            // to pull the card upward.
            if (!imeVisible || !uiState.showEmailForm) Spacer(Modifier.height(24.dp))

            // The combined scale is intro scale times keyboard scale. With the keyboard open after
            // the intro, that is 1.0 × 0.58.
            AuthHeroSection(
                alpha = introAlphaHero,
                scale = introScale * heroKeyboardScale,
                translationY = introTranslation,
            )

            if (!imeVisible || !uiState.showEmailForm) Spacer(Modifier.height(56.dp))

            Column(
                modifier = cardWidth.alpha(introAlphaForm),
                verticalArrangement = Arrangement.spacedBy(20.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Vertical padding tightens from 22dp to 16dp while the email form is shown.
                GlassCard(
                    cornerRadius = 24.dp,
                    contentPadding = PaddingValues(
                        horizontal = 22.dp,
                        vertical = if (uiState.showEmailForm) 16.dp else 22.dp,
                    ),
                ) {
                    // The requesters, scroll state and password visibility are owned here and
                    // passed down, so they survive changes inside the form and match the effects
                    // above.
                    AuthFormContent(
                        state = authState,
                        viewModel = model,
                        context = context,
                        emailBringIntoView = emailBringIntoView,
                        scope = coroutineScope,
                        passwordBringIntoView = passwordBringIntoView,
                        loginBringIntoView = loginBringIntoView,
                        loginScrollState = loginScrollState,
                        passwordVisible = passwordVisible,
                    )
                }
                // Quick-login buttons appear only while the email form is hidden and canLogin is
                // true. The primary button calls login and the outlined one calls showLogin.
                if (!uiState.showEmailForm) {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(20.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        modifier = Modifier.alpha(keyboardGap),
                    ) {
                        if (uiState.canLogin) {
                            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                                GlassPrimaryButton(
                                    onClick = model::login,
                                    text = R.string.login_keep_account,
                                )
                                GlassOutlinedButton(
                                    onClick = model::showLogin,
                                    textProvider = { context.getString(R.string.auth_login) },
                                )
                            }
                        }
                    }
                }
            }

            // The bottom gap is 8dp while typing in the email form and 24dp otherwise.
            Spacer(Modifier.height(if (uiState.showEmailForm && imeVisible) 8.dp else 24.dp))
        }
    }
}

@Composable
private fun AuthHeroSection(
    alpha: Float,
    scale: Float,
    translationY: Float,
) {
    // graphicsLayer applies alpha, scale and translation at draw time, so intro and keyboard
    // animations do not re-measure the layout. translationY is in pixels, not dp.
    Box(
        modifier = Modifier.graphicsLayer {
            this.alpha = alpha
            scaleX = scale
            scaleY = scale
            this.translationY = translationY
        },
        contentAlignment = Alignment.Center,
    ) {
        AuthHeroBlock(size = LoginHeroSize)
    }
}

@Composable
internal fun AuthTopBar(
    language: AppLanguage,
    isDark: Boolean,
    onSetTheme: (ThemeMode) -> Unit,
    onSetLanguage: (AppLanguage) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Language choices. Each reports a fixed language, and selection is derived only from the
        // language passed in.
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            LangToggleButton(
                text = localizedStringResource(R.string.auth_lang_ru_label),
                selected = language == AppLanguage.RU,
                onClick = { onSetLanguage(AppLanguage.RU) },
            )
            LangToggleButton(
                text = localizedStringResource(R.string.auth_lang_en_label),
                selected = language == AppLanguage.EN,
                onClick = { onSetLanguage(AppLanguage.EN) },
            )
        }

        AppIconButton(
            onClick = { onSetTheme(if (isDark) ThemeMode.LIGHT else ThemeMode.DARK) },
            modifier = Modifier.size(44.dp),
        ) {
            // Crossfade: in dark mode the sun is fully shown and the moon hidden, and light mode
            // is the reverse, so the icon shows the mode a tap switches to.
            val sunAlpha by animateFloatAsState(
                targetValue = if (isDark) 1f else 0f,
                animationSpec = tween(480),
                label = "sunAlpha",
            )
            val moonAlpha by animateFloatAsState(
                targetValue = if (isDark) 0f else 1f,
                animationSpec = tween(480),
                label = "moonAlpha",
            )
            // Rotation is 180 in light mode and 0 in dark. Each icon uses half of it in opposite
            // directions, so in light mode the sun sits at +90° and the moon at −90°, and both
            // turn to 0° when dark.
            val iconRot by animateFloatAsState(
                targetValue = if (!isDark) 180f else 0f,
                animationSpec = tween(480),
                label = "themeIconRotation",
            )
            // Both icons are stacked in one 24dp box, so they crossfade in place instead of
            // sitting side by side.
            Box(
                modifier = Modifier.size(24.dp),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Outlined.LightMode,
                    contentDescription = localizedStringResource(R.string.settings_theme_light),
                    modifier = Modifier
                        .alpha(sunAlpha)
                        .graphicsLayer { rotationZ = iconRot * 0.5f },
                    tint = FinColors.accentGradientStart,
                )
                Icon(
                    imageVector = Icons.Filled.DarkMode,
                    contentDescription = localizedStringResource(R.string.settings_theme_dark),
                    modifier = Modifier
                        .alpha(moonAlpha)
                        .graphicsLayer { rotationZ = -iconRot * 0.5f },
                    tint = Color(0xFF1E293B),
                )
            }
        }
    }
}

@Composable
private fun LangToggleButton(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // Remembered per button so press interactions persist across recompositions.
    val interactionSource = remember { MutableInteractionSource() }
    val shape = RoundedCornerShape(12.dp)

    // Selected uses primary at 18% for the background and full primary for border and text.
    // Unselected uses translucent surface, a faint outline and 65% onBackground text.
    val bg = if (selected) {
        MaterialTheme.colorScheme.primary.copy(alpha = 0.18f)
    } else {
        MaterialTheme.colorScheme.surface.copy(alpha = 0.50f)
    }
    val border = if (selected) {
        MaterialTheme.colorScheme.primary
    } else {
        MaterialTheme.colorScheme.outline.copy(alpha = 0.30f)
    }
    val textColor = if (selected) {
        MaterialTheme.colorScheme.primary
    } else {
        MaterialTheme.colorScheme.onBackground.copy(alpha = 0.65f)
    }

    // Clipping comes first so the background and anything drawn by later modifiers stay inside the
    // rounded shape.
    Box(
        modifier = Modifier
            .clip(shape)
            .background(bg, shape)
            .border(1.dp, border, shape)
            .appPressable(interactionSource = interactionSource, onClick = onClick),
        contentAlignment = Alignment.TopStart,
    ) {
        Text(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
            text = text,
            style = MaterialTheme.typography.labelLarge.copy(
                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
            ),
            color = textColor,
        )
    }
}
