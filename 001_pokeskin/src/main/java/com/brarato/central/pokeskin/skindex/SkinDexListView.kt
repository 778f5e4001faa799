/*
 * Builds the SkinDex's left panel, a scrollable card grid of Pokémon lines with a text filter
 * above it and a spinning model on each card. The host calls init first to set the bounds, the
 * data and the selection callback. It then calls render every frame and forwards mouse and key
 * events to the public handlers. Render works out contentHeight, and the scroll, drag and click
 * handlers depend on that value, so input that arrives before the first frame sees a height of
 * zero. An empty search shows a 2-column grid, and a non-empty search shows a denser 4-column
 * grid. Clicks report indexes into the unfiltered list.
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
import org.lwjgl.glfw.GLFW

/**
 * Left panel of the SkinDex: a filterable grid of Pokémon lines, each card
 * showing a live 3D model of the species.
 */
@Environment(EnvType.CLIENT)
class SkinDexListView {

    companion object {
        /**
         * The main grid uses 2 columns and the search grid uses 4 (SEARCH_COLUMNS). cardIndexAt
         * and the two render methods must use the same values so that hit-testing matches what is
         * drawn.
         */
        private const val COLUMNS = 2
        private const val CARD_GAP = 4

        private const val SEARCH_BAR_HEIGHT = 16
        private const val SEARCH_BAR_GAP = 6
        private const val SEARCH_COLUMNS = 4
        private const val SEARCH_CARD_GAP = 4
    }

    private var x = 0
    private var y = 0
    private var width = 0
    private var height = 0

    /**
     * Selection callbacks receive positions in this list, not positions in the filtered view.
     */
    private var lines: List<PokeSkinNetworking.SkinDexLineData> = emptyList()
    private var onLineSelected: ((Int) -> Unit)? = null

    private var cardW = 0
    private var cardH = 0
    private var searchCardW = 0
    private var searchCardH = 0

    // Search
    private var searchText = ""
    private var searchFocused = false
    /**
     * Cache of the filter result, where null means it must be recomputed. Every change to
     * searchText resets it to null. When the search is empty the cache is bypassed entirely.
     */
    private var filteredLines: List<IndexedValue<PokeSkinNetworking.SkinDexLineData>>? = null
    /**
     * Goes up once per render call, so the cursor blink timing depends on frame rate, not wall
     * time.
     */
    private var cursorBlink = 0

    // Scrolling
    private var scrollOffset = 0.0
    /**
     * Total pixel height of the grid being shown, including 8 px of padding. It is rewritten by
     * whichever grid renders and is read by the scroll clamps and the scrollbar hit-test.
     */
    private var contentHeight = 0
    private var draggingScroll = false

    // Grid drag-to-scroll (a drag that never moved becomes a click)
    private var dragGrid = false
    private var gridDragMoved = false
    private var gridDragStartY = 0.0
    private var gridDragLastY = 0.0
    /**
     * Filtered-grid index of the card under the press, or -1 if there is none. It is only acted on
     * at release.
     */
    private var pendingCardClick = -1

    private var hoveredCardIndex = -1

    // One model state per slot key, reused across frames.
    private val modelStates = mutableMapOf<String, FloatingState>()

    fun init(
        x: Int, y: Int, width: Int, height: Int,
        lines: List<PokeSkinNetworking.SkinDexLineData>,
        onLineSelected: (Int) -> Unit
    ) {
        this.x = x
        this.y = y
        this.width = width
        this.height = height
        this.lines = lines
        this.onLineSelected = onLineSelected
        this.scrollOffset = 0.0
        this.searchText = ""
        this.filteredLines = null

        // Keeps 16 px of the width for the scrollbar and margins. For example, width 200 gives
        // gridW 184, so cardW = (184-4)/2 = 90 and searchCardW = (184-12)/4 = 43.
        val gridW = width - 16
        cardW = (gridW - CARD_GAP) / COLUMNS
        cardH = 68
        searchCardW = (gridW - SEARCH_CARD_GAP * 3) / SEARCH_COLUMNS
        searchCardH = 60
    }

