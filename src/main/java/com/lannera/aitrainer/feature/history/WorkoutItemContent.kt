/*
 * Renders one workout history entry as a tappable card. It shows the place (or a generic title),
 * the date and time, the trained muscle groups, a completion status, pain and fatigue warnings, a
 * new-record chip and a share button. HistoryRecentItemContent resolves the place label and wraps
 * the item into no-argument callbacks, so the card itself only works with () -> Unit actions.
 * Opening passes the item id to onOpenDetail, and the share button passes the item with its
 * resolved place label to onMenu. The record chip calls onProUpsell for every user; isPro only
 * sets its selected state.
 */
package com.lannera.aitrainer.feature.history

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.AccentChip
import com.lannera.aitrainer.core.design.AppCardButton
import com.lannera.aitrainer.core.design.AppIconButton
import com.lannera.aitrainer.core.localization.LocalAppLanguage
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.core.localization.trainingPlaceLabel
import com.lannera.aitrainer.data.plan.ExerciseCatalog
import com.lannera.aitrainer.domain.model.HistoryItem

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
internal fun HistoryRecentItemContent(
    item: HistoryItem,
    isPro: Boolean,
    onOpenDetail: (String) -> Unit,
    onProUpsell: () -> Unit,
    onMenu: (HistoryItem, String) -> Unit,
) {
    // The place label is resolved here, during composition, because the menu action runs outside it.
    val placeText = item.place?.let { trainingPlaceLabel(it) }.orEmpty()
    // Keyed on onOpenDetail and item, so the lambda is rebuilt when either changes and reused
    // across other recompositions.
    val onOpen = remember(onOpenDetail, item) { { onOpenDetail(item.id) } }
    // placeText is part of the key, so a changed label produces a fresh callback that carries the
    // new text.
    val onItemMenu = remember(onMenu, item, placeText) { { onMenu(item, placeText) } }
    WorkoutHistoryCard(
        item = item,
        isPro = isPro,
        onOpen = onOpen,
        onProUpsell = onProUpsell,
        onMenu = onItemMenu,
    )
}

@Composable
private fun WorkoutHistoryCard(
    item: HistoryItem,
    isPro: Boolean,
    onOpen: () -> Unit,
    onProUpsell: () -> Unit,
    onMenu: () -> Unit,
) {
    val context = LocalContext.current
    val language = LocalAppLanguage.current
    // Null when the item has no place, which makes the title fall back to the generic card title.
    val placeName = item.place?.let { trainingPlaceLabel(it) }
    // Each muscle key is localized and the names are joined with commas; an empty key list gives
    // an empty string, which hides the muscle line below.
    val muscles = item.muscleKeys.joinToString(", ") { ExerciseCatalog.muscleName(context, language, it) }
    // Same thresholds as historyResultLabel: all sets, at least half, less than half.
    val status = when {
        // A totalSets of zero or less counts as full, so the half check below never runs without a
        // plan; for example, 10 of 10 sets is full.
        item.totalSets <= 0 || item.setsCompleted >= item.totalSets -> R.string.history_card_status_full
        // Doubling avoids integer division. 5 of 10 gives 10 >= 10, so partial; 4 of 10 gives 8 <
        // 10, so low; 5 of 9 gives 10 >= 9, so partial.
        item.setsCompleted * 2 >= item.totalSets -> R.string.history_card_status_partial
        else -> R.string.history_card_status_low
    }
    AppCardButton(onClick = onOpen, modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text(
                    text = placeName ?: localizedStringResource(R.string.history_card_title),
                    style = MaterialTheme.typography.titleSmall,
                )
                // A fixed-pattern formatter is created on every composition of this card, whereas
                // the achievement and measurement cards receive theirs from the caller.
                Text(
                    text = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(Date(item.dateMillis)),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                if (muscles.isNotBlank()) {
                    Text(
                        text = "${localizedStringResource(R.string.history_card_muscle_groups)}: $muscles",
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                Text(
                    text = "${localizedStringResource(R.string.history_card_status_label)}: ${localizedStringResource(status)}",
                    style = MaterialTheme.typography.bodySmall,
                )
                // listOfNotNull drops whichever flag is off, so with only pain set the line shows
                // the pain label alone, with no stray comma.
                if (item.hadPain || item.hadHighFatigue) {
                    val warnings = listOfNotNull(
                        if (item.hadPain) localizedStringResource(R.string.history_warning_pain) else null,
                        if (item.hadHighFatigue) localizedStringResource(R.string.history_warning_fatigue) else null,
                    )
                    Text(
                        text = "${localizedStringResource(R.string.history_card_warnings)}: ${warnings.joinToString(", ")}",
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // The record badge leads Pro users to the achievements tab and others to the upsell.
                if (item.hasNewAchievementRecord) {
                    AccentChip(
                        text = localizedStringResource(R.string.achievement_new_record),
                        selected = isPro,
                        onClick = onProUpsell,
                        compact = true,
                    )
                }
            }
            // The share icon has its own onMenu action, separate from the card's onOpen.
            AppIconButton(onClick = onMenu) {
                Icon(
                    imageVector = Icons.Default.Share,
                    contentDescription = localizedStringResource(R.string.history_share),
                )
            }
        }
    }
}
