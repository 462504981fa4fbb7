/*
 * Checks three Room DAOs against an in-memory FinDatabase: each test writes rows, then reads them
 * back through a Flow's first emission or a suspend query. The tests cover history ordering and
 * single-row report updates, the split between active and completed workout sessions, and the
 * filter that drops painful achievement entries. The helpers history and session fill every
 * constructor argument except the id, the time fields and the status. This keeps each test down to
 * the columns it checks.
 */
package com.lannera.aitrainer.core.database

import androidx.room.Room
import com.lannera.aitrainer.core.database.entities.AchievementEntryEntity
import com.lannera.aitrainer.core.database.entities.WorkoutHistoryEntity
import com.lannera.aitrainer.core.database.entities.WorkoutSessionEntity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HistoryAndWorkoutDaoTest {
    /**
     * JUnit makes a new test-class instance per test, so every test gets its own empty in-memory
     * database; close() releases it after each test.
     */
    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), FinDatabase::class.java)
        .allowMainThreadQueries()
        .build()

    @After
    fun close() = db.close()

    private fun history(id: String, dateMillis: Long) =
        WorkoutHistoryEntity(id, "Workout $id", dateMillis, 45, 12, "summary", "{}")

    private fun session(id: String, status: String, startedAt: Long, finishedAt: Long?) =
        WorkoutSessionEntity(id, "plan", "Workout $id", status, startedAt, finishedAt, "{}", null)

    @Test
    fun historyIsNewestFirstAndReportUpdatesOnlyItsRow() = runBlocking<Unit> {
        val dao = db.workoutHistoryDao()
        // The older row goes in first, so the newest-first order asserted below has to come from
        // the query and not from insertion order.
        dao.insert(history("old", 1_000))
        dao.insert(history("new", 2_000))

        assertEquals(listOf("new", "old"), dao.observeAll().first().map { it.id })
        // The update returns the number of rows it changed: 1 for an existing id, and 0 for an
        // unknown id, without throwing.
        assertEquals(1, dao.updateReportJson("old", """{"analysis":1}"""))
        assertEquals(0, dao.updateReportJson("missing", "{}"))
        assertEquals("""{"analysis":1}""", dao.getById("old")?.reportJson)
        // The untouched row keeps the "{}" report that the history helper gives every row.
        assertEquals("{}", dao.getById("new")?.reportJson)
    }

    @Test
    fun activeSessionExcludesCompletedOnes() = runBlocking<Unit> {
        val dao = db.workoutSessionDao()
        // The completed session starts earlier (1_000) than the active one (3_000).
        dao.upsert(session("done", "COMPLETED", startedAt = 1_000, finishedAt = 5_000))
        dao.upsert(session("active", "ACTIVE", startedAt = 3_000, finishedAt = null))

        assertEquals("active", dao.observeActive().first()?.id)
        // getAll and observeAll differ here: only observeAll also returns the completed row,
        // listed before the active one.
        assertEquals(listOf("active"), dao.getAll().map { it.id })
        assertEquals(listOf("done", "active"), dao.observeAll().first().map { it.id })

        // Only the active row is deleted; the completed one survives, as the next two asserts
        // show.
        dao.deleteAllActive()
        assertNull(dao.observeActive().first())
        assertEquals(listOf("done"), dao.observeAll().first().map { it.id })
    }

    @Test
    fun painFreeEntriesLeaveOutPainfulSets() = runBlocking<Unit> {
        val dao = db.achievementDao()
        fun entry(id: String, slug: String, at: Long, pain: Boolean) = AchievementEntryEntity(
            id, slug, slug, at, "kg", 60f, "60.0 x 8", "w-$id", pain, "GYM", "", "",
        )
        // Rows go in out of id order. Entry "a" has the earliest time (1_000), so the a, b, c
        // result below matches both id order and time order.
        dao.insertEntries(
            listOf(entry("b", "squat", 2_000, pain = false), entry("a", "squat", 1_000, pain = true), entry("c", "bench", 3_000, pain = false)),
        )

        assertEquals(listOf("a", "b", "c"), dao.getEntries().map { it.id })
        // "a" is dropped for its pain flag and "c" because its slug is not in the requested list,
        // which leaves only "b".
        assertEquals(listOf("b"), dao.getPainFreeEntriesFor(listOf("squat")).map { it.id })
    }
}
