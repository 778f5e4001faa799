/*
 * Shows every skin of one species line as a scrolling four-column grid of cards with live 3D
 * models. render lays out the cards, records which card and shiny button the mouse is over, and
 * captures the model-viewer callback. The mouse handlers rebuild the same geometry by arithmetic
 * to find what was hit. A grid press only remembers the card or button under the mouse. The
 * release then toggles shiny or opens the viewer, but only if the pointer did not drag and is
 * still on the same target. Call init before render so the card size exists. setLine resets the
 * scroll and the per-index state.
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
import kotlin.math.abs
import kotlin.math.min

/**
 * Pokedex-style detail view showing all skins for a single species in a scrollable grid.
 * Clicking a skin opens the model viewer.
 */
@Suppress("UnstableApi", "UnstableApiUsage")
@Environment(EnvType.CLIENT)
class SkinDexDetailView {

    private var x = 0
    private var y = 0
    private var width = 0
    private var height = 0

    /**
     * Invoked from mouseClicked when the back button area is pressed.
     */
    private var onBack: (() -> Unit)? = null
    /**
     * Null until setLine runs. While it is null, render shows only a loading message and the hit
     * tests return -1.
     */
    private var line: PokeSkinNetworking.SkinDexLineData? = null

    // Grid
    private var cardW = 0
    /**
     * cardW is derived in init from the width, while cardH is fixed at 60.
     */
    private var cardH = 0

    // Scroll
    private var skinScrollOffset = 0.0
    /**
     * Computed in render. clampScroll and the scrollbar drag in the mouse handlers use the value
     * from the latest frame.
     */
    private var skinContentHeight = 0
    private var draggingScroll = false

    // Grid drag-scroll
    private var dragGrid = false
    /**
     * Set once the pointer moves more than 4 px from the press point. It turns the pending click
     * into a pure scroll.
     */
    private var gridDragMoved = false
    private var gridDragStartY = 0.0
    private var gridDragLastY = 0.0
    /**
     * Index captured on press, or -1 when there is none. It is acted on at release only if the
     * same index is still under the pointer.
     */
    private var pendingSkinClick = -1
    private var pendingShinyClick = -1

    /**
     * Recomputed each frame in render. renderSkinCard reads hoveredShinyIndex to shade the star
     * button.
     */
    private var hoveredSkinIndex = -1
    private var hoveredShinyIndex = -1

    // Shiny toggles per skin index
    private val shinyToggles = mutableSetOf<Int>()

    /**
     * Updated by renderHeader and used to pick the arrow texture and the label colour.
     */
    private var backButtonHovered = false

    // Per-slot floating model state
    private val modelStates = mutableMapOf<Int, FloatingState>()

    // Callback to open model viewer
    private var modelViewerCallback: ((class_2960, Set<String>) -> Unit)? = null

    fun init(x: Int, y: Int, width: Int, height: Int, onBack: () -> Unit) {
        this.x = x
        this.y = y
        this.width = width
        this.height = height
        this.onBack = onBack

        val gridW = width - 16
        // The grid leaves 16 px of the width for margins and the scrollbar. Example: width 300
        // gives gridW 284 and cardW = (284 - 3*4) / 4 = 68.
        cardW = (gridW - CARD_GAP * (COLUMNS - 1)) / COLUMNS
        cardH = 60
    }

    /**
     * Returns the display name of the current line, or null before setLine.
     */
    fun tituloAtual(): String? = line?.displayName

    fun setLine(line: PokeSkinNetworking.SkinDexLineData) {
        this.line = line
        skinScrollOffset = 0.0
        // Toggles and model states are keyed by card index, so they would point at the wrong skins
        // of a new line.
        shinyToggles.clear()
        modelStates.clear()
    }

