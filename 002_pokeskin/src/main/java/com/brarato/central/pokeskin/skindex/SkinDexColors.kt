/*
 * Holds the SkinDex GUI colours as packed ARGB ints, each built once through color(), which
 * defaults alpha to fully opaque. Only OVERLAY_BG, LOCKED_OVERLAY and MODEL_VIEWER_BG pass a lower
 * alpha.
 */
package com.brarato.central.pokeskin.skindex

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * Centralized color palette for SkinDex GUI.
 * All colors in ARGB format (0xAARRGGBB).
 */
@Environment(EnvType.CLIENT)
object SkinDexColors {
    // ── Overlay & backgrounds ──
    val OVERLAY_BG = color(0, 0, 0, 120)
    val PANEL_BG = color(12, 14, 22)
    val HEADER_BG = color(18, 22, 35)
    val SECTION_BG = color(14, 16, 26)
    val CARD_BG = color(22, 26, 40)
    val CARD_HOVER_BG = color(30, 36, 55)

    // ── Borders ──
    val BORDER = color(60, 65, 80)
    val BORDER_DIM = color(35, 38, 50)

    // ── Accents ──
    val ACCENT_CYAN = color(80, 200, 220)
    val ACCENT_EMERALD = color(46, 204, 113)
    val ACCENT_DARK_GREEN = color(30, 80, 50)

    // ── Text ──
    val TEXT_WHITE = color(255, 255, 255)
    val TEXT_PRIMARY = color(200, 205, 215)
    val TEXT_DIM = color(120, 125, 140)
    val TEXT_MUTED = color(80, 85, 100)

    // ── Locked card overlay ──
    val LOCKED_OVERLAY = color(140, 20, 20, 70)

    // ── Search bar ──
    val SEARCH_BG = color(18, 20, 30)
    val SEARCH_BORDER = color(50, 55, 70)
    val SEARCH_BORDER_FOCUS = color(80, 200, 220)

    // ── Model viewer ──
    val MODEL_VIEWER_BG = color(0, 0, 0, 180)

    /**
     * Shifts each component into its own byte, so color(12, 14, 22) gives 0xFF0C0E16. With alpha
     * 255 the result is a negative Int. Components must stay within 0–255, because none of them
     * are masked.
     */
    fun color(r: Int, g: Int, b: Int, a: Int = 255): Int {
        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }
}