    private fun getFilteredLines(): List<IndexedValue<PokeSkinNetworking.SkinDexLineData>> {
        // The list is rebuilt on every call while the search is empty, and the cache is used only
        // for non-empty text.
        if (searchText.isEmpty()) return lines.withIndex().toList()
        filteredLines?.let { return it }
        val lower = searchText.lowercase()
        // Matching is case-insensitive against both the display name and the species id. Each
        // result keeps its original index through withIndex so a click can map back to it.
        val result = lines.withIndex().filter { (_, line) ->
            line.displayName.lowercase().contains(lower) ||
                line.speciesId.lowercase().contains(lower)
        }
        filteredLines = result
        return result
    }

    // --- Layout ---

    private fun scrollAreaY(): Int = y + 2 + SEARCH_BAR_HEIGHT + SEARCH_BAR_GAP
    /**
     * The scroll area starts below the search bar plus a 2 px top margin, 24 px in total, and
     * shrinks by the same amount so it ends at the bottom of the panel.
     */
    private fun scrollAreaH(): Int = height - SEARCH_BAR_HEIGHT - SEARCH_BAR_GAP - 2

    private fun searchBarX(): Int = x
    private fun searchBarY(): Int = y + 2
    /**
     * Capped at 220 px. It also leaves 130 px on the right for the label, so a 200-wide panel gets
     * a 70-wide bar. A panel narrower than 130 would give a negative width.
     */
    private fun searchBarW(): Int = minOf(220, width - 130)

    // --- Rendering ---

    fun render(
        context: class_332, textRenderer: class_327,
        mouseX: Int, mouseY: Int, delta: Float,
        openModelViewer: (class_2960, Set<String>) -> Unit
    ) {
        renderSearchBar(context, textRenderer, mouseX, mouseY)
        // The search bar is drawn and the counter advanced before the empty check, so the bar
        // stays usable and blinking even when there are no results.
        cursorBlink++

        val scrollY = scrollAreaY()
        val scrollH = scrollAreaH()
        val filtered = getFilteredLines()

        // With nothing to show, the method returns before drawing any grid or scrollbar.
        // contentHeight then keeps its last value.
        if (filtered.isEmpty()) {
            val msg = if (searchText.isEmpty()) "Nenhuma skin disponivel"
            else "Nenhum resultado para \"$searchText\""
            context.method_25300(
                textRenderer, msg, x + width / 2, y + height / 2, SkinDexColors.TEXT_DIM
            )
            return
        }

        // Which grid is drawn depends only on whether there is search text. cardIndexAt makes the
        // same choice.
        if (searchText.isNotEmpty()) {
            renderSearchGrid(context, textRenderer, filtered, scrollY, scrollH, mouseX, mouseY, delta)
        } else {
            renderMainGrid(context, textRenderer, filtered, scrollY, scrollH, mouseX, mouseY, delta)
        }

        SkinDexUi.drawScrollbar(
            context, x + width - SkinDexUi.SCROLL_W, scrollY, scrollH, contentHeight, scrollH,
            scrollOffset, draggingScroll
        )
    }

    private fun renderSearchBar(
        context: class_332, textRenderer: class_327,
        mouseX: Int, mouseY: Int
    ) {
        val barX = searchBarX()
        val barY = searchBarY()
        val barW = searchBarW()
        val barH = SEARCH_BAR_HEIGHT
        SkinDexUi.drawCard(context, barX, barY, barW, barH, searchFocused)
        // Centers a 9 px text line in the 16 px bar, which is an offset of 3.
        val textY = barY + (barH - 9) / 2
        if (searchText.isEmpty()) {
            if (!searchFocused) {
                SkinDexUi.drawTexto(
                    context, textRenderer, "BUSCAR POKEMON", barX + 6, textY,
                    SkinDexColors.TEXT_MUTED
                )
            }
        } else {
            SkinDexUi.drawTexto(
                context, textRenderer, searchText, barX + 6, textY, SkinDexColors.TEXT_WHITE
            )
        }
        // The cursor shows for 20 frames and hides for the next 20. Its x position follows the
        // measured width of the typed text.
        if (searchFocused && cursorBlink / 20 % 2 == 0) {
            val cursorX = barX + 6 + SkinDexUi.larguraTexto(textRenderer, searchText) + 1
            context.method_25294(cursorX, textY + 1, cursorX + 1, textY + 9, SkinDexColors.TEXT_WHITE)
        }

        // Right side: layout label
        val rotulo = "COLECOES DE SKINS"
        SkinDexUi.drawTexto(
            context, textRenderer, rotulo,
            x + width - SkinDexUi.larguraTexto(textRenderer, rotulo) - 4, textY,
            SkinDexColors.TEXT_DIM
        )
    }

