/*
 * Turns accelerometer readings into tilt values for the UI and keeps the user's language, theme
 * and calibration choices in shared preferences. After startListening registers the view model
 * with the sensor manager, each sensor event smooths gravity and derives roll, pitch and a flat
 * two-axis level position. It then turns roll or pitch, depending on the current mode, into a
 * 0–90° angle and vibrates when that angle reaches zero. The calibrate methods fold the current
 * reading into stored offsets, which later events subtract.
 */
package iyok.com.anglemeterproplus

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import androidx.lifecycle.AndroidViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.roundToInt

class TiltViewModel(application: Application) : AndroidViewModel(application), SensorEventListener {

    private val sensorManager = application.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    private val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        val vibratorManager = application.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
        vibratorManager.defaultVibrator
    } else {
        @Suppress("DEPRECATION")
        application.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    }
    
    /**
     * Holds the previous rounded angle so the vibration fires once on reaching 0 rather than on
     * every event at 0; the start value of -1 lets a first reading of 0 vibrate too.
     */
    private var lastHapticAngle = -1

    private val _mode = MutableStateFlow(MeasureMode.VERTICAL)
    val mode: StateFlow<MeasureMode> = _mode

    private val _angle = MutableStateFlow(0f)
    val angle: StateFlow<Float> = _angle

    private val _roll = MutableStateFlow(0f)
    val roll: StateFlow<Float> = _roll

    private val _pitch = MutableStateFlow(0f)
    val pitch: StateFlow<Float> = _pitch

    private val _flatX = MutableStateFlow(0f)
    val flatX: StateFlow<Float> = _flatX

    private val _flatY = MutableStateFlow(0f)
    val flatY: StateFlow<Float> = _flatY

    /**
     * Low-pass filtered gravity vector; each event moves it 15% toward the raw reading, so from 0
     * a steady 9.81 gives 1.47 after one event and settles over many.
     */
    private val gravity = FloatArray(3)
    private val alpha = 0.15f

    private val _language = MutableStateFlow("default")
    val language: StateFlow<String> = _language

    private val _themeMode = MutableStateFlow("System Default")
    val themeMode: StateFlow<String> = _themeMode

    private val prefs: SharedPreferences = application.getSharedPreferences("calibration_prefs", Context.MODE_PRIVATE)
    /**
     * Offsets are read once at construction, so values saved by the calibrate methods apply at
     * once and after a restart.
     */
    private var pitchOffset: Float = prefs.getFloat("pitch_offset", 0f)
    private var flatXOffset: Float = prefs.getFloat("flat_x_offset", 0f)
    private var flatYOffset: Float = prefs.getFloat("flat_y_offset", 0f)

    /**
     * Kept only in memory, unlike language, theme and offsets, so it resets to true for each new
     * instance.
     */
    private var isHapticEnabled = true

    init {
        val savedLang = prefs.getString("ui_language", "default")
        _language.value = savedLang ?: "default"
        val savedTheme = prefs.getString("ui_theme", "System Default")
        _themeMode.value = savedTheme ?: "System Default"
    }

    fun setLanguage(lang: String) {
        _language.value = lang
        prefs.edit().putString("ui_language", lang).apply()
    }

    fun setThemeMode(mode: String) {
        _themeMode.value = mode
        prefs.edit().putString("ui_theme", mode).apply()
    }

    fun setHapticEnabled(enabled: Boolean) {
        isHapticEnabled = enabled
    }

    fun setMode(newMode: MeasureMode) {
        _mode.value = newMode
    }

    fun calibrateAngle() {
        val currentPitch = _pitch.value
        // The current pitch already has the old offset removed, so adding it makes the displayed
        // pitch 0 at this position: offset 0 and pitch 2 give offset 2, and the same raw reading
        // then shows 0.
        if (_mode.value == MeasureMode.HORIZONTAL && !currentPitch.isNaN()) {
            pitchOffset += currentPitch
            if (pitchOffset.isNaN()) pitchOffset = 0f
            prefs.edit().putFloat("pitch_offset", pitchOffset).apply()
        }
    }

    fun calibrateLevelMeter() {
        val currentX = _flatX.value
        val currentY = _flatY.value
        if (!currentX.isNaN() && !currentY.isNaN()) {
            // Same additive scheme as pitch calibration, but it runs in either mode.
            flatXOffset += currentX
            flatYOffset += currentY
            if (flatXOffset.isNaN()) flatXOffset = 0f
            if (flatYOffset.isNaN()) flatYOffset = 0f
            prefs.edit().putFloat("flat_x_offset", flatXOffset).putFloat("flat_y_offset", flatYOffset).apply()
        }
    }

    fun startListening() {
        // Does nothing when the device has no accelerometer, so no flows ever update.
        accelerometer?.let {
            sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_UI)
        }
    }

    fun stopListening() {
        sensorManager.unregisterListener(this)
    }

    override fun onSensorChanged(event: SensorEvent?) {
        if (event?.sensor?.type == Sensor.TYPE_ACCELEROMETER) {
            val values = event.values
            // Skipping NaN input keeps the filtered gravity from turning NaN for good, since every
            // later value is blended with it.
            if (values[0].isNaN() || values[1].isNaN() || values[2].isNaN()) return

            gravity[0] = alpha * values[0] + (1 - alpha) * gravity[0]
            gravity[1] = alpha * values[1] + (1 - alpha) * gravity[1]
            gravity[2] = alpha * values[2] + (1 - alpha) * gravity[2]

            // Upright portrait (x 0, y 9.81) gives roll 0; the loops below keep roll in (-180,
            // 180].
            var newRoll = Math.toDegrees(atan2(-gravity[0].toDouble(), gravity[1].toDouble())).toFloat()
            while (newRoll > 180f) newRoll -= 360f
            while (newRoll <= -180f) newRoll += 360f
            _roll.value = newRoll

            val zAxisForce = gravity[2].toDouble()
            val yAxisForce = gravity[1].toDouble()
            // Flat face-up (y 0, z 9.81) gives 0, while upright portrait gives -90.
            val rawPitch = Math.toDegrees(atan2(-yAxisForce, zAxisForce)).toFloat()
            var newPitch = rawPitch - pitchOffset
            while (newPitch > 180f) newPitch -= 360f
            while (newPitch <= -180f) newPitch += 360f
            _pitch.value = newPitch

            // Gravity is scaled to about ±1 per axis, so x = 4.905 gives -0.5 before the offset,
            // and the result is clamped to ±1.
            _flatX.value = (-gravity[0] / 9.81f - flatXOffset).coerceIn(-1.0f, 1.0f)
            _flatY.value = (gravity[1] / 9.81f - flatYOffset).coerceIn(-1.0f, 1.0f)

            if (_mode.value == MeasureMode.VERTICAL) {
                val absRoll = abs(_roll.value)
                // A roll beyond 90° has no 0–90 reading in this mode, so -1 is published as a
                // marker; it rounds to -1 and does not vibrate.
                if (absRoll > 90f) {
                    _angle.value = -1f
                } else {
                    // Upright gives 90, and a 30° roll gives 60.
                    _angle.value = (90f - absRoll).coerceIn(0f, 90f)
                }
            } else {
                val absPitch = abs(_pitch.value)
                // Folds pitch past 90° back down, so 150 reads 30.
                val newAngle = if (absPitch > 90f) 180f - absPitch else absPitch
                _angle.value = newAngle.coerceIn(0f, 90f)
            }

            val currentIntAngle = _angle.value.roundToInt()
            if (currentIntAngle == 0 && lastHapticAngle != 0) {
                triggerHaptic()
            }
            lastHapticAngle = currentIntAngle
        }
    }

    private fun triggerHaptic() {
        if (!isHapticEnabled) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(50)
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    /**
     * Unregisters from the sensor manager when the view model is discarded.
     */
    override fun onCleared() {
        stopListening()
    }
}
