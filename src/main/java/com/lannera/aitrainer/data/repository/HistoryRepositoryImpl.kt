/*
 * Keeps finished workouts as database rows that carry a serialized WorkoutReport, and turns them
 * into history list items and detail views by parsing that report again on each read. Both
 * report-write paths run their read and write inside one Room transaction and pass the plan
 * adaptation through AdaptPlanLifecycle.merge, so a stored adaptation and an incoming one are
 * combined. The two export methods take one snapshot of workouts and measurements with first() and
 * write a CSV or xlsx file into the app cache directory.
 */
package com.lannera.aitrainer.data.repository

import android.content.Context
import androidx.room.withTransaction
import com.lannera.aitrainer.core.database.FinDatabase
import com.lannera.aitrainer.core.database.dao.WorkoutHistoryDao
import com.lannera.aitrainer.core.database.entities.WorkoutHistoryEntity
import com.lannera.aitrainer.data.export.writeXlsx
import com.lannera.aitrainer.data.export.xlsxNumberCell
import com.lannera.aitrainer.data.export.xlsxTextCell
import com.lannera.aitrainer.data.mapper.toDomain
import com.lannera.aitrainer.data.session.toReportJson
import com.lannera.aitrainer.data.session.toWorkoutReport
import com.lannera.aitrainer.data.workout.AdaptPlanLifecycle
import com.lannera.aitrainer.data.workout.hasSavedAiAnalysis
import com.lannera.aitrainer.domain.ai.AiPlanAdaptationRecord
import com.lannera.aitrainer.domain.model.HistoryDetail
import com.lannera.aitrainer.domain.model.HistoryItem
import com.lannera.aitrainer.domain.model.WorkoutReport
import com.lannera.aitrainer.domain.repository.HistoryRepository
import com.lannera.aitrainer.domain.repository.MeasurementRepository
import com.lannera.aitrainer.feature.history.HistoryReportLocalization
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

