/*
 * Draws the client-side detail page for one SkinDex line: a header with a back label, the line
 * name and a progress count, then a scrollable four-column grid of skin cards, each with a live
 * model preview, a name, an unlocked marker and a star toggle. Call init first to fix the geometry
 * and card width, then setLine to choose the line. render lays out the grid each frame and records
 * which card, star or back label sits under the cursor. mouseClicked and mouseScrolled act on that
 * recorded state and on the contentHeight from the last render, so input reflects the previous
 * frame. Shiny toggles and per-card model states are keyed by the skin's index in the line.
 */
package com.brarato.central.pokeskin.skindex

import com.cobblemon.mod.common.api.gui.drawProfile
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.brarato.central.pokeskin.common.PokeSkinNetworking
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2960
import net.minecraft.class_327
import net.minecraft.class_332

/**
 * Tela de detalhe de uma linha de evolucao.
 * Mostra cards de todas as skins com nome, toggle shiny e preview 3D do Pokemon.
 */
@Environment(EnvType.CLIENT)
class SkinDexDetailView {

    private var x = 0
    private var y = 0
    private var width = 0
    /**
     * Screen rectangle from init; every header, grid and scroll bound is derived from it.
     */
    private var height = 0

    private var onBack: (() -> Unit)? = null
    /**
     * Stays null until setLine; while null, render shows only the loading text and skips the
     * header and grid.
     */
    private var line: PokeSkinNetworking.SkinDexLineData? = null

    // Grid
    private var cardW = 0
    /**
     * Card height is fixed rather than computed; only the width adapts to the view.
     */
    private var cardH = 0

    // Scroll
    private var scrollOffset = 0.0
    /**
     * Total scrollable height, recomputed by render and read by clampScroll.
     */
    private var contentHeight = 0

    // Hover state
    private var hoveredSkinIndex = -1
    /**
     * Each is -1 when nothing is hovered. While line is null these and backButtonHovered are not
     * refreshed, because render returns before the header and grid code runs.
     */
    private var hoveredShinyIndex = -1
    private var backButtonHovered = false

    // Shiny toggles — por indice da skin na linha
    private val shinyToggles = mutableSetOf<Int>()

    // Estado por slot (para o floating 3D de cada card)
    private val modelStates = mutableMapOf<Int, FloatingState>()

    // Callback para abrir model viewer
    private var modelViewerCallback: ((class_2960, Set<String>) -> Unit)? = null

    /** Inicializa com callback de voltar. */
    fun init(x: Int, y: Int, width: Int, height: Int, onBack: () -> Unit) {
        this.x = x
        this.y = y
        this.width = width
        this.height = height
        this.onBack = onBack

        // Calcula tamanho dos cards baseado na largura disponivel
        val contentWidth = width - 6 // padding lateral
        // With width 200: 200 - 6 = 194, minus 3 gaps of 4 = 182, divided by 4 columns = 45
        // (integer division drops the half).
        cardW = (contentWidth - (CARD_GAP * (COLUMNS - 1))) / COLUMNS
        cardH = 60 // altura generosa para preview 3D
    }

    /** Define a linha a ser exibida. */
    fun setLine(line: PokeSkinNetworking.SkinDexLineData) {
        // Toggles and model states are keyed by skin index, so they are cleared here to keep them
        // from carrying over to a different line's skins.
        this.line = line
        this.scrollOffset = 0.0
        this.shinyToggles.clear()
        this.modelStates.clear()
    }

