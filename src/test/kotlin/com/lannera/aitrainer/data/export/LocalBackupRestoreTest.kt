/*
 * Checks local backup and restore against an in-memory Room database. The gateway writes a backup
 * file, and restoring it only stages the archive with RestoreEngine. A later engine's
 * StartupRecoveryBarrier applies the staged archive when it initializes. The gateway, the storage
 * and the engine reach each other through lambdas, so engine must be assigned by startEngine
 * before any gateway call. A second case shows that an edited archive is refused with a checksum
 * error and leaves the engine READY.
 */
package com.lannera.aitrainer.data.export

import androidx.room.Room
import com.lannera.aitrainer.core.database.FinDatabase
import com.lannera.aitrainer.core.database.entities.WorkoutHistoryEntity
import com.lannera.aitrainer.core.datastore.UserPreferences
import com.lannera.aitrainer.core.restore.RestoreEngine
import com.lannera.aitrainer.core.restore.StartupRecoveryBarrier
import com.lannera.aitrainer.core.restore.StartupRecoveryModule
import com.lannera.aitrainer.core.restore.StartupRecoveryState
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LocalBackupRestoreTest {
    private val app = RuntimeEnvironment.getApplication()
    private val db = Room.inMemoryDatabaseBuilder(app, FinDatabase::class.java)
        .allowMainThreadQueries()
        .build()
    private val prefs = UserPreferences(app)
    /**
     * This is lateinit and read through the gateway's lambda at call time, so gateway calls use
     * whichever engine was assigned most recently.
     */
    private lateinit var engine: RestoreEngine
    private val gateway = LocalBackupGatewayImpl(app, db, prefs) { engine }
    /**
     * The storage and the gateway depend on each other, and the lambda defers the lookup so both
     * can be built as plain fields.
     */
    private val storage = AndroidRestoreStorage(db, prefs) { gateway }

    @After
    fun close() = db.close()

    /** The app's own engine with its directory sync, each call standing for one process start. */
    private fun startEngine(): RestoreEngine = StartupRecoveryModule.provideEngine(app, storage)

    /**
     * Each history row has the same fixed values, and only the id, the title and the session id
     * built from it differ.
     */
    private fun history(id: String) = WorkoutHistoryEntity(
        id, "Workout $id", 1_700_000_000_000, 45, 12, "summary",
        """{"sessionId":"s-$id","durationSec":2700,"totalSets":12,"completedSets":12,"aiAnalysis":"ok"}""",
    )

    /**
     * The ids are sorted so the assertions do not depend on the DAO's row order.
     */
    private suspend fun historyIds() = db.workoutHistoryDao().getAll().map { it.id }.sorted()

    @Test
    fun stagedBackupIsAppliedOnlyAtTheNextStart() = runBlocking<Unit> {
        engine = startEngine()
        db.workoutHistoryDao().insert(history("before"))
        val file = gateway.createBackup().getOrThrow()
        assertTrue(file.name.startsWith("aitrainer_backup_"))
        // This row is inserted after the backup, so its absence after the restore shows the
        // archive replaced the table rather than merging into it.
        db.workoutHistoryDao().insert(history("after"))

        gateway.restoreFromBackup(file).getOrThrow()
        // The process that staged the restore leaves the data alone.
        assertEquals(StartupRecoveryState.RECOVERY_REQUIRED, engine.inspect())
        assertEquals(listOf("after", "before"), historyIds())

        // The next start builds a new engine, and its barrier applies the staged archive.
        engine = startEngine()
        assertEquals(StartupRecoveryState.READY, StartupRecoveryBarrier(engine).initialize())
        assertEquals(listOf("before"), historyIds())
        assertEquals("restore_success", engine.outcome.value)
    }

    @Test
    fun tamperedBackupIsRefusedBeforeStaging() = runBlocking<Unit> {
        engine = startEngine()
        db.workoutHistoryDao().insert(history("before"))
        val file = gateway.createBackup().getOrThrow()
        // One title inside the archive text changes while its checksum stays the same, so
        // verification must fail.
        file.writeText(file.readText().replace("Workout before", "Workout edited"))

        val error = gateway.restoreFromBackup(file).exceptionOrNull()
        assertEquals("INTEGRITY:CHECKSUM_MISMATCH", error?.message)
        // READY here shows that the refused archive was never staged.
        assertEquals(StartupRecoveryState.READY, engine.inspect())
    }
}
