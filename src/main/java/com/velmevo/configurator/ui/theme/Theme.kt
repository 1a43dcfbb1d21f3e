/*
 * Builds dark and light Material 3 color schemes and matching status-color sets from the palette,
 * then ConfiguratorTheme picks one pair by its darkTheme flag and installs both for its content.
 * Status colors travel through a static composition local that is read via the
 * MaterialTheme.statusColors extension. They therefore follow the chosen theme only inside
 * ConfiguratorTheme; outside it the local falls back to the dark set.
 */
package com.velmevo.configurator.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * surfaceTint is transparent, so elevated surfaces get no tint overlay, and the container slots
 * use fixed palette shades instead.
 */
private val DarkColorScheme = darkColorScheme(
    primary = DarkAccent,
    onPrimary = Color.White,
    primaryContainer = DarkAccent,
    onPrimaryContainer = Color.White,
    secondary = DarkAccentHover,
    onSecondary = Color.White,
    secondaryContainer = DarkBgActiveContainer,
    onSecondaryContainer = DarkTextPrimary,

    tertiary = DarkSuccess,
    onTertiary = DarkBgPrimary,

    background = DarkBgPrimary,
    onBackground = DarkTextPrimary,

    surface = DarkBgPrimary,
    onSurface = DarkTextPrimary,
    surfaceVariant = DarkBgSecondary,
    onSurfaceVariant = DarkTextSecondary,

    surfaceTint = Color.Transparent,
    inverseSurface = DarkTextPrimary,
    inverseOnSurface = DarkBgPrimary,

    error = DarkError,
    onError = Color.White,
    errorContainer = DarkBgElevated,
    onErrorContainer = DarkError,

    outline = DarkBorder,
    outlineVariant = DarkBorder,

    surfaceContainer = DarkBgSecondary,
    surfaceContainerHigh = DarkBgElevated,
    surfaceContainerHighest = DarkBgElevated,
    surfaceContainerLow = DarkBgSecondary,
    surfaceContainerLowest = DarkBgPrimary,
)

/**
 * errorContainer reuses the neutral LightBgSecondary rather than a tinted shade, as the dark
 * scheme does with DarkBgElevated.
 */
private val LightColorScheme = lightColorScheme(
    primary = LightAccent,
    onPrimary = Color.White,
    primaryContainer = LightAccent,
    onPrimaryContainer = Color.White,
    secondary = LightAccentHover,
    onSecondary = Color.White,
    secondaryContainer = LightBgActiveContainer,
    onSecondaryContainer = LightTextPrimary,

    tertiary = LightSuccess,
    onTertiary = Color.White,

    background = LightBgPrimary,
    onBackground = LightTextPrimary,

    surface = LightBgPrimary,
    onSurface = LightTextPrimary,
    surfaceVariant = LightBgSecondary,
    onSurfaceVariant = LightTextSecondary,

    surfaceTint = Color.Transparent,
    inverseSurface = LightTextPrimary,
    inverseOnSurface = LightBgPrimary,

    error = LightError,
    onError = Color.White,
    errorContainer = LightBgSecondary,
    onErrorContainer = LightError,

    outline = LightBorder,
    outlineVariant = LightBorderLight,

    surfaceContainer = LightBgSecondary,
    surfaceContainerHigh = LightBgSecondary,
    surfaceContainerHighest = LightBgHover,
    surfaceContainerLow = LightBgElevated,
    surfaceContainerLowest = LightBgPrimary,
)

/**
 * Arguments are positional, in the constructor's success, warning, info order.
 */
private val DarkStatusColors = StatusColors(DarkSuccess, DarkWarning, DarkInfo)
private val LightStatusColors = StatusColors(LightSuccess, LightWarning, LightInfo)

/**
 * A change to a static local's provided value recomposes the whole provided subtree rather than
 * only its readers, and here the value changes only when darkTheme changes. Without a provider,
 * readers get the dark set.
 */
private val LocalStatusColors = staticCompositionLocalOf { DarkStatusColors }

val MaterialTheme.statusColors: StatusColors
    @Composable
    get() = LocalStatusColors.current

// ═══════════════════════════════════════════════
// Тема
// ═══════════════════════════════════════════════

@Composable
fun ConfiguratorTheme(
    darkTheme: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit
) {
    // One darkTheme flag selects both the status colors and the color scheme, which keeps them in
    // step; for example, darkTheme = false yields LightStatusColors together with
    // LightColorScheme.
    val statusColors = if (darkTheme) DarkStatusColors else LightStatusColors
    CompositionLocalProvider(LocalStatusColors provides statusColors) {
        MaterialTheme(
            colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme,
            typography = Typography,
            content = content
        )
    }
}
