/*
 * Renders a collapsible settings section: a clickable header row above a body column shown through
 * AnimatedVisibility. One saved boolean drives both the body's visibility and the arrow's
 * rotation, and each header click flips it. The card is given zero padding, so the header and body
 * set their own insets and the whole header width responds to taps.
 */
package com.lannera.aitrainer.core.design

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp

/**
 * Glass card with a title row that folds [content] in and out. It starts folded; [badge], when
 * given, sits beside the title.
 */
@Composable
fun SettingsAccordion(
    title: AnnotatedString,
    badge: String? = null,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // rememberSaveable keeps the open state across configuration changes, so rotating the screen
    // does not fold an open section.
    var expanded by rememberSaveable { mutableStateOf(false) }
    // The arrow turns from 0 to 180 degrees on opening, so the down arrow points up while the
    // section is expanded. It animates back when the section closes.
    val arrowRotation by animateFloatAsState(
        targetValue = if (expanded) 180f else 0f,
        label = "settingsAccordionArrow",
    )
    // Remembered so the same source survives recompositions. appPressable passes it to clickable
    // with no indication, and this call gives no launchSweep, so a tap here shows no visual press
    // feedback.
    val interactionSource = remember { MutableInteractionSource() }
    GlassCard(modifier = modifier, contentPadding = PaddingValues(0.dp)) {
        // The click handler comes before the padding, so the whole padded row reacts to taps, not
        // just its content.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .appPressable(interactionSource = interactionSource) { expanded = !expanded }
                .padding(horizontal = 16.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) lets the title take the spare width. The badge and arrow keep their own
            // sizes at the row's end.
            Text(
                text = title,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleSmall,
                color = MaterialTheme.colorScheme.onSurface,
            )
            // A null badge draws nothing. Weighted children are measured last, so a long title
            // wraps before the badge gives up any width.
            badge?.let {
                Text(
                    text = it,
                    modifier = Modifier
                        .clip(RoundedCornerShape(10.dp))
                        .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.14f))
                        .padding(horizontal = 8.dp, vertical = 3.dp),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.primary,
                )
            }
            Icon(
                imageVector = Icons.Default.KeyboardArrowDown,
                contentDescription = null,
                modifier = Modifier.rotate(arrowRotation),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // With no enter or exit arguments, the default animations apply. Folded content leaves
        // composition once its exit animation ends, so any remembered state inside it is lost when
        // the section closes.
        AnimatedVisibility(visible = expanded) {
            // The body has no top padding because the header row's 14 dp bottom padding already
            // separates the two.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, end = 16.dp, bottom = 16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                content = content,
            )
        }
    }
}
