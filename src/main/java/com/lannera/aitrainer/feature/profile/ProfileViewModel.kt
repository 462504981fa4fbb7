/*
 * Builds the profile screen's state by merging profile, subscription, preference and
 * weekly-schedule flows into one ProfileUiState, and sends user edits to the matching repository,
 * preference store or training editor. The UI reads `state`, which stays shared while it has
 * subscribers and for five seconds after the last one leaves. Each write launches a coroutine in
 * viewModelScope and returns its Job. Health limitations and the schedule are saved through
 * ProfileTrainingEditor, whose boolean result decides whether the caller's onSaved callback runs.
 * The photo methods read the current URI from state's cached value before changing it.
 */
package com.lannera.aitrainer.feature.profile

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lannera.aitrainer.core.datastore.UserPreferences
import com.lannera.aitrainer.data.plan.WeeklySchedule
import com.lannera.aitrainer.data.plan.withCount
import com.lannera.aitrainer.domain.model.UserProfile
import com.lannera.aitrainer.domain.repository.AuthRepository
import com.lannera.aitrainer.domain.repository.PlanRepository
import com.lannera.aitrainer.domain.repository.ProfileRepository
import com.lannera.aitrainer.domain.repository.SubscriptionRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.DayOfWeek
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@HiltViewModel
class ProfileViewModel @Inject constructor(
    private val profileRepository: ProfileRepository,
    subscriptionRepository: SubscriptionRepository,
    private val prefs: UserPreferences,
    private val authRepository: AuthRepository,
    private val planRepository: PlanRepository,
    private val trainingEditor: ProfileTrainingEditor,
) : ViewModel() {

    val trainingSaveState: StateFlow<TrainingSettingsSaveState> =
        trainingEditor.state

    /**
     * If the active-workout flow throws, it emits true, and true is also the initial value, so a
     * workout counts as active until the editor reports otherwise.
     */
    val trainingActive: StateFlow<Boolean> = trainingEditor.activeWorkout
        .catch { emit(true) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), true)

    /**
     * Ten sources are split into two inner combines plus the photo flow, because combine's typed
     * overloads take at most five flows. The stored weekday is clamped to 1..7 before
     * DayOfWeek.of, which throws outside that range, so 0 becomes MONDAY and 9 becomes SUNDAY.
     */
    val state: StateFlow<ProfileUiState> = combine(
        combine(
            profileRepository.observeProfile(),
            subscriptionRepository.observeTier(),
            subscriptionRepository.observeState(),
            prefs.themeMode,
            prefs.language,
        ) { profile, tier, subState, theme, language ->
            Quintuple(profile, tier, subState, theme, language)
        },
        combine(
            planRepository.observeSchedule(),
            prefs.measurementReminderFrequency,
            prefs.measurementPushEnabled,
            prefs.measurementPushWeekday,
        ) { schedule, frequency, enabled, weekday ->
            schedule to MeasurementMenuState(
                frequency,
                enabled,
                DayOfWeek.of(weekday.coerceIn(1, 7)),
            )
        },
        prefs.profilePhotoUri,
    ) { flows, (schedule, measurementState), photoUri ->
        val profile = flows.first
        // Sin franjas guardadas se genera un horario según los entrenos semanales del perfil.
        val scheduleDays = if (schedule.slots.isEmpty()) {
            // A null profile, null workoutsPerWeek, or a count of zero or less gives a target of
            // 1. For example, workoutsPerWeek = 0 yields WeeklySchedule().withCount(1).
            val targetCount = profile?.workoutsPerWeek?.coerceAtLeast(1) ?: 1
            WeeklySchedule().withCount(targetCount)
        } else {
            schedule
        }
        // Subscribers see the default ProfileUiState() passed to stateIn until every source has
        // emitted at least once, since combine waits for all of them.
        ProfileUiState(
            profile,
            flows.second,
            flows.third,
            flows.fourth,
            flows.fifth,
            scheduleDays,
            measurementState.frequency,
            measurementState.enabled,
            measurementState.weekday,
            photoUri,
        )
    }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), ProfileUiState())

    /**
     * The returned Job lets a caller wait for the save or cancel it.
     */
    fun saveProfile(profile: UserProfile): Job =
        viewModelScope.launch { profileRepository.saveProfile(profile) }

    fun clearTrainingSaveError() = trainingEditor.clearError()

    fun saveHealthLimitations(
        limitations: List<String>,
        onSaved: () -> Unit = {},
    ): Job =
        viewModelScope.launch {
            // onSaved is skipped when the editor returns false.
            if (trainingEditor.saveHealthLimitations(limitations)) {
                onSaved()
            }
        }

    fun updateSchedule(
        schedule: WeeklySchedule,
        onSaved: () -> Unit = {},
    ): Job =
        viewModelScope.launch {
            if (trainingEditor.updateSchedule(schedule)) {
                onSaved()
            }
        }

    fun logout(onDone: () -> Unit): Job =
        viewModelScope.launch {
            // The session is cleared only after logout returns; if logout throws, prefs keep the
            // session and onDone is not called.
            authRepository.logout()
            prefs.clearSession()
            onDone()
        }

    /** Guarda la imagen con ProfileAvatarStore, actualiza el avatar y borra la foto anterior. */
    fun savePhoto(context: Context, uri: Uri): Job =
        viewModelScope.launch {
            // The old URI comes from the last combined emission of state, captured before the new
            // one is written.
            val previous = state.value.photoUri
            val persisted = withContext(Dispatchers.IO) {
                ProfileAvatarStore.persist(context.applicationContext, uri)
            } ?: return@launch
            prefs.setProfilePhotoUri(persisted)
            // If persist returns the same URI as before, deleting it would remove the photo just
            // saved, so deletion is skipped.
            if (previous != persisted) {
                ProfileAvatarStore.delete(previous)
            }
        }

    fun deletePhoto(): Job =
        viewModelScope.launch {
            val previous = state.value.photoUri
            // The preference is cleared before the file is deleted, so state stops pointing at the
            // file first.
            prefs.setProfilePhotoUri(null)
            withContext(Dispatchers.IO) {
                ProfileAvatarStore.delete(previous)
            }
        }
}
