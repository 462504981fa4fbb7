package com.lannera.aitrainer.data.export

import com.lannera.aitrainer.core.datastore.UserPreferences
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

/**
 * Source des sauvegardes CLOUD PRIVÉ (propre à l'utilisateur).
 *
 * Construit le fichier via [LocalBackupGatewayImpl.createPrivateBackup], puis le [discard]
 * supprime le fichier après l'upload.
 */
class PrivateCloudBackupSource @Inject constructor(
    private val local: LocalBackupGatewayImpl,
    private val prefs: UserPreferences,
) : CloudBackupSource {

    override suspend fun owner(): String {
        val uid = prefs.backendUserId.first()
        // A null or blank backend id fails with "AUTH" before any owner string is built.
        if (uid.isNullOrBlank()) throw CloudBackupException("AUTH")
        return cloudOwner(uid)
    }

    override suspend fun create(): File {
        var file: File? = null
        return try {
            withContext(Dispatchers.IO) {
                local.createPrivateBackup().also { file = it }
            }
        } catch (e: Exception) {
            // file is set only once createPrivateBackup has returned, so a later failure still
            // deletes that file before rethrowing.
            file?.let { discard(it) }
            throw e
        }
    }

    override fun discard(file: File) {
        file.delete()
        // Le dossier parent n'est supprimé que s'il s'agit d'un dossier dédié fitness_drive_*
        // (jamais un dossier de sauvegarde utilisateur global).
        val parent = file.parentFile
        // File.delete removes a directory only when it is empty, so a folder still holding other
        // files stays.
        if (parent != null && parent.name.startsWith("fitness_drive_")) parent.delete()
    }
}
