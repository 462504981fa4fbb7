/*
 * Converts each upstream value to a UserProfile and forwards it to the wrapped collector. Because
 * T is unchecked, emit tests the value at runtime: null and entities pass, and any other type
 * throws ClassCastException before anything is emitted.
 */
package com.lannera.aitrainer.data.repository

import com.lannera.aitrainer.core.database.entities.UserProfileEntity
import com.lannera.aitrainer.data.mapper.toDomain
import com.lannera.aitrainer.domain.model.UserProfile
import kotlinx.coroutines.flow.FlowCollector

/** Emits the mapped profile downstream, or null when no profile is stored. */
class ProfileRepositoryImplObserveProfileMapCollector<T>(
    private val collector: FlowCollector<UserProfile?>,
) : FlowCollector<T> {
  public override suspend fun emit(`value`: T) {
        val profile = if (value is UserProfileEntity?)
            `value`?.toDomain() else
            throw ClassCastException("${value} cannot be cast to com.lannera.aitrainer.core.database.entities.UserProfileEntity?")
        collector.emit(profile)
      }
}
