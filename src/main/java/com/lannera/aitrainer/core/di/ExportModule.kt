/*
 * Tells Hilt which implementation backs each export and backup interface: a local and a Google
 * variant of both, four bindings in total. Each is a singleton in the application component, so
 * every injection point gets the same instance.
 */
package com.lannera.aitrainer.core.di

import com.lannera.aitrainer.data.export.GoogleBackupGatewayImpl
import com.lannera.aitrainer.data.export.GoogleExportGatewayImpl
import com.lannera.aitrainer.data.export.LocalBackupGatewayImpl
import com.lannera.aitrainer.data.export.LocalExportGatewayImpl
import com.lannera.aitrainer.domain.export.GoogleBackupGateway
import com.lannera.aitrainer.domain.export.GoogleExportGateway
import com.lannera.aitrainer.domain.export.LocalBackupGateway
import com.lannera.aitrainer.domain.export.LocalExportGateway
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class ExportModule {

    @Binds
    @Singleton
    abstract fun bindLocalExport(impl: LocalExportGatewayImpl): LocalExportGateway

    @Binds
    @Singleton
    abstract fun bindLocalBackup(impl: LocalBackupGatewayImpl): LocalBackupGateway

    /**
     * Local and Google targets are distinct interface types, so an injector selects its target by
     * type without any qualifier.
     */
    @Binds
    @Singleton
    abstract fun bindGoogleBackup(impl: GoogleBackupGatewayImpl): GoogleBackupGateway

    @Binds
    @Singleton
    abstract fun bindGoogleExport(impl: GoogleExportGatewayImpl): GoogleExportGateway
}
