/*
 * Adapts LocalBackupGatewayImpl into a function from JSONObject to WorkoutSessionEntity.
 */
package com.lannera.aitrainer.data.export

import com.lannera.aitrainer.core.database.entities.WorkoutSessionEntity
import org.json.JSONObject

private class SessionJsonMapper(
    private val gateway: LocalBackupGatewayImpl
) : (JSONObject) -> WorkoutSessionEntity {
    /**
     * The gateway becomes the receiver, so its jsonToSession extension resolves on value.
     */
    override fun invoke(value: JSONObject): WorkoutSessionEntity = with(gateway) { value.jsonToSession() }
}