    /** Renderiza a tela de detalhe. */
    fun render(
        context: class_332,
        textRenderer: class_327,
        mouseX: Int,
        mouseY: Int,
        delta: Float,
        openModelViewer: (class_2960, Set<String>) -> Unit
    ) {
        // The callback is stored on every frame so that mouseClicked can open the viewer later.
        this.modelViewerCallback = openModelViewer

        // Fundo da tela
        context.method_25294(x, y, x + width, y + height, SkinDexColors.SECTION_BG)

        val detail = line ?: run {
            // Loading state
            context.method_25300(textRenderer, "Carregando...",
                x + width / 2, y + height / 2, SkinDexColors.TEXT_DIM)
            return
        }

        // Header
        renderHeader(context, textRenderer, detail, mouseX, mouseY)

        // Calcula conteudo
        val contentY = y + HEADER_HEIGHT
        val contentH = height - HEADER_HEIGHT
        val contentX = x + 3

        // Ceiling division: 5 skins give (5 + 3) / 4 = 2 rows.
        val rows = (detail.skins.size + COLUMNS - 1) / COLUMNS
        // For 2 rows: 20 + 2 * (60 + 4) + 12 = 160.
        contentHeight = 20 + rows * (cardH + CARD_GAP) + 12 // 20 = espaco para o hint

        // Clamped on each frame as well as on scroll, so a line with fewer skins cannot keep an
        // offset past its end.
        clampScroll(contentH)

        // Area clipavel
        context.method_44379(x, contentY, x + width, contentY + contentH)

        // Scrolling moves the whole grid up by the offset; cards above contentY are still
        // positioned, just possibly skipped below.
        var cursorY = contentY - scrollOffset.toInt()

        // Hint de interacao
        cursorY += 2
        context.method_25300(textRenderer, "Clique em uma skin para visualizar o modelo 3D",
            x + width / 2, cursorY + 4, SkinDexColors.TEXT_MUTED)
        cursorY += 20

        // Grid de skins
        hoveredSkinIndex = -1
        // Reset before the loop so that only a card processed in this frame can set them.
        hoveredShinyIndex = -1

        detail.skins.forEachIndexed { idx, skin ->
            val col = idx % COLUMNS
            val row = idx / COLUMNS
            val cardX = contentX + col * (cardW + CARD_GAP)
            val cardY = cursorY + row * (cardH + CARD_GAP)

            // Skip if not visible (for performance)
            if (cardY + cardH < contentY || cardY > contentY + contentH + 20) return@forEachIndexed

            // The cursor must also be inside the content band, so a card partly scrolled under the
            // header cannot be hovered there. Skipped cards never set hover, so they cannot be
            // clicked.
            val isHovered = mouseX in cardX until (cardX + cardW) && mouseY in cardY until (cardY + cardH)
                    && mouseY in contentY until (contentY + contentH)
            if (isHovered) hoveredSkinIndex = idx

            // Shiny button hover
            val shinyBtnX = cardX + 2
            val shinyBtnY = cardY + 2
            // The star area lies inside the card, so both indices can be set at once; mouseClicked
            // checks the star first.
            if (mouseX in shinyBtnX until (shinyBtnX + SHINY_BTN_SIZE) &&
                mouseY in shinyBtnY until (shinyBtnY + SHINY_BTN_SIZE) &&
                mouseY in contentY until (contentY + contentH)) {
                hoveredShinyIndex = idx
            }

            renderSkinCard(context, textRenderer, skin, cardX, cardY, isHovered, idx, delta)
        }

        // Closes the region opened by method_44379 above, after every card is drawn.
        context.method_44380()
    }

    private fun renderHeader(
        context: class_332,
        textRenderer: class_327,
        detail: PokeSkinNetworking.SkinDexLineData,
        mouseX: Int,
        mouseY: Int
    ) {
        val hy = y
        val pad = 8

        // Linha divisoria na base do header
        context.method_25294(x, hy + HEADER_HEIGHT - 1, x + width, hy + HEADER_HEIGHT, SkinDexColors.BORDER_DIM)

        // Botao voltar
        val backLabel = "← Voltar"
        // Width of the label plus 4 pixels of padding; the hover box is that wide and 10 pixels
        // tall.
        val backW = textRenderer.method_1727(backLabel) + 4
        val backX = x + pad
        val backY = hy + 3

        backButtonHovered = mouseX in backX until (backX + backW) && mouseY in backY until (backY + 10)
        val backColor = if (backButtonHovered) SkinDexColors.TEXT_WHITE else SkinDexColors.TEXT_DIM
        context.method_25303(textRenderer, backLabel, backX, backY, backColor)

        // Nome da linha
        val nameX = backX + backW + 8
        context.method_25303(textRenderer, detail.displayName, nameX, backY, SkinDexColors.TEXT_WHITE)

        // Contagem no canto direito
        val progress = "${detail.completedCount}/${detail.totalCount}"
        // Uses >= so that a line with 0/0 also shows the emerald color.
        val completed = detail.completedCount >= detail.totalCount
        val progColor = if (completed) SkinDexColors.ACCENT_EMERALD else SkinDexColors.TEXT_DIM
        context.method_25303(textRenderer, progress,
            x + width - textRenderer.method_1727(progress) - pad, backY, progColor)

        // Borda vertical esquerda
        context.method_25294(x, hy, x + 3, hy + HEADER_HEIGHT, SkinDexColors.ACCENT_CYAN)
    }

