package com.lannera.aitrainer.feature.workout

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector that reloads the report for each non-null emitted report id.
 */
internal class ReportRefreshCollector(
    private val viewModel: ReportViewModel,
) : FlowCollector<String?> {

    override suspend fun emit(value: String?) {
        // A null id is ignored, so no refresh runs for it.
        val id = value ?: return
        viewModel.refreshReport(id)
    }
}
