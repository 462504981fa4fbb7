package com.lannera.aitrainer.domain.model

import com.lannera.aitrainer.domain.ai.AiPlanAdaptationRecord
import com.lannera.aitrainer.domain.ai.AiWorkoutAnalysisResult
import com.lannera.aitrainer.domain.ai.AnalysisSource
import com.lannera.aitrainer.domain.ai.ProAnalysisStatus
import com.lannera.aitrainer.domain.ai.WorkoutAnalysisOperation

/**
 * 雙引擎報告：
 *  - [localAnalysis] 本地分析結果，可為 null。
 *  - [proAnalysis] Pro 分析結果，可為 null。
 *  - [analysisSource] 標記報告來源，預設 LOCAL。
 *  - [proAnalysisStatus] Pro 分析的狀態，預設 IDLE。
 */
data class WorkoutReport(
    val sessionId: String,
    val durationSec: Int,
    val totalSets: Int,
    val completedSets: Int,
    val exerciseResults: List<ExerciseResult>,
    val aiAnalysis: String,
    val nextWorkoutPlan: String = "",
    val avgHeartRate: Int? = null,
    val localAnalysis: AiWorkoutAnalysisResult? = null,
    val proAnalysis: AiWorkoutAnalysisResult? = null,
    val analysisSource: AnalysisSource = AnalysisSource.LOCAL,
    val proAnalysisStatus: ProAnalysisStatus = ProAnalysisStatus.IDLE,
    val sessionSnapshot: WorkoutSession? = null,
    val newAchievementRecords: List<AchievementRecordChange> = emptyList(),
    val planAdaptation: AiPlanAdaptationRecord? = null,
    val analysisOperation: WorkoutAnalysisOperation? = null
)
