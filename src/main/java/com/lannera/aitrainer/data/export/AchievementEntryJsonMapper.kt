/*
 * Adapts LocalBackupGatewayImpl into a function from JSONObject to AchievementEntryEntity.
 */
package com.lannera.aitrainer.data.export

import com.lannera.aitrainer.core.database.entities.AchievementEntryEntity
import org.json.JSONObject

private class AchievementEntryJsonMapper(
    private val gateway: LocalBackupGatewayImpl
) : (JSONObject) -> AchievementEntryEntity {
    /**
     * The gateway becomes the receiver, so its jsonToAchievementEntry extension resolves on value.
     */
    override fun invoke(value: JSONObject): AchievementEntryEntity = with(gateway) { value.jsonToAchievementEntry() }
}