    fun render(
        context: class_332,
        textRenderer: class_327,
        mouseX: Int,
        mouseY: Int,
        delta: Float,
        openModelViewer: (class_2960, Set<String>) -> Unit,
    ) {
        // Stored every frame. mouseReleased invokes the last one stored, so the viewer can open
        // only after at least one render.
        this.modelViewerCallback = openModelViewer
        val line = this.line ?: run {
            context.method_25300(textRenderer, "Carregando...", x + width / 2, y + height / 2, SkinDexColors.TEXT_DIM)
            return
        }

        // Back button + completion count
        renderHeader(context, textRenderer, line, mouseX, mouseY)

        // Skin grid (full width)
        val gridAreaY = y + HEADER_HEIGHT
        val gridAreaH = height - HEADER_HEIGHT
        val gridAreaX = x + 3
        // Ceiling division: 9 skins give (9+3)/4 = 3 rows.
        val rows = (line.skins.size + COLUMNS - 1) / COLUMNS
        val gridHintH = 20
        // Total scrollable height is the 20 px hint plus each row with its gap plus 12 px of
        // bottom padding. Example: 3 rows of 60 px cards give 20 + 3*64 + 12 = 224.
        skinContentHeight = gridHintH + rows * (cardH + CARD_GAP) + 12

        // Clamping here keeps the offset valid when the content shrinks, such as after switching
        // to a line with fewer skins.
        clampScroll(gridAreaH)

        // Render grid with scissor
        SkinDexUi.scissor(context, x, gridAreaY, x + width, gridAreaY + gridAreaH)
        val gridStartY = gridAreaY - skinScrollOffset.toInt()

        // Hint text
        context.method_25300(textRenderer, "Clique em uma skin para visualizar o modelo 3D", x + width / 2, gridStartY + 2 + 4, SkinDexColors.TEXT_MUTED)
        // The +2 and the 20 px hint height are repeated as the constant 22 in skinIndexAt and
        // shinyIndexAt. Keep them in step or clicks will land on the wrong cards.
        val gridStartYOffset = gridStartY + 2 + gridHintH

        // Hover detection
        hoveredSkinIndex = -1
        hoveredShinyIndex = -1

        for (i in line.skins.indices) {
            val col = i % COLUMNS
            val row = i / COLUMNS
            val cardX = gridAreaX + col * (cardW + CARD_GAP)
            val cardY = gridStartYOffset + row * (cardH + CARD_GAP)

            // Cards entirely above the viewport are skipped. Because cardY grows with i, the first
            // card past the bottom (plus 20 px slack) ends the loop.
            if (cardY + cardH < gridAreaY) continue
            if (cardY > gridAreaY + gridAreaH + 20) break

            val skin = line.skins[i]
            // Hover also requires the mouse to be inside the visible grid band, so parts of cards
            // clipped under the header don't react.
            val isHovered = mouseX >= cardX && mouseX < cardX + cardW &&
                    mouseY >= cardY && mouseY < cardY + cardH &&
                    mouseY >= gridAreaY && mouseY < gridAreaY + gridAreaH
            if (isHovered) {
                hoveredSkinIndex = i
            }

            // Shiny button hover detection
            val shinyBX = cardX + 3
            val shinyBY = cardY + 6
            if (mouseX >= shinyBX && mouseX < shinyBX + SHINY_BTN_SIZE &&
                mouseY >= shinyBY && mouseY < shinyBY + SHINY_BTN_SIZE &&
                mouseY >= gridAreaY && mouseY < gridAreaY + gridAreaH
            ) {
                hoveredShinyIndex = i
            }

            // hoveredShinyIndex for this card was set just above, so the button shading is current
            // in the same frame.
            renderSkinCard(context, textRenderer, skin, cardX, cardY, isHovered, i, delta)
        }

        // Closes the clipping before the scrollbar, which is drawn over the grid's right edge.
        context.method_44380()

        // Scrollbar
        SkinDexUi.drawScrollbar(context, x + width - SkinDexUi.SCROLL_W, gridAreaY, gridAreaH, skinContentHeight, gridAreaH, skinScrollOffset, draggingScroll)
    }

