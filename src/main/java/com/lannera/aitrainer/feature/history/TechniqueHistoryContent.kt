package com.lannera.aitrainer.feature.history

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FitnessCenter
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.AppCardButton
import com.lannera.aitrainer.core.design.AppDialogSheet
import com.lannera.aitrainer.core.design.AppTextButton
import com.lannera.aitrainer.core.design.GlassCard
import com.lannera.aitrainer.core.design.TechniqueAnalysisReport
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.domain.repository.TechniqueAnalysisRecord
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.YearMonth
import java.time.ZoneId
import java.util.Date
import java.util.Locale

// Shown as the single list item when there is no technique history yet.
internal val historyEmptyText: @Composable LazyItemScope.() -> Unit = {
    Text(text = localizedStringResource(R.string.technique_history_empty))
}

@Composable
fun TechniqueHistoryPage(
    records: List<TechniqueAnalysisRecord>,
    locale: Locale,
    onOpen: (TechniqueAnalysisRecord) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Regrouping reruns only when a list unequal to the previous one arrives. Months follow the
    // device's default time zone, the same zone SimpleDateFormat uses for each card's time.
    val groupedRecords = remember(records) {
        groupTechniqueAnalysesByMonth(records).entries.toList()
    }
    LazyColumn(
        modifier = modifier.padding(horizontal = 20.dp),
        contentPadding = PaddingValues(vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // With no records there are no groups either, so this card is the only item, and
        // fillParentMaxSize stretches it over the viewport.
        if (records.isEmpty()) {
            item { TechniqueHistoryEmptyCard(modifier = Modifier.fillParentMaxSize()) }
        }
        // The "technique-month-" prefix keeps header keys apart from record ids in the same list.
        // LazyColumn throws on duplicate keys, so record ids must also be unique.
        groupedRecords.forEach { (month, monthRecords) ->
            item(key = "technique-month-${month}") {
                // Some locales give standalone month names in lowercase, so only the first letter
                // is title-cased, using that locale's rules.
                Text(
                    text = month.month.getDisplayName(java.time.format.TextStyle.FULL_STANDALONE, locale)
                        .replaceFirstChar { if (it.isLowerCase()) it.titlecase(locale) else it.toString() } +
                        " ${month.year}",
                    style = MaterialTheme.typography.titleSmall,
                )
            }
            items(count = monthRecords.size, key = { monthRecords[it].id }) { index ->
                val record = monthRecords[index]
                TechniqueHistoryCard(record = record, locale = locale, onOpen = onOpen)
            }
        }
    }
}

/** Groups records by month, newest month first; records within a month are newest first. */
fun groupTechniqueAnalysesByMonth(
    records: List<TechniqueAnalysisRecord>,
    zoneId: ZoneId = ZoneId.systemDefault(),
): Map<YearMonth, List<TechniqueAnalysisRecord>> = records
    .sortedByDescending { it.analyzedAtMillis }
    .groupBy { YearMonth.from(Instant.ofEpochMilli(it.analyzedAtMillis).atZone(zoneId)) }
    .toSortedMap(compareByDescending { it })

@Composable
private fun TechniqueHistoryCard(
    record: TechniqueAnalysisRecord,
    locale: Locale,
    onOpen: (TechniqueAnalysisRecord) -> Unit,
) {
    AppCardButton(
        onClick = { onOpen(record) },
        modifier = Modifier.fillMaxWidth(),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            TechniqueThumbnail(path = record.thumbnailPath, modifier = Modifier.size(64.dp))
            // weight(1f) gives the text column all width left after the fixed thumbnail and
            // spacing.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text(text = record.exerciseName, maxLines = 1, style = MaterialTheme.typography.titleSmall)
                Text(
                    text = SimpleDateFormat(
                        "dd MMM yyyy, HH:mm",
                        locale,
                    ).format(Date(record.analyzedAtMillis)),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                // When there is no score, the line is omitted rather than shown empty. toInt drops
                // any fraction, so 87.9 reads as 87.
                record.result.score?.let { score ->
                    Text(localizedStringResource(R.string.tech_ai_score, score.toInt().toString()))
                }
            }
        }
    }
}

@Composable
private fun TechniqueThumbnail(
    path: String?,
    modifier: Modifier = Modifier,
) {
    // BitmapFactory.decodeFile returns null for a missing or unreadable file, and that case falls
    // through to the icon below. Decoding runs again only when the path changes.
    val bitmap = remember(path) { path?.let(BitmapFactory::decodeFile) }
    Surface(
        modifier = modifier.clip(RoundedCornerShape(12.dp)),
        color = MaterialTheme.colorScheme.surfaceContainerHigh,
    ) {
        if (bitmap != null) {
            Image(
                bitmap = bitmap.asImageBitmap(),
                contentDescription = null,
                contentScale = ContentScale.Crop,
            )
        } else {
            // In the 64dp list thumbnail, 18dp padding on each side leaves a 28dp icon (64 − 2 ×
            // 18).
            Icon(
                imageVector = Icons.Default.FitnessCenter,
                contentDescription = null,
                modifier = Modifier.padding(18.dp),
            )
        }
    }
}

@Composable
fun TechniqueHistoryDetailDialog(
    record: TechniqueAnalysisRecord,
    onDismiss: () -> Unit,
) {
    AppDialogSheet(onDismiss = onDismiss) {
        // Long reports scroll inside the sheet, and the close button scrolls with them.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            TechniqueThumbnail(
                path = record.thumbnailPath,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(180.dp),
            )
            Text(text = record.exerciseName, style = MaterialTheme.typography.titleMedium)
            TechniqueAnalysisReport(
                result = record.result,
            )
            AppTextButton(
                text = localizedStringResource(R.string.common_close),
                onClick = onDismiss,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

@Composable
private fun TechniqueHistoryEmptyCard(modifier: Modifier = Modifier) {
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        GlassCard(modifier = Modifier.fillMaxWidth()) {
            Text(
                text = localizedStringResource(R.string.technique_history_empty),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}
