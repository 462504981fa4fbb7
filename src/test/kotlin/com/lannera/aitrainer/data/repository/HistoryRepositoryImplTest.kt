/*
 * Exports history to XLSX from a RealDataLayer holding one workout and one measurement entry, then
 * opens the result as a zip and checks its XML parts. The workbook must name two sheets. The first
 * sheet holds the workout with its title XML-escaped and its duration as a numeric cell, and the
 * second holds the measurement.
 */
package com.lannera.aitrainer.data.repository

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.lannera.aitrainer.RealDataLayer
import com.lannera.aitrainer.core.database.entities.WorkoutHistoryEntity
import com.lannera.aitrainer.domain.model.MeasurementEntry
import com.lannera.aitrainer.domain.model.MeasurementField
import java.util.zip.ZipFile
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HistoryRepositoryImplTest {
    private val data = RealDataLayer(ApplicationProvider.getApplicationContext<Context>())

    @After
    fun tearDown() = data.db.close()

    @Test
    fun xlsxExportIsAWorkbookPackageWithWorkoutAndMeasurementSheets() = runBlocking<Unit> {
        data.db.workoutHistoryDao().insert(WorkoutHistoryEntity("w1", "Upper & core", 1_700_000_000_000, 45, 12, "No pain", "{}"))
        data.measurements.saveEntry(MeasurementEntry(fields = mapOf(MeasurementField.WAIST to 80f)))

        ZipFile(data.history.exportXlsx()).use { zip ->
            val part = { name: String -> zip.getInputStream(zip.getEntry(name)).reader().readText() }
            assertTrue(part("xl/workbook.xml").let { it.contains("name=\"Workouts\"") && it.contains("name=\"Measurements\"") })
            assertTrue(part("xl/worksheets/sheet1.xml").let { it.contains("<t>Upper &amp; core</t>") && it.contains("<v>45</v>") })
            // The measurement is written as one text cell made of the field name and its float
            // value.
            assertTrue(part("xl/worksheets/sheet2.xml").contains("<t>WAIST:80.0</t>"))
        }
    }
}
