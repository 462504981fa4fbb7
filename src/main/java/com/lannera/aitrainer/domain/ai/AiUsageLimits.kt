/*
 * Daily AI request quota, defaulting to ten.
 */
package com.lannera.aitrainer.domain.ai

data class AiUsageLimits(
    val dailyRequests: Int = 10,
    val usedToday: Int = 0,
) {
    /**
     * False once usedToday reaches dailyRequests, e.g. 10 of 10.
     */
    val canRequest: Boolean
        get() = usedToday < dailyRequests
}
