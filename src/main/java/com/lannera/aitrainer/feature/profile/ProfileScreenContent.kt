/*
 * Builds the profile settings screen and the menu-type selector that can replace it. The outer
 * ProfileScreenContent keys an AnimatedContent on the hoisted showMenuType flag and slides between
 * MenuNavigationTypeScreen and the settings pane. ProfileScreenSettingsContent reads the State
 * holders once per recomposition and turns each MutableState into a setter lambda. It then calls
 * the AnimatedContentScope overload, which works only on plain values and callbacks. That overload
 * turns the UI state into summary labels for health, subscription, profile, training and
 * reminders, and lays them out as grouped rows in a scrolling column.
 */
package com.lannera.aitrainer.feature.profile

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.AppLocaleThemeBar
import com.lannera.aitrainer.core.design.compactStatusBarsPadding
import com.lannera.aitrainer.core.design.formatDecimalDisplay
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.data.export.DriveConnectionState
import com.lannera.aitrainer.domain.model.AppLanguage
import com.lannera.aitrainer.domain.model.MeasurementReminderFrequency
import com.lannera.aitrainer.domain.model.ThemeMode
import com.lannera.aitrainer.domain.model.UserProfile
import com.lannera.aitrainer.domain.subscription.MenuNavigationType
import java.text.DateFormat
import java.util.Date
import java.util.Locale

/**
 * showMenuType is the one switch both panes share. The settings list sets it to true through the
 * menu-type row. The selector sets it back to false either after applying a pick or when it is
 * simply closed, and either change slides the settings pane back in.
 */
@Composable
internal fun ProfileScreenContent(
    showMenuType: MutableState<Boolean>,
    menuType: MenuNavigationType,
    onMenuTypeChange: (MenuNavigationType) -> Unit,
    currentLanguage: AppLanguage,
    currentTheme: ThemeMode,
    onSetLanguage: (AppLanguage) -> Unit,
    onSetTheme: (ThemeMode) -> Unit,
    profile: UserProfile,
    profileState: State<ProfileUiState>,
    onProfileDetails: () -> Unit,
    onSubscription: () -> Unit,
    editPhoto: MutableState<Boolean>,
    onTrainings: () -> Unit,
    onHealthLimitations: () -> Unit,
    onMeasurementChart: () -> Unit,
    onGoogleDrive: () -> Unit,
    onExport: () -> Unit,
    onExportBackup: () -> Unit,
    onAccountSupport: () -> Unit,
    onAbout: () -> Unit,
    driveState: State<DriveConnectionState>,
    confirmLogout: MutableState<Boolean>,
) {
    // Keyed on the boolean itself, so the content lambda receives the value being shown. During
    // the slide, the outgoing and incoming panes are each composed with their own value.
    AnimatedContent(
        targetState = showMenuType.value,
        // Opening the selector slides in from the right; closing it slides back from the left.
        transitionSpec = {
            if (targetState) {
                // The offsets are the pane's full width. For a 400 px pane, the selector starts at
                // x = 400 and slides to 0, while the settings list moves from 0 to -400.
                slideInHorizontally(initialOffsetX = { it }) togetherWith slideOutHorizontally(targetOffsetX = { -it })
            } else {
                // This mirrors the opening transition: the settings list enters from -width and
                // the selector leaves toward +width.
                slideInHorizontally(initialOffsetX = { -it }) togetherWith slideOutHorizontally(targetOffsetX = { it })
            }
        },
        label = "menu-settings-selector"
    ) { selectingMenuType ->
        if (selectingMenuType) MenuNavigationTypeScreen(menuType, { onMenuTypeChange(it); showMenuType.value = false }, { showMenuType.value = false })
        else ProfileScreenSettingsContent(menuType, onMenuTypeChange, showMenuType, currentLanguage, currentTheme, onSetLanguage, onSetTheme, profile, profileState, onProfileDetails, onSubscription, editPhoto, onTrainings, onHealthLimitations, onMeasurementChart, onGoogleDrive, onExport, onExportBackup, onAccountSupport, onAbout, driveState, confirmLogout)
    }
}

/**
 * Holds no state of its own. Every change leaves through the on... callbacks, so the caller
 * decides what each one updates. Because it is an AnimatedContentScope extension, it can only be
 * called from inside AnimatedContent content.
 */
