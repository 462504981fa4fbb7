/*
 * Exposes the singleton barrier through a Hilt entry point, so code that cannot use constructor
 * injection can fetch it from any Context via the application component.
 */
package com.lannera.aitrainer.core.restore

import android.content.Context
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent

@EntryPoint @InstallIn(SingletonComponent::class) interface StartupRecoveryEntryPoint { fun startupRecoveryBarrier(): StartupRecoveryBarrier }

fun startupRecoveryBarrier(context: Context): StartupRecoveryBarrier =
    EntryPointAccessors.fromApplication(context, StartupRecoveryEntryPoint::class.java).startupRecoveryBarrier()
