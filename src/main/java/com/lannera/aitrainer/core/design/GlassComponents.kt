/*
 * Builds the app's shared control set on Material 3 theme colors: a translucent card surface,
 * several pressable buttons, two toggles and a dialog action row. Each interactive control follows
 * one recipe. It remembers a MutableInteractionSource and gets a press progress and a play
 * callback from rememberButtonPressSweep. It then chains clip, background and border, then
 * gradientButtonBorderPress with the progress and appPressable with the play callback and the
 * click handler. Several controls take their disabled colors from disabledControlColors, and light
 * or dark styling comes from comparing the file-private luminance of the theme background with
 * 0.35. Checked state is not held here: the toggles report the negated value and redraw only when
 * the caller passes the new state back.
 */
package com.lannera.aitrainer.core.design

import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.lannera.aitrainer.core.localization.localizedStringResource

/**
 * Default corner radius for GlassCard. The disabled path of AppCardButton also uses it, so both
 * states of a card button share one outline.
 */
val GlassCorner = AppDesignTokens.cardRadius
/**
 * Default inner padding for GlassCard, applied on all four sides.
 */
val GlassPadding = 20.dp

@Composable
fun GlassCard(
    modifier: Modifier = Modifier,
    cornerRadius: Dp = GlassCorner,
    contentPadding: PaddingValues = PaddingValues(GlassPadding),
    content: @Composable ColumnScope.() -> Unit,
) {
    // The theme background's luminance picks the dark or light styling below. A background of 0.2
    // in every channel gives 0.2, so it counts as dark. Pure white gives 1.0, so it counts as
    // light.
    val scheme = MaterialTheme.colorScheme
    val isDark = scheme.background.luminance() < 0.35f
    // The dark surface gets the lower alpha (0.82 vs 0.92), so more of whatever lies behind the
    // card shows through on dark themes.
    val surface = if (isDark) {
        scheme.surfaceContainerHigh.copy(alpha = 0.82f)
    } else {
        scheme.surfaceContainerHigh.copy(alpha = 0.92f)
    }
    // Dark themes use the stronger outline color at low alpha, and light themes use outlineVariant
    // at high alpha. This keeps the 1dp edge visible against either backdrop.
    val stroke = if (isDark) {
        scheme.outline.copy(alpha = 0.34f)
    } else {
        scheme.outlineVariant.copy(alpha = 0.78f)
    }
    // The sheen fades from faint white to transparent along the default diagonal. The light
    // variant adds a third stop, so the far corner brightens again slightly.
    val sheenBrush = if (isDark) {
        Brush.linearGradient(
            listOf(
                Color.White.copy(alpha = 0.06f),
                Color.Transparent,
            ),
        )
    } else {
        Brush.linearGradient(
            listOf(
                Color.White.copy(alpha = 0.45f),
                Color.Transparent,
                Color.White.copy(alpha = 0.12f),
            ),
        )
    }
    // Order matters here. The caller's modifier comes first, then fillMaxWidth, so the card always
    // spans the available width. clip comes before both backgrounds so the sheen follows the
    // rounded corners. The border is drawn over the fills, and padding comes last so content sits
    // inside the stroke rather than under it.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(cornerRadius))
            .background(surface)
            .background(sheenBrush, RoundedCornerShape(cornerRadius))
            .border(1.dp, stroke, RoundedCornerShape(cornerRadius))
            .padding(contentPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        content = content,
    )
}

