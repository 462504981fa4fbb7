/*
 * Renders the authentication form as one composable that reads the current AuthUiState and sends
 * every user action to AuthViewModel. What appears is decided by state: the Google button only
 * when googleAvailable is set, the email form only when showEmailForm is set, and inside that form
 * the fields and the primary button picked by mode. Focusing the email or password field launches
 * a coroutine in the caller's scope, which passes the caller-owned requesters and ScrollState to
 * the scroll helpers. Password masking follows a MutableState that the caller owns and
 * PasswordVisibilityToggle flips.
 */
package com.lannera.aitrainer.feature.auth

import android.content.Context
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.AppOutlinedButton
import com.lannera.aitrainer.core.design.AppTextButton
import com.lannera.aitrainer.core.design.PrimaryGradientButton
import com.lannera.aitrainer.core.localization.localizedStringResource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The opt-in is needed for BringIntoViewRequester and its modifier, which the foundation library
 * marks experimental. The scope, scroll state, requesters and password flag are all hoisted to the
 * caller, so they survive recomposition of this form.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun AuthFormContent(
    state: State<AuthUiState>,
    viewModel: AuthViewModel,
    context: Context,
    emailBringIntoView: BringIntoViewRequester,
    scope: CoroutineScope,
    passwordBringIntoView: BringIntoViewRequester,
    loginBringIntoView: BringIntoViewRequester,
    loginScrollState: ScrollState,
    passwordVisible: MutableState<Boolean>,
) {
    // Rows sit closer together while the email form is open (8dp) than in the compact button-only
    // layout (12dp).
    Column(
        verticalArrangement = Arrangement.spacedBy(if (state.value.showEmailForm) 8.dp else 12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // When Google sign-in is unavailable the button is left out entirely, not just disabled.
        if (state.value.googleAvailable) {
            AppOutlinedButton(
                text = localizedStringResource(R.string.auth_google),
                onClick = remember(viewModel, context) { { viewModel.google(context) } },
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.value.loading,
                icon = { Icon(painterResource(R.drawable.ic_google), contentDescription = null) },
            )
        }
        // This button stays enabled whenever nothing is loading. Each press goes to
        // toggleEmailForm, which decides what happens to showEmailForm.
        AppOutlinedButton(
            text = localizedStringResource(R.string.auth_email_sign_in),
            onClick = remember(viewModel) { { viewModel.toggleEmailForm() } },
            modifier = Modifier.fillMaxWidth(),
            enabled = !state.value.loading,
        )

        // Everything from the title down to the mode-specific buttons appears only while
        // showEmailForm is true.
        if (state.value.showEmailForm) {
            Text(
                text = when (state.value.mode) {
                    AuthMode.REGISTER -> localizedStringResource(R.string.auth_register)
                    AuthMode.FORGOT -> localizedStringResource(R.string.auth_forgot_password)
                    AuthMode.LOGIN -> localizedStringResource(R.string.auth_login)
                },
                style = MaterialTheme.typography.titleSmall,
                color = MaterialTheme.colorScheme.onSurface,
            )
            // The email field is the only input shown in all three modes.
            OutlinedTextField(
                value = state.value.email,
                onValueChange = remember(viewModel) { viewModel::onEmailChange },
                label = { Text(localizedStringResource(R.string.auth_email)) },
                singleLine = true,
                shape = RoundedCornerShape(14.dp),
                modifier = Modifier
                    .fillMaxWidth()
                    .bringIntoViewRequester(emailBringIntoView)
                    .onFocusEvent { focusState ->
                        if (focusState.isFocused) {
                            // bringIntoView is a suspending call, so the scroll work runs in the
                            // caller's scope rather than inside the focus callback. A launch
                            // happens only on a focus-gained event, not on focus loss.
                            scope.launch {
                                scrollFieldsIntoView(
                                    emailBringIntoView = emailBringIntoView,
                                    passwordBringIntoView = passwordBringIntoView,
                                    loginBringIntoView = loginBringIntoView,
                                    loginScrollState = loginScrollState,
                                )
                            }
                        }
                    },
            )
            // In FORGOT mode only the email field is shown; the code and password fields are
            // omitted.
            if (state.value.mode != AuthMode.FORGOT) {
                // The code field appears only in REGISTER mode after a code has been requested. It
                // has no bringIntoViewRequester or focus handler, so focusing it triggers no
                // scroll.
                if (state.value.mode == AuthMode.REGISTER && state.value.registrationCodeRequested) {
                    OutlinedTextField(
                        value = state.value.code,
                        onValueChange = remember(viewModel) { viewModel::onCodeChange },
                        label = { Text(localizedStringResource(R.string.auth_code)) },
                        singleLine = true,
                        shape = RoundedCornerShape(14.dp),
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                // On focus this field scrolls only itself and the primary button, not the email
                // field, because it calls scrollPasswordAndLoginIntoView instead of
                // scrollFieldsIntoView.
                OutlinedTextField(
                    value = state.value.password,
                    onValueChange = remember(viewModel) { viewModel::onPasswordChange },
                    label = { Text(localizedStringResource(R.string.auth_password)) },
                    singleLine = true,
                    shape = RoundedCornerShape(14.dp),
                    modifier = Modifier
                        .fillMaxWidth()
                        .bringIntoViewRequester(passwordBringIntoView)
                        .onFocusEvent { focusState ->
                            if (focusState.isFocused) {
                                scope.launch {
                                    scrollPasswordAndLoginIntoView(
                                        passwordBringIntoView = passwordBringIntoView,
                                        loginBringIntoView = loginBringIntoView,
                                        loginScrollState = loginScrollState,
                                    )
                                }
                            }
                        },
                    trailingIcon = { PasswordVisibilityToggle(passwordVisible) },
                    visualTransformation = if (passwordVisible.value) {
                        VisualTransformation.None
                    } else {
                        PasswordVisualTransformation()
                    },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                )
            }
            // The error is shown as a raw string, while messageRes is a resource id that gets
            // localized. When both are set, both lines appear, error first.
            state.value.error?.let {
                Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            }
            state.value.messageRes?.let {
                Text(localizedStringResource(it), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall)
            }
            // Each mode's primary button carries loginBringIntoView. This lets the focus handlers
            // scroll to whichever primary button is currently on screen.
            when (state.value.mode) {
                AuthMode.LOGIN -> {
                    PrimaryGradientButton(
                        text = localizedStringResource(R.string.auth_login),
                        onClick = remember(viewModel) { { viewModel.login() } },
                        modifier = Modifier.fillMaxWidth().bringIntoViewRequester(loginBringIntoView),
                        enabled = !state.value.loading && state.value.canLogin,
                    )
                    AppTextButton(
                        text = localizedStringResource(R.string.auth_forgot_password),
                        onClick = remember(viewModel) { { viewModel.showForgot() } },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !state.value.loading,
                    )
                }
                AuthMode.REGISTER -> {
                    PrimaryGradientButton(
                        text = localizedStringResource(
                            if (state.value.registrationCodeRequested) {
                                R.string.auth_create_account
                            } else {
                                R.string.auth_send_code
                            },
                        ),
                        onClick = remember(state, viewModel) {
                            {
                                if (state.value.registrationCodeRequested) {
                                    viewModel.verifyRegistration()
                                } else {
                                    viewModel.requestRegistrationCode()
                                }
                            }
                        },
                        modifier = Modifier.fillMaxWidth().bringIntoViewRequester(loginBringIntoView),
                        enabled = !state.value.loading && if (state.value.registrationCodeRequested) {
                            state.value.canVerifyRegistration
                        } else {
                            state.value.canRequestCode
                        },
                    )
                    AppTextButton(
                        text = localizedStringResource(R.string.auth_back_to_login),
                        onClick = remember(viewModel) { { viewModel.showLogin() } },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !state.value.loading,
                    )
                }
                // Password reset is gated by canRequestCode, the same flag that gates the register
                // button's send-code step.
                AuthMode.FORGOT -> {
                    PrimaryGradientButton(
                        text = localizedStringResource(R.string.auth_reset_password),
                        onClick = remember(viewModel) { { viewModel.forgotPassword() } },
                        modifier = Modifier.fillMaxWidth().bringIntoViewRequester(loginBringIntoView),
                        enabled = !state.value.loading && state.value.canRequestCode,
                    )
                    AppTextButton(
                        text = localizedStringResource(R.string.auth_back_to_login),
                        onClick = remember(viewModel) { { viewModel.showLogin() } },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !state.value.loading,
                    )
                }
            }
        }

        // While loading, a 28dp spinner is centered below the form, and every button in this
        // layout is disabled.
        if (state.value.loading) {
            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(Modifier.size(28.dp), strokeWidth = 2.dp)
            }
        }

        // The register link sits outside the email-form block, so it shows even when the form is
        // hidden. Pressing it goes to showRegister.
        AppTextButton(
            text = localizedStringResource(R.string.auth_register),
            onClick = remember(viewModel) { { viewModel.showRegister() } },
            modifier = Modifier.fillMaxWidth(),
            enabled = !state.value.loading,
        )
    }
}