    private fun renderHeader(
        context: class_332,
        textRenderer: class_327,
        line: PokeSkinNetworking.SkinDexLineData,
        mouseX: Int,
        mouseY: Int,
    ) {
        // Back button (21x20)
        val backW = 21
        val backH = 20
        val backX = x + 2
        val backY = y
        backButtonHovered = mouseX >= backX && mouseX < backX + backW &&
                mouseY >= backY && mouseY < backY + backH

        val setaTex = if (backButtonHovered) SkinDexUi.SETA_ESQ_HOVER else SkinDexUi.SETA_ESQ
        context.method_25290(
            setaTex,
            backX, backY,
            0f, 0f,
            backW, backH, backW, backH,
        )
        SkinDexUi.drawTexto(context, textRenderer, "VOLTAR", backX + 26, backY + 7, if (backButtonHovered) SkinDexColors.TEXT_WHITE else SkinDexColors.TEXT_DIM)

        // Completion count (right side)
        val isComplete = line.completedCount >= line.totalCount
        val countText = "${line.completedCount}/${line.totalCount} SKINS"
        val countC = if (isComplete) SkinDexColors.ACCENT_EMERALD else SkinDexColors.ACCENT_CYAN
        // Right-aligned 4 px from the view's edge using the measured text width.
        SkinDexUi.drawTexto(context, textRenderer, countText, x + width - SkinDexUi.larguraTexto(textRenderer, countText) - 4, backY + 7, countC)
    }

    private fun renderSkinCard(
        context: class_332,
        textRenderer: class_327,
        skin: PokeSkinNetworking.SkinDexSkinEntry,
        cardX: Int,
        cardY: Int,
        hovered: Boolean,
        index: Int,
        delta: Float,
    ) {
        val isShinyToggled = shinyToggles.contains(index)

        // Card background + border (emerald accent se desbloqueada)
        SkinDexUi.drawCard(
            context, cardX, cardY, cardW, cardH, hovered,
            if (skin.unlocked) SkinDexColors.ACCENT_EMERALD else null,
        )

        // 3D pokemon model (reserve 14px for name + padding)
        val modelH = cardH - 14
        // An empty id makes renderPokemonInSlot return without drawing a model.
        val speciesId = line?.speciesId ?: ""
        renderPokemonInSlot(context, speciesId, skin.aspect, cardX, cardY, cardW, modelH, index, delta, isShinyToggled)

        // Skin name - centered at bottom
        val nameY = cardY + cardH - 12
        val nameColor = if (skin.unlocked) SkinDexColors.TEXT_PRIMARY else SkinDexColors.TEXT_DIM
        val maxNameWidth = cardW - 6
        var displayName = skin.displayName
        if (textRenderer.method_1727(displayName) > maxNameWidth) {
            // Drops one character at a time until the name plus ".." fits, but stops at 3
            // characters. A very narrow card can therefore still overflow.
            while (textRenderer.method_1727("$displayName..") > maxNameWidth && displayName.length > 3) {
                displayName = displayName.dropLast(1)
            }
            displayName = "$displayName.."
        }
        SkinDexUi.drawTextoCentrado(context, textRenderer, displayName, cardX + cardW / 2, nameY, nameColor)

        // Locked overlay (após texto pra cobrir tudo, nome incluso)
        if (!skin.unlocked) {
            context.method_25294(cardX + 1, cardY + 1, cardX + cardW - 1, cardY + cardH - 1, SkinDexColors.LOCKED_OVERLAY)
        }

        // Unlocked check mark
        if (skin.unlocked) {
            SkinDexUi.drawTexto(context, textRenderer, "OK", cardX + cardW - 16, cardY + 6, SkinDexColors.ACCENT_EMERALD)
        }

        // Shiny toggle button (top-left, 9x9)
        val shinyBtnX = cardX + 3
        val shinyBtnY = cardY + 6
        val isShinyHovered = hoveredShinyIndex == index
        // Priority: toggled colour first, then hover colour, then the idle colour.
        val shinyBg = if (isShinyToggled) SkinDexColors.color(30, 80, 120, 200)
            else if (isShinyHovered) SkinDexColors.color(60, 60, 50, 200)
            else SkinDexColors.color(35, 35, 35, 160)
        context.method_25294(shinyBtnX, shinyBtnY, shinyBtnX + SHINY_BTN_SIZE, shinyBtnY + SHINY_BTN_SIZE, shinyBg)
        val shinyC = if (isShinyToggled) SkinDexColors.ACCENT_CYAN else if (isShinyHovered) SkinDexColors.color(60, 150, 180) else SkinDexColors.color(50, 70, 100, 200)
        context.method_25303(textRenderer, "\u2605", shinyBtnX + 1, shinyBtnY + 1, shinyC)
    }

