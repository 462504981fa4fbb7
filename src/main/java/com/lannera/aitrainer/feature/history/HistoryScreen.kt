/*
 * Builds the history screen: it collects the history view model's flows and the measurements view
 * model's state, prepares locale-bound formatters and the timeline, and hands all of it to
 * HistoryScreenContent with the dialog flags this function owns. The flags go down as MutableState
 * objects, so HistoryScreenContent can set them, and this function then draws a dialog for each
 * flag that holds a value. Each dialog clears its own flag when it closes. The delete dialog calls
 * deleteMeasurement before it clears its flag, and the upsell confirm clears its flag before it
 * calls onSubscription. AchievementDetailDialog shows one card's record and a two-column
 * date/result table of its results.
 */
package com.lannera.aitrainer.feature.history

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.AppDialogSheet
import com.lannera.aitrainer.core.design.AppTextButton
import com.lannera.aitrainer.core.localization.LocalAppLanguage
import com.lannera.aitrainer.core.localization.LocalizedAlertDialog
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.core.localization.toLocale
import com.lannera.aitrainer.domain.model.AchievementCard
import com.lannera.aitrainer.domain.model.AppLanguage
import com.lannera.aitrainer.domain.model.MeasurementEntry
import com.lannera.aitrainer.domain.repository.TechniqueAnalysisRecord
import com.lannera.aitrainer.feature.measurements.MeasurementAnalysisDialog
import com.lannera.aitrainer.feature.measurements.MeasurementsViewModel
import java.text.SimpleDateFormat
import java.time.YearMonth
import java.util.Date
import kotlinx.coroutines.launch

/**
 * The history tabs with the dialogs they open. [onOpenDetail] receives the session id of a
 * workout; [onSubscription] is every upgrade action.
 */
@Composable
fun HistoryScreen(
    onOpenDetail: (String) -> Unit,
    onSubscription: () -> Unit,
    viewModel: HistoryViewModel = hiltViewModel(),
    measurementsViewModel: MeasurementsViewModel = hiltViewModel(),
) {
    // Only history is unwrapped through a delegate, because remember(history) below must compare
    // its current value. The other flows are passed on as State objects, so HistoryScreenContent
    // reads their values itself.
    val history by viewModel.history.collectAsState()
    val isPro = viewModel.isPro.collectAsState()
    val subscription = viewModel.subscription.collectAsState()
    val measurements = viewModel.measurements.collectAsState()
    val achievements = viewModel.achievements.collectAsState()
    val techniqueAnalyses = viewModel.techniqueAnalyses.collectAsState()
    val measurementsState by measurementsViewModel.state.collectAsState()
    val lang = LocalAppLanguage.current
    val historyLocale = lang.toLocale()
    // The decimal separator is a comma only for RU and a point for every other language. It goes
    // to the content and to the measurement analysis dialog.
    val separator = if (lang == AppLanguage.RU) ',' else '.'
    // SimpleDateFormat is bound to a locale, so both formatters are remembered with historyLocale
    // as the key. They are rebuilt only when the app language maps to a different locale, not on
    // every recomposition.
    val fmt = remember(historyLocale) { SimpleDateFormat("dd.MM.yyyy", historyLocale) }
    val timeFmt = remember(historyLocale) { SimpleDateFormat("HH:mm", historyLocale) }
    // The timeline is rebuilt only when the collected history value changes, so recompositions
    // caused by dialog flags reuse it.
    val historyTimeline = remember(history) { buildHistoryTimeline(history) }
    // pageCount is a lambda that the pager reads, so the number of pages always comes from
    // JournalPresentation.tabCount.
    val pagerState = rememberPagerState(pageCount = { JournalPresentation.tabCount })
    // This scope is tied to the composition. The animated page scroll suspends, so it runs in this
    // scope and is cancelled if the screen leaves.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // These flags live in remember, not in a view model. They survive recomposition but reset when
    // the screen leaves composition, and a false or null value means that dialog is closed.
    val showRecordProUpsell = remember { mutableStateOf(false) }
    val expandedHistoryMonth = remember { mutableStateOf<YearMonth?>(null) }
    val showMeasurementForm = remember { mutableStateOf(false) }
    // This function only passes the form key on, starting at 0. Because it is an int state, a
    // write to it by the content triggers recomposition.
    val measurementFormKey = remember { mutableIntStateOf(0) }
    val deleteTarget = remember { mutableStateOf<MeasurementEntry?>(null) }
    val explainDialog = remember { mutableStateOf(false) }
    val techniqueDetail = remember { mutableStateOf<TechniqueAnalysisRecord?>(null) }
    val achievementDetail = remember { mutableStateOf<AchievementCard?>(null) }

    // The tab row follows the pager's current page, so swiping and tapping stay in step.
    HistoryScreenContent(
        selectedTab = pagerState.currentPage,
        pagerState = pagerState,
        onUpgrade = onSubscription,
        subscription = subscription,
        selectTab = { page -> scope.launch(block = scrollToHistoryPage(page, pagerState)) },
        historyTimeline = historyTimeline,
        isPro = isPro,
        onOpenDetail = onOpenDetail,
        scope = scope,
        context = context,
        viewModel = viewModel,
        lang = lang,
        historyLocale = historyLocale,
        measurements = measurements,
        separator = separator,
        fmt = fmt,
        timeFmt = timeFmt,
        achievements = achievements,
        showRecordProUpsell = showRecordProUpsell,
        expandedHistoryMonth = expandedHistoryMonth,
        showMeasurementForm = showMeasurementForm,
        measurementsViewModel = measurementsViewModel,
        measurementFormKey = measurementFormKey,
        deleteTarget = deleteTarget,
        explainDialog = explainDialog,
        techniqueAnalyses = techniqueAnalyses,
        techniqueDetail = techniqueDetail,
        achievementDetail = achievementDetail,
    )

    // The confirm button clears the flag first and then calls onSubscription, so the dialog is
    // gone when the caller navigates. Close and dismiss only clear the flag.
    if (showRecordProUpsell.value) {
        LocalizedAlertDialog(
            onDismissRequest = { showRecordProUpsell.value = false },
            confirmButton = {
                AppTextButton(
                    text = localizedStringResource(R.string.report_go_to_pro),
                    onClick = {
                        showRecordProUpsell.value = false
                        onSubscription()
                    },
                )
            },
            dismissButton = {
                AppTextButton(
                    text = localizedStringResource(R.string.common_close),
                    onClick = { showRecordProUpsell.value = false },
                )
            },
            title = { Text(localizedStringResource(R.string.achievements_pro_gate)) },
            text = { Text(localizedStringResource(R.string.achievements_pro_message)) },
        )
    }

    // let captures the entry shown, so confirm deletes by that entry's id and then clears the
    // target. Cancel and dismiss only clear it, and nothing is deleted.
    deleteTarget.value?.let { entry ->
        LocalizedAlertDialog(
            onDismissRequest = { deleteTarget.value = null },
            confirmButton = {
                AppTextButton(
                    text = localizedStringResource(R.string.common_confirm),
                    onClick = {
                        viewModel.deleteMeasurement(entry.id)
                        deleteTarget.value = null
                    },
                )
            },
            dismissButton = {
                AppTextButton(
                    text = localizedStringResource(R.string.common_cancel),
                    onClick = { deleteTarget.value = null },
                )
            },
            title = { Text(localizedStringResource(R.string.measurements_delete_confirm)) },
        )
    }

    // This dialog renders the measurements view model's state, not the history state. Retry runs
    // the AI analysis again, and dismissing only hides the dialog, so the result stays in that
    // view model.
    if (explainDialog.value) {
        MeasurementAnalysisDialog(
            state = measurementsState,
            separator = separator,
            onDismiss = { explainDialog.value = false },
            onRetry = { measurementsViewModel.runAiAnalysis() },
        )
    }

    // The record is shown while techniqueDetail holds it. Dismissing sets it back to null.
    techniqueDetail.value?.let { record ->
        TechniqueHistoryDetailDialog(record = record, onDismiss = { techniqueDetail.value = null })
    }

    // The fmt passed here is the locale-bound date format from above, so the dates in the table
    // follow the app language.
    achievementDetail.value?.let { card ->
        AchievementDetailDialog(card = card, fmt = fmt, onDismiss = { achievementDetail.value = null })
    }
}

