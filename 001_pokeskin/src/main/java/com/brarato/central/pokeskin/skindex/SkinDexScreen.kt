/*
 * Shows a client-side screen that lists skin lines from an open payload, opens a detail page for a
 * chosen line, and can overlay a rotatable 3D model viewer on top of either. All drawing and hit
 * testing happen in a fixed 584x424 canvas, and tf maps real mouse coordinates into that canvas.
 * Input goes to the model viewer first while it is open, then to detailView when showingDetail is
 * set, and otherwise to listView. The list callback switches to detail, the detail callback
 * switches back, and both views call openModelViewer. SkinDexUi.transform is shared state:
 * method_25426 sets it to tf, and method_25432 clears it only if it still holds this screen's tf.
 */
package com.brarato.central.pokeskin.skindex

import com.cobblemon.mod.common.client.gui.drawProfilePokemon
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.util.math.fromEulerXYZDegrees
import com.brarato.central.pokeskin.client.gui.CanvasTransform
import com.brarato.central.pokeskin.common.PokeSkinNetworking

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_437

import org.joml.Quaternionf
import org.joml.Vector3f

/**
 * The payload is read only to capture its lines list, and the title text "SkinDex" is passed to
 * the superclass.
 */
@Environment(EnvType.CLIENT)
class SkinDexScreen(
    payload: PokeSkinNetworking.OpenSkinDexPayload,
) : class_437(class_2561.method_43470("SkinDex")) {

    /**
     * tf is recomputed from field_22789/field_22790 in method_25426 and again on every render, so
     * a size change takes effect before that frame maps the mouse.
     */
    private val tf = CanvasTransform(CANVAS_W, CANVAS_H)

    /**
     * The list view's click callback uses its index directly on this list, so indexes must refer
     * to this same list and its order.
     */
    private val lines: List<PokeSkinNetworking.SkinDexLineData> = payload.lines

    private val guiLeft = PANEL_X
    private val guiTop  = PANEL_Y
    private val guiW    = PANEL_W
    private val guiH    = PANEL_H

    private val listView   = SkinDexListView()
    private val detailView = SkinDexDetailView()
    /**
     * Selects which of the two views renders and receives input; while modelViewerOpen is true,
     * the viewer takes precedence over both.
     */
    private var showingDetail = false
    private var modelViewerOpen = false
    private var modelViewerSpeciesId: class_2960? = null
    private var modelViewerAspects: Set<String> = emptySet()
    /**
     * A new FloatingState is created whenever the viewer opens or shiny is toggled, so the model
     * starts from fresh state; its currentAspects is rewritten every frame.
     */
    private var modelViewerState = FloatingState()
    private var modelViewerRotY = 0f
    private var modelViewerRotX = 0f
    private var modelViewerScale = 70f
    private var modelViewerShiny = false

    override fun method_25426() {
        super.method_25426()

        // tf is computed before it is published to SkinDexUi.transform, so anything that reads it
        // sees the current scale.
        tf.compute(field_22789, field_22790)
        SkinDexUi.transform = tf

        // The content area sits 15 px inside the panel sides and below the header: x 12+15=27, y
        // 38+18+2=58, width 560-30=530, height 380-18-2-16=344.
        val cx = guiLeft + 15
        val cy = guiTop + HEADER_HEIGHT + 2
        val cw = guiW - 30
        val ch = guiH - HEADER_HEIGHT - 2 - 16

        // Both views get the same rectangle because only one of them is drawn at a time.
        listView.init(cx, cy, cw, ch, lines) { index ->
            showingDetail = true
            detailView.setLine(lines[index])
        }

        detailView.init(cx, cy, cw, ch) {
            showingDetail = false
        }
    }

    override fun method_25432() {
        super.method_25432()
        // The identity check means closing this screen cannot clear a transform that another
        // screen has published since.
        if (SkinDexUi.transform === tf) SkinDexUi.transform = null
    }

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        tf.compute(field_22789, field_22790)
        // The mouse is converted to integer canvas coordinates, which are the ones the views and
        // the viewer hit tests expect.
        val mx = tf.localX(mouseX.toDouble()).toInt()
        val my = tf.localY(mouseY.toDouble()).toInt()

        // All canvas drawing sits between begin and end; the super call runs afterwards with the
        // unmapped screen coordinates.
        tf.begin(context)

        drawPanel(context)
        drawHeader(context)

        // While the viewer is open, neither view is drawn, and renderModelViewer fills the panel
        // interior instead.
        if (!modelViewerOpen) {
            if (showingDetail) {
                detailView.render(context, field_22793, mx, my, delta, ::openModelViewer)
            } else {
                listView.render(context, field_22793, mx, my, delta, ::openModelViewer)
            }
        }

        if (modelViewerOpen) {
            renderModelViewer(context, mx, my, delta)
        }

        tf.end(context)

        super.method_25394(context, mouseX, mouseY, delta)
    }

    /**
     * The empty body means this override draws nothing.
     */
    override fun method_25420(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
    }

    private fun drawPanel(context: class_332) {
        SkinDexUi.drawMoldura(context, guiLeft, guiTop, guiW, guiH)
    }

    private fun drawHeader(context: class_332) {
        // The decorations appear only on the list page; Smeargle is drawn at x 72, y 38-46+8=0, so
        // it rises above the panel's top edge at y 38.
        if (!showingDetail) {
            context.method_25290(
                SkinDexUi.DECO_SMEARGLE,
                guiLeft + 60, guiTop - 46 + 8,
                0f, 0f,
                48, 46, 48, 46,
            )
            context.method_25290(
                SkinDexUi.DECO_MEW,
                guiLeft + guiW - 100, guiTop - 36 + 8,
                0f, 0f,
                42, 36, 42, 36,
            )
        }

        // In detail mode the plaque shows detailView's title, falling back to "SKINDEX" when that
        // is null; it is centered at x 12+280=292, y 31.
        val titulo = if (showingDetail) detailView.tituloAtual() else null
        SkinDexUi.drawPlaca(context, field_22793, titulo ?: "SKINDEX", guiLeft + guiW / 2, guiTop - 7)
    }

    /**
     * Passed as a function reference to both views. It resets rotation, sets scale back to 70, and
     * presets shiny from whether the aspects contain "shiny".
     */
    fun openModelViewer(speciesId: class_2960, aspects: Set<String>) {
        modelViewerOpen = true
        modelViewerSpeciesId = speciesId
        modelViewerAspects = aspects
        modelViewerState = FloatingState()
        modelViewerRotY = 0f
        modelViewerRotX = 0f
        modelViewerScale = 70f
        modelViewerShiny = aspects.contains("shiny")
    }

    // Centraliza o visualizador no canvas
    private fun viewerPos(): IntArray {
        // (584-240)/2=172 and (424-200)/2=112.
        return intArrayOf((CANVAS_W - VIEWER_W) / 2, (CANVAS_H - VIEWER_H) / 2)
    }

    private fun renderModelViewer(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // The backdrop is filled before the species null check, so it still covers the panel when
        // there is nothing to show.
        context.method_25294(guiLeft + 4, guiTop + 4, guiLeft + guiW - 4, guiTop + guiH - 4, SkinDexColors.MODEL_VIEWER_BG)

        val speciesId = modelViewerSpeciesId ?: return
        val pos = viewerPos()
        val vx = pos[0]; val vy = pos[1]

        context.method_25290(SkinDexUi.VIEWER, vx, vy, 0f, 0f, VIEWER_W, VIEWER_H, VIEWER_W, VIEWER_H)

        // With vx=172 and vy=112, the close glyph sits at (379,136); hover covers x 377..388 and y
        // 134..145, which is the same integer span the click test uses.
        val closeX = vx + VIEWER_W - 33; val closeY = vy + 24
        val closeHover = mouseX in (closeX - 2)..(closeX + 9) && mouseY in (closeY - 2)..(closeY + 9)
        val closeBg = if (closeHover) SkinDexColors.color(80, 30, 30, 200) else SkinDexColors.color(40, 20, 20, 160)
        context.method_25294(closeX - 2, closeY - 1, closeX + 9, closeY + 9, closeBg)
        context.method_25303(field_22793, "✖", closeX, closeY, if (closeHover) SkinDexColors.color(255, 100, 100) else SkinDexColors.TEXT_DIM)

        // The star sits at (196,136). In both its background and glyph colors, the shiny state
        // takes precedence over hover.
        val starX = vx + 24; val starY = vy + 24
        val starHover = mouseX in (starX - 1)..(starX + 9) && mouseY in (starY - 1)..(starY + 9)
        val starBg = if (modelViewerShiny) SkinDexColors.color(200, 180, 50, 200) else if (starHover) SkinDexColors.color(60, 60, 50, 200) else SkinDexColors.color(35, 35, 35, 160)
        context.method_25294(starX - 1, starY - 1, starX + 10, starY + 10, starBg)
        val starColor = if (modelViewerShiny) SkinDexColors.color(255, 255, 100) else if (starHover) SkinDexColors.color(180, 170, 100) else SkinDexColors.color(100, 100, 80, 200)
        context.method_25303(field_22793, "★", starX, starY, starColor)

        // Clips to the viewer rectangle in canvas coordinates, from (172,112) to (412,312).
        tf.scissor(context, vx, vy, vx + VIEWER_W, vy + VIEWER_H)

        val previewX = vx + 120
        val previewY = vy + 100

        // The stored aspects are copied, and "shiny" is added or removed to match the toggle,
        // overriding whatever the payload's aspects said.
        val fullAspects = modelViewerAspects.toMutableSet()
        if (modelViewerShiny && !fullAspects.contains("shiny")) fullAspects.add("shiny")
        if (!modelViewerShiny) fullAspects.remove("shiny")

        modelViewerState.currentAspects = fullAspects

        val matrices = context.method_51448()
        matrices.method_22903()
        // The model anchor is x 172+120=292 and y 212 minus the scale, so at the default scale of
        // 70 it is y 142; a larger scale raises the anchor by the same amount. z is 100.
        matrices.method_22904(previewX.toDouble(), (previewY - modelViewerScale).toDouble(), 100.0)

        // A base tilt of 13° on X and 35° on Y is added to the rotation from dragging.
        val rotation = Quaternionf().fromEulerXYZDegrees(Vector3f(
            modelViewerRotX + 13f,
            modelViewerRotY + 35f,
            0f
        ))

        drawProfilePokemon(
            speciesId = speciesId,
            matrixStack = matrices,
            rotation = rotation,
            state = modelViewerState,
            tickDelta = delta,
            scale = modelViewerScale,
        )

        matrices.method_22909()
        context.method_44380()

        // The hint plaque goes 4 px below the viewer (y 316) when 318+PLACA_HINT_H fits within
        // 424; otherwise it moves up inside the viewer's bottom edge.
        val placaHintY = (vy + VIEWER_H + SkinDexUi.PLACA_HINT_H + 6).let { if (it <= CANVAS_H) vy + VIEWER_H + 4 else vy + VIEWER_H - SkinDexUi.PLACA_HINT_H - 16 }
        // Horizontally centered on the viewer: 172-(PLACA_HINT_W-240)/2.
        context.method_25290(
            SkinDexUi.PLACA_HINT,
            vx - (SkinDexUi.PLACA_HINT_W - VIEWER_W) / 2, placaHintY,
            0f, 0f,
            SkinDexUi.PLACA_HINT_W, SkinDexUi.PLACA_HINT_H, SkinDexUi.PLACA_HINT_W, SkinDexUi.PLACA_HINT_H,
        )
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        val mx = tf.localX(mouseX)
        val my = tf.localY(mouseY)

        // While the viewer is open, every click is consumed, so the views never receive it. A
        // click outside the 240x200 box closes the viewer.
        if (modelViewerOpen) {
            val pos = viewerPos()
            val vx = pos[0]; val vy = pos[1]
            val closeX = vx + VIEWER_W - 33; val closeY = vy + 24
            if (mx >= closeX - 2 && mx < closeX + 10 && my >= closeY - 2 && my < closeY + 10) {
                modelViewerOpen = false
                return true
            }
            val starX = vx + 24; val starY = vy + 24
            if (mx >= starX - 1 && mx < starX + 10 && my >= starY - 1 && my < starY + 10) {
                // Toggling shiny also replaces the floating state so the model redraws from fresh
                // state.
                modelViewerShiny = !modelViewerShiny
                modelViewerState = FloatingState()
                return true
            }
            if (mx < vx || mx > vx + VIEWER_W || my < vy || my > vy + VIEWER_H) {
                modelViewerOpen = false
            }
            return true
        }
        if (showingDetail) return detailView.mouseClicked(mx, my, button)
        return listView.mouseClicked(mx, my, button)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean {
        if (modelViewerOpen) {
            // Position is ignored here; each unit of verticalAmount changes the scale by 5 (from
            // 70, +1 gives 75), clamped to 20..180.
            modelViewerScale = (modelViewerScale + verticalAmount.toFloat() * 5f).coerceIn(20f, 180f)
            return true
        }
        val mx = tf.localX(mouseX)
        val my = tf.localY(mouseY)
        if (showingDetail) return detailView.mouseScrolled(mx, my, verticalAmount)
        return listView.mouseScrolled(mx, my, verticalAmount)
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, deltaX: Double, deltaY: Double): Boolean {
        if (modelViewerOpen && button == 0) {
            // Drag deltas are divided by tf.scale to get canvas units, then turned into 1.5° per
            // unit. Pitch is clamped to ±80° while yaw is unbounded.
            modelViewerRotY += (deltaX / tf.scale).toFloat() * 1.5f
            modelViewerRotX = (modelViewerRotX + (deltaY / tf.scale).toFloat() * 1.5f).coerceIn(-80f, 80f)
            return true
        }
        val mx = tf.localX(mouseX)
        val my = tf.localY(mouseY)
        if (showingDetail) return detailView.mouseDragged(mx, my, button)
        return listView.mouseDragged(mx, my, button)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        val mx = tf.localX(mouseX)
        val my = tf.localY(mouseY)
        // The release goes to the active view even while the viewer is open, and then always to
        // super.
        if (showingDetail) detailView.mouseReleased(mx, my, button)
        else listView.mouseReleased(mx, my, button)
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (modelViewerOpen) {
            // Any key closes the viewer and is consumed.
            modelViewerOpen = false
            return true
        }
        // Keys and typed characters reach only the list view; the detail view never receives them.
        if (!showingDetail && listView.keyPressed(keyCode, scanCode, modifiers)) return true
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        if (!showingDetail && listView.charTyped(chr, modifiers)) return true
        return super.method_25400(chr, modifiers)
    }

    override fun method_25421(): Boolean = false

    companion object {
        /**
         * Every position in this screen is in this canvas space, which tf scales to the window.
         */
        private const val CANVAS_W = 584
        private const val CANVAS_H = 424

        // Centraliza o painel: (584 - 560) / 2 = 12; (424 - 380) / 2 = 22
        private const val PANEL_X = 12
        private const val PANEL_Y = 38  // +16 para dar espaço à placa

        private const val PANEL_W = 560
        private const val PANEL_H = 380

        /**
         * Offsets the top of the content area below the panel's header strip.
         */
        private const val HEADER_HEIGHT = 18

        /**
         * These dimensions drive the viewer's centering, its hit tests, its clipping and the
         * placement of the hint plaque.
         */
        private const val VIEWER_W = 240
        private const val VIEWER_H = 200
    }
}
