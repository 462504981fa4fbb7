/*
 * Connects the app's domain interfaces to their data-layer implementations for Hilt's
 * application-wide component. Each abstract method is a @Binds declaration: Dagger reads the
 * parameter type as the implementation and the return type as the interface it satisfies, and
 * never calls the method body. Every binding is @Singleton, so each interface resolves to one
 * shared instance for the whole application component, and every class that injects it gets that
 * same object.
 */
package com.lannera.aitrainer.core.di

import com.lannera.aitrainer.core.time.AppClock
import com.lannera.aitrainer.core.time.SystemAppClock
import com.lannera.aitrainer.data.ai.AiAgentRepositoryImpl
import com.lannera.aitrainer.data.notification.NotificationSchedulerImpl
import com.lannera.aitrainer.data.payment.PaymentRepositoryImpl
import com.lannera.aitrainer.data.repository.AccountRepositoryImpl
import com.lannera.aitrainer.data.repository.AchievementRepositoryImpl
import com.lannera.aitrainer.data.repository.BackendAuthRepository
import com.lannera.aitrainer.data.repository.ExportBackupRepositoryImpl
import com.lannera.aitrainer.data.repository.GoalsRepositoryImpl
import com.lannera.aitrainer.data.repository.HealthRepositoryImpl
import com.lannera.aitrainer.data.repository.HistoryRepositoryImpl
import com.lannera.aitrainer.data.repository.MeasurementRepositoryImpl
import com.lannera.aitrainer.data.repository.MockAiRepository
import com.lannera.aitrainer.data.repository.PlanRepositoryImpl
import com.lannera.aitrainer.data.repository.ProfileRepositoryImpl
import com.lannera.aitrainer.data.repository.SubscriptionRepositoryImpl
import com.lannera.aitrainer.data.repository.TechniqueHistoryRepositoryImpl
import com.lannera.aitrainer.data.repository.WorkoutRepositoryImpl
import com.lannera.aitrainer.domain.payment.PaymentRepository
import com.lannera.aitrainer.domain.repository.AccountRepository
import com.lannera.aitrainer.domain.repository.AchievementRepository
import com.lannera.aitrainer.domain.repository.AiAgentRepository
import com.lannera.aitrainer.domain.repository.AiRepository
import com.lannera.aitrainer.domain.repository.AuthRepository
import com.lannera.aitrainer.domain.repository.ExportBackupRepository
import com.lannera.aitrainer.domain.repository.GoalsRepository
import com.lannera.aitrainer.domain.repository.HealthRepository
import com.lannera.aitrainer.domain.repository.HistoryRepository
import com.lannera.aitrainer.domain.repository.MeasurementRepository
import com.lannera.aitrainer.domain.repository.NotificationScheduler
import com.lannera.aitrainer.domain.repository.PlanRepository
import com.lannera.aitrainer.domain.repository.ProfileRepository
import com.lannera.aitrainer.domain.repository.SubscriptionRepository
import com.lannera.aitrainer.domain.repository.TechniqueHistoryRepository
import com.lannera.aitrainer.domain.repository.WorkoutRepository

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class RepositoryModule {
    /**
     * Each interface may be bound only once in SingletonComponent. Adding another binding for any
     * of these return types gives a duplicate-binding error at compile time.
     */
    @Binds @Singleton abstract fun bindPlan(impl: PlanRepositoryImpl): PlanRepository
    @Binds @Singleton abstract fun bindWorkout(impl: WorkoutRepositoryImpl): WorkoutRepository
    @Binds @Singleton abstract fun bindProfile(impl: ProfileRepositoryImpl): ProfileRepository
    @Binds @Singleton abstract fun bindHistory(impl: HistoryRepositoryImpl): HistoryRepository
    @Binds @Singleton abstract fun bindHealth(impl: HealthRepositoryImpl): HealthRepository
    @Binds @Singleton abstract fun bindAiAgent(impl: AiAgentRepositoryImpl): AiAgentRepository
    /**
     * AiRepository and AiAgentRepository are separate types with separate bindings. Code that
     * injects AiRepository gets the MockAiRepository instance, not AiAgentRepositoryImpl.
     */
    @Binds @Singleton abstract fun bindAi(impl: MockAiRepository): AiRepository
    @Binds @Singleton abstract fun bindSubscription(impl: SubscriptionRepositoryImpl): SubscriptionRepository
    /**
     * PaymentRepository comes from the domain.payment package, not domain.repository like the
     * others.
     */
    @Binds @Singleton abstract fun bindPayment(impl: PaymentRepositoryImpl): PaymentRepository
    /**
     * The clock is bound here as well. Every class that injects AppClock shares one
     * SystemAppClock, so changing this binding changes the time source everywhere at once.
     */
    @Binds @Singleton abstract fun bindClock(impl: SystemAppClock): AppClock
    @Binds @Singleton abstract fun bindAuth(impl: BackendAuthRepository): AuthRepository
    @Binds @Singleton abstract fun bindExportBackup(impl: ExportBackupRepositoryImpl): ExportBackupRepository
    @Binds @Singleton abstract fun bindAccount(impl: AccountRepositoryImpl): AccountRepository
    @Binds @Singleton abstract fun bindGoals(impl: GoalsRepositoryImpl): GoalsRepository
    @Binds @Singleton abstract fun bindAchievements(impl: AchievementRepositoryImpl): AchievementRepository
    @Binds @Singleton abstract fun bindMeasurement(impl: MeasurementRepositoryImpl): MeasurementRepository
    @Binds @Singleton abstract fun bindTechniqueHistory(impl: TechniqueHistoryRepositoryImpl): TechniqueHistoryRepository
    /**
     * The scheduler implementation comes from data.notification rather than data.repository.
     */
    @Binds @Singleton abstract fun bindNotificationScheduler(impl: NotificationSchedulerImpl): NotificationScheduler
}
