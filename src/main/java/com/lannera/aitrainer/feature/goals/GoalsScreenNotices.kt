/*
 * Defines three composable lambdas with LazyItemScope as receiver, so each can be run only inside
 * a lazy list item and supplies that item's content. The intro shows a headline title, an 8 dp gap
 * and a muted small hint. The active-workout notice is a single muted line. The plan-changes
 * notice shows no text. All visible text is resolved through localizedStringResource.
 */
package com.lannera.aitrainer.feature.goals

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.localization.localizedStringResource

/**
 * Color.Unspecified lets the title take its color from the headline style or the surrounding
 * content color.
 */
internal val goalsScreenIntro: (@Composable LazyItemScope.() -> Unit) = {
    Text(
      text = localizedStringResource(R.string.goals_title), 
      modifier = Modifier, 
      color = Color.Unspecified, 
      style = MaterialTheme.typography.headlineMedium, 
    )
    Spacer(modifier = Modifier.height(height = 8.dp))
    Text(
      text = localizedStringResource(R.string.goals_table_hint), 
      modifier = Modifier, 
      color = MaterialTheme.colorScheme.onSurfaceVariant, 
      style = MaterialTheme.typography.bodySmall, 
    )
}
internal val activeWorkoutNotice: (@Composable LazyItemScope.() -> Unit) = {
    Text(
      text = localizedStringResource(R.string.plan_locked_active_workout), 
      modifier = Modifier, 
      color = MaterialTheme.colorScheme.onSurfaceVariant, 
      style = MaterialTheme.typography.bodySmall, 
    )
}
/**
 * Renders no text; the item's only content is an 8 dp vertical gap.
 */
internal val planChangesNotice: (@Composable LazyItemScope.() -> Unit) = {
    Spacer(modifier = Modifier.height(height = 8.dp))
}
