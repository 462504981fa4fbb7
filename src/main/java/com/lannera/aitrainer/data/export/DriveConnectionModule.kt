/*
 * A Hilt module installed in the singleton component binds each Drive backup interface to one
 * implementation. Injecting CloudBackupApi, for example, yields DriveCloudBackupApi, and the same
 * holds for the access policy, authorization, source, journal and probe.
 */
package com.lannera.aitrainer.data.export

import com.lannera.aitrainer.core.backup.CloudBackupJournal

@dagger.Module
@dagger.hilt.InstallIn(dagger.hilt.components.SingletonComponent::class)
internal abstract class DriveConnectionModule {
    @dagger.Binds
    abstract fun access(impl: VerifiedDriveAccess): DriveAccessPolicy

    @dagger.Binds
    abstract fun authorization(impl: GoogleDriveAuthorization): DriveAuthorization

    @dagger.Binds
    abstract fun cloudApi(impl: DriveCloudBackupApi): CloudBackupApi

    @dagger.Binds
    abstract fun cloudSource(impl: PrivateCloudBackupSource): CloudBackupSource

    @dagger.Binds
    abstract fun journal(impl: PreferencesCloudBackupJournal): CloudBackupJournal

    @dagger.Binds
    abstract fun probe(impl: GoogleDriveAppDataProbe): DriveAppDataProbe
}