    private fun renderMainGrid(
        context: class_332, textRenderer: class_327,
        filtered: List<IndexedValue<PokeSkinNetworking.SkinDexLineData>>,
        scrollY: Int, scrollH: Int, mouseX: Int, mouseY: Int, delta: Float
    ) {
        val gridLeft = x + 3
        // Rounds the row count up. For example, 5 lines in 2 columns give 3 rows, and
        // contentHeight becomes 3*(68+4)+8 = 224.
        val rows = (filtered.size + COLUMNS - 1) / COLUMNS
        contentHeight = rows * (cardH + CARD_GAP) + 8
        // The offset is clamped here every frame, so an offset left over from a taller list
        // shrinks as soon as the content gets shorter.
        clampScroll(scrollH)

        SkinDexUi.scissor(context, x, scrollY, x + width, scrollY + scrollH)
        hoveredCardIndex = -1
        // The top of the grid sits 4 px below the scroll area and moves up by the current offset.
        val cy = scrollY + 4 - scrollOffset.toInt()

        for (i in filtered.indices) {
            val col = i % COLUMNS
            val row = i / COLUMNS
            val cx = gridLeft + col * (cardW + CARD_GAP)
            val cardY = cy + row * (cardH + CARD_GAP)
            // Cards entirely above the view are skipped. Because rows only go down as i grows, the
            // first card more than 20 px below the view ends the loop.
            if (cardY + cardH < scrollY) continue
            if (cardY > scrollY + scrollH + 20) break

            val (_, line) = filtered[i]
            // Hover also needs the mouse to be inside the scroll area, so a card that is clipped
            // off-screen cannot light up.
            val isHovered = mouseX >= cx && mouseX < cx + cardW &&
                mouseY >= cardY && mouseY < cardY + cardH &&
                mouseY >= scrollY && mouseY < scrollY + scrollH
            if (isHovered) hoveredCardIndex = i

            renderCard(context, textRenderer, line, cx, cardY, isHovered, delta)
        }
        context.method_44380()
    }

    private fun renderSearchGrid(
        context: class_332, textRenderer: class_327,
        filtered: List<IndexedValue<PokeSkinNetworking.SkinDexLineData>>,
        scrollY: Int, scrollH: Int, mouseX: Int, mouseY: Int, delta: Float
    ) {
        val gridLeft = x + 3
        val rows = (filtered.size + SEARCH_COLUMNS - 1) / SEARCH_COLUMNS
        // Search cards are 60 px tall with 4 px gaps. For example, 9 results give 3 rows, and
        // contentHeight becomes 3*64+8 = 200.
        contentHeight = rows * (searchCardH + SEARCH_CARD_GAP) + 8
        clampScroll(scrollH)

        SkinDexUi.scissor(context, x, scrollY, x + width, scrollY + scrollH)
        hoveredCardIndex = -1
        val cy = scrollY + 4 - scrollOffset.toInt()

        for (i in filtered.indices) {
            val col = i % SEARCH_COLUMNS
            val row = i / SEARCH_COLUMNS
            val cx = gridLeft + col * (searchCardW + SEARCH_CARD_GAP)
            val cardY = cy + row * (searchCardH + SEARCH_CARD_GAP)
            if (cardY + searchCardH < scrollY) continue
            if (cardY > scrollY + scrollH + 20) break

            val (_, line) = filtered[i]
            val isHovered = mouseX >= cx && mouseX < cx + searchCardW &&
                mouseY >= cardY && mouseY < cardY + searchCardH &&
                mouseY >= scrollY && mouseY < scrollY + scrollH
            if (isHovered) hoveredCardIndex = i

            renderSearchCard(context, textRenderer, line, cx, cardY, searchCardW, searchCardH, isHovered, delta)
        }
        context.method_44380()
    }

