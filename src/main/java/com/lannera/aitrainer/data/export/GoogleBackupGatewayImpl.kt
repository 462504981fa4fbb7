/*
 * Adapts a Drive connection and a cloud backup engine to the domain backup gateway. Status and
 * connection requests only read the connection's current state. Upload, list and download each get
 * an access token from the connection, hand it to the engine and run inside cloudCall, which moves
 * the work onto the IO dispatcher and turns failures into a CloudBackupException reason string.
 * Restore always fails, folder hints are dropped, and disconnect goes straight to the connection.
 */
package com.lannera.aitrainer.data.export

import com.lannera.aitrainer.core.restore.RestoreFailure
import com.lannera.aitrainer.domain.export.CloudBackupUpload
import com.lannera.aitrainer.domain.export.GoogleBackupGateway
import com.lannera.aitrainer.domain.export.GoogleDriveBackupFile
import com.lannera.aitrainer.domain.export.GoogleDriveBackupStatus
import com.lannera.aitrainer.domain.export.GoogleDriveConnectionState
import java.io.File
import java.io.IOException
import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class GoogleBackupGatewayImpl @Inject constructor(
    private val connection: DriveConnection,
    private val cloud: CloudBackupEngine,
) : GoogleBackupGateway {

    override suspend fun connectionStatus(): GoogleDriveBackupStatus = GoogleDriveBackupStatus(
        state = when (connection.state.value) {
            DriveConnectionState.CONNECTED -> GoogleDriveConnectionState.CONNECTED
            // A connection that needs permission is reported as expired; any state not listed here
            // is reported as disconnected.
            DriveConnectionState.PERMISSION_REQUIRED -> GoogleDriveConnectionState.EXPIRED
            DriveConnectionState.ERROR -> GoogleDriveConnectionState.ERROR
            else -> GoogleDriveConnectionState.DISCONNECTED
        },
    )

    // Fails with GoogleIntegrationPendingException unless the connection is already established.
    override suspend fun requestConnection(): Result<String> =
        if (connection.state.value == DriveConnectionState.CONNECTED) Result.success("CONNECTED")
        else Result.failure(GoogleIntegrationPendingException())

    // The folder hint is ignored; a new cloud backup is always created.
    override suspend fun backupToDrive(folderHint: String?): Result<Unit> =
        createCloudBackup().map {}

    override suspend fun createCloudBackup(): Result<CloudBackupUpload> = cloudCall {
        // The engine call runs inside withAccessToken, so it uses whatever token the connection
        // supplies for this one call.
        connection.withAccessToken { token ->
            val uploaded = cloud.upload(token)
            CloudBackupUpload(uploaded)
        }
    }

    // Headless restore is not supported and always fails.
    override suspend fun restoreFromDrive(): Result<Unit> =
        Result.failure(GoogleIntegrationPendingException())

    override suspend fun listBackups(): Result<List<GoogleDriveBackupFile>> = cloudCall {
        connection.withAccessToken { token -> cloud.list(token) }
    }

    override suspend fun downloadBackup(fileId: String, destination: File): Result<Unit> = cloudCall {
        connection.withAccessToken { token -> cloud.download(token, fileId, destination) }
    }

    /**
     * The connection's result is returned as is, without cloudCall's IO dispatch or reason
     * mapping.
     */
    override suspend fun disconnect(): Result<Unit> = connection.disconnect()

    /**
     * Runs a cloud operation off the main thread with a stable reason taxonomy. Preserves
     * recovery signals ([CloudBackupException] reasons and [com.lannera.aitrainer.core.restore.RestoreFailure])
     * and never swallows cancellation. Raw throwables never reach callers.
     */
    private suspend fun <T> cloudCall(block: suspend () -> T): Result<T> = try {
        Result.success(withContext(Dispatchers.IO) { block() })
    } catch (c: CancellationException) {
        // Cancellation is rethrown rather than wrapped, so the coroutine stops instead of getting
        // a failed Result.
        throw c
    } catch (e: Exception) {
        // A RestoreFailure keeps its own type so callers can still act on it.
        if (e is RestoreFailure) {
            Result.failure(e)
        } else {
            // For example, a DriveHttpException with status 403 gives "AUTH" and one with 500
            // gives "NETWORK". SocketTimeoutException is an IOException, so its branch must come
            // first or timeouts would map to "NETWORK".
            val reason = when (e) {
                is CloudBackupException -> e.reason
                is DriveHttpException -> if (e.status in setOf(401, 403)) "AUTH" else "NETWORK"
                is SocketTimeoutException -> "TIMEOUT"
                is IOException -> "NETWORK"
                else -> "FAILED"
            }
            Result.failure(CloudBackupException(reason))
        }
    }
}
