/*
 * Adapts LocalBackupGatewayImpl into a function from JSONObject to TechniqueAnalysisEntity.
 */
package com.lannera.aitrainer.data.export

import com.lannera.aitrainer.core.database.entities.TechniqueAnalysisEntity
import org.json.JSONObject

private class TechniqueJsonMapper(
    private val gateway: LocalBackupGatewayImpl
) : (JSONObject) -> TechniqueAnalysisEntity {
    /**
     * The gateway becomes the receiver, so its jsonToTechnique extension resolves on value.
     */
    override fun invoke(value: JSONObject): TechniqueAnalysisEntity = with(gateway) { value.jsonToTechnique() }
}
