package com.lannera.aitrainer.data.export

import com.lannera.aitrainer.domain.export.GoogleExportGateway
import javax.inject.Inject

/**
 * Sheets export is not connected yet, so every call reports it as pending.
 */
class GoogleExportGatewayImpl @Inject constructor() : GoogleExportGateway {
    override suspend fun exportHistoryToSheets(): Result<Unit> =
        Result.failure(GoogleIntegrationPendingException())
}
