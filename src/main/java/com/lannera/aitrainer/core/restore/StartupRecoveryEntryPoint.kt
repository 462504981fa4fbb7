package com.lannera.aitrainer.core.restore

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * Lets code outside constructor injection reach the same singleton barrier.
 */
@EntryPoint @InstallIn(SingletonComponent::class) interface StartupRecoveryEntryPoint { fun startupRecoveryBarrier(): StartupRecoveryBarrier }