@Composable
fun PrimaryGradientButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    horizontalPadding: Dp = 22.dp,
    fillWidth: Boolean = true,
) {
    // The interaction source is remembered so it survives recomposition. It is handed only to
    // appPressable.
    val interactionSource = remember { MutableInteractionSource() }
    val isDark = MaterialTheme.colorScheme.background.luminance() < 0.35f
    // The enabled gradient has three stops, taken from FinColors in a dark or light variant. The
    // disabled case repeats one color as both stops, so the same brush-based background call draws
    // a flat fill.
    val brush = if (enabled) {
        Brush.horizontalGradient(
            if (isDark) {
                listOf(
                    FinColors.darkAccentGradientStart,
                    FinColors.darkAccentGradientEnd,
                    FinColors.darkNeonViolet,
                )
            } else {
                listOf(
                    FinColors.accentGradientStart,
                    FinColors.accentGradientEnd,
                    FinColors.neonViolet,
                )
            },
        )
    } else {
        val disabledBackground = disabledControlColors().background
        Brush.horizontalGradient(
            listOf(
                disabledBackground,
                disabledBackground,
            ),
        )
    }
    // The progress value drives the border effect. The play callback goes to appPressable together
    // with onClick.
    val (borderPressProgress, playBorderPressSweep) = rememberButtonPressSweep()
    val shape = RoundedCornerShape(AppDesignTokens.buttonRadius)
    // fillWidth applies to both this box and the inner box, so with fillWidth false the button
    // wraps the label plus horizontalPadding. It never gets shorter than 52dp.
    Box(
        modifier = modifier
            .then(if (fillWidth) Modifier.fillMaxWidth() else Modifier)
            .defaultMinSize(minHeight = 52.dp)
            .clip(shape)
            .background(brush, shape)
            .gradientButtonBorderPress(enabled, borderPressProgress)
            .appPressable(enabled, interactionSource, playBorderPressSweep, onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The inner box carries the padding so the pressable area covers the whole button, padding
        // included. Its TopStart alignment is overridden by the Text's own align(Center).
        Box(
            modifier = Modifier
                .then(if (fillWidth) Modifier.fillMaxWidth() else Modifier)
                .padding(horizontal = horizontalPadding, vertical = 14.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // White text is used on the gradient in both themes. The disabled label takes the
            // content color that matches the disabled background.
            Text(
                text = text,
                color = if (enabled) Color.White else disabledControlColors().content,
                style = MaterialTheme.typography.labelLarge,
                modifier = Modifier.align(Alignment.Center),
            )
        }
    }
}

@Composable
fun StartWorkoutFab(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true) {
    val interactionSource = remember { MutableInteractionSource() }
    val (borderPressProgress, playBorderPressSweep) = rememberButtonPressSweep()
    val shape = RoundedCornerShape(AppDesignTokens.buttonRadius)
    // appPressable comes before padding in the chain, so the 20dp and 14dp padding is part of the
    // pressable and border-swept area. The size comes only from the caller's modifier and the
    // text, with no minimum height.
    Box(
        modifier = modifier
            .clip(shape)
            .background(
                color = if (enabled) {
                    MaterialTheme.colorScheme.primary
                } else {
                    disabledControlColors().background
                },
                shape = shape,
            )
            .gradientButtonBorderPress(enabled, borderPressProgress)
            .appPressable(enabled, interactionSource, playBorderPressSweep, onClick)
            .padding(horizontal = 20.dp, vertical = 14.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = if (enabled) MaterialTheme.colorScheme.onPrimary else disabledControlColors().content,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

@Composable
fun AppTextButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true) {
    val interactionSource = remember { MutableInteractionSource() }
    val (borderPressProgress, playBorderPressSweep) = rememberButtonPressSweep()
    val shape = RoundedCornerShape(AppDesignTokens.buttonRadius)
    // The fill and the border are the same theme colors at lower alpha when disabled: 0.42 to 0.18
    // for the fill and 0.18 to 0.08 for the border. disabledControlColors is not used. The minimum
    // height here is 48dp, lower than the 52dp of the full-width buttons.
    Box(
        modifier = modifier
            .defaultMinSize(minHeight = 48.dp)
            .clip(shape)
            .background(
                color = MaterialTheme.colorScheme.surfaceContainerHigh.copy(alpha = if (enabled) 0.42f else 0.18f),
                shape = shape,
            )
            .border(
                width = 1.dp,
                color = MaterialTheme.colorScheme.outline.copy(alpha = if (enabled) 0.18f else 0.08f),
                shape = shape,
            )
            .gradientButtonBorderPress(enabled, borderPressProgress)
            .appPressable(enabled, interactionSource, playBorderPressSweep, onClick)
            .padding(horizontal = 16.dp, vertical = 11.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = if (enabled) {
                MaterialTheme.colorScheme.primary
            } else {
                MaterialTheme.colorScheme.onSurface.copy(alpha = 0.45f)
            },
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

@Composable
fun AppOutlinedButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    icon: (@Composable () -> Unit)? = null,
) {
    val interactionSource = remember { MutableInteractionSource() }
    val (borderPressProgress, playBorderPressSweep) = rememberButtonPressSweep()
    val shape = RoundedCornerShape(AppDesignTokens.buttonRadius)
    // fillMaxWidth follows the caller's modifier, so this button always takes the full width it is
    // offered. Inside a weighted Row, as in AppDialogActionRow, that width is the weighted share.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .defaultMinSize(minHeight = 52.dp)
            .clip(shape)
            .background(
                color = if (enabled) {
                    MaterialTheme.colorScheme.surfaceContainerHigh.copy(alpha = 0.72f)
                } else {
                    disabledControlColors().background
                },
                shape = shape,
            )
            .border(
                width = 1.dp,
                color = if (enabled) {
                    MaterialTheme.colorScheme.outline.copy(alpha = 0.42f)
                } else {
                    disabledControlColors().border
                },
                shape = shape,
            )
            .gradientButtonBorderPress(enabled, borderPressProgress)
            .appPressable(enabled, interactionSource, playBorderPressSweep, onClick)
            .padding(horizontal = 16.dp, vertical = 13.dp),
        contentAlignment = Alignment.Center,
    ) {
        // spacedBy puts 10dp only between children. With no icon there is no leading gap, and the
        // text stays centered.
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon lambda is composed as-is. It gets no disabled tint from this button.
            icon?.invoke()
            Text(
                text = text,
                color = if (enabled) MaterialTheme.colorScheme.onSurface else disabledControlColors().content,
                style = MaterialTheme.typography.labelLarge,
            )
        }
    }
}

@Composable
fun AppIconButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    content: @Composable () -> Unit,
) {
    val interactionSource = remember { MutableInteractionSource() }
    val (borderPressProgress, playBorderPressSweep) = rememberButtonPressSweep()
    // The shape uses a fixed 14dp radius instead of AppDesignTokens.buttonRadius, and the size is
    // fixed at 44dp. A size in the caller's modifier comes first in the chain and constrains this
    // one. For example, a modifier of size(38.dp) yields a 38dp button, because the later
    // size(44.dp) is limited to the incoming 38dp.
    val shape = RoundedCornerShape(14.dp)
    Box(
        modifier = modifier
            .size(44.dp)
            .clip(shape)
            .background(
                color = if (enabled) {
                    MaterialTheme.colorScheme.surfaceContainerHigh.copy(alpha = 0.64f)
                } else {
                    disabledControlColors().background
                },
                shape = shape,
            )
            .border(
                width = 1.dp,
                color = if (enabled) {
                    MaterialTheme.colorScheme.outline.copy(alpha = 0.24f)
                } else {
                    disabledControlColors().border
                },
                shape = shape,
            )
            .gradientButtonBorderPress(enabled, borderPressProgress)
            .appPressable(enabled, interactionSource, playBorderPressSweep, onClick),
        contentAlignment = Alignment.Center,
    ) {
        // When enabled, the current content color is provided again unchanged. When disabled,
        // content that reads LocalContentColor picks up the disabled color. Content that sets its
        // own tint ignores both.
        CompositionLocalProvider(
            LocalContentColor provides if (enabled) {
                LocalContentColor.current
            } else {
                disabledControlColors().content
            },
            content = content,
        )
    }
}

@Composable
fun PasswordVisibilityButton(
    visible: Boolean,
    onToggleVisibility: () -> Unit,
    showContentDescription: String,
    hideContentDescription: String,
    modifier: Modifier = Modifier,
) {
    // The 38dp size overrides AppIconButton's 44dp through constraint order. No enabled flag is
    // passed, so this button is always enabled.
    AppIconButton(
        onClick = onToggleVisibility,
        modifier = modifier.size(38.dp),
    ) {
        // The icon shows the action a tap will take: the crossed-out eye while the password is
        // visible, the open eye while it is hidden. The content description is chosen to match.
        // The explicit tint bypasses the LocalContentColor set by AppIconButton.
        Icon(
            imageVector = if (visible) Icons.Default.VisibilityOff else Icons.Default.Visibility,
            contentDescription = if (visible) hideContentDescription else showContentDescription,
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

@Composable
fun AppEditIconButton(
    onClick: () -> Unit,
    contentDescription: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    buttonSize: Dp = 48.dp,
) {
    // The outer 48dp box is the touch target and owns appPressable. The inner box owns the visuals
    // and the border effect, so the sweep is drawn on the smaller shape.
    val interactionSource = remember { MutableInteractionSource() }
    val (borderPressProgress, playBorderPressSweep) = rememberButtonPressSweep()
    val shape = RoundedCornerShape(14.dp)
    Box(
        modifier = modifier
            .size(48.dp)
            .appPressable(enabled, interactionSource, playBorderPressSweep, onClick),
        contentAlignment = Alignment.Center,
    ) {
        // buttonSize can only shrink the visual inside the 48dp target, since the outer size caps
        // its constraints. For example, 40dp gives a 40dp tile with a 4dp untouched margin on each
        // side, while 56dp is limited to 48dp.
        Box(
            modifier = Modifier
                .size(buttonSize)
                .clip(shape)
                .background(
                    color = if (enabled) {
                        MaterialTheme.colorScheme.primary.copy(alpha = 0.12f)
                    } else {
                        disabledControlColors().background
                    },
                    shape = shape,
                )
                .border(
                    width = 1.dp,
                    color = if (enabled) {
                        MaterialTheme.colorScheme.primary.copy(alpha = 0.46f)
                    } else {
                        disabledControlColors().border
                    },
                    shape = shape,
                )
                .gradientButtonBorderPress(enabled, borderPressProgress),
            contentAlignment = Alignment.Center,
        ) {
            // The icon color follows the enabled flag. The primary color at 0.12 and 0.46 alpha
            // tints the tile and its border, so all three come from the same theme color.
            Icon(
                imageVector = Icons.Default.Edit,
                contentDescription = contentDescription,
                modifier = Modifier.size(20.dp),
                tint = if (enabled) {
                    MaterialTheme.colorScheme.primary
                } else {
                    disabledControlColors().content
                },
            )
        }
    }
}

@Composable
fun AppCardButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    padding: PaddingValues = PaddingValues(16.dp),
    content: @Composable ColumnScope.() -> Unit,
) {
    val interactionSource = remember { MutableInteractionSource() }
    val (borderPressProgress, playBorderPressSweep) = rememberButtonPressSweep()
    // The press modifiers are attached before GlassCard adds its own clip and border, so the press
    // area is the card's outer bounds. Both branches share this modifier, so the press behaves the
    // same in either state.
    val pressModifier = modifier
        .gradientButtonBorderPress(enabled, borderPressProgress)
        .appPressable(enabled, interactionSource, playBorderPressSweep, onClick)
    // An enabled card reuses GlassCard entirely. A disabled card repeats its layout: same corner,
    // full width, border and padding, but with disabled colors and no sheen.
    if (enabled) {
        GlassCard(
            modifier = pressModifier,
            contentPadding = padding,
            content = content,
        )
    } else {
        Column(
            modifier = pressModifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(GlassCorner))
                .background(disabledControlColors().background)
                .border(
                    width = 1.dp,
                    color = disabledControlColors().border,
                    shape = RoundedCornerShape(GlassCorner),
                )
                .padding(padding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            content = content,
        )
    }
}

@Composable
fun AppMenuItem(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // The height is fixed at 60dp with zero vertical padding, so the full-size box below gets the
    // whole 60dp. That centers the label vertically, while Alignment.CenterStart keeps it at the
    // leading edge.
    AppCardButton(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .height(60.dp),
        enabled = enabled,
        padding = PaddingValues(horizontal = 16.dp, vertical = 0.dp),
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.CenterStart,
        ) {
            // The text color follows the enabled flag, but the card behind it switches to its
            // disabled colors through AppCardButton.
            Text(
                text = text,
                color = if (enabled) {
                    MaterialTheme.colorScheme.onSurface
                } else {
                    MaterialTheme.colorScheme.onSurface.copy(alpha = 0.45f)
                },
                style = MaterialTheme.typography.labelLarge,
            )
        }
    }
}

@Composable
fun AppCheckToggle(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    val interactionSource = remember { MutableInteractionSource() }
    val (borderPressProgress, playBorderPressSweep) = rememberButtonPressSweep()
    val shape = RoundedCornerShape(9.dp)
    // The colors here do not depend on enabled. The flag only reaches the border effect and
    // appPressable, so a disabled toggle looks the same as an enabled one.
    Box(
        modifier = modifier
            .size(30.dp)
            .clip(shape)
            .background(
                brush = if (checked) {
                    Brush.horizontalGradient(
                        listOf(
                            FinColors.accentGradientStart,
                            FinColors.accentGradientEnd,
                        ),
                    )
                } else {
                    // The unchecked state repeats one color as both stops. A brush is used in both
                    // branches so a single background(brush) call covers them.
                    Brush.horizontalGradient(
                        listOf(
                            MaterialTheme.colorScheme.surfaceContainerHigh.copy(alpha = 0.74f),
                            MaterialTheme.colorScheme.surfaceContainerHigh.copy(alpha = 0.74f),
                        ),
                    )
                },
                shape = shape,
            )
            .border(
                width = 1.dp,
                color = MaterialTheme.colorScheme.outline.copy(alpha = 0.26f),
                shape = shape,
            )
            .gradientButtonBorderPress(enabled, borderPressProgress)
            .appPressable(enabled, interactionSource, playBorderPressSweep) {
                onCheckedChange(!checked)
            },
        contentAlignment = Alignment.Center,
    ) {
        // The check mark is drawn only in the checked state. Unchecked shows an empty 30dp box.
        if (checked) {
            Text(
                text = "✓",
                color = Color.White,
                style = MaterialTheme.typography.labelLarge,
            )
        }
    }
}

@Composable
fun AppSwitchToggle(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    val interactionSource = remember { MutableInteractionSource() }
    val (borderPressProgress, playBorderPressSweep) = rememberButtonPressSweep()
    val shape = RoundedCornerShape(18.dp)
    // The 4dp padding comes after appPressable, so the whole 56 by 32dp track responds to taps.
    // The thumb is placed inside the remaining 48 by 24dp area.
    Box(
        modifier = modifier
            .width(56.dp)
            .height(32.dp)
            .clip(shape)
            .background(
                brush = if (checked) {
                    Brush.horizontalGradient(
                        listOf(
                            FinColors.accentGradientStart,
                            FinColors.accentGradientEnd,
                        ),
                    )
                } else {
                    Brush.horizontalGradient(
                        listOf(
                            MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.74f),
                            MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.74f),
                        ),
                    )
                },
                shape = shape,
            )
            .border(
                width = 1.dp,
                color = MaterialTheme.colorScheme.outline.copy(alpha = 0.22f),
                shape = shape,
            )
            .gradientButtonBorderPress(enabled, borderPressProgress)
            .appPressable(enabled, interactionSource, playBorderPressSweep) {
                onCheckedChange(!checked)
            }
            .padding(4.dp),
        contentAlignment = if (checked) Alignment.CenterEnd else Alignment.CenterStart,
    ) {
        Box(
            modifier = Modifier
                .size(24.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(Color.White.copy(alpha = if (enabled) 0.96f else 0.55f)),
        )
    }
}

@Composable
fun AppDialogActionRow(
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
    cancelLabel: String,
    confirmLabel: String,
    confirmEnabled: Boolean = true,
) {
    // weight(1f) on both buttons splits the width left after the 10dp gap into equal halves. On a
    // 330dp row, each button gets 160dp.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The cancel button has no enabled parameter passed, so it is always enabled. Only confirm
        // follows confirmEnabled.
        AppOutlinedButton(
            text = cancelLabel,
            onClick = onDismiss,
            modifier = Modifier
                .weight(1f)
                .heightIn(min = 52.dp),
        )
        // heightIn repeats the 52dp minimum that PrimaryGradientButton already sets through
        // defaultMinSize, so the two halves share the same minimum height.
        PrimaryGradientButton(
            text = confirmLabel,
            onClick = onConfirm,
            enabled = confirmEnabled,
            modifier = Modifier
                .weight(1f)
                .heightIn(min = 52.dp),
        )
    }
}

@Composable
fun GlassPrimaryButton(
    onClick: () -> Unit,
    @StringRes text: Int,
    modifier: Modifier = Modifier,
) {
    // The string resource is resolved here with localizedStringResource, and the text goes to
    // PrimaryGradientButton with its remaining defaults: enabled and full width.
    PrimaryGradientButton(
        text = localizedStringResource(text),
        onClick = onClick,
        modifier = modifier,
    )
}

/**
 * The label is read from [textProvider] on each composition.
 */
@Composable
fun GlassOutlinedButton(
    onClick: () -> Unit,
    textProvider: () -> String,
    modifier: Modifier = Modifier,
) {
    AppOutlinedButton(
        text = textProvider(),
        onClick = onClick,
        modifier = modifier,
    )
}

@Composable
fun AppScreenTitle(
    text: String,
    modifier: Modifier = Modifier,
) {
    // widthIn comes before fillMaxWidth, so the title fills the width only up to a 720dp cap. A
    // 1000dp parent gives 720dp, while a 360dp parent gives 360dp.
    Text(
        text = text,
        modifier = modifier
            .widthIn(max = 720.dp)
            .fillMaxWidth(),
        style = MaterialTheme.typography.headlineMedium,
        color = MaterialTheme.colorScheme.onBackground,
    )
}

// Perceived brightness from weighted RGB channels, used to pick dark or light styling.
private fun Color.luminance(): Float = red * 0.299f + green * 0.587f + blue * 0.114f
