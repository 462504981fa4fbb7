/*
 * Adapts LocalBackupGatewayImpl into a function from JSONObject to WorkoutHistoryEntity.
 */
package com.lannera.aitrainer.data.export

import com.lannera.aitrainer.core.database.entities.WorkoutHistoryEntity
import org.json.JSONObject

private class HistoryJsonMapper(
    private val gateway: LocalBackupGatewayImpl
) : (JSONObject) -> WorkoutHistoryEntity {
    /**
     * The gateway becomes the receiver, so its jsonToHistory extension resolves on value.
     */
    override fun invoke(value: JSONObject): WorkoutHistoryEntity = with(gateway) { value.jsonToHistory() }
}
