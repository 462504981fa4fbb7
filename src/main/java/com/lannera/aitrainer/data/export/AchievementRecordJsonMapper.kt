/*
 * Adapts LocalBackupGatewayImpl into a function from JSONObject to AchievementRecordEntity.
 */
package com.lannera.aitrainer.data.export

import com.lannera.aitrainer.core.database.entities.AchievementRecordEntity
import org.json.JSONObject

private class AchievementRecordJsonMapper(
    private val gateway: LocalBackupGatewayImpl
) : (JSONObject) -> AchievementRecordEntity {
    /**
     * The gateway becomes the receiver, so its jsonToAchievementRecord extension resolves on
     * value.
     */
    override fun invoke(value: JSONObject): AchievementRecordEntity = with(gateway) { value.jsonToAchievementRecord() }
}
