/*
 * Draws a small rounded chip showing the user's subscription tier. When state.isProActive is true,
 * it uses the primary container colours, a leading AutoAwesome icon and the tier_pro label.
 * Otherwise it uses surface-variant colours and the tier_free label with no icon. The single isPro
 * flag drives every visual choice, so colours, icon and text always agree.
 */
package com.lannera.aitrainer.core.design

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.domain.subscription.SubscriptionState

/** Чип тарифа: «Pro» для подписчика, «Free» иначе (R.string.tier_pro/tier_free). */
@Composable
fun TierBadge(
    state: SubscriptionState,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
) {
    val isPro = state.isProActive
    // Background and text colours come from the same container role, so the label keeps its
    // matching contrast in both tiers.
    val background = if (isPro) MaterialTheme.colorScheme.primaryContainer
    else MaterialTheme.colorScheme.surfaceVariant
    val textColor = if (isPro) MaterialTheme.colorScheme.onPrimaryContainer
    else MaterialTheme.colorScheme.onSurfaceVariant

    // Modifier order matters here. The click handler wraps everything after it, so the tappable
    // area includes the padding. Clip comes before background, so the fill is drawn with rounded
    // corners. Without onClick the chip is display-only.
    Row(
        modifier = modifier
            .then(if (onClick != null) Modifier.noRippleClickable(onClick = onClick) else Modifier)
            .clip(RoundedCornerShape(20.dp))
            .background(background)
            .padding(horizontal = 10.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is decorative: its contentDescription is null, so screen readers announce only
        // the text label.
        if (isPro) {
            Icon(
                imageVector = Icons.Default.AutoAwesome,
                contentDescription = null,
                modifier = Modifier.padding(end = 4.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
        }
        Text(
            text = localizedStringResource(if (isPro) R.string.tier_pro else R.string.tier_free),
            style = MaterialTheme.typography.labelMedium,
            color = textColor,
        )
    }
}
