/*
 * Tests ExportBackupViewModel against the real export and backup gateways. It covers CSV and XLSX
 * export to a picked document, a local backup staged for restore, and a Drive backup that is
 * uploaded, listed and restored. Picked documents are content URIs whose streams the shadow
 * content resolver maps onto plain files, so written bytes can be read back from disk. start()
 * models one process start by building the restore engine, Drive connection, cloud gateway and
 * view model afresh. The restore tests cancel the old view model and call start() a second time,
 * to show that a staged copy is applied only then.
 */
package com.lannera.aitrainer.feature.profile

import android.net.Uri
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.preferencesDataStoreFile
import androidx.lifecycle.viewModelScope
import androidx.room.Room
import androidx.work.testing.WorkManagerTestInitHelper
import com.lannera.aitrainer.core.backup.CloudBackupRunner
import com.lannera.aitrainer.core.database.FinDatabase
import com.lannera.aitrainer.core.database.entities.WorkoutHistoryEntity
import com.lannera.aitrainer.core.datastore.UserPreferences
import com.lannera.aitrainer.core.restore.RestoreEngine
import com.lannera.aitrainer.core.restore.StartupRecoveryBarrier
import com.lannera.aitrainer.core.restore.StartupRecoveryModule
import com.lannera.aitrainer.core.restore.StartupRecoveryState
import com.lannera.aitrainer.data.export.AndroidRestoreStorage
import com.lannera.aitrainer.data.export.CloudBackupEngine
import com.lannera.aitrainer.data.export.DriveAccessPolicy
import com.lannera.aitrainer.data.export.DriveCloudBackupApi
import com.lannera.aitrainer.data.export.DriveConnection
import com.lannera.aitrainer.data.export.DriveConnectionState
import com.lannera.aitrainer.data.export.GoogleBackupGatewayImpl
import com.lannera.aitrainer.data.export.GoogleDriveAppDataProbe
import com.lannera.aitrainer.data.export.GoogleDriveAuthorization
import com.lannera.aitrainer.data.export.GoogleExportGatewayImpl
import com.lannera.aitrainer.data.export.LocalBackupGatewayImpl
import com.lannera.aitrainer.data.export.LocalExportGatewayImpl
import com.lannera.aitrainer.data.export.PreferencesCloudBackupJournal
import com.lannera.aitrainer.data.export.PrivateCloudBackupSource
import com.lannera.aitrainer.data.repository.SubscriptionRepositoryImpl
import com.lannera.aitrainer.domain.repository.AuthRepository
import com.lannera.aitrainer.domain.repository.PlanRepository
import com.lannera.aitrainer.eventually
import com.lannera.aitrainer.stubs.GoogleAccounts
import com.lannera.aitrainer.stubs.ShadowIdentity
import com.lannera.aitrainer.stubs.StandIns
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.lang.reflect.Proxy
import java.util.UUID
import java.util.zip.ZipFile
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The export and backup view model over the real gateways: in-memory Room, a fresh DataStore,
 * picked documents served by the shadow content resolver and, for Drive, the Drive stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowIdentity::class])
class ExportBackupViewModelTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * allowMainThreadQueries lets DAO calls run directly from the test thread.
     */
    private val db = Room.inMemoryDatabaseBuilder(app, FinDatabase::class.java).allowMainThreadQueries().build()
    /**
     * A random file name gives each test instance its own preferences.
     */
    private val prefs = UserPreferences(
        PreferenceDataStoreFactory.create { app.preferencesDataStoreFile("export_${UUID.randomUUID()}") }
    )
    private val subscriptions = SubscriptionRepositoryImpl(prefs)
    private lateinit var engine: RestoreEngine
    /**
     * The engine is passed as a lambda because it is assigned only in start(); calling it before
     * then would hit the uninitialised lateinit.
     */
    private val localBackup = LocalBackupGatewayImpl(app, db, prefs) { engine }
    /**
     * The storage likewise reaches the local backup gateway through a lambda.
     */
    private val storage = AndroidRestoreStorage(db, prefs) { localBackup }
    /**
     * Only the Drive test creates StandIns; tearDown closes them when they are present.
     */
    private var standIns: StandIns? = null
    private lateinit var connection: DriveConnection
    private lateinit var googleBackup: GoogleBackupGatewayImpl
    private lateinit var model: ExportBackupViewModel

    @Before
    fun workManager() {
        // Runs before every test, ahead of any start().
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
    }

    @After
    fun tearDown() {
        // The isInitialized check covers a test that fails before start() has built the model.
        if (::model.isInitialized) model.viewModelScope.cancel()
        standIns?.close()
        db.close()
    }

    /** One process start; the Drive pieces read the stand-in address when they are built. */
    private fun start() {
        // A new engine over the same storage, so a second start sees what the first one staged.
        engine = StartupRecoveryModule.provideEngine(app, storage)
        // Drive is allowed only while the stored subscription state reports pro as active.
        val proOnly = object : DriveAccessPolicy {
            override suspend fun allowed() = subscriptions.observeState().first().isProActive
        }
        connection = DriveConnection(GoogleDriveAuthorization(app), GoogleDriveAppDataProbe(), proOnly)
        googleBackup = GoogleBackupGatewayImpl(connection, CloudBackupEngine(PrivateCloudBackupSource(localBackup, prefs), DriveCloudBackupApi()))
        model = ExportBackupViewModel(
            app, prefs, subscriptions, LocalExportGatewayImpl(app, db.workoutHistoryDao()), localBackup,
            GoogleExportGatewayImpl(), googleBackup, unused<PlanRepository>(), unused<AuthRepository>(), connection, engine,
        )
    }

    /**
     * Returns a dynamic proxy of interface T whose every method throws
     * UnsupportedOperationException named after the method. Any call on the plan or auth
     * repository therefore fails the test at once. T must be an interface for Proxy.
     */
    private inline fun <reified T> unused(): T = Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ ->
        throw UnsupportedOperationException(method.name)
    } as T

    /**
     * The fields follow the CSV column order: id, title, date, 45 as duration in minutes, 12 as
     * sets, and summary. The JSON payload's 2700 seconds equal those 45 minutes.
     */
    private fun history(id: String) = WorkoutHistoryEntity(
        id, "Workout $id", 1_700_000_000_000, 45, 12, "summary",
        """{"sessionId":"s-$id","durationSec":2700,"totalSets":12,"completedSets":12,"aiAnalysis":"ok"}""",
    )

    /** A document the picker handed back, backed by [file]. */
    private fun picked(file: File): Uri {
        val uri = Uri.parse("content://com.android.externalstorage.documents/document/primary%3A${file.name}")
        // Writes to the URI go into file and reads come from it. So export output can be checked
        // on disk, and a backup written here can be read back.
        shadowOf(app.contentResolver).registerOutputStreamSupplier(uri) { FileOutputStream(file) }
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { FileInputStream(file) }
        return uri
    }

    /**
     * Sorting makes the comparison independent of the order the DAO returns rows in.
     */
    private suspend fun historyIds() = db.workoutHistoryDao().getAll().map { it.id }.sorted()

    @Test
    fun csvExportIsWrittenToTheChosenFile() = runBlocking<Unit> {
        start()
        db.workoutHistoryDao().insert(history("w1"))
        val file = File(app.filesDir, "picked.csv")
        val picked = picked(file)

        var result: Result<String>? = null
        model.exportCsvToUri(app, picked) { result = it }

        // On success the result carries the string form of the URI that was written.
        assertEquals(picked.toString(), eventually { result }.getOrThrow())
        val lines = file.readLines()
        assertEquals("id,title,date,duration_min,sets,summary", lines.first())
        // Row one is the inserted workout, with its title quoted.
        assertTrue(lines[1].startsWith("w1,\"Workout w1\","))
    }

    @Test
    fun xlsxExportIsAWorkbookPackageInTheChosenFile() = runBlocking<Unit> {
        start()
        db.workoutHistoryDao().insert(history("w1"))
        val file = File(app.filesDir, "picked.xlsx")
        val picked = picked(file)

        var result: Result<String>? = null
        model.exportXlsxToUri(app, picked) { result = it }

        assertEquals(picked.toString(), eventually { result }.getOrThrow())
        ZipFile(file).use { zip ->
            val part = { name: String -> zip.getInputStream(zip.getEntry(name)).reader().readText() }
            // An XLSX file is a zip package. These parts show that the content types list the
            // sheet, the workbook names it History, and the sheet holds the workout title.
            assertTrue(part("[Content_Types].xml").contains("/xl/worksheets/sheet1.xml"))
            assertTrue(part("xl/workbook.xml").contains("name=\"History\""))
            assertTrue(part("xl/worksheets/sheet1.xml").contains("<t>Workout w1</t>"))
        }
    }

    @Test
    fun backupWrittenToAFileIsStagedFromItAndAppliedAtTheNextStart() = runBlocking<Unit> {
        start()
        db.workoutHistoryDao().insert(history("before"))
        val picked = picked(File(app.filesDir, "picked_backup.json"))
        var written: Result<String>? = null
        // The backup is taken while only the "before" row exists.
        model.writeBackupToUri(app, picked) { written = it }
        eventually { written }.getOrThrow()
        // Inserted after the backup, so it must be gone once the copy is applied.
        db.workoutHistoryDao().insert(history("after"))

        var date: Long? = null
        model.inspectLocalCopy(app, picked) { date = it }
        // A positive date shows that a date was read from the written copy.
        assertTrue(eventually { date } > 0L)
        model.restoreFromUri(app, picked)
        // restoreFromUri only stages the copy, which the staged flag in restoreOperation reports.
        eventually { model.restoreOperation.value.takeIf { it.staged } }

        // Staged only: this process keeps its data until the next start applies the copy.
        assertEquals(StartupRecoveryState.RECOVERY_REQUIRED, engine.inspect())
        assertEquals(listOf("after", "before"), historyIds())
        // Cancelling the old model and calling start() again models a process restart over the
        // same storage.
        model.viewModelScope.cancel()
        start()
        // The barrier applies the staged copy and reports READY, which leaves only the backup's
        // single row.
        assertEquals(StartupRecoveryState.READY, StartupRecoveryBarrier(engine).initialize())
        assertEquals(listOf("before"), historyIds())
    }

    @Test
    fun driveBackupIsUploadedListedAndRestoredAtTheNextStart() = runBlocking<Unit> {
        // StandIns must exist before start(), because the Drive pieces read their address when
        // they are built.
        val drive = StandIns().also { standIns = it }.drive
        // Pro comes from the tariff of the saved backend session.
        prefs.saveBackendSession(
            "token", "Bearer", null, "user-1", "runner@example.com", "pro", "google", false, null, null, "active", null,
        )
        start()
        connection.connect()
        // The connection must be CONNECTED before any backup is attempted.
        assertEquals(DriveConnectionState.CONNECTED, connection.state.value)

        db.workoutHistoryDao().insert(history("cloud"))
        // The runner is driven directly with a journal kept in preferences. It must return true,
        // after which Drive holds exactly one file for the account.
        assertTrue(CloudBackupRunner(PreferencesCloudBackupJournal(prefs), googleBackup).run("manual-1"))
        assertEquals(1, drive.fileNames(GoogleAccounts.account!!.email).size)
        db.workoutHistoryDao().insert(history("later"))

        model.loadRestoreCopies()
        // The copy is listed through the view model, and the single entry must be the uploaded
        // file.
        val copy = eventually { model.restoreOperation.value.copies.singleOrNull() }
        assertEquals(drive.fileNames(GoogleAccounts.account!!.email).single(), copy.name)

        model.restoreCloudCopy(copy.id)
        // Waits for either outcome, so an error ends the wait at once and shows up in the assert
        // message.
        val staged = eventually { model.restoreOperation.value.takeIf { it.staged || it.error != null } }
        assertTrue("restore error ${staged.error}", staged.staged)
        assertEquals(StartupRecoveryState.RECOVERY_REQUIRED, engine.inspect())
        model.viewModelScope.cancel()
        start()
        assertEquals(StartupRecoveryState.READY, StartupRecoveryBarrier(engine).initialize())
        // Only "cloud" remains: "later" was added after the upload, so the restore drops it.
        assertEquals(listOf("cloud"), historyIds())
    }
}
