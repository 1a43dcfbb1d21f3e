/*
 * Declares the fixed ARGB colors for a dark and a light palette as top-level values, which the
 * theme maps onto Material color-scheme slots and status colors.
 */
package com.velmevo.configurator.ui.theme

import androidx.compose.ui.graphics.Color

// ═══════════════════════════════════════════════
// Тёмная тема
// ═══════════════════════════════════════════════
val DarkBgPrimary = Color(0xFF1E1E1E)
val DarkBgSecondary = Color(0xFF252526)
val DarkBgElevated = Color(0xFF2A2A2A)
val DarkBgHover = Color(0xFF2A2D2E)
val DarkBgActiveContainer = Color(0xFF37373D)

val DarkBorder = Color(0xFF3C3C3C)

val DarkTextPrimary = Color(0xFFD4D4D4)
val DarkTextSecondary = Color(0xFF808080)

val DarkAccent = Color(0xFF0E639C)
val DarkAccentHover = Color(0xFF1177BB)

val DarkError = Color(0xFFF14C4C)
val DarkSuccess = Color(0xFF4EC9B0)
val DarkWarning = Color(0xFFCCA700)
val DarkInfo = Color(0xFF3794FF)

// ═══════════════════════════════════════════════
// Светлая тема
// ═══════════════════════════════════════════════
val LightBgPrimary = Color(0xFFFFFFFF)
val LightBgSecondary = Color(0xFFF3F3F3)
val LightBgElevated = Color(0xFFF8F8F8)
val LightBgHover = Color(0xFFE0E0E0)
/**
 * The light palette reuses dark values where shades coincide: this gray equals DarkTextPrimary, so
 * editing that dark text color also shifts the light active container and the light border.
 */
val LightBgActiveContainer = DarkTextPrimary

val LightBorder = DarkTextPrimary
val LightBorderLight = LightBgHover

val LightTextPrimary = DarkBgPrimary
val LightTextSecondary = Color(0xFF6E6E6E)

val LightAccent = Color(0xFF0066B8)
val LightAccentHover = Color(0xFF0078D4)

val LightError = Color(0xFFCD3131)
val LightSuccess = Color(0xFF107C10)
val LightWarning = Color(0xFFC19C00)
/**
 * Info shares the light accent color, so changing the accent also changes the light info status.
 */
val LightInfo = LightAccent
