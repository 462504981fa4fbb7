/*
 * Declares subscription access: tier, status, menu type and overall state each stream as a Flow,
 * the menu type can be set, and restoring purchases returns Result.
 */
package com.lannera.aitrainer.domain.repository

import com.lannera.aitrainer.domain.ai.SubscriptionStatus
import com.lannera.aitrainer.domain.subscription.MenuNavigationType
import com.lannera.aitrainer.domain.subscription.SubscriptionState
import kotlinx.coroutines.flow.Flow

interface SubscriptionRepository {
    fun observeTier(): Flow<String>
    fun observeStatus(): Flow<SubscriptionStatus>
    fun observeMenuType(): Flow<MenuNavigationType>
    fun observeState(): Flow<SubscriptionState>
    suspend fun setMenuType(type: MenuNavigationType)
    suspend fun restorePurchases(): Result<Unit>
}
