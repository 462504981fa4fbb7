/*
 * Exports history to Google Sheets as a suspend call returning Result.
 */
package com.lannera.aitrainer.domain.export

interface GoogleExportGateway {
  suspend fun exportHistoryToSheets(): Result<Unit>
}