    /**
     * Renders a Pokemon in a UI slot using a floating PosableState.
     */
    private fun renderPokemonInSlot(
        context: class_332,
        speciesId: String,
        aspect: String,
        areaX: Int,
        areaY: Int,
        areaW: Int,
        areaH: Int,
        stateIndex: Int,
        delta: Float,
        shiny: Boolean,
    ) {
        // Reached with an empty id only when no line is set.
        if (speciesId.isEmpty()) return
        try {
            // "ns:path" builds the id from both parts. Any other number of colons puts the whole
            // string as the path under the "cobblemon" namespace.
            val parts = speciesId.split(":")
            val id = if (parts.size == 2) class_2960.method_60655(parts[0], parts[1])
            else class_2960.method_60655("cobblemon", speciesId)

            // The state persists across frames per card index so the model keeps its animation.
            // The shiny toggle removes it to force a fresh one.
            val state = modelStates.getOrPut(stateIndex) { FloatingState() }

            val aspects = mutableSetOf<String>()
            if (aspect.isNotEmpty()) aspects.add(aspect)
            if (shiny) aspects.add("shiny")
            // The aspect set is rebuilt every frame from the skin's aspect plus "shiny" when
            // toggled.
            state.currentAspects = aspects

            val centerX = areaX + areaW / 2
            val translateY = (areaY + 1).toDouble()

            // Half of the smaller card dimension, with a floor of 10. Example: min(68, 46)*0.5 =
            // 23.
            val fitScale = (min(areaW, areaH) * 0.5f).coerceAtLeast(10f)

            context.method_51448().method_22903()
            // The call in finally runs even when drawProfile throws, keeping it paired with the
            // call before try. The outer catch then paints the placeholder.
            try {
                context.method_51448().method_22904(centerX.toDouble(), translateY, 100.0)
                drawProfile(id, context.method_51448(), state, delta, fitScale)
            } finally {
                context.method_51448().method_22909()
            }

        } catch (e: Exception) {
            // Fallback: dark placeholder
            context.method_25294(areaX, areaY, areaX + areaW, areaY + areaH, SkinDexColors.color(20, 25, 30, 200))
        }
    }

    /**
     * Inverse of render's layout. It returns the card index under the mouse, or -1 outside the
     * grid, in a gap or past the last skin.
     */
    private fun skinIndexAt(mouseX: Double, mouseY: Double): Int {
        val line = this.line ?: return -1
        val gridAreaY = y + HEADER_HEIGHT
        val gridAreaH = height - HEADER_HEIGHT
        val gridAreaX = x + 3

        // Excludes the scrollbar column so presses there don't count as card hits.
        if (mouseX < gridAreaX || mouseX >= x + width - SkinDexUi.SCROLL_W - 2) return -1
        if (mouseY < gridAreaY || mouseY >= gridAreaY + gridAreaH) return -1

        val gridStartYOffset = gridAreaY - skinScrollOffset.toInt() + 2 + 20
        val adjX = (mouseX - gridAreaX).toInt()
        val adjY = (mouseY - gridStartYOffset).toInt()

        if (adjX < 0 || adjY < 0) return -1

        val col = adjX / (cardW + CARD_GAP)
        val row = adjY / (cardH + CARD_GAP)
        if (col < 0 || col >= COLUMNS) return -1
        // Rejects points in the gaps. Example: cardW 68 and gap 4 give a step of 72, so adjX 70
        // has 70 % 72 = 70 >= 68 and counts as gap.
        if (adjX % (cardW + CARD_GAP) >= cardW || adjY % (cardH + CARD_GAP) >= cardH) return -1

        val index = row * COLUMNS + col
        // Guards the partly filled last row and rows below the content.
        return if (index >= 0 && index < line.skins.size) index else -1
    }

