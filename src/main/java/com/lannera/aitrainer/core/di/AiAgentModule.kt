/*
 * Tells Hilt to satisfy AiAgentGateway and MeasurementAnalysisGateway with their backend
 * implementations. @Binds adds no factory code, and @Singleton keeps one instance of each for the
 * whole app, shared by every injection point.
 */
package com.lannera.aitrainer.core.di

import com.lannera.aitrainer.data.ai.BackendAiAgentGateway
import com.lannera.aitrainer.data.ai.BackendMeasurementAnalysisGateway
import com.lannera.aitrainer.domain.ai.AiAgentGateway
import com.lannera.aitrainer.domain.ai.MeasurementAnalysisGateway
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class AiAgentModule {

    @Binds
    @Singleton
    abstract fun bindAiAgentGateway(impl: BackendAiAgentGateway): AiAgentGateway

    @Binds
    @Singleton
    abstract fun bindMeasurementAnalysisGateway(
        impl: BackendMeasurementAnalysisGateway,
    ): MeasurementAnalysisGateway
}