@Composable
internal fun AnimatedContentScope.ProfileScreenContent(
    state: ProfileUiState,
    profile: UserProfile?,
    currentLanguage: AppLanguage,
    currentTheme: ThemeMode,
    menuType: MenuNavigationType,
    onMenuTypeChange: (MenuNavigationType) -> Unit,
    showMenuType: Boolean,
    driveState: DriveConnectionState,
    onSetLanguage: (AppLanguage) -> Unit,
    onSetTheme: (ThemeMode) -> Unit,
    onShowEditPhotoChange: (Boolean) -> Unit,
    onConfirmLogoutChange: (Boolean) -> Unit,
    onShowMenuTypeChange: (Boolean) -> Unit,
    onEditProfile: () -> Unit,
    onSubscription: () -> Unit,
    onSchedule: () -> Unit,
    onHealth: () -> Unit,
    onMeasurementChart: () -> Unit,
    onGoogleDrive: () -> Unit,
    onExportJson: () -> Unit,
    onExportBackup: () -> Unit,
    onContact: () -> Unit,
    onAbout: () -> Unit,
) {
    // Menu type picker page replaces the whole settings list
    if (showMenuType) {
        // Each option is a Triple of label, whether it is the current menuType, and its click
        // action. Any entry other than BOTTOM_BAR gets the drawer label.
        SettingsChoicePage(
            title = localizedStringResource(R.string.settings_menu_type),
            options = MenuNavigationType.entries.map { item ->
                Triple(
                    localizedStringResource(
                        if (item == MenuNavigationType.BOTTOM_BAR) R.string.settings_menu_bottom else R.string.settings_menu_drawer,
                    ),
                    item == menuType,
                ) {
                    // The type is applied first and the picker is closed second. The settings list
                    // that comes back therefore already shows the new type.
                    onMenuTypeChange(item)
                    onShowMenuTypeChange(false)
                }
            },
        )
        // The early return skips computing all the summaries below, since the picker page does not
        // use them.
        return
    }
    // Only Russian gets special handling. Every other language formats dates with Locale.ENGLISH
    // and uses '.' as the decimal separator.
    val ru = currentLanguage == AppLanguage.RU
    // A null profile counts as having no limitations, because orEmpty supplies an empty
    // collection. The when covers every summary kind, so adding a kind means adding a string here.
    val healthLabel = localizedStringResource(
        when (HealthLimitationSummary.kind(profile?.limitations.orEmpty())) {
            HealthLimitationSummaryKind.NONE -> R.string.menu_health_none
            HealthLimitationSummaryKind.PRESSURE -> R.string.menu_health_pressure
            HealthLimitationSummaryKind.HEART -> R.string.menu_health_heart
            HealthLimitationSummaryKind.JOINTS -> R.string.menu_health_joints
            HealthLimitationSummaryKind.INJURIES -> R.string.menu_health_injuries
            HealthLimitationSummaryKind.MULTIPLE -> R.string.menu_health_multiple
        }
    )
    val subscriptionLabel = localizedStringResource(
        if (state.subscription.isProActive) R.string.menu_subscription_pro else R.string.menu_subscription_base
    )
    // There are three outcomes. Pro with an expiry time shows the LONG-style date of that
    // millisecond value. Pro without an expiry shows the plain active text. Otherwise it shows the
    // base subtitle.
    val subscriptionSubtitle = if (state.subscription.isProActive) {
        state.subscription.expiresAtMillis
            ?.let { expires ->
                DateFormat.getDateInstance(
                    DateFormat.LONG,
                    if (ru) Locale("ru") else Locale.ENGLISH,
                ).format(Date(expires))
            }
            ?.let { date ->
                localizedStringResource(R.string.menu_subscription_active_until, date)
            }
            ?: localizedStringResource(R.string.menu_subscription_active)
    } else {
        localizedStringResource(R.string.menu_subscription_base_subtitle)
    }
    // toInt truncates the height, so 180.7 cm shows as 180. For Russian the weight uses a comma,
    // so 72.5 shows as 72,5. With no profile, the summary is an em dash.
    val profileSummary = profile?.let {
        localizedStringResource(
            R.string.menu_profile_summary,
            it.age,
            it.heightCm.toInt(),
            formatDecimalDisplay(it.weightKg, separator = if (ru) ',' else '.'),
        )
    } ?: "—"
    // For example, slots of 45 and 45 minutes give "45". Slots of 30, 60 and 45 give "30–60". No
    // slots at all give "30".
    val durations = state.schedule.slots.map { it.durationMin }
    // Single duration or "min–max" range, 30 minutes when unknown
    val durationSummary = if (durations.distinct().size <= 1) (durations.firstOrNull() ?: 30).toString() else "${durations.minOrNull() ?: 30}–${durations.maxOrNull() ?: 30}"
    val trainingSummary = localizedStringResource(R.string.menu_training_summary, state.schedule.count, durationSummary)
    // When reminders are off, frequency and weekday are not read at all.
    val reminderSummary = if (!state.measurementPushEnabled) {
        localizedStringResource(R.string.menu_reminders_off)
    } else {
        val frequency = when (state.measurementFrequency) {
            MeasurementReminderFrequency.WEEKLY -> localizedStringResource(R.string.menu_frequency_weekly)
            MeasurementReminderFrequency.BIWEEKLY -> localizedStringResource(R.string.menu_frequency_biweekly)
            MeasurementReminderFrequency.MONTHLY -> localizedStringResource(R.string.menu_frequency_monthly)
        }
        // The list is indexed by value - 1, so 1 maps to Monday and 7 to Sunday. A value outside
        // 1..7 would throw an index error here.
        val weekday = listOf(
            R.string.weekday_mon,
            R.string.weekday_tue,
            R.string.weekday_wed,
            R.string.weekday_thu,
            R.string.weekday_fri,
            R.string.weekday_sat,
            R.string.weekday_sun,
        )[state.measurementWeekday.value - 1].let { localizedStringResource(it) }
        localizedStringResource(R.string.menu_measurement_summary, frequency, weekday)
    }

    Column(modifier = Modifier.fillMaxSize().compactStatusBarsPadding()) {
        // weight(1f) comes before verticalScroll so the scroll area gets the height left in the
        // outer column, which gives it bounded constraints.
        Column(
            modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 20.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            AppLocaleThemeBar(currentLanguage, currentTheme, onSetLanguage, onSetTheme)
            Spacer(Modifier.height(8.dp))
            Text(localizedStringResource(R.string.profile_title), style = MaterialTheme.typography.headlineMedium, color = MaterialTheme.colorScheme.onBackground)

            MenuGroupTitle(localizedStringResource(R.string.menu_group_account))
            MenuSettingsGroup {
                // The account group receives the precomputed profile and subscription labels and
                // the edit-photo setter, not the raw profile.
                ProfileScreenAccountGroup(profileSummary, onEditProfile, subscriptionLabel, subscriptionSubtitle, onSubscription, state, onShowEditPhotoChange).apply { invoke() }
            }
            MenuGroupTitle(localizedStringResource(R.string.menu_group_training_health))
            MenuSettingsGroup {
                ProfileScreenTrainingGroup(trainingSummary, onSchedule, healthLabel, onHealth, reminderSummary, onMeasurementChart).apply { invoke() }
            }
            MenuGroupTitle(localizedStringResource(R.string.menu_group_app))
            MenuSettingsGroup { ProfileScreenMenuSettingsGroup(menuType, onGoogleDrive, onExportJson, onExportBackup, onContact, onAbout, onShowMenuTypeChange, driveState) }
            // This row does not sign out by itself. It only raises the confirmation flag through
            // onConfirmLogoutChange(true).
            MenuLogoutRow(localizedStringResource(R.string.menu_sign_out)) { onConfirmLogoutChange(true) }
            // The health disclaimer sits last inside the scrolling column, so it is only visible
            // after scrolling to the end.
            Text(localizedStringResource(R.string.disclaimer_health), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/**
 * The settings pane of the selector above: hands the hoisted states to the list as values and
 * setters. It passes showMenuType = false, because this pane is the one sliding away while the
 * selector comes in.
 */
@Composable
internal fun AnimatedContentScope.ProfileScreenSettingsContent(
    menuType: MenuNavigationType,
    onMenuTypeChange: (MenuNavigationType) -> Unit,
    showMenuType: MutableState<Boolean>,
    currentLanguage: AppLanguage,
    currentTheme: ThemeMode,
    onSetLanguage: (AppLanguage) -> Unit,
    onSetTheme: (ThemeMode) -> Unit,
    profile: UserProfile,
    profileState: State<ProfileUiState>,
    onProfileDetails: () -> Unit,
    onSubscription: () -> Unit,
    editPhoto: MutableState<Boolean>,
    onTrainings: () -> Unit,
    onHealthLimitations: () -> Unit,
    onMeasurementChart: () -> Unit,
    onGoogleDrive: () -> Unit,
    onExport: () -> Unit,
    onExportBackup: () -> Unit,
    onAccountSupport: () -> Unit,
    onAbout: () -> Unit,
    driveState: State<DriveConnectionState>,
    confirmLogout: MutableState<Boolean>,
) = ProfileScreenContent(
    state = profileState.value,
    profile = profile,
    currentLanguage = currentLanguage,
    currentTheme = currentTheme,
    menuType = menuType,
    onMenuTypeChange = onMenuTypeChange,
    showMenuType = false,
    driveState = driveState.value,
    onSetLanguage = onSetLanguage,
    onSetTheme = onSetTheme,
    onShowEditPhotoChange = { editPhoto.value = it },
    onConfirmLogoutChange = { confirmLogout.value = it },
    onShowMenuTypeChange = { showMenuType.value = it },
    onEditProfile = onProfileDetails,
    onSubscription = onSubscription,
    onSchedule = onTrainings,
    onHealth = onHealthLimitations,
    onMeasurementChart = onMeasurementChart,
    onGoogleDrive = onGoogleDrive,
    onExportJson = onExport,
    onExportBackup = onExportBackup,
    onContact = onAccountSupport,
    onAbout = onAbout,
)
