/*
 * Remote operations the cloud backup engine needs: upload with custom properties, confirm, paged
 * listing by owner, metadata lookup, download and delete.
 */
package com.lannera.aitrainer.data.export

import java.io.File

interface CloudBackupApi {
    suspend fun upload(token: String, file: File, name: String, properties: Map<String, String>): DriveBackupMetadata
    suspend fun confirm(token: String, file: DriveBackupMetadata): DriveBackupMetadata
    suspend fun page(token: String, owner: String, pageToken: String?): DriveBackupPage
    suspend fun metadata(token: String, id: String): DriveBackupMetadata
    /**
     * The default throws, so an implementation must override it for restore to work.
     */
    suspend fun download(token: String, id: String, destination: File) {
        throw UnsupportedOperationException()
    }
    suspend fun delete(token: String, id: String)
}
