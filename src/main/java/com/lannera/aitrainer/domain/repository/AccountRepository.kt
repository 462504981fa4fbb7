/*
 * Declares account recovery and provider linking as suspend calls returning Result, and exposes
 * the account's subscription state as a Flow that may emit null.
 */
package com.lannera.aitrainer.domain.repository

import com.lannera.aitrainer.domain.ai.AccountSubscriptionState
import kotlinx.coroutines.flow.Flow

interface AccountRepository {
    suspend fun requestRecoveryCode(email: String): Result<Unit>

    suspend fun confirmRecoveryCode(email: String, code: String): Result<AccountSubscriptionState>

    suspend fun linkProvider(provider: String): Result<Unit>

    fun observeAccountState(): Flow<AccountSubscriptionState?>
}
