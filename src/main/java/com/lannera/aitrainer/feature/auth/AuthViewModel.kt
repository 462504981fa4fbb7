/*
 * Holds the sign-in screen's state in one StateFlow and turns user actions into updates of it.
 * Field setters and mode switches copy the current AuthUiState at once. Each network action
 * launches a coroutine that sets Loading, calls AuthRepository with the values then in state, and
 * sets Success or Error from the returned Result. Google sign-in first gets an ID token through
 * Credential Manager, with a fallback to the explicit sign-in option, and only then passes the
 * token to the repository.
 */
package com.lannera.aitrainer.feature.auth

import android.content.Context
import android.util.Log
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lannera.aitrainer.BuildConfig
import com.lannera.aitrainer.R
import com.lannera.aitrainer.domain.repository.AuthRepository
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class AuthViewModel @Inject constructor(
  private val authRepository: AuthRepository,
) : ViewModel() {
  /**
   * Every change goes through update, which applies each copy to the latest value even when
   * launched coroutines finish out of order.
   */
  private val _state = MutableStateFlow(AuthUiState())
  val state: StateFlow<AuthUiState> = _state.asStateFlow()

  fun onEmailChange(value: String) {
    // Typing clears any earlier message and error, so old feedback is not left beside the edited
    // field.
    _state.update { it.copy(email = value, messageRes = null, error = null) }
  }

  fun onPasswordChange(value: String) {
    _state.update { it.copy(password = value, messageRes = null, error = null) }
  }

  fun onCodeChange(value: String) {
    _state.update { it.copy(code = value, messageRes = null, error = null) }
  }

  fun toggleEmailForm() {
    // Flipping the form always resets the mode to LOGIN; unlike the show functions, it keeps
    // messageRes.
    _state.update { it.copy(showEmailForm = !it.showEmailForm, mode = AuthMode.LOGIN, error = null) }
  }

  fun showRegister() {
    _state.update { it.copy(showEmailForm = true, mode = AuthMode.REGISTER, messageRes = null, error = null) }
  }

  fun showForgot() {
    _state.update { it.copy(showEmailForm = true, mode = AuthMode.FORGOT, messageRes = null, error = null) }
  }

  fun showLogin() {
    _state.update { it.copy(showEmailForm = true, mode = AuthMode.LOGIN, messageRes = null, error = null) }
  }

  /**
   * Returns the launched Job; a second call while one is Loading is not blocked.
   */
  fun login() = viewModelScope.launch {
    _state.update { it.copy(requestState = AuthRequestState.Loading, messageRes = null, error = null) }
    // Email and password are read after the Loading update, which leaves them as typed. On
    // failure, Error holds an empty string when the throwable has no message, while error
    // stays null.
    authRepository.loginWithEmail(_state.value.email, _state.value.password)
      .onFailure { t -> _state.update { it.copy(requestState = AuthRequestState.Error(t.message.orEmpty()), error = t.message) } }
      .onSuccess { _state.update { s -> s.copy(requestState = AuthRequestState.Success) } }
  }

  fun requestRegistrationCode() = viewModelScope.launch {
    _state.update { it.copy(requestState = AuthRequestState.Loading, messageRes = null, error = null) }
    // On success the code-sent message stays until an edit or another action clears messageRes.
    authRepository.requestRegistrationCode(_state.value.email)
      .onFailure { t -> _state.update { it.copy(requestState = AuthRequestState.Error(t.message.orEmpty()), error = t.message) } }
      .onSuccess { _state.update { s -> s.copy(requestState = AuthRequestState.Success, registrationCodeRequested = true, messageRes = R.string.auth_code_sent) } }
  }

  fun verifyRegistration() = viewModelScope.launch {
    _state.update { it.copy(requestState = AuthRequestState.Loading, messageRes = null, error = null) }
    // Sends email, code and password as they stand in state; nothing here checks that a code was
    // requested first.
    authRepository.verifyRegistration(_state.value.email, _state.value.code, _state.value.password)
      .onFailure { t -> _state.update { it.copy(requestState = AuthRequestState.Error(t.message.orEmpty()), error = t.message) } }
      .onSuccess { _state.update { s -> s.copy(requestState = AuthRequestState.Success) } }
  }

  fun forgotPassword() = viewModelScope.launch {
    _state.update { it.copy(requestState = AuthRequestState.Loading, messageRes = null, error = null) }
    authRepository.forgotPassword(_state.value.email)
      .onFailure { t -> _state.update { it.copy(requestState = AuthRequestState.Error(t.message.orEmpty()), error = t.message) } }
      .onSuccess {
        // After a reset request the screen returns to LOGIN mode with the reset-sent message and
        // keeps the typed email.
        _state.update { s ->
          s.copy(mode = AuthMode.LOGIN, requestState = AuthRequestState.Success, messageRes = R.string.auth_password_reset_sent)
        }
      }
  }

  fun google(context: Context) = viewModelScope.launch {
    Log.d("GoogleSignIn", "configured=${_state.value.googleAvailable}")
    // When Google sign-in is unavailable the call returns without touching state, so neither
    // Loading nor Error appears.
    if (!_state.value.googleAvailable) return@launch
    _state.update { it.copy(requestState = AuthRequestState.Loading, error = null) }
    // A token failure carries one of the fixed messages from requestGoogleIdToken, while a
    // repository failure carries the repository's own message.
    requestGoogleIdToken(context).fold(
      onSuccess = { idToken ->
        Log.d("GoogleSignIn", "idToken received=${idToken.isNotBlank()}")
        authRepository.loginWithGoogle(idToken)
          .onFailure { t -> _state.update { it.copy(requestState = AuthRequestState.Error(t.message.orEmpty()), error = t.message) } }
          .onSuccess {
            Log.d("GoogleSignIn", "google auth status=success")
            _state.update { s -> s.copy(requestState = AuthRequestState.Success) }
          }
      },
      onFailure = { t ->
        _state.update { it.copy(requestState = AuthRequestState.Error(t.message.orEmpty()), error = t.message) }
      },
    )
  }

  /**
   * recoverCatching replaces every failure from either attempt with a GoogleUserMessageException
   * whose text is chosen by exception type.
   */
  private suspend fun requestGoogleIdToken(context: Context): Result<String> = runCatching {
    Log.d("GoogleSignIn", "launching credential selector")
    val credentialManager = CredentialManager.create(context)
    try {
      requestGoogleIdToken(credentialManager, context, filterByAuthorizedAccounts = false)
    } catch (t: Throwable) {
      // A parsing failure means a credential came back but held no Google ID token, so the
      // fallback is skipped. Any other error, including the user dismissing the first selector,
      // opens the explicit flow.
      if (t is GoogleIdTokenParsingException) throw t
      // Any other failure retries with the explicit "Sign in with Google" flow
      Log.d("GoogleSignIn", "launching explicit sign-in fallback")
      requestSignInWithGoogleToken(credentialManager, context)
    }
  }.recoverCatching { t ->
    val message = when (t) {
      is GetCredentialCancellationException -> "Google-вход отменён."
      is androidx.credentials.exceptions.GetCredentialException -> "Не удалось открыть Google-вход."
      is GoogleIdTokenParsingException -> "Не удалось получить Google ID token."
      else -> "Ошибка входа через Google. Попробуйте позже."
    }
    // Throwing inside recoverCatching makes the final Result a failure again, now holding the
    // mapped message.
    throw GoogleUserMessageException(message)
  }

  private suspend fun requestGoogleIdToken(
    credentialManager: CredentialManager,
    context: Context,
    filterByAuthorizedAccounts: Boolean,
  ): String {
    // The server client ID sets the token's audience to the backend web client. The caller passes
    // false for the filter, so every account is listed, and with auto-select off the user always
    // picks one.
    val option = GetGoogleIdOption.Builder()
      .setServerClientId(BuildConfig.GOOGLE_WEB_CLIENT_ID)
      .setFilterByAuthorizedAccounts(filterByAuthorizedAccounts)
      .setAutoSelectEnabled(false)
      .build()
    val request = GetCredentialRequest.Builder()
      .addCredentialOption(option)
      .build()
    val result = credentialManager.getCredential(context, request)
    Log.d("GoogleSignIn", "credential result received")
    // createFrom reads the credential's data bundle and throws GoogleIdTokenParsingException when
    // it holds no Google ID token.
    return GoogleIdTokenCredential.createFrom(result.credential.data).idToken
  }

  private suspend fun requestSignInWithGoogleToken(
    credentialManager: CredentialManager,
    context: Context,
  ): String {
    // The result of the explicit flow is parsed the same way, so a parsing failure here also maps
    // to the token message.
    val option = GetSignInWithGoogleOption.Builder(BuildConfig.GOOGLE_WEB_CLIENT_ID).build()
    val request = GetCredentialRequest.Builder()
      .addCredentialOption(option)
      .build()
    val result = credentialManager.getCredential(context, request)
    Log.d("GoogleSignIn", "credential result received")
    return GoogleIdTokenCredential.createFrom(result.credential.data).idToken
  }
}
