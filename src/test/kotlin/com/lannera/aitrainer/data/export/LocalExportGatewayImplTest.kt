/*
 * Exports the workout history table to CSV and compares the written file line by line. The file
 * sits in the app cache directory and holds a header row, then one row per history entry. The
 * title and summary are quoted, with their inner quotes doubled.
 */
package com.lannera.aitrainer.data.export

import androidx.room.Room
import com.lannera.aitrainer.core.database.FinDatabase
import com.lannera.aitrainer.core.database.entities.WorkoutHistoryEntity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class LocalExportGatewayImplTest {
    private val app = RuntimeEnvironment.getApplication()
    private val db = Room.inMemoryDatabaseBuilder(app, FinDatabase::class.java)
        .allowMainThreadQueries()
        .build()

    @After
    fun close() = db.close()

    @Test
    fun csvHoldsEveryHistoryRowWithTheSummaryQuoted() = runBlocking<Unit> {
        // The expected date column comes from the fixed timestamp read in UTC, and under another
        // default zone the day could differ.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        db.workoutHistoryDao().insert(
            WorkoutHistoryEntity("w1", "Upper", 1_700_000_000_000, 45, 12, "Felt \"strong\", no pain", "{}")
        )

        val file = LocalExportGatewayImpl(app, db.workoutHistoryDao()).exportCsv().getOrThrow()

        assertEquals(app.cacheDir, file.parentFile)
        assertEquals(
            listOf(
                "id,title,date,duration_min,sets,summary",
                "w1,\"Upper\",2023-11-14,45,12,\"Felt \"\"strong\"\", no pain\"",
            ),
            file.readLines(),
        )
    }
}
