/*
 * Adapts LocalBackupGatewayImpl into a function from JSONObject to MuscleGoalEntity.
 */
package com.lannera.aitrainer.data.export

import com.lannera.aitrainer.core.database.entities.MuscleGoalEntity
import org.json.JSONObject

private class MuscleGoalJsonMapper(
    private val gateway: LocalBackupGatewayImpl
) : (JSONObject) -> MuscleGoalEntity {
    /**
     * The gateway becomes the receiver, so its jsonToMuscleGoal extension resolves on value.
     */
    override fun invoke(value: JSONObject): MuscleGoalEntity = with(gateway) { value.jsonToMuscleGoal() }
}
