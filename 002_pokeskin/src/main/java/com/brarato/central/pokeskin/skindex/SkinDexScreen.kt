/*
 * Shows a modal panel for browsing the skin lines carried by the payload. It switches between a
 * list view and a detail view and can lay a 3D model viewer over both. Init works out the panel
 * geometry and gives the same content rectangle to both views. It wires the list's selection
 * callback to open the detail and the detail's callback to go back. Render draws the panel and
 * header, then only the active view while the viewer is closed. Every input handler lets the
 * viewer claim the event first, then routes it to whichever view is showing.
 */
package com.brarato.central.pokeskin.skindex

import com.cobblemon.mod.common.api.gui.drawProfile
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.brarato.central.pokeskin.common.PokeSkinNetworking
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_437
import org.joml.Quaternionf

/**
 * SkinDex — Tela principal de colecoes de skins.
 * Mostra a lista de linhas ou os detalhes da linha selecionada.
 * Suporta visualizacao 3D dos modelos atraves de um viewer separado.
 */
@Environment(EnvType.CLIENT)
class SkinDexScreen(
    payload: PokeSkinNetworking.OpenSkinDexPayload
) : class_437(class_2561.method_43470("SkinDex")) {

    private val lines = payload.lines
    private var guiLeft = 0
    private var guiTop = 0
    /**
     * Starts at the maximum but is recomputed in init from the current screen size.
     */
    private var guiW = GUI_W_MAX
    private var guiH = GUI_H_MAX

    private val listView = SkinDexListView()
    private val detailView = SkinDexDetailView()
    /**
     * Chooses which of the two views is rendered and receives input.
     */
    private var showingDetail = false

    // Model viewer state
    private var modelViewerOpen = false
    private var modelViewerSpeciesId: class_2960? = null
    private var modelViewerAspects: Set<String> = emptySet()
    /**
     * Replaced with a fresh instance when the viewer opens and when shiny is toggled, so animation
     * state from a previous model is not carried over.
     */
    private var modelViewerState = FloatingState()
    private var modelViewerRotY = 0.0f
    private var modelViewerRotX = 0.0f
    private var modelViewerScale = 70.0f
    private var modelViewerShiny = false
    /**
     * Written by renderModelViewer and read by the click handler for its outside-the-viewer test,
     * so clicks use the position from the most recent frame.
     */
    private var viewerX = 0
    private var viewerY = 0

    // Estado de hover dos botoes, atualizado a cada render do viewer
    private var closeHovered = false
    private var shinyHovered = false

    override fun method_25426() {
        super.method_25426()
        // The panel fills the screen minus an 8 px margin per side, clamped to 300..420 wide. A
        // 380 px screen gives 364, and a 1000 px screen gives 420. A 250 px screen gives 300,
        // making guiLeft (250-300)/2 = -25.
        guiW = (field_22789 - 16).coerceAtMost(GUI_W_MAX).coerceAtLeast(300)
        guiH = (field_22790 - 16).coerceAtMost(GUI_H_MAX).coerceAtLeast(220)
        guiLeft = (field_22789 - guiW) / 2
        guiTop = (field_22790 - guiH) / 2

        val contentX = guiLeft + 3
        // Content sits 3 px inside the panel edges and 1 px below the header. The height leaves
        // room for that gap plus the bottom inset.
        val contentY = guiTop + HEADER_HEIGHT + 1
        val contentW = guiW - 6
        val contentH = guiH - HEADER_HEIGHT - 4

        // The callback receives an index into lines; the detail view is filled with that line as
        // it becomes the visible view.
        listView.init(contentX, contentY, contentW, contentH, lines) { lineIndex ->
            showingDetail = true
            detailView.setLine(lines[lineIndex])
        }

        detailView.init(contentX, contentY, contentW, contentH) {
            showingDetail = false
        }
    }

    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Dim background
        context.method_25294(0, 0, field_22789, field_22790, SkinDexColors.OVERLAY_BG)

        drawPanel(context)
        drawHeader(context)

        // While the viewer is open, neither view renders, but the panel and header are still drawn
        // beneath the viewer's overlay.
        if (!modelViewerOpen) {
            if (showingDetail) {
                detailView.render(context, field_22793, mouseX, mouseY, delta, ::openModelViewer)
            } else {
                listView.render(context, field_22793, mouseX, mouseY, delta, ::openModelViewer)
            }
        }

        // Super renders the screen's own children after the active view and before the viewer, so
        // the viewer stays on top.
        super.method_25394(context, mouseX, mouseY, delta)

        // Overlay do viewer 3D sobre tudo
        if (modelViewerOpen) {
            renderModelViewer(context, mouseX, mouseY, delta)
        }
    }

    /**
     * Left empty so the default background is skipped; the dimming is drawn at the start of render
     * instead.
     */
    override fun method_25420(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Nao renderiza o blur padrao do Minecraft
    }

    private fun drawPanel(context: class_332) {
        // Borda do painel
        context.method_25294(guiLeft - 1, guiTop - 1, guiLeft + guiW + 1, guiTop + guiH + 1, SkinDexColors.BORDER)
        context.method_25294(guiLeft, guiTop, guiLeft + guiW, guiTop + guiH, SkinDexColors.PANEL_BG)
    }

    private fun drawHeader(context: class_332) {
        val hx = guiLeft
        val hy = guiTop
        context.method_25294(hx, hy, hx + guiW, hy + HEADER_HEIGHT, SkinDexColors.HEADER_BG)

        // Titulo
        context.method_25303(field_22793, "SkinDex", hx + 6, hy + 5, SkinDexColors.ACCENT_CYAN)

        // Subtitulo
        val subtitle = "Coleções de Skins"
        val subtitleWidth = field_22793.method_1727(subtitle)
        context.method_25303(field_22793, subtitle, hx + guiW - subtitleWidth - 6, hy + 5, SkinDexColors.TEXT_DIM)

        // Linha inferior do header
        context.method_25294(hx, hy + HEADER_HEIGHT - 1, hx + guiW, hy + HEADER_HEIGHT, SkinDexColors.ACCENT_CYAN)
    }

    // =========================================================================
    // Model viewer
    // =========================================================================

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

    private fun renderModelViewer(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Overlay escuro mais forte
        context.method_25294(0, 0, field_22789, field_22790, SkinDexColors.MODEL_VIEWER_BG)

        // With no species set, only the dark overlay is drawn and the viewer stays open.
        val speciesId = modelViewerSpeciesId ?: return

        // Painel do viewer
        viewerX = (field_22789 - VIEWER_W) / 2
        viewerY = (field_22790 - VIEWER_H) / 2

        context.method_25294(viewerX - 1, viewerY - 1, viewerX + VIEWER_W + 1, viewerY + VIEWER_H + 1, SkinDexColors.BORDER)
        context.method_25294(viewerX, viewerY, viewerX + VIEWER_W, viewerY + VIEWER_H, SkinDexColors.SECTION_BG)

        // Botao fechar [X]
        val closeX = viewerX + VIEWER_W - 14
        val closeY = viewerY + 3
        // The hit box spans 12×12 px from closeX-2, a little larger than the painted 11×10
        // background. The flag is read by the next click.
        closeHovered = mouseX >= closeX - 2 && mouseX < closeX + 10 &&
                mouseY >= closeY - 2 && mouseY < closeY + 10
        val closeBg = if (closeHovered) SkinDexColors.color(80, 30, 30, 200) else SkinDexColors.color(40, 20, 20, 160)
        context.method_25294(closeX - 2, closeY - 1, closeX + 9, closeY + 9, closeBg)
        context.method_25303(field_22793, "✖", closeX, closeY,
            if (closeHovered) SkinDexColors.color(255, 100, 100) else SkinDexColors.TEXT_DIM)

        // Toggle shiny [★]
        val shinyX = viewerX + 4
        val shinyY = viewerY + 3
        shinyHovered = mouseX >= shinyX - 1 && mouseX < shinyX + 10 &&
                mouseY >= shinyY - 1 && mouseY < shinyY + 10
        // An active toggle keeps its gold colour regardless of hover; hover only changes the
        // inactive look.
        val shinyBg = when {
            modelViewerShiny -> SkinDexColors.color(200, 180, 50, 200)
            shinyHovered -> SkinDexColors.color(60, 60, 50, 200)
            else -> SkinDexColors.color(35, 35, 35, 160)
        }
        context.method_25294(shinyX - 1, shinyY - 1, shinyX + 10, shinyY + 10, shinyBg)
        val starColor = when {
            modelViewerShiny -> SkinDexColors.color(255, 255, 100)
            shinyHovered -> SkinDexColors.color(180, 170, 100)
            else -> SkinDexColors.color(100, 100, 80, 200)
        }
        context.method_25303(field_22793, "★", shinyX, shinyY, starColor)

        // Scissor para clip do viewer
        context.method_44379(viewerX, viewerY, viewerX + VIEWER_W, viewerY + VIEWER_H)

        // Renderizar modelo 3D no centro
        val modelCx = viewerX + VIEWER_W / 2
        val modelCy = viewerY + VIEWER_H / 2

        // Works on a copy so the stored aspects stay unchanged. Each frame, "shiny" is added or
        // removed to match the toggle, so the stored set only decides the toggle's starting value.
        val aspects = modelViewerAspects.toMutableSet()
        if (modelViewerShiny && !aspects.contains("shiny")) aspects.add("shiny")
        if (!modelViewerShiny) aspects.remove("shiny")
        modelViewerState.currentAspects = aspects

        val matrices = context.method_51448()
        matrices.method_22903()
        // The model origin is placed at the viewer's horizontal centre, 70 px above its vertical
        // centre, and 200 units along z. Yaw is applied before pitch.
        matrices.method_22904(modelCx.toDouble(), (modelCy - 70).toDouble(), 200.0)
        matrices.method_22907(Quaternionf().rotationY(Math.toRadians(modelViewerRotY.toDouble()).toFloat()))
        matrices.method_22907(Quaternionf().rotationX(Math.toRadians(modelViewerRotX.toDouble()).toFloat()))

        drawProfile(
            speciesId,
            matrices,
            modelViewerState,
            delta,
            modelViewerScale
        )

        // Pops the matrix pushed above and ends the scissor started above; both must stay paired
        // or later drawing inherits the transform and clip.
        matrices.method_22909()
        context.method_44380()

        // Hint de controles
        val hint = "Arraste: girar • Scroll: zoom • ESC: fechar"
        context.method_25300(field_22793, hint, viewerX + VIEWER_W / 2, viewerY + VIEWER_H - 12, SkinDexColors.TEXT_MUTED)
    }

    // =========================================================================
    // Input
    // =========================================================================

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Every click is consumed while the viewer is open. The close button is checked first,
        // then the shiny toggle, then whether the click fell outside the panel.
        if (modelViewerOpen) {
            // Fechar via click no [X]
            if (closeHovered) {
                modelViewerOpen = false
                return true
            }
            // Toggle shiny via click no [★]
            if (shinyHovered) {
                modelViewerShiny = !modelViewerShiny
                // Resets animation state so the model redraws cleanly with the new aspect set.
                modelViewerState = FloatingState()
                return true
            }
            // Fechar se clicou fora do viewer
            if (mouseX < viewerX || mouseX > viewerX + VIEWER_W || mouseY < viewerY || mouseY > viewerY + VIEWER_H) {
                modelViewerOpen = false
            }
            return true
        }

        return if (showingDetail) {
            detailView.mouseClicked(mouseX, mouseY, button)
        } else {
            listView.mouseClicked(mouseX, mouseY, button)
        }
    }

    override fun method_25401(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean {
        if (modelViewerOpen) {
            // Each scroll step changes the scale by 5. From 70, one step of 1.0 gives 75, and the
            // result is held within 20..180.
            modelViewerScale = (modelViewerScale + verticalAmount.toFloat() * 5f).coerceIn(20f, 180f)
            return true
        }
        return if (showingDetail) {
            detailView.mouseScrolled(mouseX, mouseY, verticalAmount)
        } else {
            listView.mouseScrolled(mouseX, mouseY, verticalAmount)
        }
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, deltaX: Double, deltaY: Double): Boolean {
        // Only left-button drags rotate the model. Other buttons fall through to the active view
        // even while the viewer is open.
        if (modelViewerOpen && button == 0) {
            modelViewerRotY += deltaX.toFloat() * 1.5f
            // Pitch is clamped to ±80 degrees so the model cannot flip over, while yaw accumulates
            // without a limit.
            modelViewerRotX = (modelViewerRotX + deltaY.toFloat() * 1.5f).coerceIn(-80f, 80f)
            return true
        }
        return if (showingDetail) {
            detailView.mouseDragged(mouseX, mouseY, button)
        } else {
            listView.mouseDragged(mouseX, mouseY, button)
        }
    }

    /**
     * Releases always reach the active view, even while the viewer is open, so a drag started
     * there is always ended.
     */
    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (showingDetail) {
            detailView.mouseReleased(mouseX, mouseY, button)
        } else {
            listView.mouseReleased(mouseX, mouseY, button)
        }
        return super.method_25406(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Any key closes the viewer and is consumed, so ESC here closes only the viewer and not
        // the whole screen.
        if (modelViewerOpen) {
            // Qualquer tecla fecha o viewer
            modelViewerOpen = false
            return true
        }
        // Only the list view receives key and character input; the detail view gets none.
        if (!showingDetail && listView.keyPressed(keyCode, scanCode, modifiers)) {
            return true
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        if (!showingDetail && listView.charTyped(chr, modifiers)) return true
        return super.method_25400(chr, modifiers)
    }

    override fun method_25421(): Boolean = false

    companion object {
        private const val GUI_W_MAX = 420
        private const val GUI_H_MAX = 300
        /**
         * Shared by the header drawing and the content offset in init; changing it moves both
         * together.
         */
        private const val HEADER_HEIGHT = 18

        // Model viewer dimensions
        private const val VIEWER_W = 240
        /**
         * The viewer has a fixed size and is centred on the screen without being clamped to the
         * screen's dimensions.
         */
        private const val VIEWER_H = 200
    }
}
