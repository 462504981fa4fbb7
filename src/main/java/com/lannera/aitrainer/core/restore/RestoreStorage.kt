/*
 * Abstracts the stores that a restore checks and replaces: room data and preferences as JSON
 * snapshots, plus owner and active-state queries.
 */
package com.lannera.aitrainer.core.restore

import org.json.JSONObject

interface RestoreStorage {
    suspend fun hasActive(): Boolean
    suspend fun owner(): String?
    suspend fun validate(archive: JSONObject, cloud: Boolean)
    suspend fun validateSnapshot(room: JSONObject, preferences: JSONObject)
    /**
     * By default this delegates to RestoreEngine.archiveRoom; implementations may override it.
     */
    suspend fun canonicalRoom(room: JSONObject): JSONObject =
        RestoreEngine.archiveRoom(room)
    suspend fun archivePreferences(archive: JSONObject): JSONObject
    suspend fun roomSnapshot(): JSONObject
    suspend fun preferencesSnapshot(): JSONObject
    suspend fun replaceRoom(room: JSONObject)
    suspend fun replacePreferences(preferences: JSONObject)
}
