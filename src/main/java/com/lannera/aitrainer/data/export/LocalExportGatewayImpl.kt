/*
 * Exports the whole workout history as a CSV or xlsx file in the app cache directory and returns
 * that file in a Result. Each export reads one snapshot of the history as the first value of
 * observeAll, writes dates as yyyy-MM-dd and names the file with a yyMMdd stamp. Two exports of
 * one kind on the same day therefore use the same path. Any exception thrown while reading or
 * writing becomes a failed Result.
 */
package com.lannera.aitrainer.data.export

import android.content.Context
import com.lannera.aitrainer.core.database.dao.WorkoutHistoryDao
import com.lannera.aitrainer.domain.export.LocalExportGateway
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first

@Singleton
class LocalExportGatewayImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val historyDao: WorkoutHistoryDao,
) : LocalExportGateway {

    override suspend fun exportCsv(): Result<File> = runCatching {
        val stamp = SimpleDateFormat("yyMMdd", Locale.US).format(Date())
        val file = File(context.cacheDir, "workouts_export_$stamp.csv")
        // Locale.US keeps the digits and separators the same whatever the device locale is.
        val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val header = "id,title,date,duration_min,sets,summary\n"
        // Rows are joined by newlines, with none after the last row, so an empty history gives a
        // file that holds only the header line.
        val rows = historyDao.observeAll().first().joinToString("\n") { h ->
            // Quotes inside the quoted title and summary fields are doubled per CSV rules
            "${h.id},\"${h.title.replace("\"", "\"\"")}\",${fmt.format(Date(h.dateMillis))},${h.durationMin},${h.setsCompleted},\"${h.summary.replace("\"", "\"\"")}\""
        }
        // writeText replaces any file of the same name left by an earlier export that day.
        file.writeText(header + rows)
        file
    }

    /**
     * The file is an xlsx package with one History sheet.
     */
    override suspend fun exportXlsx(): Result<File> = runCatching {
        val stamp = SimpleDateFormat("yyMMdd", Locale.US).format(Date())
        val file = File(context.cacheDir, "workouts_export_$stamp.xlsx")
        val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val history = historyDao.observeAll().first()

        val rows = buildString {
            append(row("id", "title", "date", "duration_min", "sets", "summary"))
            // Numeric fields become strings because row accepts only strings, and the header row
            // comes before every entry.
            history.forEach { h ->
                append(
                    row(
                        h.id,
                        h.title,
                        fmt.format(Date(h.dateMillis)),
                        h.durationMin.toString(),
                        h.setsCompleted.toString(),
                        h.summary,
                    )
                )
            }
        }
        writeXlsx(file, listOf("History" to rows))
        file
    }

    // One spreadsheet row; each row ends with its own newline
    private fun row(vararg cells: String): String =
        "<row>" + cells.joinToString("") { xlsxTextCell(escape(it)) } + "</row>\n"

    /**
     * The ampersand must be replaced first, or later entities would be escaped again: "<" would
     * become "&amp;lt;".
     */
    private fun escape(s: String): String =
        s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
}