    /**
     * Only points already inside a card can hit its star button, so the viewport bounds are
     * checked once, in skinIndexAt.
     */
    private fun shinyIndexAt(mouseX: Double, mouseY: Double): Int {
        val skinIdx = skinIndexAt(mouseX, mouseY)
        if (skinIdx < 0) return -1
        val gridAreaY = y + HEADER_HEIGHT
        val gridStartYOffset = gridAreaY - skinScrollOffset.toInt() + 2 + 20
        val cardX = x + 3 + (skinIdx % COLUMNS) * (cardW + CARD_GAP)
        val cardY = gridStartYOffset + (skinIdx / COLUMNS) * (cardH + CARD_GAP)
        // Check if mouse is over the shiny button
        return if (mouseX >= cardX + 3 && mouseX < cardX + 3 + SHINY_BTN_SIZE &&
            mouseY >= cardY + 6 && mouseY < cardY + 6 + SHINY_BTN_SIZE) skinIdx else -1
    }

    fun mouseClicked(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Back button
        if (button == 0 && mouseX >= x + 2 && mouseX < x + 23 && mouseY >= y && mouseY < y + 20) {
            onBack?.invoke()
            return true
        }

        val gridAreaY = y + HEADER_HEIGHT
        val gridAreaH = height - HEADER_HEIGHT

        // Scrollbar drag
        if (button == 0 && skinContentHeight > gridAreaH && mouseX >= x + width - SkinDexUi.SCROLL_W - 2 && mouseX < x + width + 2 && mouseY >= gridAreaY && mouseY < gridAreaY + gridAreaH) {
            draggingScroll = true
            // Jumps the offset straight to the pressed position. Later moves continue in
            // mouseDragged.
            skinScrollOffset = SkinDexUi.scrollOffsetDoDrag(mouseY, gridAreaY, gridAreaH, skinContentHeight, gridAreaH)
            clampScroll(gridAreaH)
            return true
        }

        // Drag-scroll inside the grid
        if (button == 0 && mouseX >= x && mouseX < x + width &&
            mouseY >= gridAreaY && mouseY < gridAreaY + gridAreaH
        ) {
            dragGrid = true
            gridDragMoved = false
            gridDragStartY = mouseY
            gridDragLastY = mouseY
            // Nothing is toggled or opened yet. The action waits for mouseReleased so a drag can
            // cancel it.
            pendingShinyClick = shinyIndexAt(mouseX, mouseY)
            pendingSkinClick = skinIndexAt(mouseX, mouseY)
            return true
        }

        return false
    }

    fun mouseScrolled(mouseX: Double, mouseY: Double, verticalAmount: Double): Boolean {
        val gridAreaY = y + HEADER_HEIGHT
        val gridAreaH = height - HEADER_HEIGHT
        if (mouseX >= x && mouseX < x + width && mouseY >= gridAreaY && mouseY < gridAreaY + gridAreaH) {
            // 20 px per scroll unit. A positive amount lowers the offset and moves the content
            // toward its top.
            skinScrollOffset -= verticalAmount * 20
            clampScroll(gridAreaH)
            return true
        }
        return false
    }

