package com.lannera.aitrainer.core.design

import androidx.compose.ui.graphics.Color

/**
 * FinTrainer design-token palette: accent colors and readiness indicator colors.
 */
object FinColors {
    // ── Brand accent ──
    val accentGradientStart = Color(0xFF16A474)
    val accentGradientEnd = Color(0xFF2F7FD3)
    /**
     * Also the dark scheme's tertiary color, so changing it recolors that role too.
     */
    val accentWarm = Color(0xFFFFB36B)
    val neonViolet = Color(0xFF6657D9)

    // Darker accent variants
    val darkAccentGradientStart = Color(0xFF107A5A)
    val darkAccentGradientEnd = Color(0xFF245FA8)
    val darkNeonViolet = Color(0xFF5145B5)

    // ── Readiness indicator colors ─────
    val readinessHigh = Color(0xFF2ECC71)
    /**
     * Every token here uses alpha FF, so all of them are fully opaque.
     */
    val readinessMid = Color(0xFFF39C12)
    val readinessLow = Color(0xFFE74C3C)
}
