/*
 * Runs Google Drive backup listing, restore download and upload under one non-blocking lock, so
 * overlapping calls fail with BUSY instead of waiting. Upload builds a file from the source and
 * validates it. It then uploads it with pending properties, confirms it as complete and prunes
 * older backups. Download re-checks the listed entry against live metadata, the local size and
 * digests, the account owner and the payload's user id. Listing pages through the API and keeps
 * only entries that pass the complete check for the current owner.
 */
package com.lannera.aitrainer.data.export

import com.lannera.aitrainer.core.restore.RESTORE_LIMIT
import com.lannera.aitrainer.core.restore.RestoreReason
import com.lannera.aitrainer.core.restore.RestoreStage
import com.lannera.aitrainer.core.restore.restoreStep
import com.lannera.aitrainer.domain.export.GoogleDriveBackupFile
import java.io.File
import java.util.UUID
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Mutex
import kotlin.coroutines.coroutineContext
import org.json.JSONObject

const val CLOUD_BACKUP_MARKER = "fitness-ai-v3"

@Singleton
class CloudBackupEngine @Inject constructor(
    private val source: CloudBackupSource,
    private val api: CloudBackupApi
) {
    /**
     * Only tryLock is used, so a second concurrent call throws instead of queuing.
     */
    private val gate = Mutex()

    /**
     * Maps each complete owned entry, newest first, to the domain file type.
     */
    suspend fun list(token: String): List<GoogleDriveBackupFile> = locked {
        val owner = source.owner()
        all(token, owner).map {
            GoogleDriveBackupFile(it.id, it.name, it.createdAtMillis, it.size)
        }
    }

    suspend fun download(token: String, fileId: String, destination: File) = locked {
            val owner = source.owner()

            val selected = restoreStep(RestoreStage.DOWNLOAD, RestoreReason.DOWNLOAD_FAILED) {
                // singleOrNull gives null for a missing or duplicated id, and requireNotNull then
                // fails this step.
                requireNotNull(all(token, owner).singleOrNull { it.id == fileId })
            }

            val before = restoreStep(RestoreStage.DOWNLOAD, RestoreReason.DOWNLOAD_FAILED) {
                // Fetched separately so that a change between listing and download is caught by
                // the comparison below.
                api.metadata(token, fileId)
            }

            // The listed entry must still match the live metadata and stay within 50 MiB.
            restoreStep(RestoreStage.INTEGRITY, RestoreReason.INVALID_ARCHIVE) {
                require(selected.size in 1L..RESTORE_LIMIT)
                require(before == selected && before.complete(owner))
            }

            restoreStep(RestoreStage.DOWNLOAD, RestoreReason.DOWNLOAD_FAILED) {
                api.download(token, fileId, destination)
            }

            // Stops before hashing if the coroutine was cancelled during the download.
            coroutineContext.ensureActive()

            restoreStep(RestoreStage.INTEGRITY, RestoreReason.CHECKSUM_MISMATCH) {
                // Size, MD5 and the sha256 property recorded at upload must all match the bytes on
                // disk. For example, a truncated file fails on length before any hashing.
                fun validLocal() = destination.length() == before.size &&
                        destination.digest("MD5") == before.md5 &&
                        destination.digest("SHA-256") == before.properties["sha256"]

                if (!validLocal()) {
                    throw CloudBackupException("INVALID")
                }

                // Metadata is read again after the download, so a file replaced mid-transfer is
                // rejected.
                if (api.metadata(token, fileId) != before) {
                    throw CloudBackupException("INVALID")
                }

                // An account switch during the download is rejected.
                if (source.owner() != owner) {
                    throw CloudBackupException("INVALID")
                }

                // Content rules also apply: the current schema, a valid signature, and no secrets
                // or credential-like strings.
                CloudBackupSafety.validate(destination)
            }

            restoreStep(RestoreStage.OWNER, RestoreReason.OWNER_MISMATCH) {
                val data = JSONObject(destination.readText())
                // The payload's userId, passed through cloudOwner, must equal the owner read at
                // the start.
                require(cloudOwner(data.getString("userId")) == owner)
            }
        }

    /**
     * Returns true only when the new backup is confirmed, found again by listing and pruned
     * around. A false result still means the upload itself completed.
     */
    suspend fun upload(token: String): Boolean = locked {
            val owner = source.owner()

            // The finally block always passes the generated file to discard, even when a step
            // fails.
            val file = source.create()

            try {

                CloudBackupSafety.validate(file)

                val payload = JSONObject(file.readText())

                // Refuses to upload another user's data, reporting AUTH rather than INVALID.
                if (cloudOwner(payload.getString("userId")) != owner) {
                    throw CloudBackupException("AUTH")
                }

                val sha256 = file.digest("SHA-256")

                // Stored as file properties. confirm must return the same map with state switched
                // to complete.
                val pending = mapOf(
                    "kind" to "fitness-ai-v3",
                    "owner" to owner,
                    "schema" to "3",
                    "state" to "pending",
                    "sha256" to sha256
                )

                // A random name makes each upload distinct and lets the returned metadata be
                // matched by name.
                val name = "fitness_ai_v3_${UUID.randomUUID()}.json"

                val created = api.upload(token, file, name, pending)

                // Checks that the server kept the owner, name, properties, byte count and MD5, so
                // a partial or altered upload stops before confirm.
                if (!created.owned(owner) || created.name != name ||
                    created.properties != pending || created.size != file.length() ||
                    created.md5 != file.digest("MD5")
                ) {
                    throw CloudBackupException("INVALID")
                }

                // Confirm runs only once the pending copy has checked out.
                val complete = api.confirm(token, created)

                if (!complete.complete(owner) || complete.id != created.id ||
                    complete.name != name || complete.size != file.length() ||
                    complete.md5 != created.md5 ||
                    complete.properties != pending + ("state" to "complete")
                ) {
                    throw CloudBackupException("INVALID")
                }

                // Pruning old backups is best effort; only cancellation and auth errors propagate.
                try {
                    // Relisting proves the confirmed file is visible to listing. If it is not, the
                    // result is false and nothing is deleted.
                    val available = all(token, owner)

                    if (available.none { it.id == complete.id }) {
                        return@locked false
                    }

                    // Keep the new backup plus the six newest others.
                    val kept =
                        (listOf(complete.id) + available.map { it.id }
                            .filter { it != complete.id }).take(7).toSet()

                    // Example: with nine listed, the new backup and the first six others in
                    // newest-first order are kept, and the remaining two are candidates for
                    // deletion.
                    available.filterNot { it.id in kept }
                        .forEach { old ->
                            coroutineContext.ensureActive()

                            // Each candidate is read again and deleted only if it is still
                            // complete for this owner and unchanged since listing.
                            val current = api.metadata(token, old.id)

                            if (current.complete(owner) && current.properties == old.properties &&
                                current.md5 == old.md5 && current.size == old.size
                            ) {
                                api.delete(token, current.id)
                            }
                        }

                    true
                } catch (throwable: CancellationException) {
                    // Cancellation is rethrown before the generic catch below can swallow it.
                    throw throwable
                } catch (throwable: DriveHttpException) {
                    if (throwable.status == 401 || throwable.status == 403) {
                        throw throwable
                    }
                    false
                } catch (throwable: Exception) {
                    false
                }

            } finally {
                source.discard(file)
            }
        }

    private suspend fun all(
        token: String,
        owner: String
    ): List<DriveBackupMetadata> {
        // Keyed by id, so an entry seen on two pages appears once. The last copy wins and
        // insertion order is kept.
        val found = linkedMapOf<String, DriveBackupMetadata>()

        val pages = linkedSetOf<String>()

        var page: String? = null
        do {
            val result = api.page(token, owner, page)
            result.files
                .filter { it.complete(owner) }
                .forEach { found[it.id] = it }
            // A blank next-page token counts as the end.
            page = result.nextPage?.takeIf(String::isNotBlank)

            // A repeated page token would loop forever.
            if (page != null && !pages.add(page)) {
                throw CloudBackupException("INVALID")
            }
        } while (page != null)

        // Newest first. Ties in creation time are broken by ascending id, so the order is stable
        // across calls.
        return found.values.sortedWith(
            compareBy<DriveBackupMetadata> { it.createdAtMillis }
                .reversed()
                .thenBy { it.id }
        )
    }

    private suspend fun <T> locked(
        block: suspend () -> T
    ): T {
        // A non-suspending attempt: while any engine call holds the gate, this one fails with BUSY
        // at once.
        if (!gate.tryLock()) {
            throw CloudBackupException("BUSY")
        }

        return try {
            block()
        } finally {
            gate.unlock()
        }
    }
}
