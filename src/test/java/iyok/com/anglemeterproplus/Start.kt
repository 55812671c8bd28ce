/*
 * Runs as a JUnit test: the rule launches MainActivity, the test optionally clicks a navigation
 * label, waits for the UI to settle, then lists every text node and draws the window's decor view
 * into a PNG file.
 */
package iyok.com.anglemeterproplus

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app under Robolectric, its host here: opens MainActivity on the tab named by -Dtab
 * (angle, camera, level, measure, settings), prints the texts on screen and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        // The tab value must equal some navEntries route, or first throws; without the property
        // the activity's starting screen is kept.
        System.getProperty("tab")?.let { tab ->
            rule.onNodeWithText(rule.activity.getString(navEntries.first { it.route == tab }.labelRes)).performClick()
        }
        // Waiting lets navigation and recomposition from the click finish before texts and pixels
        // are read.
        rule.waitForIdle()
        // Passing true searches the unmerged tree, so texts inside merged nodes are listed
        // separately.
        val texts = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), true).fetchSemanticsNodes()
        println("Shown: " + texts.flatMap { it.config[SemanticsProperties.Text] }.joinToString(" | "))
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // Quality 100 has no effect on lossless PNG; opening the stream fails if the target
        // directory does not exist.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/screen.png")
    }
}
