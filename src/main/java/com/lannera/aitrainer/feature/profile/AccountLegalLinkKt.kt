/*
 * Opens a legal link in a browsable view activity and reports launch failure through the callback.
 */
package com.lannera.aitrainer.feature.profile

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

fun openAccountLegalLink(
    context: Context,
    link: AccountLegalLink,
    onUnavailable: () -> Unit,
) {
    // A missing handler or a refused launch both call onUnavailable; other exceptions propagate.
    try {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link.url)).apply {
            addCategory(Intent.CATEGORY_BROWSABLE)
        })
    } catch (_: ActivityNotFoundException) {
        onUnavailable()
    } catch (_: SecurityException) {
        onUnavailable()
    }
}
