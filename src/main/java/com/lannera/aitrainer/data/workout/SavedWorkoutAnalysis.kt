package com.lannera.aitrainer.data.workout

import com.lannera.aitrainer.domain.ai.AnalysisSource
import com.lannera.aitrainer.domain.ai.ProAnalysisStatus
import com.lannera.aitrainer.domain.model.WorkoutReport

/** True only when this report holds a successful, non-empty AI analysis saved for the expected session. */
fun WorkoutReport.hasSavedAiAnalysis(expectedSessionId: String = sessionId): Boolean =
    !sessionId.isBlank() && sessionId == expectedSessionId && (sessionSnapshot?.id ?: sessionId) == sessionId &&
        analysisSource == AnalysisSource.AI && proAnalysisStatus == ProAnalysisStatus.SUCCESS &&
        proAnalysis?.summary.orEmpty().isNotBlank()
