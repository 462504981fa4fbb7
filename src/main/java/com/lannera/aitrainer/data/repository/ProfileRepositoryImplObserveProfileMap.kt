/*
 * Maps entity emissions to domain profiles: each collect subscribes to the upstream once and
 * routes every value through ProfileRepositoryImplObserveProfileMapCollector, so null stays null
 * downstream.
 */
package com.lannera.aitrainer.data.repository

import com.lannera.aitrainer.core.database.entities.UserProfileEntity
import com.lannera.aitrainer.domain.model.UserProfile
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps each stored profile entity to its domain model. */
class ProfileRepositoryImplObserveProfileMap(
    private val upstream: Flow<UserProfileEntity?>,
) : Flow<UserProfile?> {
  public override suspend fun collect(collector: FlowCollector<UserProfile?>) {
    upstream.collect(ProfileRepositoryImplObserveProfileMapCollector<UserProfileEntity?>(collector))
  }
}
