/*
 * Builds one RestoreEngine for the singleton graph, backed by a restore file in no-backup storage
 * and a fresh random identifier, and serves that same engine as the RecoveryRecordReader that the
 * barrier inspects.
 */
package com.lannera.aitrainer.core.restore

import android.content.Context
import android.system.Os
import android.system.OsConstants
import com.lannera.aitrainer.data.export.AndroidRestoreStorage
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import java.io.File
import java.util.UUID
import javax.inject.Singleton

@Module @InstallIn(SingletonComponent::class) object StartupRecoveryModule {
    @Provides @Singleton fun provideEngine(@ApplicationContext context: Context, storage: AndroidRestoreStorage): RestoreEngine {
        val file = File(context.noBackupFilesDir, "restore")
        return RestoreEngine(
            RestoreDisk(file, object : RestoreDirectorySync {
                // Opens the parent directory read-only and fsyncs it so changes to its entries
                // reach disk; the descriptor is closed even if fsync throws.
                override fun sync(parent: File) { val f = Os.open(parent.absolutePath, OsConstants.O_RDONLY, 0); try { Os.fsync(f) } finally { Os.close(f) } }
            }), storage, UUID.randomUUID().toString(), FileRecoveryRecordReader(file))
    }
    @Provides @Singleton fun provideRecordReader(engine: RestoreEngine): RecoveryRecordReader = engine
}
