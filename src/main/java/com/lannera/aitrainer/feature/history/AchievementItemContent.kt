/*
 * Renders one achievement as a tappable card showing the exercise name, the record value and, when
 * a latest result exists, that value and its date. AchievementItemContent binds the card into a
 * no-argument click callback and passes it to the private mini card. achievementValueText turns a
 * metric value into display text: the metric type picks the unit or formatter, and the app
 * language picks between Russian and English wording. The date formatter comes from the caller, so
 * every card rendered with it shares one pattern.
 */
package com.lannera.aitrainer.feature.history

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.AppCardButton
import com.lannera.aitrainer.core.localization.LocalAppLanguage
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.data.plan.ExerciseMetric
import com.lannera.aitrainer.domain.model.AchievementCard
import com.lannera.aitrainer.domain.model.AchievementMetricType
import com.lannera.aitrainer.domain.model.AppLanguage

import java.text.SimpleDateFormat
import java.util.Date

@Composable
internal fun AchievementItemContent(
    card: AchievementCard,
    fmt: SimpleDateFormat,
    onOpenDetail: (AchievementCard) -> Unit,
) {
    // The callback is rebuilt only when card changes, so recompositions with the same card reuse
    // one instance; onOpenDetail is not part of the key.
    val onOpen = remember(card) { { onOpenDetail(card) } }
    AchievementMiniCard(card = card, fmt = fmt, onOpen = onOpen)
}

@Composable
private fun AchievementMiniCard(
    card: AchievementCard,
    fmt: SimpleDateFormat,
    onOpen: () -> Unit,
) {
    val language = LocalAppLanguage.current
    val record = card.record
    AppCardButton(onClick = onOpen, modifier = Modifier.fillMaxWidth()) {
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(
                text = record.exerciseName,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleSmall,
            )
            Text(
                text = localizedStringResource(
                    R.string.achievements_record_format,
                    achievementValueText(record.metricType, record.recordValue, language),
                ),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.bodyMedium,
            )
            // These two lines appear only when the card has a latest entry; otherwise the card
            // shows just the name and record.
            card.latest?.let { latest ->
                Text(
                    text = localizedStringResource(
                        R.string.achievements_latest_format,
                        achievementValueText(latest.metricType, latest.value, language),
                    ),
                    style = MaterialTheme.typography.bodySmall,
                )
                Text(
                    text = "${localizedStringResource(R.string.achievements_last_date)}: ${fmt.format(Date(latest.recordedAtMillis))}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

/**
 * The when covers every AchievementMetricType, so adding a metric type requires a new branch here.
 */
internal fun achievementValueText(type: AchievementMetricType, value: Float, language: AppLanguage): String {
    // Every language other than RU gets the English forms.
    val ru = language == AppLanguage.RU
    return when (type) {
        AchievementMetricType.KG -> if (ru) ExerciseMetric.formatWeightRu(value) else ExerciseMetric.formatWeightEn(value)
        // REPS and the time units truncate toward zero: 12.9 shows as "12", and 59.7 seconds as
        // "59 sec".
        AchievementMetricType.REPS -> value.toInt().toString()
        AchievementMetricType.SEC -> if (ru) "${value.toInt()} сек" else "${value.toInt()} sec"
        AchievementMetricType.MIN -> if (ru) "${value.toInt()} мин" else "${value.toInt()} min"
    }
}