@Singleton
class HistoryRepositoryImpl @Inject constructor(
    private val dao: WorkoutHistoryDao,
    private val measurementRepository: MeasurementRepository,
    @ApplicationContext private val context: Context,
    private val database: FinDatabase,
) : HistoryRepository {

    /**
     * Each emission of the DAO flow re-maps the whole list, so every row's reportJson is parsed
     * again whenever the table changes.
     */
    override fun observeHistory(): Flow<List<HistoryItem>> =
        dao.observeAll().map { entities ->
            entities.map { entity -> entity.toDomain().enrichFromReport(entity.reportJson) }
        }

    private fun HistoryItem.enrichFromReport(reportJson: String?): HistoryItem {
        val report = reportJson?.takeIf { it.isNotBlank() }?.toWorkoutReport()
        val base = copy(
            hasSavedAiAnalysis = report != null && report.hasSavedAiAnalysis(id),
        )
        if (report == null) return base
        // Without a session snapshot only hasSavedAiAnalysis is updated. With one, eachCount keeps
        // places in first-seen order and maxByOrNull returns the first maximum, so places A, B, B,
        // A give A; no exercises gives a null place.
        val snapshot = report.sessionSnapshot ?: return base
        // Most frequent training place among the session's exercises.
        val place = snapshot.exercises.groupingBy { it.exercise.place }.eachCount()
            .maxByOrNull { it.value }?.key
        // Blank muscle keys are dropped, and distinct keeps the first-seen order.
        val muscles = snapshot.exercises.map { it.exercise.targetMuscle }
            .filter { it.isNotBlank() }.distinct()
        // Counts every logged set across exercises: exercises with 4, 3 and 0 sets give 7.
        val setCount = snapshot.exercises.sumOf { it.sets.size }
        val flags = HistoryReportLocalization.sessionFlags(snapshot)
        // The finish time falls back to the start time when the snapshot has no finish time.
        return base.copy(
            place = place,
            muscleKeys = muscles,
            totalSets = setCount,
            hadPain = flags.hadPain,
            hadHighFatigue = flags.hadHighFatigue,
            finishedAtMillis = snapshot.finishedAtMillis ?: snapshot.startedAtMillis,
            hasNewAchievementRecord = report.newAchievementRecords.isNotEmpty(),
        )
    }

    /**
     * dateMillis is the time of the insert, not of the session. Duration is whole minutes rounded
     * down with a floor of 1: 59 s gives 1, 150 s gives 2.
     */
    override suspend fun addEntry(report: WorkoutReport, title: String) {
        dao.insert(
            WorkoutHistoryEntity(
                id = report.sessionId,
                title = title,
                dateMillis = System.currentTimeMillis(),
                durationMin = (report.durationSec / 60).coerceAtLeast(1),
                setsCompleted = report.completedSets,
                summary = report.aiAnalysis.take(SUMMARY_MAX_CHARS),
                reportJson = report.toReportJson(),
            )
        )
    }

    /**
     * Returns null for an unknown id. A blank reportJson gives a detail whose report and session
     * are both null.
     */
    override suspend fun getDetail(id: String): HistoryDetail? {
        val entity = dao.getById(id) ?: return null
        val report = entity.reportJson.takeIf { it.isNotBlank() }?.toWorkoutReport()
        return HistoryDetail(
            item = entity.toDomain().enrichFromReport(entity.reportJson),
            report = report,
            session = report?.sessionSnapshot,
        )
    }

    override suspend fun updateEntry(report: WorkoutReport) {
        // Read and write in one transaction so the stored plan adaptation is merged, not overwritten.
        database.withTransaction {
            // A missing row makes the update a silent no-op.
            val entity = dao.getById(report.sessionId) ?: return@withTransaction
            // If the stored JSON yields no report, merge receives null for the existing
            // adaptation.
            val existing = entity.reportJson.toWorkoutReport()
            val merged = report.copy(
                planAdaptation = AdaptPlanLifecycle.merge(
                    existing?.planAdaptation, report.planAdaptation,
                ),
            )
            // Only summary and reportJson change; title, date, duration and set count keep their
            // stored values.
            dao.insert(
                entity.copy(
                    summary = report.aiAnalysis.take(SUMMARY_MAX_CHARS),
                    reportJson = merged.toReportJson(),
                ),
            )
        }
    }

    /**
     * Returns the merged report only when the update touched exactly one row. It returns null if
     * the row is missing or its JSON yields no report, and then nothing is written.
     */
    override suspend fun updatePlanAdaptation(
        sessionId: String, adaptation: AiPlanAdaptationRecord?,
    ): WorkoutReport? = database.withTransaction {
        val entity = dao.getById(sessionId) ?: return@withTransaction null
        val existing = entity.reportJson.toWorkoutReport() ?: return@withTransaction null
        // Only the plan adaptation of the stored report changes.
        val merged = existing.copy(
            planAdaptation = AdaptPlanLifecycle.merge(existing.planAdaptation, adaptation),
        )
        val updated = dao.updateReportJson(sessionId, merged.toReportJson())
        if (updated == 1) merged else null
    }

    /**
     * The file name carries only a yyMMdd stamp, so a second export on the same day writes to the
     * same file.
     */
    override suspend fun exportCsv(): File {
        val stamp = SimpleDateFormat("yyMMdd", Locale.US).format(Date())
        val file = File(context.cacheDir, "workouts_export_$stamp.csv")
        val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val workouts = dao.observeAll().first().sortedBy { it.dateMillis }
        val measurements = measurementRepository.observeEntries().first().sortedBy { it.recordedAtMillis }
        // Each workout row ends with a comma for the empty measurement_fields column, and each
        // measurement row leaves title through summary empty, so both kinds have the header's
        // eight fields. Doubling quotes turns He said "hi" into "He said ""hi""" inside the quoted
        // field. The blank filter drops an empty section, which keeps a stray blank line out of
        // the output.
        val sections = listOf(
            workouts.joinToString("\n") { h ->
                val safeSummary = h.summary.replace("\"", "\"\"")
                val safeTitle = h.title.replace("\"", "\"\"")
                "workout,${h.id},${fmt.format(Date(h.dateMillis))},\"$safeTitle\",${h.durationMin},${h.setsCompleted},\"$safeSummary\","
            },
            measurements.joinToString("\n") { m ->
                val fields = m.fields.entries.joinToString(";") { (key, value) -> "${key.name}:$value" }
                "measurement,${m.id},${fmt.format(Date(m.recordedAtMillis))},,,,,\"$fields\""
            },
        ).filter { it.isNotBlank() }
        file.writeText(
            "record_type,id,date,title,duration_min,sets,summary,measurement_fields\n" +
                sections.joinToString("\n")
        )
        return file
    }

    override suspend fun exportXlsx(): File {
        val stamp = SimpleDateFormat("yyMMdd", Locale.US).format(Date())
        // The same day-stamped naming as the CSV export applies here.
        val file = File(context.cacheDir, "workouts_export_$stamp.xlsx")
        val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val workouts = dao.observeAll().first().sortedBy { it.dateMillis }
        val measurements = measurementRepository.observeEntries().first().sortedBy { it.recordedAtMillis }
        // Writes an xlsx workbook with two worksheets; the duration and sets are number cells.
        val workoutRows = buildString {
            // The header row is built the same way as the data rows, with text cells.
            appendLine("<row>${xlsxTextCell("id")}${xlsxTextCell("date")}${xlsxTextCell("title")}${xlsxTextCell("duration")}${xlsxTextCell("sets")}${xlsxTextCell("summary")}</row>")
            workouts.forEach { entity ->
                append("<row>")
                append(xlsxTextCell(entity.id))
                append(xlsxTextCell(fmt.format(Date(entity.dateMillis))))
                // Title and summary are free text, so they pass through escapeXml below before
                // being wrapped in a cell.
                append(xlsxTextCell(entity.title.escapeXml()))
                // Number cells let a spreadsheet sum or sort duration and sets directly.
                append(xlsxNumberCell(entity.durationMin))
                append(xlsxNumberCell(entity.setsCompleted))
                append(xlsxTextCell(entity.summary.escapeXml()))
                appendLine("</row>")
            }
        }
        val measurementRows = buildString {
            appendLine("<row>${xlsxTextCell("id")}${xlsxTextCell("date")}${xlsxTextCell("fields")}</row>")
            measurements.forEach { entry ->
                val fields = entry.fields.entries.joinToString("; ") { (key, value) -> "${key.name}:$value" }
                append("<row>")
                append(xlsxTextCell(entry.id))
                append(xlsxTextCell(fmt.format(Date(entry.recordedAtMillis))))
                append(xlsxTextCell(fields))
                appendLine("</row>")
            }
        }
        // Each pair gives a sheet name and its row XML, and the sheets keep this list order.
        writeXlsx(file, listOf("Workouts" to workoutRows, "Measurements" to measurementRows))
        return file
    }

    /**
     * The ampersand must be replaced first, or the entities added later would be escaped again:
     * "<" would become "&amp;lt;" instead of "&lt;".
     */
    private fun String.escapeXml(): String =
        replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    companion object {
        // Both addEntry and updateEntry apply this bound to the stored summary, and the full
        // analysis text remains inside reportJson; take returns shorter texts unchanged.
        private const val SUMMARY_MAX_CHARS = 120
    }
}
