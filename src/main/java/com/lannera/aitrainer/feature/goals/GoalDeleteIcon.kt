/*
 * Draws the goal delete icon as a reusable composable object, tinting it with the disabled-control
 * content color when locked and with the theme's error color otherwise.
 */
package com.lannera.aitrainer.feature.goals

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.disabledControlColors
import com.lannera.aitrainer.core.localization.localizedStringResource

internal class GoalDeleteIcon(
    private val locked: Boolean,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = localizedStringResource(R.string.goals_delete),
            tint = if (locked) disabledControlColors().content else MaterialTheme.colorScheme.error,
        )
    }
}
