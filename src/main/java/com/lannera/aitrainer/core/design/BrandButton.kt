/*
 * Defines the video sources that a technique search can offer, and draws one source as an
 * icon-and-label row. Each BrandMark pairs an optional drawable with a label string. BrandButton
 * falls back to a tinted play icon when the drawable is null.
 */
package com.lannera.aitrainer.core.design

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.localization.localizedStringResource

/** Video sources offered for a technique search; Rutube has no logo resource. */
enum class BrandMark(@DrawableRes val iconRes: Int?, @StringRes val labelRes: Int) {
    /**
     * Enum order is the order that entries and values return. Reordering these constants changes
     * any list built from them.
     */
    YouTube(R.drawable.ic_youtube, R.string.video_source_youtube),
    Rutube(null, R.string.video_source_rutube),
}

/** Logo and name of a video source, used as the label of a menu item. */
@Composable
fun BrandButton(
    source: BrandMark,
    contentDescription: String?,
    modifier: Modifier = Modifier,
) {
    // The description is merged onto the whole row only when one is given. The icons below pass
    // null descriptions, so only that description and the label text are exposed.
    Row(
        modifier = modifier.then(
            if (contentDescription != null) {
                Modifier.semantics { this.contentDescription = contentDescription }
            } else {
                Modifier
            },
        ),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Both branches size the glyph to 22 dp, so the label sits in the same place with or
        // without a logo.
        val iconRes = source.iconRes
        if (iconRes != null) {
            Image(
                painter = painterResource(iconRes),
                contentDescription = null,
                modifier = Modifier.size(22.dp),
            )
        } else {
            // Rutube takes this branch. The play vector is tinted with the accent colour to stand
            // in for a logo.
            Icon(
                imageVector = Icons.Default.PlayArrow,
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = FinColors.accentGradientEnd,
            )
        }
        Text(
            text = localizedStringResource(source.labelRes),
            style = MaterialTheme.typography.labelLarge,
            color = MaterialTheme.colorScheme.onSurface,
        )
    }
}