    private fun renderCard(
        context: class_332, textRenderer: class_327,
        line: PokeSkinNetworking.SkinDexLineData,
        cardX: Int, cardY: Int, hovered: Boolean, delta: Float
    ) {
        // Uses >= rather than ==, so a line with totalCount 0 counts as completed and gets the
        // emerald accent and the OK mark.
        val completed = line.completedCount >= line.totalCount
        val accent = if (completed) SkinDexColors.ACCENT_EMERALD else SkinDexColors.ACCENT_CYAN
        SkinDexUi.drawCard(context, cardX, cardY, cardW, cardH, hovered, accent)

        // Model area (left 35% of the card)
        val iconAreaW = (cardW * 0.35f).toInt()
        renderPokemonInSlot(
            context, line.speciesId, "", cardX, cardY, iconAreaW, cardH,
            line.speciesId, delta
        )

        // Text area (right side)
        val textX = cardX + iconAreaW + 2
        val textAreaW = cardW - iconAreaW - 6
        var tY = cardY + 8

        val nameColor = if (hovered) SkinDexColors.TEXT_WHITE else SkinDexColors.TEXT_PRIMARY
        SkinDexUi.drawTexto(context, textRenderer, line.displayName, textX, tY, nameColor)
        tY += 11

        // Completion
        val completionText = "${line.completedCount}/${line.totalCount} COLETADAS"
        val completionColor = if (completed) SkinDexColors.ACCENT_EMERALD
                              else SkinDexColors.TEXT_DIM
        SkinDexUi.drawTexto(context, textRenderer, completionText, textX, tY, completionColor)
        tY += 11

        // Progress bar
        if (line.totalCount > 0) {
            SkinDexUi.drawProgresso(
                context, textX, tY, textAreaW, line.completedCount.toFloat() / line.totalCount, completed
            )
        }
        tY += 9

        // Skin names
        var skinsText = line.skins.joinToString(", ") { it.displayName }
        // When the skin list is too wide, characters are dropped until the text plus ".." fits.
        // The text never goes below 4 characters, so it can still overflow on a very narrow card.
        if (textRenderer.method_1727(skinsText) > textAreaW) {
            while (textRenderer.method_1727("$skinsText..") > textAreaW && skinsText.length > 4) {
                skinsText = skinsText.dropLast(1)
            }
            skinsText += ".."
        }
        context.method_25303(textRenderer, skinsText, textX, tY, SkinDexColors.TEXT_MUTED)

        // "OK" indicator for completed
        if (completed) {
            SkinDexUi.drawTexto(
                context, textRenderer, "OK", cardX + cardW - 18, cardY + 8,
                SkinDexColors.ACCENT_EMERALD
            )
        }
    }

    private fun renderSearchCard(
        context: class_332, textRenderer: class_327,
        line: PokeSkinNetworking.SkinDexLineData,
        cardX: Int, cardY: Int, cw: Int, ch: Int,
        hovered: Boolean, delta: Float
    ) {
        SkinDexUi.drawCard(context, cardX, cardY, cw, ch, hovered, SkinDexColors.ACCENT_CYAN)

        // Model (top portion)
        val modelAreaH = ch - 20
        // The "_search" suffix gives this card its own FloatingState, kept apart from the state of
        // the same species in the main grid.
        renderPokemonInSlot(
            context, line.speciesId, "", cardX, cardY + 2, cw, modelAreaH,
            "${line.speciesId}_search", delta
        )

        // Name
        val nameY = cardY + ch - 18
        val nameColor = if (hovered) SkinDexColors.TEXT_WHITE else SkinDexColors.TEXT_PRIMARY
        SkinDexUi.drawTextoCentrado(context, textRenderer, line.displayName, cardX + cw / 2, nameY, nameColor)

        // Completion
        SkinDexUi.drawTextoCentrado(
            context, textRenderer, "${line.completedCount}/${line.totalCount}",
            cardX + cw / 2, nameY + 9, SkinDexColors.TEXT_MUTED
        )
    }

