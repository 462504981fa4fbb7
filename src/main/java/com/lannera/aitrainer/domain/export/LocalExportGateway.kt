/*
 * Suspending contract that produces a CSV or XLSX export file inside a Result.
 */
package com.lannera.aitrainer.domain.export

import java.io.File

interface LocalExportGateway {
    suspend fun exportCsv(): Result<File>
    suspend fun exportXlsx(): Result<File>
}
