/*
 * Keeps the signed-in account and its subscription in UserPreferences, so every method reads or
 * writes preference flows rather than calling a remote service. observeAccountState turns the
 * stored fields into a live AccountSubscriptionState. requestRecoveryCode and confirmRecoveryCode
 * form a two-step sign-in: the first stores the email and a code, and the second checks a code
 * against it and makes sure an account id exists.
 */
package com.lannera.aitrainer.data.repository

import com.lannera.aitrainer.core.datastore.UserPreferences
import com.lannera.aitrainer.domain.ai.AccountSubscriptionState
import com.lannera.aitrainer.domain.repository.AccountRepository
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf

@Singleton
class AccountRepositoryImpl @Inject constructor(
    private val prefs: UserPreferences,
) : AccountRepository {

    override fun observeAccountState(): Flow<AccountSubscriptionState?> {
        // flatMapLatest drops the inner combine whenever the account id changes, so a null id
        // emits a single null instead of stale fields.
        return prefs.accountId.flatMapLatest { accountId ->
            if (accountId == null) {
                flowOf(null)
            } else {
                // A change to any of the five fields rebuilds the state. A missing createdAt
                // becomes 0, a missing tier becomes "FREE", and a missing auth method gives an
                // empty provider list.
                combine(
                    prefs.accountEmail,
                    prefs.accountCreatedAt,
                    prefs.authMethod,
                    prefs.subscriptionTier,
                    prefs.proExpiresAt,
                ) { email, createdAt, method, tier, proExpiresAt ->
                    AccountSubscriptionState(
                        accountId = accountId,
                        email = email,
                        createdAtMillis = createdAt ?: 0L,
                        authProviders = listOfNotNull(method?.name?.lowercase()),
                        tier = tier ?: "FREE",
                        proExpiresAtMillis = proExpiresAt,
                    )
                }
            }
        }
    }

    /**
     * Must run before confirmRecoveryCode, which compares against the code stored here. It waits
     * 400 ms and always reports success.
     */
    override suspend fun requestRecoveryCode(email: String): Result<Unit> {
        delay(400)
        prefs.setAccountEmail(email)
        prefs.setRecoveryCode("123456")
        return Result.success(Unit)
    }

    override suspend fun confirmRecoveryCode(email: String, code: String): Result<AccountSubscriptionState> {
        delay(400)
        val expected = prefs.recoveryCode.first()
        if (code != expected) {
            return Result.failure(IllegalArgumentException("invalid_code"))
        }
        // A stored account id is kept, and a random UUID is created and saved only when none
        // exists. The returned state uses the current time as createdAtMillis.
        val existingId = prefs.accountId.first() ?: UUID.randomUUID().toString().also { prefs.setAccountId(it) }
        prefs.setAccountEmail(email)
        return Result.success(
            AccountSubscriptionState(
                accountId = existingId,
                email = email,
                createdAtMillis = System.currentTimeMillis(),
                authProviders = listOf("email"),
                tier = prefs.subscriptionTier.first() ?: "FREE",
                proExpiresAtMillis = prefs.proExpiresAt.first(),
            )
        )
    }

    override suspend fun linkProvider(provider: String): Result<Unit> = Result.success(Unit)
}