    fun mouseDragged(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (draggingScroll && button == 0) {
            val gridAreaY = y + HEADER_HEIGHT
            val gridAreaH = height - HEADER_HEIGHT
            skinScrollOffset = SkinDexUi.scrollOffsetDoDrag(mouseY, gridAreaY, gridAreaH, skinContentHeight, gridAreaH)
            clampScroll(gridAreaH)
            return true
        }
        // Drag-scroll do grid
        if (dragGrid && button == 0) {
            // Once set, the flag stays true for the whole gesture even if the pointer returns to
            // the start.
            if (abs(mouseY - gridDragStartY) > 4) gridDragMoved = true
            val delta = mouseY - gridDragLastY
            // Incremental drag: moving the pointer down 10 px lowers the offset by 10, so the
            // content follows the pointer.
            skinScrollOffset -= delta
            gridDragLastY = mouseY
            clampScroll(height - HEADER_HEIGHT)
            return true
        }
        return false
    }

    fun mouseReleased(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Cleared for any button, so a scrollbar drag always ends on release.
        draggingScroll = false
        if (dragGrid && button == 0) {
            // The pending values are copied before the fields are reset, so every return path
            // leaves the drag state cleared.
            val pendingShiny = pendingShinyClick
            val pendingSkin = pendingSkinClick
            val wasDrag = gridDragMoved
            dragGrid = false
            gridDragMoved = false
            pendingShinyClick = -1
            pendingSkinClick = -1
            if (!wasDrag) {
                val shinyIdx = shinyIndexAt(mouseX, mouseY)
                // The star button lies inside the card, so it is checked first and consumes the
                // click.
                if (pendingShiny >= 0 && pendingShiny == shinyIdx) {
                    // Shiny toggle
                    if (shinyToggles.contains(pendingShiny)) {
                        shinyToggles.remove(pendingShiny)
                    } else {
                        shinyToggles.add(pendingShiny)
                    }
                    // Drops the cached state so the next render creates a new one with the changed
                    // aspects.
                    modelStates.remove(pendingShiny)
                    return true
                }
                val skinIdx = skinIndexAt(mouseX, mouseY)
                if (pendingSkin >= 0 && pendingSkin == skinIdx) {
                    val detailLine = this.line ?: return true
                    if (pendingSkin < detailLine.skins.size) {
                        val skin = detailLine.skins[pendingSkin]
                        val speciesId = detailLine.speciesId
                        // Same namespace rule as renderPokemonInSlot. The aspects sent to the
                        // viewer match what the card shows.
                        val parts = speciesId.split(":")
                        val id = if (parts.size == 2) class_2960.method_60655(parts[0], parts[1])
                                 else class_2960.method_60655("cobblemon", detailLine.speciesId)
                        val aspects = mutableSetOf<String>()
                        if (skin.aspect.isNotEmpty()) aspects.add(skin.aspect)
                        if (shinyToggles.contains(pendingSkin)) aspects.add("shiny")
                        modelViewerCallback?.invoke(id, aspects)
                    }
                    return true
                }
            }
            // A release that ends a grid drag is always consumed, even when nothing was triggered.
            return true
        }
        return false
    }

    private fun clampScroll(listHeight: Int) {
        // The limit is never negative. Example: 224 px of content in a 176 px viewport allows
        // offsets from 0 to 48.
        val maxScroll = maxOf(skinContentHeight - listHeight, 0)
        skinScrollOffset = skinScrollOffset.coerceIn(0.0, maxScroll.toDouble())
    }

    /**
     * Draws a one-pixel border as four filled strips: top, bottom, left and right.
     */
    private fun drawOutline(context: class_332, ox: Int, oy: Int, w: Int, h: Int, color: Int) {
        context.method_25294(ox, oy, ox + w, oy + 1, color)
        context.method_25294(ox, oy + h - 1, ox + w, oy + h, color)
        context.method_25294(ox, oy, ox + 1, oy + h, color)
        context.method_25294(ox + w - 1, oy, ox + w, oy + h, color)
    }

    companion object {
        /**
         * Shared by render and all hit tests. Changing any of these shifts drawing and click
         * mapping together, except for the literals noted above.
         */
        private const val HEADER_HEIGHT = 24
        private const val COLUMNS = 4
        private const val CARD_GAP = 4
        private const val SHINY_BTN_SIZE = 9
    }

}
