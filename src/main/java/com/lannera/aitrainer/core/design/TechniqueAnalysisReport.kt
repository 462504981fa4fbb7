/*
 * Renders an AI technique analysis result as a vertical report: an optional score, a summary,
 * bulleted text sections, a list of mistakes with dividers between them, and a disclaimer.
 * TechniqueAnalysisReport lays out the sections in a fixed order. It hands lists to
 * TechniqueTextSection, each mistake to TechniqueMistakeContent and section titles to
 * TechniqueHeading, and all of them share one body style picked by the compact flag. Labels come
 * from string resources through localizedStringResource, and the score is formatted for the
 * current app language.
 */
package com.lannera.aitrainer.core.design

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.localization.localAppLanguage
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.domain.ai.AiTechniqueAnalysisResult
import com.lannera.aitrainer.domain.ai.AiTechniqueMistake
import com.lannera.aitrainer.domain.model.AppLanguage

import java.text.NumberFormat
import java.util.Locale

@Composable
fun TechniqueAnalysisReport(
    result: AiTechniqueAnalysisResult,
    modifier: Modifier = Modifier,
    compact: Boolean = false
) {
    val bodyStyle = if (compact) MaterialTheme.typography.bodySmall else MaterialTheme.typography.bodyMedium
    // Russian app language selects a Russian locale and every other language uses English, so the
    // decimal separator follows the app language rather than the device locale.
    val numberFormat = NumberFormat.getNumberInstance(
        if (localAppLanguage.current == AppLanguage.RU) Locale("ru") else Locale.ENGLISH
    ).apply {
        // Allowing zero to one fraction digits means 7.0 prints as "7" and 7.5 prints as "7.5", or
        // "7,5" in Russian.
        minimumFractionDigits = 0
        maximumFractionDigits = 1
    }
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // The score line appears only when the score is non-null, and it uses a title style one
        // step above the body style.
        result.score?.let { score ->
            Text(
                text = localizedStringResource(
                    R.string.tech_ai_score,
                    numberFormat.format(score)
                ),
                color = MaterialTheme.colorScheme.primary,
                style = if (compact) {
                    MaterialTheme.typography.titleSmall
                } else {
                    MaterialTheme.typography.titleMedium
                }
            )
        }
        // A blank summary is skipped, so no empty Text takes up a spaced slot in the column.
        result.summary.takeIf(String::isNotBlank)?.let { summary ->
            Text(text = summary, style = bodyStyle)
        }
        TechniqueTextSection(R.string.tech_ai_good, result.goodPoints, bodyStyle)
        TechniqueTextSection(R.string.tech_ai_visible_limitations, result.visibleLimitations, bodyStyle)
        // The heading is shown only when there are mistakes, and blank issues are not filtered out
        // here the way TechniqueTextSection filters them.
        if (result.mistakes.isNotEmpty()) {
            TechniqueHeading(R.string.tech_ai_mistakes)
            result.mistakes.forEachIndexed { index, mistake ->
                TechniqueMistakeContent(mistake = mistake, style = bodyStyle)
                // Dividers go only between mistakes, so three mistakes get two dividers.
                if (index != result.mistakes.lastIndex) {
                    HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                }
            }
        }
        TechniqueTextSection(R.string.tech_ai_safety, result.safetyFlags, bodyStyle)
        TechniqueTextSection(R.string.tech_ai_cues, result.nextAttemptCues, bodyStyle)
        TechniqueTextSection(R.string.tech_ai_plan_suggestions, result.planAdjustmentSuggestions, bodyStyle)
        result.disclaimer.takeIf(String::isNotBlank)?.let { disclaimer ->
            TechniqueHeading(R.string.tech_ai_disclaimer)
            Text(
                text = disclaimer,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = bodyStyle
            )
        }
    }
}

@Composable
private fun TechniqueMistakeContent(
    mistake: AiTechniqueMistake,
    style: TextStyle
) {
    // The tighter 4.dp spacing keeps a mistake's issue, risk and recommendation grouped, apart
    // from the 10.dp gaps between outer sections.
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(text = "• ${mistake.issue}", style = style)
        mistake.risk.takeIf(String::isNotBlank)?.let { risk ->
            Text(
                text = localizedStringResource(R.string.tech_ai_risk, localizedRisk(risk)),
                color = MaterialTheme.colorScheme.error,
                style = style
            )
        }
        mistake.recommendation.takeIf(String::isNotBlank)?.let { recommendation ->
            Text(
                text = localizedStringResource(R.string.tech_ai_recommendation, recommendation),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = style
            )
        }
    }
}

/**
 * The value is trimmed and lowercased with Locale.ROOT, so " High " maps to the high label and
 * "moderate" and "medium" share one label. Any other value shows the unspecified label instead of
 * the raw text.
 */
@Composable
private fun localizedRisk(value: String): String = localizedStringResource(
    when (value.trim().lowercase(Locale.ROOT)) {
        "low" -> R.string.tech_ai_risk_low
        "moderate", "medium" -> R.string.tech_ai_risk_medium
        "high" -> R.string.tech_ai_risk_high
        "critical" -> R.string.tech_ai_risk_critical
        else -> R.string.tech_ai_risk_unspecified
    }
)

@Composable
private fun TechniqueTextSection(
    @StringRes titleRes: Int,
    values: List<String>,
    style: TextStyle
) {
    // Blank entries are dropped first, so a list of only blanks renders nothing, not even the
    // heading.
    val items = values.filter(String::isNotBlank)
    if (items.isEmpty()) return
    TechniqueHeading(titleRes)
    items.forEach { value ->
        Text(text = "• $value", style = style)
    }
}

@Composable
private fun TechniqueHeading(@StringRes titleRes: Int) {
    Text(
        text = localizedStringResource(titleRes),
        color = MaterialTheme.colorScheme.primary,
        style = MaterialTheme.typography.labelLarge
    )
}