    /** Renderiza um card de skin com preview 3D. */
    private fun renderSkinCard(
        context: class_332,
        textRenderer: class_327,
        skin: PokeSkinNetworking.SkinDexSkinEntry,
        cx: Int,
        cy: Int,
        hovered: Boolean,
        idx: Int,
        delta: Float
    ) {
        // A skin counts as shiny only while its index is in shinyToggles.
        val isShiny = shinyToggles.contains(idx)

        // Fundo do card
        val bgColor = if (hovered) SkinDexColors.CARD_HOVER_BG else SkinDexColors.CARD_BG
        context.method_25294(cx, cy, cx + cardW, cy + cardH, bgColor)

        // Borda
        val borderColor = if (skin.unlocked) SkinDexColors.ACCENT_EMERALD else SkinDexColors.BORDER_DIM
        // Unlocked skins get an emerald outline, locked ones a dim outline.
        drawOutline(context, cx, cy, cardW, cardH, borderColor)

        // Area do modelo 3D (topo do card)
        val modelAreaH = cardH - 14 // deixa espaco para o nome na base
        // With no line the id is empty, and renderPokemonInSlot then returns without drawing a
        // model.
        val speciesId = line?.speciesId ?: ""
        renderPokemonInSlot(context, speciesId, skin.aspect, cx, cy, cardW, modelAreaH, idx, delta, isShiny)

        // Linha do nome na base
        val nameY = cy + cardH - 12
        val nameColor = if (skin.unlocked) SkinDexColors.TEXT_PRIMARY else SkinDexColors.TEXT_DIM

        // Truncar nome se necessario
        var displayName = skin.displayName
        // Keeps 3 pixels of margin on each side of the name inside the card.
        val maxNameW = cardW - 6
        if (textRenderer.method_1727(displayName) > maxNameW) {
            // Removes one character at a time until name plus ".." fits. The loop stops at 3
            // characters, so a very narrow card can still overflow.
            while (textRenderer.method_1727("$displayName..") > maxNameW && displayName.length > 3) {
                displayName = displayName.dropLast(1)
            }
            displayName = "$displayName.."
        }
        val nameW = textRenderer.method_1727(displayName)
        // Centered in the card using the width of the possibly truncated text.
        context.method_25303(textRenderer, displayName, cx + (cardW - nameW) / 2, nameY, nameColor)

        // Overlay bloqueado
        if (!skin.unlocked) {
            context.method_25294(cx + 1, cy + 1, cx + cardW - 1, cy + cardH - 1,
                SkinDexColors.LOCKED_OVERLAY)
        }

        // Checkmark desbloqueado
        if (skin.unlocked) {
            context.method_25303(textRenderer, "✔",
                cx + cardW - 10, cy + 2, SkinDexColors.ACCENT_EMERALD)
        }

        // Botao shiny toggle (canto superior esquerdo)
        val shinyX = cx + 2
        val shinyY = cy + 2
        // Valid in the same frame because render sets hoveredShinyIndex for this idx just before
        // calling renderSkinCard.
        val shinyHovered = hoveredShinyIndex == idx
        val shinyBg = if (isShiny) {
            SkinDexColors.color(30, 80, 120, 200)
        } else if (shinyHovered) {
            SkinDexColors.color(60, 60, 50, 200)
        } else {
            SkinDexColors.color(35, 35, 35, 160)
        }
        context.method_25294(shinyX, shinyY, shinyX + SHINY_BTN_SIZE, shinyY + SHINY_BTN_SIZE, shinyBg)

        val starColor = if (isShiny) {
            SkinDexColors.ACCENT_CYAN
        } else if (shinyHovered) {
            SkinDexColors.color(60, 150, 180)
        } else {
            SkinDexColors.color(50, 70, 100, 200)
        }
        context.method_25303(textRenderer, "★", shinyX + 1, shinyY + 1, starColor)
    }

    /** Renderiza o modelo 3D de um Pokemon dentro de um slot do card. */
    private fun renderPokemonInSlot(
        context: class_332,
        speciesId: String,
        aspect: String,
        cardX: Int,
        cardY: Int,
        cardW: Int,
        cardH: Int,
        stateIndex: Int,
        delta: Float,
        shiny: Boolean
    ) {
        // Nothing is drawn for an empty id, not even the fallback box.
        if (speciesId.isEmpty()) return

        // Any exception from parsing or drawing is caught, and a plain dark box fills the model
        // area instead.
        try {
            // "cobblemon:bulbasaur" splits into a namespace and a path. A bare "bulbasaur" gets
            // the "cobblemon" namespace. An id with more than one colon is passed whole as the
            // path.
            val parts = speciesId.split(":")
            val speciesResource = if (parts.size == 2) {
                class_2960.method_60655(parts[0], parts[1])
            } else {
                class_2960.method_60655("cobblemon", speciesId)
            }

            // Estado persistente por slot
            val state = modelStates.getOrPut(stateIndex) { FloatingState() }

            // Aspectos: aspecto da skin + shiny toggle
            val aspects = mutableSetOf<String>()
            if (aspect.isNotEmpty()) {
                aspects.add(aspect)
            }
            if (shiny) {
                aspects.add("shiny")
            }

            // Aspects are reassigned every frame, but the FloatingState itself is kept, so the
            // preview's animation continues across frames.
            state.currentAspects = aspects

            val centerX = cardX + cardW / 2
            val baseY = cardY + 1
            // With cardW 45 and a model area of 46: min is 45, times 0.5 = 22.5. Very small cards
            // are floored at 10.
            val size = (minOf(cardW, cardH) * 0.5f).coerceAtLeast(10f)

            // The finally block makes sure method_22909 follows this call even if drawProfile
            // throws.
            context.method_51448().method_22903()
            try {
                context.method_51448().method_22904(centerX.toDouble(), baseY.toDouble(), 100.0)

                drawProfile(
                    speciesResource,
                    context.method_51448(),
                    state,
                    delta,
                    size
                )
            } finally {
                context.method_51448().method_22909()
            }
        } catch (e: Exception) {
            // Fallback: caixa com cor sutil
            context.method_25294(cardX, cardY, cardX + cardW, cardY + cardH,
                SkinDexColors.color(20, 25, 30, 200))
        }
    }

