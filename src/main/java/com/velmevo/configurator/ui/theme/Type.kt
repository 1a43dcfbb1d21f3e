package com.velmevo.configurator.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.font.FontFamily

// ═══════════════════════════════════════════════
// Шрифты
// ═══════════════════════════════════════════════

/** Material 3 type scale of the app (ConfiguratorTheme). */
val Typography = Typography()

/**
 * Device names and identifiers (unit name, IMEI) are set in a fixed-width face so similar
 * characters stay apart.
 */
val deviceNameFontFamily: FontFamily = FontFamily.Monospace
