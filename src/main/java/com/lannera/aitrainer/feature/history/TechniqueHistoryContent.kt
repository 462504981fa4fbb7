package com.lannera.aitrainer.feature.history

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.localization.localizedStringResource

// Shown as the single list item when there is no technique history yet.
internal val historyEmptyText: @Composable LazyItemScope.() -> Unit = {
    Text(text = localizedStringResource(R.string.technique_history_empty))
}
