/*
 * Draws the five screens behind the bottom bar. The angle and level screens read tilt values from
 * TiltViewModel's flows, and the camera screen overlays a horizon line on a live preview and saves
 * photos to the gallery. The image screen lets the user place three points on a picked or freshly
 * taken picture and shows the angle they form, and the settings screen writes the theme and
 * language choices back to the view model. Each screen driven by the sensor calls
 * ListenWhileShown, so readings flow from the accelerometer through the view model into collected
 * state only while it is composed. angleAt is the one plain function and does the geometry for the
 * image screen.
 */
package iyok.com.anglemeterproplus

import android.Manifest
import android.content.ContentValues
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.compose.LocalLifecycleOwner
import java.io.File
import kotlin.math.abs
import kotlin.math.atan2

@Composable
fun AngleScreen(viewModel: TiltViewModel) = Column(Modifier.padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
    // Called before the state reads, so the listener's lifetime matches this screen's stay in
    // composition.
    ListenWhileShown(viewModel)
    val angle by viewModel.angle.collectAsState()
    val mode by viewModel.mode.collectAsState()
    Header(R.string.angle_header)
    // The highlighted option is whichever one the collected mode equals, so the choice lives in
    // the view model rather than in this screen.
    Option(stringResource(R.string.mode_vertical), stringResource(R.string.mode_vertical_sub), mode == MeasureMode.VERTICAL) {
        viewModel.setMode(MeasureMode.VERTICAL)
    }
    Option(stringResource(R.string.mode_horizontal), stringResource(R.string.mode_horizontal_sub), mode == MeasureMode.HORIZONTAL) {
        viewModel.setMode(MeasureMode.HORIZONTAL)
    }
    // The side-view picture turns by the same angle that is printed below it.
    Image(painterResource(R.drawable.iphone_sideview), null, Modifier.padding(24.dp).height(120.dp).rotate(angle))
    // -1 is the view model's mark for a roll past 90 degrees.
    Text(if (angle == -1f) stringResource(R.string.tilt_detected) else "%.1f°".format(angle), style = MaterialTheme.typography.displayMedium)
    // Passes the view model's angle calibration as the dialog's confirm action; the tests show
    // that the zeroed reading survives an activity restart.
    CalibrateButton(viewModel::calibrateAngle)
}

@Composable
fun LevelScreen(viewModel: TiltViewModel) = Column(Modifier.padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
    ListenWhileShown(viewModel)
    // Haptics are turned off while the level screen is shown. The value this block returns is the
    // effect's dispose result, and the tests show vibration working again once the user moves to
    // the angle tab.
    DisposableEffect(viewModel) {
        viewModel.setHapticEnabled(false)
        HapticRestoreEffect(viewModel)
    }
    val x by viewModel.flatX.collectAsState()
    val y by viewModel.flatY.collectAsState()
    // The level style is local UI state, saved across recreation, and is not kept in the view
    // model.
    var tube by rememberSaveable { mutableStateOf(false) }
    Header(R.string.level_meter_header, R.string.level_meter_sub)
    Option(stringResource(R.string.level_mode_2d), stringResource(R.string.level_mode_2d_sub), !tube) { tube = false }
    Option(stringResource(R.string.level_mode_tube), stringResource(R.string.level_mode_tube_sub), tube) { tube = true }
    val colors = MaterialTheme.colorScheme
    // Padding comes after height, so the drawing area is 16 dp smaller than the box: a tube 48 dp
    // tall or a disc area 224 dp tall.
    Canvas(Modifier.fillMaxWidth().height(if (tube) 64.dp else 240.dp).padding(8.dp)) {
        // The bubble radius is half the height in the tube, so the bubble fills the tube's height,
        // or an eighth of it for the disc. With 224 dp that gives 28 dp.
        val radius = size.height / if (tube) 2 else 8
        if (tube) drawRoundRect(colors.surfaceVariant, cornerRadius = CornerRadius(radius))
        else drawCircle(colors.surfaceVariant)
        // This is how far the bubble centre may move from the middle before it touches the rim.
        // For a disc area wider than 224 dp it is 112 − 28 = 84 dp, so x = 0.25 shifts the bubble
        // 21 dp.
        val reach = size.minDimension / 2 - radius
        // In tube mode y is ignored and x scales by half the width less the radius. In disc mode
        // both axes use the same reach, so a value of magnitude 1 on one axis puts the bubble
        // against the rim.
        drawCircle(colors.primary, radius, center + Offset(x * (if (tube) size.width / 2 - radius else reach), if (tube) 0f else y * reach))
    }
    // Uses two decimals, so readings of 0.25 and 0.1 show as "X 0.25  Y 0.10", the form the tests
    // look for.
    Text("X %.2f  Y %.2f".format(x, y))
    CalibrateButton(viewModel::calibrateLevelMeter)
}

