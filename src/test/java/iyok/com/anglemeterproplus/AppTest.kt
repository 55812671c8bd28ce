/*
 * Runs the whole app under Robolectric and drives it through its visible text and content
 * descriptions. The accelerometer is fed by sending events to whatever listeners are registered
 * with the shadow SensorManager. Each test launches MainActivity with start, clicks a first item,
 * sets the phone's attitude with tilt, and then checks shown text, shadow state (toasts,
 * vibration, logs, permission requests) or pixels read back with screen. restart closes and
 * relaunches the activity within one test to check that choices and calibration are kept.
 */
package iyok.com.anglemeterproplus

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.geometry.Offset
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVibrator
import org.robolectric.shadows.SensorEventBuilder
import java.io.File
import java.util.Locale
import kotlin.math.atan2

/** Each job run from the app's start, MainActivity, with the accelerometer fed through Robolectric's shadows. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppTest {
    /**
     * An empty rule, because ActivityScenario launches the activity; the rule only finds nodes and
     * waits for idle.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val sensors = shadowOf(app.getSystemService(SensorManager::class.java))
    /**
     * Registered at construction, so the shadow SensorManager has an accelerometer before any
     * activity starts.
     */
    private val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER).also { sensors.addSensor(it) }
    private lateinit var scenario: ActivityScenario<MainActivity>

    /**
     * Clicking the first item by its text also waits for the UI to settle. The default clicks the
     * angle tab, which is already selected.
     */
    private fun start(first: Int = R.string.nav_angle) {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        click(first)
    }

    /**
     * Closing first means the relaunched activity starts without saved instance state, so anything
     * it shows must come from storage.
     */
    private fun restart(first: Int) = scenario.close().also { start(first) }
    private fun click(id: Int) = rule.onNodeWithText(app.getString(id)).performClick().also { rule.waitForIdle() }
    private fun shows(text: String) = rule.onNodeWithText(text).assertExists()
    private fun shows(id: Int) = shows(app.getString(id))

    /** Holds the phone still: enough readings for the view model's low-pass filter to settle. */
    private fun tilt(x: Float, y: Float, z: Float) {
        // Sends 80 identical readings straight to every registered listener; if none is
        // registered, nothing changes.
        repeat(80) { sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(floatArrayOf(x, y, z)).build()) }
        rule.waitForIdle()
    }

    private fun screen(): Bitmap {
        lateinit var bitmap: Bitmap
        rule.waitForIdle()
        // Draws the decor view into a bitmap on the main thread; in native graphics mode these are
        // the real rendered pixels.
        scenario.onActivity { val view = it.window.decorView
            bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).apply { view.draw(Canvas(this)) } }
        return bitmap
    }

    @Test
    fun startsOnAngleTabAndEachTabShowsItsScreen() {
        // The permission is granted first, so the camera tab shows its horizon title rather than
        // the denial text.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        start()
        shows(R.string.angle_header)
        mapOf(R.string.nav_camera to R.string.camera_horizon, R.string.nav_level to R.string.level_meter_header,
            R.string.nav_measure to R.string.image_measure_header, R.string.nav_settings to R.string.settings_theme_header,
            R.string.nav_angle to R.string.angle_header).forEach { (tab, header) -> click(tab); shows(header) }
    }

    @Test
    fun bannerLoadReachesAdBannerListener() {
        start()
        // The test expects exactly one AdMob log line, the failure message, from the banner's
        // first load.
        assertTrue(ShadowLog.getLogsForTag("AdMob").single().msg.startsWith("Banner Ad Failed to Load"))
    }

    @Test
    fun angleFollowsAccelerometerInBothModesWhileShown() {
        start()
        // (−4.905, 8.496) has magnitude 9.81 and lies 30 degrees from the y axis; the vertical
        // mode shows 60.0 for it.
        tilt(-4.905f, 8.496f, 0f) // upright, rolled 30 degrees
        shows("60.0°")
        tilt(-9.81f, 0f, 0f)
        // Rolling onto the side gives a 50 ms vibration.
        assertEquals(50, ShadowVibrator().milliseconds)
        tilt(0f, -9.81f, 0f)
        // Gravity along −y makes the angle screen show its tilt text.
        shows(R.string.tilt_detected)
        click(R.string.mode_horizontal)
        // atan2(3.355, 9.218) is 20 degrees.
        tilt(0f, -3.355f, 9.218f) // flat, pitched 20 degrees
        shows("20.0°")
        click(R.string.nav_measure)
        // Leaving for a screen without ListenWhileShown must leave no sensor listener registered.
        assertTrue(sensors.listeners.isEmpty())
    }

    @Test
    fun calibrationZeroesHorizontalReadingAndPersists() {
        start()
        click(R.string.mode_horizontal)
        tilt(0f, -3.355f, 9.218f)
        click(R.string.calibrate_horizontal)
        // Seeing step 3 proves the dialog is open; Cancel must leave the 20.0 reading untouched.
        shows(R.string.calibrate_step_3)
        click(R.string.cancel)
        shows("20.0°")
        click(R.string.calibrate_horizontal)
        click(R.string.calibrate)
        tilt(0f, -3.355f, 9.218f)
        shows("0.0°")
        // The first click after the restart selects horizontal mode again, so the zero read
        // afterwards comes from the stored calibration.
        restart(R.string.mode_horizontal)
        tilt(0f, -3.355f, 9.218f)
        shows("0.0°")
    }

    @Test
    fun levelFollowsAccelerometerCalibratesAndRestoresHaptics() {
        start(R.string.nav_level)
        tilt(-2.4525f, 0.981f, 9.5f)
        // 2.4525 / 9.81 = 0.25 and 0.981 / 9.81 = 0.10, the two values shown.
        shows("X 0.25  Y 0.10")
        click(R.string.calibrate_horizontal)
        click(R.string.calibrate)
        tilt(-2.4525f, 0.981f, 9.5f)
        shows("X 0.00  Y 0.00")
        restart(R.string.nav_level)
        tilt(-2.4525f, 0.981f, 9.5f)
        shows("X 0.00  Y 0.00")
        // On the level screen, the same sideways roll that vibrates on the angle screen makes no
        // vibration.
        tilt(-9.81f, 0f, 0f)
        assertEquals(0, ShadowVibrator().milliseconds)
        click(R.string.nav_angle)
        // Back on the angle tab, going upright and then sideways vibrates again, so haptics were
        // restored when the level screen left.
        tilt(0f, 9.81f, 0f)
        tilt(-9.81f, 0f, 0f)
        assertEquals(50, ShadowVibrator().milliseconds)
    }

    @Test
    fun cameraAsksPermissionThenShowsHorizonThatFollowsRoll() {
        start(R.string.nav_camera)
        scenario.onActivity {
            // The first launch asks for CAMERA only. Answering denied switches the screen to the
            // denial text.
            val request = shadowOf(it).lastRequestedPermission
            assertEquals(Manifest.permission.CAMERA, request.requestedPermissions.single())
            it.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        }
        shows(R.string.camera_permission_denied)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // After the grant, a fresh launch finds the permission and binds the preview.
        restart(R.string.nav_camera)
        tilt(-4.905f, 8.496f, 0f)
        val bitmap = screen()
        // Finds the topmost yellow row in a pixel column.
        val yellowAt = { x: Int -> (0 until bitmap.height).first { bitmap.getPixel(x, it) == Color.YELLOW } }
        // Rise over half the screen width between the quarter and three-quarter columns. Because y
        // grows downward, a line rising to the right has a negative slope.
        val slope = (yellowAt(bitmap.width * 3 / 4) - yellowAt(bitmap.width / 4)) / (bitmap.width / 2.0)
        // Expects −30 degrees within 1 degree for a roll of 30 degrees.
        assertEquals(-30.0, Math.toDegrees(atan2(slope, 1.0)), 1.0)
    }

    @Test
    fun saveWithoutCameraReportsFailedToCapture() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        start(R.string.nav_camera)
        // With no camera bound under Robolectric, saving ends in the failure toast once the main
        // looper runs.
        rule.onNodeWithContentDescription("Save").performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(app.getString(R.string.failed_to_capture), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun measureShowsPickedImageAndAngleOfDraggedPoints() {
        start(R.string.nav_measure)
        shows(R.string.image_import_hint)
        click(R.string.import_title)
        click(R.string.import_gallery)
        val file = File(app.cacheDir, "picked.png")
        // A blank 400 by 400 PNG is enough, since only a successful decode is needed.
        file.outputStream().use { Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        scenario.onActivity {
            val picker = shadowOf(it).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
            shadowOf(it).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        // 90.0 is the angle formed by the default points.
        shows("90.0°")
        val image = rule.onNodeWithContentDescription(app.getString(R.string.image_measure_header))
        // Dragging from p1's default spot to (300, 60) turns its ray to −45 degrees, so 45.0
        // shows.
        image.performTouchInput { down(Offset(100f, 60f)); moveTo(Offset(300f, 60f)); up() }
        shows("45.0°")
        val left = image.fetchSemanticsNode().boundsInRoot.left
        // A drag that starts away from every point pans the image by the drag distance, 30 px.
        image.performTouchInput { down(Offset(200f, 160f)); moveTo(Offset(230f, 160f)); up() }
        assertEquals(left + 30f, image.fetchSemanticsNode().boundsInRoot.left, 0.5f)
        rule.onNodeWithContentDescription("Reset").performClick()
        assertEquals(left, image.fetchSemanticsNode().boundsInRoot.left, 0.5f)
        click(R.string.import_title)
        click(R.string.import_camera)
        scenario.onActivity {
            val output = shadowOf(it).nextStartedActivityForResult.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)
            // The camera import hands the camera app this content URI for the cached photo file.
            assertEquals("content://iyok.com.anglemeterproplus.fileprovider/images/photo.jpg", output.toString())
        }
    }

    @Test
    fun themeChoiceAppliesAtOnceAndAfterRestart() {
        start(R.string.nav_settings)
        // The top-left pixel in the default light theme.
        assertEquals(0xFFF1F0F7.toInt(), screen().getPixel(2, 2))
        click(R.string.theme_dark)
        // The dark theme turns it black at once, and it stays black after a restart.
        assertEquals(Color.BLACK, screen().getPixel(2, 2))
        restart(R.string.nav_settings)
        assertEquals(Color.BLACK, screen().getPixel(2, 2))
    }

    @Test
    fun languageChoiceSetsLocaleAtOnceAndAfterRestart() {
        // Reads the activity's current locale on the main thread.
        val locale = { lateinit var l: Locale; scenario.onActivity { l = it.resources.configuration.locales[0] }; l }
        val system = android.content.res.Resources.getSystem().configuration.locales[0]
        start(R.string.nav_settings)
        rule.onNodeWithText(app.getString(R.string.lang_ja)).performScrollTo().performClick()
        rule.waitForIdle()
        assertEquals("ja", locale().language)
        restart(R.string.nav_settings)
        assertEquals("ja", locale().language)
        // Index 1 is the language list's system option, because the theme list's option comes
        // first; choosing it returns the app to the system locale.
        rule.onAllNodesWithText(app.getString(R.string.theme_system))[1].performScrollTo().performClick()
        rule.waitForIdle()
        assertEquals(system, locale())
    }
}
