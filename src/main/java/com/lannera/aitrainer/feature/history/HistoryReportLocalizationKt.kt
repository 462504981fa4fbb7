@file:JvmName("HistoryReportLocalizationKt")

package com.lannera.aitrainer.feature.history

import com.lannera.aitrainer.domain.model.HistoryItem

/** Returns a copy carrying the session's pain and high-fatigue flags. */
fun HistoryItem.withSessionFlags(flags: SessionFlags): HistoryItem =
    copy(
        hadPain = flags.hadPain,
        hadHighFatigue = flags.hadHighFatigue,
    )
