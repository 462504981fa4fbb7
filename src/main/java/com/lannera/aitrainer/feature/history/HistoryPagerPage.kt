/*
 * Renders one page of the history journal pager, picked by an integer page index: recent and
 * archived workouts, achievements, body measurements, or technique analyses. The page keeps no
 * state of its own. The expanded archive month, the measurement form flag and the form key all
 * arrive as parameters and change only through callbacks, so the parent must pass the new values
 * back before anything updates. A workout tap goes to a suspend share helper launched in the
 * supplied scope, and archive months expand through a LazyListScope extension. Achievements and
 * measurements show a Pro lock card instead of content for non-Pro users.
 */
package com.lannera.aitrainer.feature.history

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.AppCardButton
import com.lannera.aitrainer.core.design.GlassCard
import com.lannera.aitrainer.core.design.PrimaryGradientButton
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.core.localization.stringForLanguage
import com.lannera.aitrainer.core.localization.toLocale
import com.lannera.aitrainer.domain.model.AchievementCard
import com.lannera.aitrainer.domain.model.AppLanguage
import com.lannera.aitrainer.domain.model.HistoryItem
import com.lannera.aitrainer.domain.model.MeasurementEntry
import com.lannera.aitrainer.domain.repository.TechniqueAnalysisRecord
import com.lannera.aitrainer.feature.measurements.MeasurementEntryForm
import com.lannera.aitrainer.feature.measurements.MeasurementsViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.time.YearMonth
import java.util.Locale

/**
 * Every list, flag and formatter comes from the caller, and each user action is reported through a
 * callback instead of being applied here. The page index is matched against the
 * JournalPresentation constants; an index that matches none of them leaves the outer column empty.
 */
