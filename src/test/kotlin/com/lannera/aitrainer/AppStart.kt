package com.lannera.aitrainer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ApplicationProvider
import com.lannera.aitrainer.stubs.GoogleSignInStandIn
import com.lannera.aitrainer.stubs.ShadowGoogleAuthUtil
import com.lannera.aitrainer.stubs.ShadowGoogleSignInClient
import com.lannera.aitrainer.stubs.ShadowIdentity
import com.lannera.aitrainer.stubs.StandIns
import java.io.File
import java.time.Duration
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): runs MainActivity with FinTrainerApp under Robolectric, with the
 * stand-ins from stubs/ running and the app pointed at them, prints the text on the screen and saves
 * a screenshot to target/app-start.png. Not a test: surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowIdentity::class, ShadowGoogleAuthUtil::class, ShadowGoogleSignInClient::class])
class AppStart {
    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        GoogleSignInStandIn.install(ApplicationProvider.getApplicationContext())
        // The splash holds for 900 ms of the main looper's clock before the first screen shows.
        repeat(4) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            app.waitForIdle()
        }
        val texts = app.onRoot(useUnmergedTree = true).fetchSemanticsNode().let { root ->
            generateSequence(listOf(root)) { level -> level.flatMap { it.children }.ifEmpty { null } }
                .flatten()
                .flatMap { it.config.getOrElse(SemanticsProperties.Text) { emptyList() } }
                .map { it.text }
                .toList()
        }
        println("Screen text:")
        texts.forEach { println("  $it") }
        val shot = File("target/app-start.png")
        val view = app.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        shot.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${shot.absolutePath}")
    }

    companion object {
        // Up before the application starts, since its start-up builds the backend client from the address.
        private lateinit var standIns: StandIns

        @JvmStatic
        @BeforeClass
        fun startStandIns() {
            standIns = StandIns()
        }

        @JvmStatic
        @AfterClass
        fun stopStandIns() = standIns.close()
    }
}
