/*
 * Merges login status, stored preferences and a minimum splash timer into one UI state stream, and
 * writes theme, language and onboarding changes back to preferences. On creation it starts the
 * splash timer, restores the backend session and mirrors the stored language into an in-memory
 * flow. Language passes through that flow so a change shows at once, before the stored value is
 * written.
 */
package com.lannera.aitrainer.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.lannera.aitrainer.core.datastore.UserPreferences
import com.lannera.aitrainer.core.network.FitnessAiApi
import com.lannera.aitrainer.domain.model.AppLanguage
import com.lannera.aitrainer.domain.model.ThemeMode
import com.lannera.aitrainer.domain.repository.AuthRepository

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

@HiltViewModel
class AppViewModel @Inject constructor(
    private val authRepository: AuthRepository,
    private val fitnessAiApi: FitnessAiApi,
    private val prefs: UserPreferences,
) : ViewModel() {

    /**
     * These must stay declared above init, whose coroutines write these flows and may start
     * running before init returns.
     */
    private val languageFlow = MutableStateFlow(AppLanguage.RU)
    private val minSplashReady = MutableStateFlow(false)

    init {
        // Keep the splash screen up for a minimum time.
        viewModelScope.launch {
            // bootstrapReady turns true 900 ms after creation, whether or not the session restore
            // has finished.
            delay(900L)
            minSplashReady.value = true
        }
        viewModelScope.launch {
            authRepository.restoreBackendSession()
        }
        viewModelScope.launch { logBackendDiagnostics() }
        viewModelScope.launch {
            prefs.language.collect { languageFlow.value = it }
        }
    }

    /**
     * combine emits only after every source has a value, so until then readers get the default
     * state with bootstrapReady false; Eagerly starts collecting at once.
     */
    val uiState: StateFlow<AppUiState> = combine(
        authRepository.isLoggedIn(),
        prefs.onboardingDone,
        prefs.themeMode,
        languageFlow,
        minSplashReady,
    ) { loggedIn, onboarding, theme, lang, splashMinElapsed ->
        AppUiState(
            bootstrapReady = splashMinElapsed,
            isLoggedIn = loggedIn,
            onboardingDone = onboarding,
            themeMode = theme,
            language = lang,
        )
    }.stateIn(viewModelScope, SharingStarted.Eagerly, AppUiState())

    private suspend fun logBackendDiagnostics() {
    }

    fun setTheme(mode: ThemeMode): Job =
        viewModelScope.launch { prefs.setTheme(mode) }

    fun setLanguage(lang: AppLanguage) {
        languageFlow.value = lang
        viewModelScope.launch { prefs.setLanguage(lang) }
    }

    fun completeOnboarding(): Job =
        viewModelScope.launch { prefs.setOnboardingDone(true) }
}
