package iyok.com.anglemeterproplus.ui.theme

import androidx.compose.ui.graphics.Color

val DarkBg = Color(0xFF000000) // Pure Black (Hitam Secara Default)
val LightBg = Color(0xFFF1F0F7) // Soft grayish white for light mode
val LightCardBg = Color(0xFFF8F7FF) // Off-white for cards in light mode
/**
 * Same black as DarkBg, so cards do not stand out from the background in dark mode.
 */
val CardBg = Color(0xFF000000) // Pure Black for cards in dark mode
val AccentOrange = Color(0xFFFF7043)
val AccentBlue = Color(0xFF81D4FA)
val TextGray = Color(0xFF888888)
val SurfaceVariant = Color(0xFF1A1A1A) // Slightly lighter black/graphite for variants

// Compatibility alias definitions
val Purple80 = Color(0xFFD0BCFF)
val PurpleGrey80 = Color(0xFFCCC2DC)
/**
 * Pink80 and Pink40 are used as the tertiary colours in Theme.
 */
val Pink80 = Color(0xFFEFB8C8)
val Purple40 = Color(0xFF6650a4)
val PurpleGrey40 = Color(0xFF625b71)
val Pink40 = Color(0xFF7D5260)
