/*
 * Draws the History screen: a header row with the localized title and a subscription tier badge, a
 * scrollable row of four tabs, and a horizontal pager that fills the remaining height. The
 * function holds no state of its own. Every value comes in from the caller as a plain value, a
 * read-only State or a MutableState. The pager page reads the current value of each state and
 * receives lambdas that write back into the matching MutableState. Tab clicks report their index
 * through selectTab, and the highlighted tab follows selectedTab, not the pager's current page.
 */
package com.lannera.aitrainer.feature.history

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.TierBadge
import com.lannera.aitrainer.core.design.compactStatusBarsPadding
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.domain.model.AchievementCard
import com.lannera.aitrainer.domain.model.AppLanguage
import com.lannera.aitrainer.domain.model.MeasurementEntry
import com.lannera.aitrainer.domain.repository.TechniqueAnalysisRecord
import com.lannera.aitrainer.domain.subscription.SubscriptionState
import com.lannera.aitrainer.feature.measurements.MeasurementsViewModel
import java.text.SimpleDateFormat
import java.time.YearMonth
import java.util.Locale
import kotlinx.coroutines.CoroutineScope

/**
 * Reading the State parameters here through `.value` subscribes this composable to them, so a
 * change in any of them recomposes the screen. The MutableState parameters are only changed inside
 * the callbacks passed to the page, so each page can change screen-level flags without owning
 * them.
 */
@Composable
internal fun HistoryScreenContent(
    selectedTab: Int,
    pagerState: PagerState,
    onUpgrade: () -> Unit,
    subscription: State<SubscriptionState>,
    selectTab: (Int) -> Unit,
    historyTimeline: HistoryTimeline,
    isPro: State<Boolean>,
    onOpenDetail: (String) -> Unit,
    scope: CoroutineScope,
    context: Context,
    viewModel: HistoryViewModel,
    lang: AppLanguage,
    historyLocale: Locale,
    measurements: State<List<MeasurementEntry>>,
    separator: Char,
    fmt: SimpleDateFormat,
    timeFmt: SimpleDateFormat,
    achievements: State<List<AchievementCard>>,
    showRecordProUpsell: MutableState<Boolean>,
    expandedHistoryMonth: MutableState<YearMonth?>,
    showMeasurementForm: MutableState<Boolean>,
    measurementsViewModel: MeasurementsViewModel,
    measurementFormKey: MutableIntState,
    deleteTarget: MutableState<MeasurementEntry?>,
    explainDialog: MutableState<Boolean>,
    techniqueAnalyses: State<List<TechniqueAnalysisRecord>>,
    techniqueDetail: MutableState<TechniqueAnalysisRecord?>,
    achievementDetail: MutableState<AchievementCard?>,
) {
    // compactStatusBarsPadding keeps the header clear of the status bar, and the Column stacks the
    // header, the tabs and the pager from top to bottom.
    Column(modifier = Modifier.fillMaxSize().compactStatusBarsPadding()) {
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(start = 20.dp, top = 12.dp, end = 20.dp, bottom = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = localizedStringResource(R.string.history_title),
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.headlineMedium,
            )
            // The badge shows the current subscription value, and tapping it calls onUpgrade, the
            // same callback the pager pages receive.
            TierBadge(subscription.value, onClick = onUpgrade)
        }
        // The order of this list sets each tab's index: workouts is 0, achievements 1,
        // measurements 2 and technique 3. Reordering it changes which index each tab reports
        // through selectTab.
        val tabs =
            listOf(
                localizedStringResource(R.string.history_tab_workouts),
                localizedStringResource(R.string.history_tab_achievements),
                localizedStringResource(R.string.history_tab_measurements),
                localizedStringResource(R.string.history_tab_technique),
            )
        // edgePadding of 20.dp matches the header's 20.dp side padding, so the first tab lines up
        // with the title. The empty divider lambda removes the default line under the tabs.
        ScrollableTabRow(
            selectedTabIndex = selectedTab,
            edgePadding = 20.dp,
            divider = {},
        ) {
            // A tab is shown as selected only when its index equals selectedTab. Clicking a tab
            // calls selectTab with its index and does not move the pager here.
            tabs.forEachIndexed { index, title ->
                Tab(
                    selected = selectedTab == index,
                    onClick = { selectTab(index) },
                    text = { Text(title) },
                )
            }
        }
        // weight(1f) gives the pager all the height left after the header and the tab row. The
        // number of pages comes from pagerState, not from the tabs list.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.weight(1f),
        ) { page ->
            HistoryPagerPage(
                page = page,
                recentHistory = historyTimeline.recent,
                historyArchive = historyTimeline.archive,
                expandedHistoryMonth = expandedHistoryMonth.value,
                isPro = isPro.value,
                historyLocale = historyLocale,
                lang = lang,
                separator = separator,
                fmt = fmt,
                timeFmt = timeFmt,
                achievements = achievements.value,
                measurements = measurements.value,
                techniqueAnalyses = techniqueAnalyses.value,
                showMeasurementForm = showMeasurementForm.value,
                measurementFormKey = measurementFormKey.intValue,
                measurementsViewModel = measurementsViewModel,
                viewModel = viewModel,
                scope = scope,
                context = context,
                onOpenDetail = onOpenDetail,
                onUpgrade = onUpgrade,
                selectTab = selectTab,
                onExpandedHistoryMonthChange = { expandedHistoryMonth.value = it },
                onShowRecordProUpsell = { showRecordProUpsell.value = it },
                onShowMeasurementForm = { showMeasurementForm.value = it },
                onMeasurementFormKeyChange = { measurementFormKey.intValue = it },
                onShowExplainDialog = { explainDialog.value = it },
                onRequestDeleteMeasurement = { deleteTarget.value = it },
                onTechniqueDetailClick = { techniqueDetail.value = it },
                onAchievementDetailClick = { achievementDetail.value = it },
            )
        }
    }
}
