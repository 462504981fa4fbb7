/*
 * Repeats SubscriptionRepository's state and menu-type members with identical signatures, as a
 * separate interface that does not extend it.
 */
package com.lannera.aitrainer.domain.repository

import com.lannera.aitrainer.domain.subscription.MenuNavigationType
import com.lannera.aitrainer.domain.subscription.SubscriptionState
import kotlinx.coroutines.flow.Flow

interface SubscriptionRepositoryExtended {
    fun observeState(): Flow<SubscriptionState>
    fun observeMenuType(): Flow<MenuNavigationType>
    suspend fun setMenuType(type: MenuNavigationType)
}
