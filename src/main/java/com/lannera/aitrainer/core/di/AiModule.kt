/*
 * Binds the AiGateway and WorkoutAnalysisService interfaces to BackendAiGateway and
 * WorkoutAnalysisServiceImpl for Hilt. Each binding is scoped as one app-wide instance, shared by
 * everything that injects it.
 */
package com.lannera.aitrainer.core.di

import com.lannera.aitrainer.data.ai.BackendAiGateway
import com.lannera.aitrainer.data.ai.WorkoutAnalysisServiceImpl
import com.lannera.aitrainer.domain.ai.AiGateway
import com.lannera.aitrainer.domain.ai.WorkoutAnalysisService
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class AiModule {
    @Binds
    @Singleton
    abstract fun bindAiGateway(impl: BackendAiGateway): AiGateway

    @Binds
    @Singleton
    abstract fun bindWorkoutAnalysis(impl: WorkoutAnalysisServiceImpl): WorkoutAnalysisService
}
