/*
 * Hosts the whole app in one activity: MainActivity hands its TiltViewModel to App. App reads the
 * stored theme and language from it, applies the language to the activity's resources, and lays
 * out a banner ad above a bottom navigation bar. The selected tab is a route string kept in
 * saveable state, and the screen for it is picked by a when over the same strings that navEntries
 * holds. The small composables at the end (Header, Option, ListenWhileShown, CalibrateButton) are
 * shared by the screens, which get the same view model passed down.
 */
package iyok.com.anglemeterproplus

import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Straighten
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import iyok.com.anglemeterproplus.ui.theme.AngleMeterProPlusTheme
import java.util.Locale

class MainActivity : ComponentActivity() {
    // A factory of its own takes this activity's Application; the shared default instance keeps the
    // first one it saw, which outlives it where a host makes a new Application per run.
    private val viewModel: TiltViewModel by viewModels { ViewModelProvider.AndroidViewModelFactory() }

    /**
     * Builds the whole UI from App. The view model comes from the lazy delegate above, so the
     * first access here creates it, or returns the retained one after a configuration change.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { App(viewModel) }
    }
}

/**
 * Sets the tab order of the bottom bar. Each route string must match a branch of the when in App,
 * because a route that matches none falls through to the settings screen.
 */
val navEntries = listOf(
    NavEntry("angle", R.string.nav_angle, Icons.Default.Explore),
    NavEntry("camera", R.string.nav_camera, Icons.Default.CameraAlt),
    NavEntry("level", R.string.nav_level, Icons.Default.Straighten),
    NavEntry("measure", R.string.nav_measure, Icons.Default.Image),
    NavEntry("settings", R.string.nav_settings, Icons.Default.Settings)
)

@Composable
fun App(viewModel: TiltViewModel) {
    // Both flows are collected, so a change made on the settings screen recomposes the theme and
    // locale here at once.
    val themeMode by viewModel.themeMode.collectAsState()
    val language by viewModel.language.collectAsState()
    val resources = LocalContext.current.resources
    // "default" follows the system; the app's resources take the locale, and the new
    // configuration makes every string read again.
    val configuration = remember(language) {
        // Locale.forLanguageTag takes the stored code as it is, so "ja" gives Japanese. The system
        // locale is read from Resources.getSystem() because the app's own resources may already
        // carry an earlier choice.
        val locale = if (language == "default") Resources.getSystem().configuration.locales[0] else Locale.forLanguageTag(language)
        // Copies the current configuration before setting the locale, so every other field is
        // kept. Because remember is keyed on language, this block runs again only when the choice
        // changes.
        Configuration(resources.configuration).apply { setLocale(locale) }
            .also { @Suppress("DEPRECATION") resources.updateConfiguration(it, resources.displayMetrics) }
    }
    CompositionLocalProvider(LocalConfiguration provides configuration) {
        // Any stored value other than "Light" or "Dark", such as the settings screen's "System
        // Default", takes the else branch and follows the system setting.
        val dark = when (themeMode) { "Light" -> false; "Dark" -> true; else -> isSystemInDarkTheme() }
        AngleMeterProPlusTheme(darkTheme = dark) {
            // rememberSaveable keeps the chosen tab across activity recreation, such as a
            // rotation. A fresh start opens on the angle tab.
            var route by rememberSaveable { mutableStateOf("angle") }
            Scaffold(bottomBar = {
                Column {
                    // The factory runs once, when the view enters composition, so the banner is
                    // built and its one ad request is sent once, not on every recomposition.
                    AndroidView({ context ->
                        AdView(context).apply {
                            setAdSize(AdSize.BANNER)
                            adUnitId = "ca-app-pub-3940256099942544/6300978111"
                            // Load results go to AdBannerListener; the tests read its log output
                            // under the AdMob tag.
                            adListener = AdBannerListener()
                            loadAd(AdRequest.Builder().build())
                        }
                    }, Modifier.fillMaxWidth())
                    NavigationBar {
                        navEntries.forEach {
                            // An item counts as selected when its route equals the current one.
                            // The icon has no content description, so the text label is what names
                            // the tab, both for accessibility and for the tests, which click tabs
                            // by their text.
                            NavigationBarItem(route == it.route, { route = it.route }, { Icon(it.icon, null) },
                                label = { Text(stringResource(it.labelRes)) })
                        }
                    }
                }
            }) { padding ->
                Box(Modifier.padding(padding).fillMaxSize()) {
                    // Only the screen for the current route is in composition, so leaving a screen
                    // disposes its effects, such as its sensor listener or camera binding.
                    when (route) {
                        "angle" -> AngleScreen(viewModel)
                        "camera" -> CameraScreen(viewModel)
                        "level" -> LevelScreen(viewModel)
                        "measure" -> MeasureScreen()
                        else -> SettingsScreen(viewModel)
                    }
                }
            }
        }
    }
}

/** Keeps the accelerometer registered while the calling screen shows. */
@Composable
fun ListenWhileShown(viewModel: TiltViewModel) = DisposableEffect(viewModel) {
    // Keyed on the view model, so the listener is registered once per entry into composition and
    // unregistered when the screen leaves or the key changes.
    viewModel.startListening()
    onDispose { viewModel.stopListening() }
}

/**
 * Title and subtitle are string resource ids; when sub is null, nothing is drawn below the title.
 */
@Composable
fun Header(title: Int, sub: Int? = null) = Column(Modifier.padding(vertical = 8.dp)) {
    Text(stringResource(title), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
    sub?.let { Text(stringResource(it), color = MaterialTheme.colorScheme.onSurfaceVariant) }
}

@Composable
fun Option(title: String, sub: String, selected: Boolean, onClick: () -> Unit) = Row(
    Modifier.fillMaxWidth().selectable(selected, onClick = onClick).padding(4.dp),
    verticalAlignment = Alignment.CenterVertically
) {
    // The RadioButton gets no click handler, so a tap anywhere on the row goes to selectable, and
    // the row acts as one touch target with a single onClick.
    RadioButton(selected, null)
    Column {
        Text(title, fontWeight = FontWeight.Bold)
        Text(sub, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/** A button that opens the calibration dialog; its Calibrate button runs [calibrate], Cancel only closes. */
@Composable
fun CalibrateButton(calibrate: () -> Unit) {
    // Plain remember, so the dialog starts closed each time the screen enters composition.
    var open by remember { mutableStateOf(false) }
    Button({ open = true }) { Text(stringResource(R.string.calibrate_horizontal)) }
    if (open) AlertDialog(
        onDismissRequest = { open = false },
        title = { Text(stringResource(R.string.calibrate_title)) },
        text = {
            Column {
                // Shows the description and then the three steps, in that order, each on its own
                // line.
                listOf(R.string.calibrate_desc, R.string.calibrate_step_1, R.string.calibrate_step_2, R.string.calibrate_step_3)
                    .forEach { Text(stringResource(it)) }
            }
        },
        confirmButton = { Button({ calibrate(); open = false }, content = ComposableSingletons.calibrateText) },
        dismissButton = {
            Button({ open = false }, colors = ButtonDefaults.buttonColors(Color.Gray),
                content = ComposableSingletons.cancelText)
        }
    )
}
