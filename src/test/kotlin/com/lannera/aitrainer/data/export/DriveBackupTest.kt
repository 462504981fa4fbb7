/*
 * Takes a Pro user from backend sign-up to a Drive backup, using real repositories wired by hand
 * over the StandIns backend, the Drive API and an in-memory database. The user registers through
 * BackendAuthRepository. The backup gateway combines DriveConnection with CloudBackupEngine, which
 * reads from the local backup gateway. A Pro tariff set on the backend lets connect() reach
 * CONNECTED and an upload be listed back. A free user stops at PRO_REQUIRED and nothing reaches
 * Drive.
 */
package com.lannera.aitrainer.data.export

import androidx.room.Room
import com.lannera.aitrainer.core.database.FinDatabase
import com.lannera.aitrainer.core.database.entities.WorkoutHistoryEntity
import com.lannera.aitrainer.core.datastore.UserPreferences
import com.lannera.aitrainer.core.di.NetworkModule
import com.lannera.aitrainer.data.repository.BackendAuthRepository
import com.lannera.aitrainer.data.repository.SubscriptionRepositoryImpl
import com.lannera.aitrainer.stubs.GoogleAccounts
import com.lannera.aitrainer.stubs.ShadowIdentity
import com.lannera.aitrainer.stubs.StandIns
import java.time.Instant
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowIdentity::class])
class DriveBackupTest {
    // Started first: the stand-ins set the base URLs the API clients below read.
    private val standIns = StandIns()
    private val app = RuntimeEnvironment.getApplication()
    private val db = Room.inMemoryDatabaseBuilder(app, FinDatabase::class.java)
        .allowMainThreadQueries()
        .build()
    private val prefs = UserPreferences(app)
    /**
     * Built from the same NetworkModule providers the app uses, with prefs receiving the session.
     */
    private val auth = BackendAuthRepository(
        NetworkModule.provideFitnessAiApi(NetworkModule.provideRetrofit(NetworkModule.provideOkHttp())),
        prefs,
    )
    /**
     * Drive access also goes through VerifiedDriveAccess, which combines auth, subscription state
     * read from prefs, and prefs.
     */
    private val connection = DriveConnection(
        GoogleDriveAuthorization(app),
        GoogleDriveAppDataProbe(),
        VerifiedDriveAccess(auth, SubscriptionRepositoryImpl(prefs), prefs),
    )
    /**
     * The last argument is a restore callback, which throws if any test reaches it.
     */
    private val local = LocalBackupGatewayImpl(app, db, prefs) { error("no restore here") }
    private val gateway = GoogleBackupGatewayImpl(
        connection,
        CloudBackupEngine(PrivateCloudBackupSource(local, prefs), DriveCloudBackupApi()),
    )

    @After
    fun close() {
        // The database is closed first, then the StandIns.
        db.close()
        standIns.close()
    }

    private suspend fun signUp(email: String) {
        auth.requestRegistrationCode(email).getOrThrow()
        // requireNotNull stops the test right away if the backend sent no code.
        val code = requireNotNull(standIns.backend.mailbox.lastCode(email))
        auth.verifyRegistration(email, code, "Secret-pass-1").getOrThrow()
        // One history row is inserted so the backup has content.
        db.workoutHistoryDao().insert(
            WorkoutHistoryEntity(
                "w1", "Upper", 1_700_000_000_000, 45, 12, "summary",
                """{"sessionId":"s1","durationSec":2700,"totalSets":12,"completedSets":12,"aiAnalysis":"ok"}""",
            ),
        )
    }

    @Test
    fun proUserBackupIsUploadedAndListedFromDrive() = runBlocking<Unit> {
        signUp("drive-pro@example.com")
        // Pro comes from test code only.
        standIns.backend.setTariff("drive-pro@example.com", "pro", Instant.now().plus(30, ChronoUnit.DAYS))

        connection.connect()
        assertEquals(DriveConnectionState.CONNECTED, connection.state.value)
        // The connected account email must match the account held in GoogleAccounts.
        assertEquals(GoogleAccounts.account?.email, connection.accountEmail.value)

        // retentionComplete is expected to be true after this first backup.
        assertTrue(gateway.createCloudBackup().getOrThrow().retentionComplete)
        val listed = gateway.listBackups().getOrThrow()

        assertEquals(1, listed.size)
        // The listed names must equal the files the Drive for that account holds.
        assertEquals(standIns.drive.fileNames(GoogleAccounts.account!!.email), listed.map { it.name })
        // The regex expects the prefix, 36 characters of lower-case hex and dashes (the length of
        // a UUID), and ".json".
        assertTrue(listed.single().name.matches(Regex("fitness_ai_v3_[0-9a-f-]{36}\\.json")))
    }

    @Test
    fun freeUserIsStoppedAtTheProGate() = runBlocking<Unit> {
        signUp("drive-free@example.com")

        connection.connect()
        // The free user connects but stops at PRO_REQUIRED.
        assertEquals(DriveConnectionState.PRO_REQUIRED, connection.state.value)
        assertEquals("PRO", (gateway.createCloudBackup().exceptionOrNull() as CloudBackupException).reason)
        assertTrue(standIns.drive.fileNames(GoogleAccounts.account!!.email).isEmpty())
    }
}