@Composable
internal fun HistoryPagerPage(
    page: Int,
    recentHistory: List<HistoryItem>,
    historyArchive: List<HistoryMonthGroup>,
    expandedHistoryMonth: YearMonth?,
    isPro: Boolean,
    historyLocale: Locale,
    lang: AppLanguage,
    separator: Char,
    fmt: SimpleDateFormat,
    timeFmt: SimpleDateFormat,
    achievements: List<AchievementCard>,
    measurements: List<MeasurementEntry>,
    techniqueAnalyses: List<TechniqueAnalysisRecord>,
    showMeasurementForm: Boolean,
    measurementFormKey: Int,
    measurementsViewModel: MeasurementsViewModel,
    viewModel: HistoryViewModel,
    scope: CoroutineScope,
    context: Context,
    onOpenDetail: (String) -> Unit,
    onUpgrade: () -> Unit,
    selectTab: (Int) -> Unit,
    onExpandedHistoryMonthChange: (YearMonth?) -> Unit,
    onShowRecordProUpsell: (Boolean) -> Unit,
    onShowMeasurementForm: (Boolean) -> Unit,
    onMeasurementFormKeyChange: (Int) -> Unit,
    onShowExplainDialog: (Boolean) -> Unit,
    onRequestDeleteMeasurement: (MeasurementEntry) -> Unit,
    onTechniqueDetailClick: (TechniqueAnalysisRecord) -> Unit,
    onAchievementDetailClick: (AchievementCard) -> Unit,
) {
    // The outer column fills the pager slot, so each branch can give its main area weight(1f) and
    // keep any buttons pinned below it.
    Column(modifier = Modifier.fillMaxSize()) {
        when (page) {
            JournalPresentation.workouts -> {
                // Pro users jump to the achievements tab, others get the record upsell.
                val onArchiveEntitlementClick = {
                    if (isPro) {
                        selectTab(JournalPresentation.achievements)
                    } else {
                        onShowRecordProUpsell(true)
                    }
                }
                // Sharing needs the stored detail, which a suspend call loads, so the click
                // launches a coroutine in the caller's scope instead of waiting inside the click
                // handler.
                val onArchiveItemClick: (HistoryItem, String) -> Unit = { archiveItem, placeText ->
                    scope.launch {
                        openArchiveHistoryItem(context, archiveItem, viewModel, lang, placeText)
                    }
                }
                // The header, the recent cards and every archive month share this one lazy list,
                // so all item keys live in one namespace. Workout ids must differ between the
                // recent list and an expanded archive month, and from the month group keys,
                // because a lazy list rejects duplicate keys.
                LazyColumn(
                    modifier =
                        Modifier
                            .weight(1f)
                            .padding(horizontal = 20.dp),
                    contentPadding = PaddingValues(vertical = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // An empty recent window still falls through to the archive items below, so
                    // older months stay reachable when nothing is recent.
                    if (recentHistory.isEmpty()) {
                        item {
                            HistoryEmptyCard(
                                title = localizedStringResource(R.string.history_empty_recent),
                                body = localizedStringResource(R.string.history_empty_recent_body),
                            )
                        }
                    }
                    // The header appears only above real cards; with an empty list the empty card
                    // takes its place.
                    if (recentHistory.isNotEmpty()) {
                        item(key = "recent_header") {
                            Column(
                                modifier = Modifier.fillMaxWidth(),
                                verticalArrangement = Arrangement.spacedBy(4.dp),
                            ) {
                                Text(
                                    text = localizedStringResource(R.string.history_recent_workouts),
                                    style = MaterialTheme.typography.labelSmall,
                                    color = MaterialTheme.colorScheme.primary,
                                )
                                Text(
                                    text = localizedStringResource(R.string.history_window_scope_body),
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                        }
                    }
                    // Keying by id lets Compose keep each card's state when items are inserted or
                    // reordered.
                    items(recentHistory, key = { it.id }) { item ->
                        HistoryRecentItemContent(item, isPro, onOpenDetail, onArchiveEntitlementClick, onArchiveItemClick)
                    }
                    // Each toggle passes the current and the tapped month to
                    // HistoryMonthAccordion.toggle and reports the result upward; the list changes
                    // only after the parent passes the new expandedHistoryMonth back in. Archive
                    // cards get the entitlement handler instead of onUpgrade, so Pro users go to
                    // the achievements tab and others see the record upsell.
                    historyArchiveItems(
                        historyArchive = historyArchive,
                        expandedHistoryMonth = expandedHistoryMonth,
                        historyLocale = historyLocale,
                        isPro = isPro,
                        onToggleRelease = { month ->
                            onExpandedHistoryMonthChange(
                                HistoryMonthAccordion.toggle(expandedHistoryMonth, month),
                            )
                        },
                        onOpenDetail = onOpenDetail,
                        onUpgrade = { onArchiveEntitlementClick() },
                        onOpenItem = { item, placeText -> onArchiveItemClick(item, placeText) },
                    )
                }
            }

            JournalPresentation.achievements -> {
                // Non-Pro users see a lock card and an upgrade button here; the achievements list
                // is never composed for them.
                if (!isPro) {
                    // The weighted column takes the free height, so the upgrade button below stays
                    // at the bottom of the page.
                    Column(
                        modifier = Modifier.weight(1f),
                    ) {
                        GlassCard(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 20.dp, vertical = 12.dp),
                            content = {
                                Column(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(16.dp),
                                    verticalArrangement = Arrangement.spacedBy(8.dp),
                                ) {
                                    Text(
                                        text = localizedStringResource(R.string.achievements_pro_title),
                                        fontWeight = FontWeight.SemiBold,
                                        style = MaterialTheme.typography.titleSmall,
                                    )
                                    Text(
                                        text = localizedStringResource(R.string.achievements_pro_message),
                                        style = MaterialTheme.typography.bodySmall,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    )
                                }
                            },
                        )
                    }
                    // This button calls the page's onUpgrade directly, unlike archive cards, which
                    // go through the entitlement handler.
                    PrimaryGradientButton(
                        text = localizedStringResource(R.string.report_go_to_pro),
                        onClick = onUpgrade,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 20.dp, vertical = 12.dp),
                    )
                } else {
                    LazyColumn(
                        modifier = Modifier
                            .weight(1f)
                            .padding(horizontal = 20.dp),
                        contentPadding = PaddingValues(vertical = 12.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        // The empty card is an extra item; with no achievements the items call
                        // below adds nothing, so only the card shows.
                        if (achievements.isEmpty()) {
                            item {
                                HistoryEmptyCard(
                                    title = localizedStringResource(R.string.achievements_empty),
                                    body = localizedStringResource(R.string.achievements_empty_hint),
                                )
                            }
                        }
                        // Cards are keyed by the record's exercise slug, so the list expects at
                        // most one card per exercise; two cards with the same slug would clash as
                        // keys.
                        items(achievements, key = { it.record.exerciseSlug }) { card ->
                            AchievementItemContent(card, fmt, onAchievementDetailClick)
                        }
                    }
                }
            }

            JournalPresentation.measurements -> {
                // Three states, checked in this order: locked for non-Pro users, the entry form
                // when its flag is set, and otherwise the list with its action buttons. A non-Pro
                // user never sees the form, even when the flag is true.
                if (!isPro) {
                    Column(
                        modifier = Modifier.weight(1f),
                    ) {
                        GlassCard(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 20.dp, vertical = 12.dp),
                            content = {
                                Column(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(16.dp),
                                    verticalArrangement = Arrangement.spacedBy(8.dp),
                                ) {
                                    Text(
                                        text = localizedStringResource(R.string.history_measurements_pro),
                                        fontWeight = FontWeight.SemiBold,
                                        style = MaterialTheme.typography.titleSmall,
                                    )
                                    Text(
                                        text = localizedStringResource(R.string.measurements_locked_body),
                                        style = MaterialTheme.typography.bodySmall,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    )
                                }
                            },
                        )
                    }
                    PrimaryGradientButton(
                        text = localizedStringResource(R.string.report_go_to_pro),
                        onClick = onUpgrade,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 20.dp, vertical = 12.dp),
                    )
                } else if (showMeasurementForm) {
                    // imePadding comes before verticalScroll, so the scrollable area shrinks above
                    // the keyboard and the lower fields can still be scrolled into view while
                    // typing.
                    Column(
                        modifier =
                            Modifier
                                .weight(1f)
                                .imePadding()
                                .verticalScroll(rememberScrollState())
                                .padding(horizontal = 20.dp, vertical = 12.dp),
                    ) {
                        // Closing the form only clears the hoisted flag; the next open bumps the
                        // key before setting the flag again.
                        MeasurementEntryForm(
                            viewModel = measurementsViewModel,
                            onClose = { onShowMeasurementForm(false) },
                            formKey = measurementFormKey,
                        )
                    }
                } else {
                    LazyColumn(
                        modifier = Modifier
                            .weight(1f)
                            .padding(horizontal = 20.dp),
                        contentPadding = PaddingValues(vertical = 12.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        if (measurements.isEmpty()) {
                            item {
                                HistoryEmptyCard(
                                    title = localizedStringResource(R.string.measurements_empty),
                                    body = localizedStringResource(R.string.measurements_empty_hint),
                                )
                            }
                        }
                        // Each row gets the caller's decimal separator and both date formats.
                        // Deletion is only requested through the callback, and the actual removal
                        // is left to the caller.
                        items(measurements, key = { it.id }) { entry ->
                            MeasurementItemContent(entry, separator, fmt, timeFmt, onRequestDeleteMeasurement)
                        }
                    }
                    // The action row sits outside the weighted list, so it stays visible below the
                    // list however long the list grows.
                    Row(
                        modifier = Modifier
                            .padding(horizontal = 20.dp, vertical = 12.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        PrimaryGradientButton(
                            text = localizedStringResource(R.string.measurements_add_entry),
                            onClick = {
                                // A new key gives the form a fresh state each time it opens.
                                onMeasurementFormKeyChange(measurementFormKey + 1)
                                onShowMeasurementForm(true)
                            },
                            modifier = Modifier.weight(1f),
                        )
                        // The explain button appears only from two entries on; with zero or one
                        // entry the add button has the row to itself. Both buttons carry
                        // weight(1f), so when both show they split the row evenly.
                        if (measurements.size >= 2) {
                            // The analysis is requested on the view model and the dialog flag is
                            // set in the same click, with the analysis call made first.
                            PrimaryGradientButton(
                                text = localizedStringResource(R.string.ai_explain_progress),
                                onClick = {
                                    measurementsViewModel.runAiAnalysis()
                                    onShowExplainDialog(true)
                                },
                                modifier = Modifier.weight(1f),
                            )
                        }
                    }
                }
            }

            JournalPresentation.technique -> {
                // Technique analyses have no Pro gate here, and opening a record is handed
                // straight to the caller.
                TechniqueHistoryPage(
                    records = techniqueAnalyses,
                    locale = historyLocale,
                    onOpen = onTechniqueDetailClick,
                    modifier = Modifier.fillMaxSize(),
                )
            }

            else -> {}
        }
    }
}

/**
 * Placeholder for an empty section: a semibold title above a muted body line, at full width.
 */
@Composable
private fun HistoryEmptyCard(
    title: String,
    body: String,
) {
    GlassCard(modifier = Modifier.fillMaxWidth()) {
        Text(
            text = title,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleSmall,
        )
        Text(
            text = body,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * One header per archive month; only the expanded month lists its workouts, with the same cards
 * as the recent list.
 */
private fun LazyListScope.historyArchiveItems(
    historyArchive: List<HistoryMonthGroup>,
    expandedHistoryMonth: YearMonth?,
    historyLocale: Locale,
    isPro: Boolean,
    onToggleRelease: (YearMonth) -> Unit,
    onOpenDetail: (String) -> Unit,
    onUpgrade: () -> Unit,
    onOpenItem: (HistoryItem, String) -> Unit,
) {
    // Months are emitted in the order of historyArchive. Each month adds one header item and, only
    // when it is the expanded month, its workouts directly after it.
    historyArchive.forEach { group ->
        val expanded = group.yearMonth == expandedHistoryMonth
        // The header is keyed by the group's key, which must stay distinct from workout ids and
        // from the "recent_header" key used in the same list.
        item(key = group.key) {
            // The string is read in the composable item scope because the semantics block below is
            // not composable and cannot look up resources itself.
            val description = localizedStringResource(R.string.history_archive_month_content_description)
            // The description is set on the whole header button. The arrow icon passes a null
            // description, so it is treated as decorative.
            AppCardButton(
                onClick = { onToggleRelease(group.yearMonth) },
                modifier = Modifier
                    .fillMaxWidth()
                    .semantics { contentDescription = description },
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = group.label(historyLocale),
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.titleSmall,
                    )
                    // The month's workout count shows even while the month is collapsed; for
                    // example, a group holding 7 workouts reads "7".
                    Text(
                        text = group.workouts.size.toString(),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // The arrow points up on the expanded month and down on all the others.
                    Icon(
                        imageVector = if (expanded) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
                        contentDescription = null,
                    )
                }
            }
        }
        // Because expandedHistoryMonth is a single value, at most one month lists its workouts at
        // a time, and a null value leaves every month collapsed.
        if (expanded) {
            // Archive cards reuse the recent-card composable, so taps behave the same way; here
            // onUpgrade is the entitlement handler passed in by the page.
            items(group.workouts, key = { it.id }) { item ->
                HistoryRecentItemContent(item, isPro, onOpenDetail, onUpgrade, onOpenItem)
            }
        }
    }
}

/**
 * Shares a text summary of the workout: title and place, date, duration and sets, and the local
 * analysis when the session is stored. Runs in the caller's coroutine because the detail is loaded
 * first.
 */
internal suspend fun openArchiveHistoryItem(
    context: Context,
    item: HistoryItem,
    viewModel: HistoryViewModel,
    lang: AppLanguage,
    placeText: String,
) {
    // A null detail is allowed; the share text is then built without the analysis line.
    val detail = viewModel.loadDetail(item.id)
    // Only the first element of the localized analysis pair is shared, and only when it is not
    // blank.
    val analysis = detail?.session?.let { HistoryReportLocalization.localizedAnalysis(it, lang) }
    // buildString assembles the lines, and the trailing trim drops the final line break that
    // appendLine leaves, so the shared text ends on its last content line.
    val text = buildString {
        append(context.stringForLanguage(lang, R.string.history_card_header))
        // A blank or whitespace-only place is dropped together with its separator, leaving the
        // header alone on the first line; otherwise the line reads header, " · ", place.
        if (placeText.isNotBlank()) append(" · ").append(placeText)
        // The header line is ended here whether or not a place was added.
        appendLine()
        // A new formatter is built on each call in the language's locale, so the date always reads
        // day.month.year with 24-hour time, independent of the historyLocale used on screen.
        // dateMillis is taken as epoch milliseconds.
        appendLine(SimpleDateFormat("dd.MM.yyyy HH:mm", lang.toLocale()).format(Date(item.dateMillis)))
        // The localized meta line is filled with the duration in minutes and the completed set
        // count, for example 45 and 12.
        appendLine(context.stringForLanguage(lang, R.string.history_detail_meta, item.durationMin, item.setsCompleted))
        analysis?.first?.takeIf { it.isNotBlank() }?.let { appendLine(it) }
    }.trim()
    // A plain-text ACTION_SEND lets any app that accepts text receive the summary.
    val send = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, text)
    }
    // The chooser makes the system ask for a target app each time. FLAG_ACTIVITY_NEW_TASK is
    // needed because the context passed in may not be an Activity, and starting an activity from a
    // non-Activity context without that flag throws.
    val chooser = Intent.createChooser(send, context.stringForLanguage(lang, R.string.history_share))
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(chooser)
}