    // === Input ===

    fun mouseClicked(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only button 0 is handled; other buttons return false so the caller can route them
        // elsewhere.
        if (button != 0) return false

        // Botao voltar
        if (backButtonHovered) {
            // Checked first, before the star or card.
            onBack?.invoke()
            return true
        }

        // Botao shiny
        if (hoveredShinyIndex >= 0) {
            // Clicking the star flips the shiny state for that skin.
            if (hoveredShinyIndex in shinyToggles) {
                shinyToggles.remove(hoveredShinyIndex)
            } else {
                shinyToggles.add(hoveredShinyIndex)
            }
            // Reseta estado do modelo para refletir mudanca de aspect
            modelStates.remove(hoveredShinyIndex)
            // The state was removed just above, so the next frame creates a fresh FloatingState
            // for this slot. Returning here keeps a star click from also opening the viewer.
            return true
        }

        // Clique no card
        if (hoveredSkinIndex >= 0) {
            // The hover index comes from the last render, so it is bounds-checked against the
            // current skins.
            val detail = line ?: return false
            val skin = detail.skins.getOrNull(hoveredSkinIndex) ?: return false

            // Monta aspectos e abre model viewer
            val parts = detail.speciesId.split(":")
            // Same id parsing as renderPokemonInSlot, so the viewer gets the same species as the
            // preview.
            val speciesResource = if (parts.size == 2) {
                class_2960.method_60655(parts[0], parts[1])
            } else {
                class_2960.method_60655("cobblemon", detail.speciesId)
            }

            val aspects = mutableSetOf<String>()
            if (skin.aspect.isNotEmpty()) {
                aspects.add(skin.aspect)
            }
            if (hoveredSkinIndex in shinyToggles) {
                aspects.add("shiny")
            }

            // Nothing happens if render has not yet supplied a callback.
            modelViewerCallback?.invoke(speciesResource, aspects)
            return true
        }

        return false
    }

    fun mouseScrolled(mouseX: Double, mouseY: Double, verticalAmount: Double): Boolean {
        val contentY = y + HEADER_HEIGHT
        val contentH = height - HEADER_HEIGHT

        if (mouseX >= x && mouseX < x + width &&
            mouseY >= contentY && mouseY < contentY + contentH) {
            // One notch up (verticalAmount 1) moves the offset back 20 pixels; the clamp keeps it
            // within 0..maxScroll.
            scrollOffset -= verticalAmount * 20.0
            clampScroll(contentH)
            return true
        }
        return false
    }

    /**
     * Drag and release are not consumed here.
     */
    fun mouseDragged(mouseX: Double, mouseY: Double, button: Int): Boolean = false
    fun mouseReleased(mouseX: Double, mouseY: Double, button: Int): Boolean = false

    // === Helpers ===

    private fun clampScroll(viewHeight: Int) {
        // contentHeight 160 in a view of 100 gives a maximum of 60. Content shorter than the view
        // gives 0, which pins the grid to the top.
        val maxScroll = (contentHeight - viewHeight).coerceAtLeast(0)
        scrollOffset = scrollOffset.coerceIn(0.0, maxScroll.toDouble())
    }

    private fun drawOutline(context: class_332, cx: Int, cy: Int, w: Int, h: Int, color: Int) {
        // Four calls, each spanning one pixel along one edge of the w by h box, with corners
        // covered twice.
        context.method_25294(cx, cy, cx + w, cy + 1, color)
        context.method_25294(cx, cy + h - 1, cx + w, cy + h, color)
        context.method_25294(cx, cy, cx + 1, cy + h, color)
        context.method_25294(cx + w - 1, cy, cx + w, cy + h, color)
    }

    companion object {
        /**
         * Shared by render, the header and mouseScrolled, so the content band is the same in all
         * three.
         */
        private const val HEADER_HEIGHT = 16
        private const val COLUMNS = 4
        private const val CARD_GAP = 4

        // Tamanho do botao shiny no card
        private const val SHINY_BTN_SIZE = 9
    }
}
