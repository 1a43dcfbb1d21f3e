package com.velmevo.configurator.ui.theme

import androidx.compose.ui.graphics.Color

// ═══════════════════════════════════════════════
// Статусные цвета (не входят в палитру M3)
// ═══════════════════════════════════════════════

data class StatusColors(
    val success: Color,
    val warning: Color,
    val info: Color,
)
