/*
 * Builds localized exercise-technique search queries and opens them as Google, YouTube or RUTUBE
 * searches in a browser. The query text comes from buildTechniqueQuery, and each open function
 * URL-encodes it into its site's search URL. openInBrowser then launches that URL, pinning it to
 * the default browser when resolveBrowserPackage finds one. If that launch fails, it retries with
 * a plain view intent and finally shows a toast.
 */
package com.lannera.aitrainer.core.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.Toast
import com.lannera.aitrainer.R
import com.lannera.aitrainer.domain.model.AppLanguage
import java.util.Locale

/** Строка запроса для поиска техники, видео, YouTube и RUTUBE. */
fun buildTechniqueQuery(
    exerciseName: String,
    muscleLabel: String,
    placeLabel: String,
    language: AppLanguage,
    video: Boolean,
): String {
    val ru = isRussian(language)
    val place = placeLabel.trim()
    // The muscle is dropped when it is blank or equals the exercise name ignoring case, so "Squat"
    // with muscle "squat" is not repeated.
    val muscle = muscleLabel.trim()
        .takeIf { it.isNotBlank() && !it.equals(exerciseName.trim(), ignoreCase = true) }
        .orEmpty()
    return if (ru) {
        // Example: "Squat", muscle "legs", place "gym", Russian, video true gives "Squat техника
        // на legs gym видео".
        buildString {
            append(exerciseName.trim()).append(" техника")
            if (muscle.isNotBlank()) append(" на ").append(muscle)
            if (place.isNotBlank()) append(" ").append(place)
            if (video) append(" видео")
        }.trim()
    } else {
        buildString {
            append(exerciseName.trim()).append(" correct technique")
            if (muscle.isNotBlank()) append(" for ").append(muscle)
            if (place.isNotBlank()) append(" ").append(place)
            if (video) append(" video")
        }.trim()
    }
}

fun openExerciseSearchQuery(context: Context, query: String) {
    // Encoding turns spaces and Cyrillic into escapes, so the whole query stays one URL parameter.
    val encoded = Uri.encode(query)
    openInBrowser(context, "https://www.google.com/search?q=$encoded")
}

fun openYouTubeQuery(context: Context, query: String) {
    val encoded = Uri.encode(query)
    openInBrowser(context, "https://www.youtube.com/results?search_query=$encoded")
}

fun openRutubeQuery(context: Context, query: String) {
    val encoded = Uri.encode(query)
    openInBrowser(context, "https://rutube.ru/search/?query=$encoded")
}

private fun openInBrowser(context: Context, url: String) {
    val uri = Uri.parse(url)
    val intent = Intent(Intent.ACTION_VIEW, uri).apply {
        addCategory(Intent.CATEGORY_BROWSABLE)
    }
    // When no browser package is found, the intent stays unpinned and any matching activity may
    // handle it.
    resolveBrowserPackage(context)?.let { intent.setPackage(it) }
    runCatching { context.startActivity(intent) }
        .onFailure {
            // Second attempt drops both the browsable category and the package restriction.
            runCatching {
                context.startActivity(Intent(Intent.ACTION_VIEW, uri))
            }.onFailure {
                Toast.makeText(
                    context,
                    context.getString(R.string.search_no_browser),
                    Toast.LENGTH_SHORT,
                ).show()
            }
        }
}

private fun resolveBrowserPackage(context: Context): String? {
    val probe = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com"))
        .addCategory(Intent.CATEGORY_BROWSABLE)
    val info = context.packageManager.resolveActivity(probe, PackageManager.MATCH_DEFAULT_ONLY)
    val pkg = info?.activityInfo?.packageName ?: return null
    // A result in the "android" package is treated as no single default, so null is returned.
    return pkg.takeIf { it.isNotBlank() && it != "android" }
}

private fun isRussian(language: AppLanguage): Boolean = when (language) {
    AppLanguage.RU -> true
    AppLanguage.EN -> false
    // SYSTEM follows the device locale, e.g. "ru" means Russian and anything else means English.
    AppLanguage.SYSTEM -> Locale.getDefault().language.startsWith("ru")
}