@Composable
fun CameraScreen(viewModel: TiltViewModel) {
    val context = LocalContext.current
    // Only the first composition's check seeds the state below. When the permission is already
    // granted, the state starts as true and no request is made.
    val allowed = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
    // null while the answer is awaited
    var granted by remember { mutableStateOf(if (allowed) true else null) }
    // The launcher's callback stores the user's answer, turning null into true or false.
    val request = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted = it }
    // Keyed on Unit, so the prompt is shown once per entry into composition, and only while the
    // answer is still open.
    LaunchedEffect(Unit) { if (granted == null) request.launch(Manifest.permission.CAMERA) }
    if (granted == false) Text(stringResource(R.string.camera_permission_denied), Modifier.padding(16.dp))
    // Returns before the sensor, preview and capture are set up, so nothing is bound without the
    // permission. While the answer is awaited, nothing at all is shown.
    if (granted != true) return
    ListenWhileShown(viewModel)
    val roll by viewModel.roll.collectAsState()
    val owner = LocalLifecycleOwner.current
    // Preview, capture and the provider future are remembered so that recomposition reuses them.
    // These same instances are the ones bound below and the ones the preview view and the save
    // button use.
    val preview = remember { Preview.Builder().build() }
    val capture = remember { ImageCapture.Builder().build() }
    val future = remember { ProcessCameraProvider.getInstance(context) }
    DisposableEffect(future) {
        // The listener runs on the main thread once the provider is ready. A failed bind, for
        // example when no back camera exists, is logged and leaves the screen without a preview.
        future.addListener({
            runCatching { future.get().bindToLifecycle(owner, CameraSelector.DEFAULT_BACK_CAMERA, preview, capture) }
                .onFailure { Log.e("Camera", "Camera bind failed", it) }
        }, ContextCompat.getMainExecutor(context))
        // The object returned here is the effect's dispose result, run when the camera screen
        // leaves composition.
        CameraProviderDisposable(future)
    }
    Box(Modifier.fillMaxSize()) {
        // The preview's surface is wired to the view once, when the view is created.
        AndroidView({ PreviewView(it).also { view -> preview.setSurfaceProvider(view.surfaceProvider) } }, Modifier.fillMaxSize())
        // The screen turns with the phone, so the horizon turns against the roll.
        Canvas(Modifier.fillMaxSize()) {
            // The line runs from one screen width left of the screen to two widths right, so after
            // turning about the centre it still crosses the whole screen. The tests measure a roll
            // of 30 degrees as a slope of −30 degrees in the captured pixels.
            rotate(-roll) { drawLine(Color.Yellow, Offset(-size.width, center.y), Offset(2 * size.width, center.y), 3.dp.toPx()) }
        }
        Column(Modifier.align(Alignment.TopCenter).padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(stringResource(R.string.camera_horizon), color = Color.White, style = MaterialTheme.typography.titleLarge)
            Text(stringResource(R.string.camera_hold_upright), color = Color.White)
        }
        FilledIconButton({
            val values = ContentValues().apply {
                // The display name carries the time in milliseconds, so successive photos get
                // different names.
                put(MediaStore.MediaColumns.DISPLAY_NAME, "AngleMeter_${System.currentTimeMillis()}")
                put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            }
            // Writes the JPEG straight into the shared images collection through the content
            // resolver.
            val output = ImageCapture.OutputFileOptions.Builder(context.contentResolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values).build()
            // Callbacks run on the main executor, so the toasts are made on the main thread. The
            // tests show that a capture with no bound camera ends in onError.
            capture.takePicture(output, ContextCompat.getMainExecutor(context), object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(results: ImageCapture.OutputFileResults) =
                    Toast.makeText(context, R.string.saved_to_gallery, Toast.LENGTH_SHORT).show()

                override fun onError(exception: ImageCaptureException) =
                    Toast.makeText(context, R.string.failed_to_capture, Toast.LENGTH_SHORT).show()
            })
        }, Modifier.align(Alignment.BottomCenter).padding(24.dp).size(72.dp), content = ComposableSingletons.saveIcon)
    }
}

