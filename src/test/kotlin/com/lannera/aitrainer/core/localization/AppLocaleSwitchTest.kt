/*
 * Checks that ProvideAppLocale makes string lookups follow the app's language rather than the
 * device locale. The first test switches the language through snapshot state and expects the same
 * tagged Text to recompose with the new translation. The second puts a LocalizedAlertDialog inside
 * the provider and reads a resource with plain stringResource. This shows that the dialog's
 * separate window gets the app language too.
 */
package com.lannera.aitrainer.core.localization

import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import com.lannera.aitrainer.R
import com.lannera.aitrainer.domain.model.AppLanguage
import com.lannera.aitrainer.hostedByComponentActivity
import org.junit.Rule
import org.junit.rules.RuleChain
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppLocaleSwitchTest {
    val compose = createAndroidComposeRule<ComponentActivity>()

    @get:Rule
    val rules: RuleChain = hostedByComponentActivity(compose)

    @Test
    fun textFollowsTheLanguageWhenItChanges() {
        var language by mutableStateOf(AppLanguage.RU)
        compose.setContent {
            ProvideAppLocale(language) {
                // The text is resolved through localizedStringResource, and the tag lets the
                // asserts find this node.
                Text(localizedStringResource(R.string.common_close), Modifier.testTag("label"))
            }
        }
        // These are the expected Russian and English texts for R.string.common_close.
        compose.onNodeWithTag("label").assertTextEquals("Закрыть")

        language = AppLanguage.EN

        compose.onNodeWithTag("label").assertTextEquals("Close")
    }

    @Test
    fun dialogWindowKeepsTheAppLanguageForContextStrings() {
        // The device locale is English; the dialog's own window must still read Russian resources.
        compose.setContent {
            ProvideAppLocale(AppLanguage.RU) {
                LocalizedAlertDialog(
                    onDismissRequest = {},
                    confirmButton = {},
                    text = { Text(stringResource(R.string.common_close), Modifier.testTag("dialogText")) },
                )
            }
        }
        compose.onNodeWithTag("dialogText").assertTextEquals("Закрыть")
    }
}