    /**
     * Renders a Pokémon 3D model inside a card slot, scaled to fit the area.
     */
    private fun renderPokemonInSlot(
        context: class_332,
        speciesId: String,
        aspect: String,
        areaX: Int, areaY: Int, areaW: Int, areaH: Int,
        stateKey: String,
        delta: Float
    ) {
        try {
            // An id with exactly one colon is split into namespace and path. Any other form, such
            // as "pikachu", is used whole as a path under the cobblemon namespace.
            val parts = speciesId.split(":")
            val identifier = if (parts.size == 2) {
                class_2960.method_60655(parts[0], parts[1])
            } else {
                class_2960.method_60655("cobblemon", speciesId)
            }

            // Each state key gets one state, created on first use and kept for the life of this
            // view.
            val state = modelStates.getOrPut(stateKey) { FloatingState() }
            // Both callers pass an empty aspect, so the set they give the model is empty.
            val aspects = mutableSetOf<String>()
            if (aspect.isNotEmpty()) aspects.add(aspect)
            state.currentAspects = aspects

            val cx = areaX + areaW / 2
            val ty = areaY + 1
            // Scale is half the smaller side, with a floor of 10. For example, a 31×68 slot gives
            // 15.5.
            val scale = (minOf(areaW, areaH) * 0.5f).coerceAtLeast(10f)

            // Push and pop are paired in try/finally so the matrix stack stays balanced even if
            // drawing throws.
            context.method_51448().method_22903()
            try {
                // Moves the origin to the top center of the slot and raises it to z 100 before
                // drawing the model.
                context.method_51448().method_22904(cx.toDouble(), ty.toDouble(), 100.0)
                drawProfile(identifier, context.method_51448(), state, delta, scale)
            } finally {
                context.method_51448().method_22909()
            }
        } catch (e: Exception) {
            // Fallback: colored rectangle
            context.method_25294(areaX, areaY, areaX + areaW, areaY + areaH, SkinDexColors.color(20, 25, 30, 200))
        }
    }

    // --- Interaction ---

    private fun cardIndexAt(mouseX: Double, mouseY: Double): Int {
        val scrollY = scrollAreaY()
        val scrollH = scrollAreaH()
        // The scrollbar column and the 3 px left margin never hit a card.
        if (mouseX < x + 3 || mouseX >= x + width - SkinDexUi.SCROLL_W - 2) return -1
        if (mouseY < scrollY || mouseY >= scrollY + scrollH) return -1

        val busca = searchText.isNotEmpty()
        val cols = if (busca) SEARCH_COLUMNS else COLUMNS
        val cw = if (busca) searchCardW else cardW
        val ch = if (busca) searchCardH else cardH
        val gap = if (busca) SEARCH_CARD_GAP else CARD_GAP

        val localX = (mouseX - (x + 3)).toInt()
        // Converts to grid-local coordinates with the same origin the renderers use, scroll offset
        // included.
        val localY = (mouseY - (scrollY + 4 - scrollOffset.toInt())).toInt()
        if (localX < 0 || localY < 0) return -1

        val col = localX / (cw + gap)
        val row = localY / (ch + gap)
        if (col !in 0 until cols) return -1
        // Points that fall in the gaps between cards return -1. For example, with cw 90 and gap 4,
        // localX 92 is column 0 with remainder 92, which is 90 or more, so it misses.
        if (localX % (cw + gap) >= cw || localY % (ch + gap) >= ch) return -1

        val idx = row * cols + col
        // Rows past the last result land outside the filtered size and also return -1.
        return if (idx in 0 until getFilteredLines().size) idx else -1
    }

    fun mouseClicked(mouseX: Double, mouseY: Double, button: Int): Boolean {
        val barX = searchBarX()
        val barY = searchBarY()
        val barW = searchBarW()

        // Search bar: focus follows whether the click landed inside it
        searchFocused = mouseX >= barX && mouseX < barX + barW &&
            mouseY >= barY && mouseY < barY + SEARCH_BAR_HEIGHT

        // Scrollbar drag
        val trackY = scrollAreaY()
        val trackH = scrollAreaH()
        // This is checked before the grid because the scrollbar strip lies inside the grid bounds.
        // It only applies when the content is taller than the track.
        if (button == 0 && contentHeight > trackH &&
            mouseX >= x + width - SkinDexUi.SCROLL_W - 2 && mouseX < x + width + 2 &&
            mouseY >= trackY && mouseY < trackY + trackH) {
            draggingScroll = true
            // The thumb jumps to the press position at once, before any drag happens.
            scrollOffset = SkinDexUi.scrollOffsetDoDrag(mouseY, trackY, trackH, contentHeight, trackH)
            clampScroll(trackH)
            return true
        }

        // Grid: press to drag-scroll or click a card
        if (button == 0 && mouseX >= x && mouseX < x + width &&
            mouseY >= trackY && mouseY < trackY + trackH) {
            dragGrid = true
            gridDragMoved = false
            gridDragStartY = mouseY
            gridDragLastY = mouseY
            // Only the press is recorded here. A card is selected at release, and only if the
            // pointer never moved in between.
            pendingCardClick = cardIndexAt(mouseX, mouseY)
            return true
        }

        return false
    }