/** The angle at [vertex] between the rays to [a] and [b], 0 to 180 degrees. */
fun angleAt(vertex: Offset, a: Offset, b: Offset): Float {
    // Takes the difference between the two rays' atan2 directions and converts its absolute value
    // to degrees, a value from 0 to 360. Values above 180 are folded back, so rays at 170 and −170
    // degrees differ by 340 and give 20. With the default points below, the ray to p1 points at
    // −90 degrees and the ray to p2 at 0, giving 90.
    val degrees = abs(Math.toDegrees((atan2(a.y - vertex.y, a.x - vertex.x) - atan2(b.y - vertex.y, b.x - vertex.x)).toDouble())).toFloat()
    return if (degrees > 180f) 360f - degrees else degrees
}

@Composable
fun MeasureScreen() = Column(Modifier.padding(16.dp)) {
    val context = LocalContext.current
    var image by remember { mutableStateOf<ImageBitmap?>(null) }
    // Decodes the picked stream into a bitmap. If the stream can't be opened or decoded, the
    // result is null, which clears the current image and brings back the hint.
    val load = { uri: Uri -> image = context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }?.asImageBitmap() }
    // A cancelled pick returns null and leaves the current image as it is.
    val gallery = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { it?.let(load) }
    // A fixed cache path, so each camera import overwrites the previous photo.
    val photo = File(context.cacheDir, "images/photo.jpg")
    // The camera app writes into that file through the FileProvider URI; the file is read back
    // through its file URI only when the capture succeeds.
    val camera = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { if (it) load(Uri.fromFile(photo)) }
    var choosing by remember { mutableStateOf(false) }
    // The three points and the view transform are held as MutableState objects, not delegated
    // values, so PointerGestureHandler can be handed the holders and write to them. The defaults,
    // in the box's pixels, form a right angle with the vertex at the lower left.
    val p1 = remember { mutableStateOf(Offset(100f, 60f)) }
    val vertex = remember { mutableStateOf(Offset(100f, 260f)) }
    val p2 = remember { mutableStateOf(Offset(300f, 260f)) }
    val magnifier = remember { mutableStateOf(Offset.Unspecified) }
    val scale = remember { mutableStateOf(1f) }
    val offset = remember { mutableStateOf(Offset.Zero) }
    Header(R.string.image_measure_header, R.string.image_measure_sub)
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Button({ choosing = true }) { Text(stringResource(R.string.import_title)) }
        // Reset restores zoom and pan only; the points keep their positions.
        IconButton({ scale.value = 1f; offset.value = Offset.Zero }, content = ComposableSingletons.resetIcon)
        // The angle shows only once an image is loaded, and it is recomputed from the point states
        // on each recomposition.
        if (image != null) Text("%.1f°".format(angleAt(vertex.value, p1.value, p2.value)), style = MaterialTheme.typography.titleLarge)
    }
    image?.let { bitmap ->
        Box(Modifier.fillMaxSize().clipToBounds().pointerInput(Unit, PointerGestureHandler(p1, vertex, p2, magnifier, scale, offset))) {
            // Zoom and pan apply only to the image, through its graphics layer. The canvas below
            // is not transformed, so the points and lines stay in box coordinates while the
            // picture moves under them.
            Image(bitmap, stringResource(R.string.image_measure_header), Modifier.fillMaxSize().graphicsLayer {
                scaleX = scale.value
                scaleY = scale.value
                translationX = offset.value.x
                translationY = offset.value.y
            })
            Canvas(Modifier.fillMaxSize()) {
                drawLine(Color.Yellow, p1.value, vertex.value, 3.dp.toPx())
                drawLine(Color.Yellow, vertex.value, p2.value, 3.dp.toPx())
                listOf(p1.value, vertex.value, p2.value).forEach { drawCircle(Color.Red, 10.dp.toPx(), it) }
            }
        }
    } ?: Text(stringResource(R.string.image_import_hint), Modifier.padding(vertical = 24.dp))
    // Confirm opens the gallery and dismiss opens the camera; both close the dialog before
    // launching.
    if (choosing) AlertDialog(
        onDismissRequest = { choosing = false },
        title = { Text(stringResource(R.string.import_title)) },
        confirmButton = { TextButton({ choosing = false; gallery.launch("image/*") }) { Text(stringResource(R.string.import_gallery)) } },
        dismissButton = { TextButton({ choosing = false; camera.launch(FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", photo.apply { parentFile?.mkdirs() })) }) { Text(stringResource(R.string.import_camera)) } }
    )
}

@Composable
fun SettingsScreen(viewModel: TiltViewModel) = Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
    // The stored values are compared with each option's key to mark the selected one.
    val themeMode by viewModel.themeMode.collectAsState()
    val language by viewModel.language.collectAsState()
    Header(R.string.settings_header)
    Header(R.string.settings_theme_header, R.string.settings_theme_sub)
    // The theme keys are the strings App's when compares. Only "Light" and "Dark" are matched
    // there, so "System Default" takes the else branch.
    listOf(
        Triple("System Default", R.string.theme_system, R.string.theme_system_sub),
        Triple("Light", R.string.theme_light, R.string.theme_light_sub),
        Triple("Dark", R.string.theme_dark, R.string.theme_dark_sub)
    ).forEach { (mode, name, sub) ->
        Option(stringResource(name), stringResource(sub), themeMode == mode) { viewModel.setThemeMode(mode) }
    }
    Header(R.string.settings_lang_header, R.string.settings_lang_sub)
    // Language codes other than "default" go to Locale.forLanguageTag in App. The system choice
    // reuses the theme list's system label, so that label appears twice on this screen.
    listOf(
        Triple("default", R.string.theme_system, R.string.lang_system_sub),
        Triple("de", R.string.lang_de, R.string.lang_de_sub),
        Triple("en", R.string.lang_en, R.string.lang_en_sub),
        Triple("es", R.string.lang_es, R.string.lang_es_sub),
        Triple("fr", R.string.lang_fr, R.string.lang_fr_sub),
        Triple("it", R.string.lang_it, R.string.lang_it_sub),
        Triple("ja", R.string.lang_ja, R.string.lang_ja_sub),
        Triple("ko", R.string.lang_ko, R.string.lang_ko_sub),
        Triple("pt", R.string.lang_pt, R.string.lang_pt_sub),
        Triple("ru", R.string.lang_ru, R.string.lang_ru_sub),
        Triple("th", R.string.lang_th, R.string.lang_th_sub),
        Triple("vi", R.string.lang_vi, R.string.lang_vi_sub),
        Triple("zh", R.string.lang_zh, R.string.lang_zh_sub)
    ).map { (code, name, sub) -> LanguageItem(code, stringResource(name), stringResource(sub)) }.forEach {
        // Selecting an option writes the code to the view model, whose flow App collects to swap
        // the locale at once.
        Option(it.name, it.description, language == it.code) { viewModel.setLanguage(it.code) }
    }
}
