/*
 * Renders an exercise's action row: an info button that calls the caller's handler and, when
 * enabled, a video button that searches for technique videos. The video click depends on the
 * current app language. For RU it sets a remembered flag that expands a two-item dropdown whose
 * choices open a YouTube or Rutube search. For any other language it opens a YouTube search
 * directly. Every search path builds its query from the same exercise name, muscle, place,
 * language and true flag.
 */
package com.lannera.aitrainer.core.design

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.localization.LocalAppLanguage
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.core.util.buildTechniqueQuery
import com.lannera.aitrainer.core.util.openRutubeQuery
import com.lannera.aitrainer.core.util.openYouTubeQuery
import com.lannera.aitrainer.domain.model.AppLanguage

/**
 * The info button is always shown; the video button only when showVideo is true. Empty targetMuscle
 * or trainingPlace are passed through to the query builder unchanged.
 */
@Composable
fun ExerciseActionButtons(
    exerciseName: String,
    targetMuscle: String = "",
    trainingPlace: String = "",
    onTechniqueClick: () -> Unit,
    showVideo: Boolean = true,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val language = LocalAppLanguage.current
    // Starts false and survives recomposition; only the RU click and the menu callbacks write it,
    // so in other languages it stays false.
    var menuExpanded by remember { mutableStateOf(false) }

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        ExerciseInfoButton(onClick = onTechniqueClick)
        if (showVideo) {
            // Fixed at 36dp so the video button lines up beside the info button in the vertically
            // centered row.
            AppIconButton(
                onClick = {
                    // Russian users choose between YouTube and Rutube; others go straight to YouTube
                    if (language == AppLanguage.RU) {
                        menuExpanded = true
                    } else {
                        // The query is rebuilt on each click from the current parameters, so
                        // recomposed values are used rather than cached ones.
                        openYouTubeQuery(context, buildTechniqueQuery(exerciseName, targetMuscle, trainingPlace, language, true))
                    }
                },
                modifier = Modifier.size(36.dp)
            ) {
                VideoActionIcon()
            }
            // The menu is composed only for RU, matching the click branch above; in other
            // languages no dropdown exists to expand.
            if (language == AppLanguage.RU) {
                // Each choice clears the flag before opening a search, so the menu is closed when
                // the user comes back to the screen.
                VideoSourceMenu(
                    expanded = menuExpanded,
                    onDismiss = { menuExpanded = false },
                    onYouTube = {
                        menuExpanded = false
                        openYouTubeQuery(context, buildTechniqueQuery(exerciseName, targetMuscle, trainingPlace, language, true))
                    },
                    onRutube = {
                        menuExpanded = false
                        openRutubeQuery(context, buildTechniqueQuery(exerciseName, targetMuscle, trainingPlace, language, true))
                    }
                )
            }
        }
    }
}

/**
 * The content description comes from the localized exercise_video_search string, so screen readers
 * announce the action in the app language.
 */
@Composable
fun VideoActionIcon() {
    Icon(
        imageVector = Icons.Default.PlayArrow,
        contentDescription = localizedStringResource(R.string.exercise_video_search),
        tint = FinColors.accentGradientStart
    )
}

@Composable
fun VideoSourceMenu(
    expanded: Boolean,
    onDismiss: () -> Unit,
    onYouTube: () -> Unit,
    onRutube: () -> Unit
) {
    // Visibility is driven entirely by the caller's expanded flag; taps outside or back press go
    // through onDismiss, which the caller uses to reset it.
    DropdownMenu(expanded = expanded, onDismissRequest = onDismiss) {
        // The label is only the brand mark with a null description, and the 44dp minimum height
        // keeps each item an adequate touch target.
        DropdownMenuItem(
            text = { BrandButton(source = BrandMark.YouTube, contentDescription = null) },
            onClick = onYouTube,
            modifier = Modifier.heightIn(min = 44.dp),
            contentPadding = PaddingValues(horizontal = 14.dp)
        )
        // outlineVariant at 45% alpha gives a faint separator between the two sources.
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.45f))
        DropdownMenuItem(
            text = { BrandButton(source = BrandMark.Rutube, contentDescription = null) },
            onClick = onRutube,
            modifier = Modifier.heightIn(min = 44.dp),
            contentPadding = PaddingValues(horizontal = 14.dp)
        )
    }
}