    fun mouseScrolled(mouseX: Double, mouseY: Double, verticalAmount: Double): Boolean {
        val scrollY = scrollAreaY()
        val scrollH = scrollAreaH()
        if (mouseX >= x && mouseX < x + width && mouseY >= scrollY && mouseY < scrollY + scrollH) {
            // Each scroll unit moves 20 px, and a positive amount scrolls toward the top.
            scrollOffset -= verticalAmount * 20
            clampScroll(scrollH)
            return true
        }
        return false
    }

    fun mouseDragged(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (draggingScroll && button == 0) {
            val trackH = scrollAreaH()
            scrollOffset = SkinDexUi.scrollOffsetDoDrag(
                mouseY, scrollAreaY(), trackH, contentHeight, trackH
            )
            clampScroll(trackH)
            return true
        }
        if (dragGrid && button == 0) {
            // Once the pointer has moved more than 4 px from where the press began, the press can
            // no longer count as a click.
            if (kotlin.math.abs(mouseY - gridDragStartY) > 4) gridDragMoved = true
            // Scrolls by the movement since the last event, so the content follows the pointer.
            // For example, dragging down 10 px lowers the offset by 10.
            scrollOffset -= mouseY - gridDragLastY
            gridDragLastY = mouseY
            clampScroll(scrollAreaH())
            return true
        }
        return false
    }

    fun mouseReleased(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Release the scrollbar even when the mouse has left the track.
        draggingScroll = false
        if (dragGrid && button == 0) {
            val pending = pendingCardClick
            // A click fires only when the drag stayed still, a card was under the press, and the
            // same card is under the release.
            val shouldClick = !gridDragMoved && pending >= 0 &&
                pending == cardIndexAt(mouseX, mouseY)
            dragGrid = false
            gridDragMoved = false
            pendingCardClick = -1
            if (shouldClick) {
                val filtered = getFilteredLines()
                // The index is checked again against the current filter, then mapped back to the
                // unfiltered list through IndexedValue.index.
                if (pending < filtered.size) {
                    val originalIndex = filtered[pending].index
                    onLineSelected?.invoke(originalIndex)
                }
            }
            return true
        }
        return false
    }

    fun keyPressed(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (!searchFocused) return false
        when (keyCode) {
            // Backspace is handled even when the text is already empty, so the key does not reach
            // the caller while the bar has focus.
            GLFW.GLFW_KEY_BACKSPACE -> {
                if (searchText.isNotEmpty()) {
                    searchText = searchText.dropLast(1)
                    filteredLines = null
                    scrollOffset = 0.0
                }
                return true
            }
            GLFW.GLFW_KEY_ESCAPE -> {
                // The first Escape clears the search and is handled. A second Escape only removes
                // focus and returns false, so the caller still gets the key.
                if (searchText.isNotEmpty()) {
                    searchText = ""
                    filteredLines = null
                    scrollOffset = 0.0
                    return true
                }
                searchFocused = false
                return false
            }
        }
        return false
    }

    fun charTyped(chr: Char, modifiers: Int): Boolean {
        if (!searchFocused) return false
        // Only letters, digits, space, colon and underscore are accepted, which is enough to type
        // ids like "namespace:species".
        if (chr.isLetterOrDigit() || chr == ' ' || chr == ':' || chr == '_') {
            searchText += chr
            filteredLines = null
            // Every text change resets the scroll offset and clears the cache, so the new results
            // start at the top.
            scrollOffset = 0.0
            return true
        }
        return false
    }

    private fun clampScroll(viewHeight: Int) {
        // When the content is shorter than the view, the maximum is 0, which keeps the offset at
        // 0.
        val maxScroll = (contentHeight - viewHeight).coerceAtLeast(0)
        scrollOffset = scrollOffset.coerceIn(0.0, maxScroll.toDouble())
    }

    private fun drawOutline(context: class_332, ox: Int, oy: Int, w: Int, h: Int, color: Int) {
        // Draws the four 1 px edges of the box with separate fills: top, bottom, left and right.
        context.method_25294(ox, oy, ox + w, oy + 1, color)
        context.method_25294(ox, oy + h - 1, ox + w, oy + h, color)
        context.method_25294(ox, oy, ox + 1, oy + h, color)
        context.method_25294(ox + w - 1, oy, ox + w, oy + h, color)
    }
}
