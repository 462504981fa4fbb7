/*
 * Holds one backup file's metadata and checks whether it is an owned, finished JSON backup.
 */
package com.lannera.aitrainer.data.export

data class DriveBackupMetadata(
    val id: String,
    val name: String,
    val createdAtMillis: Long,
    val size: Long,
    val md5: String,
    val properties: Map<String, String>,
    val mimeType: String = "application/json"
) {
    /**
     * Any missing property fails; the name needs 36 lowercase hex-or-dash characters, and sha256
     * exactly 64 lowercase hex.
     */
    fun owned(owner: String) =
        id.isNotBlank() && mimeType == "application/json" &&
        properties["kind"] == "fitness-ai-v3" && properties["owner"] == owner &&
        properties["schema"] == "3" &&
        name.matches(Regex("fitness_ai_v3_[0-9a-f-]{36}\\.json")) &&
        (properties["sha256"]?.matches(Regex("[0-9a-f]{64}")) == true)

    /**
     * Builds on owned, adding the state, positive size and time, and a 32-hex md5.
     */
    fun complete(owner: String) =
        owned(owner) && properties["state"] == "complete" && size > 0 &&
        md5.matches(Regex("[0-9a-f]{32}")) && createdAtMillis > 0
}
