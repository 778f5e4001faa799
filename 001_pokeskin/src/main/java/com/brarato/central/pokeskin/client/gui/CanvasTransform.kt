/*
 * Fits a fixed-size logical canvas into the screen: it shrinks it to fit but never enlarges it,
 * and centres it. compute sets scale and offsets from the screen size. begin and end bracket
 * drawing in canvas coordinates. localX and localY map mouse positions back into the canvas, and
 * scissor maps a canvas rectangle to screen pixels. Call compute before the others so all of them
 * share the same scale and offsets.
 */
package com.brarato.central.pokeskin.client.gui

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.min

/**
 * Escala + move o canvas lógico (canvasW x canvasH) para caber no viewport, centrado.
 */
@Environment(EnvType.CLIENT)
class CanvasTransform(
    private val canvasW: Int,
    private val canvasH: Int,
) {
    var scale = 1.0
        private set
    var offX = 0.0
        private set
    var offY = 0.0
        private set

    fun compute(screenW: Int, screenH: Int) {
        // Scale is capped at 1.0. Example: a 400x300 canvas on a 320x480 screen gives min(1, 0.8,
        // 1.6) = 0.8, offX = (320-320)/2 = 0 and offY = (480-240)/2 = 120.
        scale = min(1.0, min(screenW.toDouble() / canvasW, screenH.toDouble() / canvasH))
        offX = (screenW - canvasW * scale) / 2.0
        offY = (screenH - canvasH * scale) / 2.0
    }

    /**
     * Inverse of the begin transform. With scale 0.8 and offX 0, a mouse at x 160 maps to canvas x
     * 200.
     */
    fun localX(mouseX: Double): Double = (mouseX - offX) / scale
    fun localY(mouseY: Double): Double = (mouseY - offY) / scale

    fun begin(ctx: class_332) {
        ctx.method_51448().method_22903()
        ctx.method_51448().method_22904(offX, offY, 0.0)
        ctx.method_51448().method_22905(scale.toFloat(), scale.toFloat(), 1f)
    }

    fun end(ctx: class_332) {
        ctx.method_51448().method_22909()
    }

    /**
     * scissor em coordenadas lógicas (as de dentro do canvas).
     */
    fun scissor(ctx: class_332, x1: Int, y1: Int, x2: Int, y2: Int) {
        // The corners are rounded outward, with floor on the start and ceil on the end, so the
        // clip rectangle never cuts off a partly covered pixel at the edge of the region.
        ctx.method_44379(
            floor(offX + x1 * scale).toInt(), floor(offY + y1 * scale).toInt(),
            ceil(offX + x2 * scale).toInt(), ceil(offY + y2 * scale).toInt()
        )
    }
}