/**
 * The record and the latest 20 results, newest first.
 */
@Composable
private fun AchievementDetailDialog(
    card: AchievementCard,
    fmt: SimpleDateFormat,
    onDismiss: () -> Unit,
) {
    // The language is read again here because achievementValueText needs it to format every value
    // in this dialog.
    val language = LocalAppLanguage.current
    AppDialogSheet(onDismiss = onDismiss) {
        // The column scrolls, so a long results table stays reachable inside the sheet. Its rows
        // are spaced 8 dp apart.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(text = card.record.exerciseName, style = MaterialTheme.typography.titleMedium)
            // The record value is formatted by its metric type and the language, then inserted
            // into the achievements_record_format string.
            Text(
                text = localizedStringResource(
                    R.string.achievements_record_format,
                    achievementValueText(card.record.metricType, card.record.recordValue, language),
                ),
                color = MaterialTheme.colorScheme.primary,
            )
            // The old-record line appears only when previousRecordValue is non-null. It joins the
            // label and the formatted value with ": ".
            card.record.previousRecordValue?.let { previous ->
                Text(
                    text = "${localizedStringResource(R.string.achievement_old_record)}: " +
                        achievementValueText(card.record.metricType, previous, language),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            Text(
                text = localizedStringResource(R.string.achievements_history_title),
                style = MaterialTheme.typography.titleSmall,
            )
            // Both header cells take weight 1f, so each gets half the width. The data rows below
            // use the same weights, which keeps the columns aligned.
            Row(modifier = Modifier.fillMaxWidth()) {
                Text(
                    text = localizedStringResource(R.string.achievements_date_column),
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.labelMedium,
                )
                Text(
                    text = localizedStringResource(R.string.achievements_result_column),
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.labelMedium,
                )
            }
            // Each row formats its date with the shared fmt and its value by the entry's own
            // metric type, not the record's. If latest returns no entries, only the headers show.
            AchievementHistoryTableModel.latest(card.history).forEach { entry ->
                Row(modifier = Modifier.fillMaxWidth()) {
                    Text(
                        text = fmt.format(Date(entry.recordedAtMillis)),
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.bodySmall,
                    )
                    Text(
                        text = achievementValueText(entry.metricType, entry.value, language),
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            // Close calls the same onDismiss that the sheet uses, so both ways out clear
            // achievementDetail.
            AppTextButton(
                text = localizedStringResource(R.string.common_close),
                onClick = onDismiss,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
