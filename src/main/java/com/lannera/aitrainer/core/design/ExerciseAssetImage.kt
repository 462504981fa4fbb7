/*
 * Loads a bitmap from the app's bundled assets and draws it, scaled to fit, centered in a box
 * tinted with the theme's surface-variant color. Decoding happens once per asset path and is
 * cached across recompositions; if anything fails, only the empty tinted box shows.
 */
package com.lannera.aitrainer.core.design

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext

@Composable
fun ExerciseAssetImage(
    assetPath: String,
    contentDescription: String?,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // Keyed on assetPath, so a new path triggers a fresh decode while the same path reuses the
    // cached bitmap; decoding runs synchronously during composition.
    val bitmap = remember(assetPath) {
        // A missing asset or I/O error is caught here; decodeStream returning null for undecodable
        // data also ends as null.
        runCatching {
            context.assets.open(assetPath).use { stream ->
                BitmapFactory.decodeStream(stream)?.asImageBitmap()
            }
        }.getOrNull()
    }
    Box(
        modifier = modifier.background(MaterialTheme.colorScheme.surfaceVariant),
        contentAlignment = Alignment.Center,
    ) {
        if (bitmap != null) {
            Image(
                bitmap = bitmap,
                contentDescription = contentDescription,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Fit,
            )
        }
    }
}
