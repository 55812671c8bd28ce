/*
 * Picks the Material colour scheme and wraps composable content in MaterialTheme with the shared
 * Typography. When dynamic colour is requested on API 31 or newer, the scheme comes from the
 * system for the given dark flag. Otherwise one of the two fixed schemes is used, built from the
 * colour constants. Because dynamicColor defaults to false, callers get the fixed schemes unless
 * they opt in.
 */
package iyok.com.anglemeterproplus.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

/**
 * Background and surface are both pure black here, so cards differ from the page only through
 * surfaceVariant or content.
 */
private val DarkColorScheme = darkColorScheme(
    primary = AccentOrange,
    onPrimary = Color.White,
    secondary = AccentBlue,
    onSecondary = Color.Black,
    tertiary = Pink80,
    background = DarkBg,
    onBackground = Color.White,
    surface = CardBg,
    onSurface = Color.White,
    surfaceVariant = SurfaceVariant,
    onSurfaceVariant = TextGray
)

/**
 * Only these roles are set; surfaceVariant and the others keep Material's light defaults.
 */
private val LightColorScheme = lightColorScheme(
    primary = AccentOrange,
    onPrimary = Color.White,
    secondary = AccentBlue,
    onSecondary = Color.Black,
    tertiary = Pink40,
    background = LightBg,
    onBackground = Color.Black,
    surface = LightCardBg,
    onSurface = Color.Black
)

@Composable
fun AngleMeterProPlusTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    val colorScheme = when {
        // On older devices a dynamic request falls through to the fixed schemes.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }
        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
