/*
 * Draws a client-side, scrollable grid of skin-line cards with a text search box above it, and
 * turns clicks on a card into a callback. `init` must run first, since it sets the layout, the
 * data and the card sizes that everything else reads. Each `render` pass draws the bar, gets the
 * visible lines from `getFilteredLines` and picks the two-column grid when the query is empty or
 * the four-column compact grid otherwise. The grid pass records `hoveredCardIndex` and
 * `contentHeight`, which the later mouse handlers reuse, so a click acts on what the last frame
 * drew. Typing, Backspace and Escape edit `searchText`, drop the cached filter and reset the
 * scroll.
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

@Environment(EnvType.CLIENT)
class SkinDexListView {
    // Layout
    private var x = 0
    private var y = 0
    private var width = 0
    private var height = 0

    // Data
    private var lines: List<PokeSkinNetworking.SkinDexLineData> = emptyList()
    /**
     * The callback gets the index into the unfiltered `lines` list, never the card's position in
     * the filtered grid.
     */
    private var onLineSelected: ((Int) -> Unit)? = null // Callback with the original line index

    // Card sizing
    private var cardW = 0
    private var cardH = 0
    private var searchCardW = 0
    private var searchCardH = 0

    // Search
    private var searchText = ""
    private var searchFocused = false
    /**
     * Holds search results paired with their original indices, and null means stale. Every change
     * to `searchText` must set it back to null, or the grid keeps showing results for the old
     * query.
     */
    private var filteredLines: List<IndexedValue<PokeSkinNetworking.SkinDexLineData>>? = null
    /**
     * Counts render calls. The cursor shows while `cursorBlink / 20` is even, so it is on for 20
     * frames and off for 20.
     */
    private var cursorBlink = 0

    // Scroll
    private var scrollOffset = 0.0
    /**
     * Set by whichever grid rendered last and read by `clampScroll`. Before the first render it is
     * 0, so a wheel scroll is clamped back to 0.
     */
    private var contentHeight = 0

    // Hover
    private var hoveredCardIndex = -1 // Index in the currently displayed (filtered) list

    // State cache for 3D model rendering
    private val modelStates = mutableMapOf<String, FloatingState>()

    companion object {
        private const val COLUMNS = 2
        private const val CARD_GAP = 4
        private const val SEARCH_BAR_HEIGHT = 14
        private const val SEARCH_BAR_GAP = 4
        // Search mode grid - more columns for compact cards
        private const val SEARCH_COLUMNS = 4
        private const val SEARCH_CARD_GAP = 4
    }

    /**
     * Resets scroll, query and cache but not `searchFocused` or `modelStates`. With width 206,
     * gridW is 200, so cardW = (200-4)/2 = 98 and searchCardW = (200-12)/4 = 47.
     */
    fun init(x: Int, y: Int, width: Int, height: Int, lines: List<PokeSkinNetworking.SkinDexLineData>, onLineSelected: (Int) -> Unit) {
        this.x = x
        this.y = y
        this.width = width
        this.height = height
        this.lines = lines
        this.onLineSelected = onLineSelected
        this.scrollOffset = 0.0
        this.searchText = ""
        this.filteredLines = null

        // Main grid: 2 columns
        val gridW = width - 6
        cardW = (gridW - CARD_GAP) / COLUMNS
        cardH = 68
        // Search grid: 4 columns, compact
        searchCardW = (gridW - SEARCH_CARD_GAP * (SEARCH_COLUMNS - 1)) / SEARCH_COLUMNS
        searchCardH = 60
    }

    private fun getFilteredLines(): List<IndexedValue<PokeSkinNetworking.SkinDexLineData>> {
        // An empty query bypasses the cache and builds a fresh indexed list on every call.
        if (searchText.isEmpty()) return lines.withIndex().toList()
        val cached = filteredLines
        if (cached != null) return cached
        // The match is a case-insensitive substring test on either the display name or the species
        // id, so "pika" matches a speciesId of "cobblemon:pikachu".
        val query = searchText.lowercase()
        val result = lines.withIndex().filter { (_, line) ->
            line.displayName.lowercase().contains(query) ||
            line.speciesId.lowercase().contains(query)
        }
        filteredLines = result
        return result
    }

    fun render(context: class_332, textRenderer: class_327, mouseX: Int, mouseY: Int, delta: Float, openModelViewer: (class_2960, Set<String>) -> Unit) {
        // Section background
        context.method_25294(x, y, x + width, y + height, SkinDexColors.SECTION_BG)

        // Search bar at top
        renderSearchBar(context, textRenderer, mouseX, mouseY)
        cursorBlink++

        // Content area below search bar
        val scrollY = y + 2 + SEARCH_BAR_HEIGHT + SEARCH_BAR_GAP
        // The scroll area starts 2+14+4 = 20 px below `y` and runs to the bottom of the section.
        // `mouseScrolled` recomputes these same two values and must stay in step with them.
        val scrollH = height - SEARCH_BAR_HEIGHT - SEARCH_BAR_GAP - 2

        val filtered = getFilteredLines()

        // This early return skips the grid pass, so `hoveredCardIndex` keeps last frame's value.
        // The `< filtered.size` check in `mouseClicked` stops that stale index from being used.
        if (filtered.isEmpty()) {
            val msg = if (searchText.isEmpty()) "Nenhuma skin disponivel" else "Nenhum resultado para \"$searchText\""
            context.method_25300(textRenderer, msg, x + width / 2, y + height / 2, SkinDexColors.TEXT_DIM)
            return
        }

        // Check if we're in search mode (text entered) or main mode
        val isSearchMode = searchText.isNotEmpty()

        if (isSearchMode) {
            renderSearchGrid(context, textRenderer, filtered, scrollY, scrollH, mouseX, mouseY, delta)
        } else {
            renderMainGrid(context, textRenderer, filtered, scrollY, scrollH, mouseX, mouseY, delta)
        }
    }

    private fun renderSearchBar(context: class_332, textRenderer: class_327, mouseX: Int, mouseY: Int) {
        val barX = x + 4
        val barY = y + 2
        val barW = width - 8
        val barH = SEARCH_BAR_HEIGHT

        // Border
        val borderColor = if (searchFocused) SkinDexColors.SEARCH_BORDER_FOCUS else SkinDexColors.SEARCH_BORDER
        context.method_25294(barX, barY, barX + barW, barY + barH, SkinDexColors.SEARCH_BG)
        drawOutline(context, barX, barY, barW, barH, borderColor)

        // Placeholder or typed text
        val textY = barY + (barH - 8) / 2

        if (searchText.isEmpty() && !searchFocused) {
            context.method_25303(textRenderer, "Buscar Pokemon...", barX + 4, textY, SkinDexColors.TEXT_MUTED)
        } else {
            context.method_25303(textRenderer, searchText, barX + 4, textY, SkinDexColors.TEXT_WHITE)
            // Cursor
            if (searchFocused && (cursorBlink / 20) % 2 == 0) {
                val cursorX = barX + 4 + textRenderer.method_1727(searchText)
                context.method_25294(cursorX, textY - 1, cursorX + 1, textY + 9, SkinDexColors.TEXT_WHITE)
            }
        }
    }

    /**
     * Main grid layout: 2 columns, card takes full cell
     */
    private fun renderMainGrid(
        context: class_332,
        textRenderer: class_327,
        filtered: List<IndexedValue<PokeSkinNetworking.SkinDexLineData>>,
        scrollY: Int,
        scrollH: Int,
        mouseX: Int,
        mouseY: Int,
        delta: Float
    ) {
        val gridLeft = x + 3
        // Ceiling division: 5 lines give (5+1)/2 = 3 rows, and contentHeight = 3*(68+4)+8 = 224.
        val rows = (filtered.size + COLUMNS - 1) / COLUMNS
        contentHeight = rows * (cardH + CARD_GAP) + 8

        // Clamping happens every frame, after contentHeight is refreshed, so a shorter result list
        // pulls an old offset back into range.
        clampScroll(scrollH)

        // Drawing is clipped to the scroll area until the matching call at the end of this method.
        context.method_44379(x, scrollY, x + width, scrollY + scrollH)
        hoveredCardIndex = -1

        // This is the top of the first row: 4 px of padding below the area, shifted up by the
        // whole-pixel scroll offset.
        val cy = scrollY + 4 - scrollOffset.toInt()
        for (i in filtered.indices) {
            val col = i % COLUMNS
            val row = i / COLUMNS
            val cx = gridLeft + col * (cardW + CARD_GAP)
            val cardY = cy + row * (cardH + CARD_GAP)
            // Rows that sit fully above the area are skipped. Once a card starts more than 20 px
            // below the area the loop stops, which is valid because cardY only grows with i.
            if (cardY + cardH < scrollY) continue
            if (cardY > scrollY + scrollH + 20) break

            val (_, line) = filtered[i]
            // The mouse must also be inside the visible scroll area, so a card clipped at the edge
            // cannot be hovered through its hidden part.
            val isHovered = mouseX >= cx && mouseX < cx + cardW &&
                    mouseY >= cardY && mouseY < cardY + cardH && mouseY >= scrollY && mouseY < scrollY + scrollH

            // This stores the position in the filtered list. `mouseClicked` maps it back to the
            // original index.
            if (isHovered) hoveredCardIndex = i

            renderCard(context, textRenderer, line, cx, cardY, isHovered, delta)
        }

        context.method_44380()
    }

    /**
     * Search grid layout: 4 columns, compact cards
     */
    private fun renderSearchGrid(
        context: class_332,
        textRenderer: class_327,
        filtered: List<IndexedValue<PokeSkinNetworking.SkinDexLineData>>,
        scrollY: Int,
        scrollH: Int,
        mouseX: Int,
        mouseY: Int,
        delta: Float
    ) {
        val gridLeft = x + 3
        // Same layout as the main grid with four columns: 9 results give (9+3)/4 = 3 rows, and
        // contentHeight = 3*(60+4)+8 = 200.
        val rows = (filtered.size + SEARCH_COLUMNS - 1) / SEARCH_COLUMNS
        contentHeight = rows * (searchCardH + SEARCH_CARD_GAP) + 8

        clampScroll(scrollH)

        context.method_44379(x, scrollY, x + width, scrollY + scrollH)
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
                    mouseY >= cardY && mouseY < cardY + searchCardH && mouseY >= scrollY && mouseY < scrollY + scrollH

            if (isHovered) hoveredCardIndex = i

            renderSearchCard(context, textRenderer, line, cx, cardY, searchCardW, searchCardH, isHovered, delta)
        }

        context.method_44380()
    }

    /**
     * Main card: model on left ~35%, text on right, progress bar + skin names
     */
    private fun renderCard(
        context: class_332,
        textRenderer: class_327,
        line: PokeSkinNetworking.SkinDexLineData,
        cardX: Int,
        cardY: Int,
        hovered: Boolean,
        delta: Float
    ) {
        // A line with totalCount 0 also counts as completed here, so it gets the emerald border
        // and the checkmark.
        val completed = line.completedCount >= line.totalCount

        // Card background
        val bgColor = if (hovered) SkinDexColors.CARD_HOVER_BG else SkinDexColors.CARD_BG
        context.method_25294(cardX, cardY, cardX + cardW, cardY + cardH, bgColor)

        // Cyan accent strip on the left
        context.method_25294(cardX, cardY, cardX + 3, cardY + cardH, SkinDexColors.ACCENT_CYAN)

        // Card border
        val borderColor = when {
            completed -> SkinDexColors.ACCENT_EMERALD
            hovered -> SkinDexColors.BORDER
            else -> SkinDexColors.BORDER_DIM
        }
        drawOutline(context, cardX, cardY, cardW, cardH, borderColor)

        // Pokemon model on left ~35%
        val iconAreaW = (cardW * 0.35f).toInt()
        // The species id doubles as the state key. The search card appends "_search", so the two
        // layouts never share a FloatingState.
        renderPokemonInSlot(context, line.speciesId, "", cardX, cardY, iconAreaW, cardH, line.speciesId, delta)

        // Text area on right
        val textX = cardX + iconAreaW + 2
        val textAreaW = cardW - iconAreaW - 6

        // Pokemon name
        val nameY = cardY + 6
        val nameColor = if (hovered) SkinDexColors.TEXT_WHITE else SkinDexColors.TEXT_PRIMARY
        context.method_25303(textRenderer, line.displayName, textX, nameY, nameColor)

        // Completion
        val compY = nameY + 12
        val completion = "${line.completedCount}/${line.totalCount} Coletadas"
        val completionColor = if (completed) SkinDexColors.ACCENT_EMERALD else SkinDexColors.TEXT_DIM
        context.method_25303(textRenderer, completion, textX, compY, completionColor)

        // Progress bar
        val barY = compY + 12
        val barHeight = 3
        context.method_25294(textX, barY, textX + textAreaW, barY + barHeight, SkinDexColors.color(10, 10, 15))
        // The guard keeps the division below from ever running with a zero total. For example, 3
        // of 8 collected on a 60 px bar fills (3/8*60) = 22 px.
        if (line.totalCount > 0) {
            val fillWidth = (line.completedCount.toFloat() / line.totalCount * textAreaW).toInt()
            if (fillWidth > 0) {
                val fillColor = if (completed) SkinDexColors.ACCENT_EMERALD else SkinDexColors.ACCENT_CYAN
                context.method_25294(textX, barY, textX + fillWidth, barY + barHeight, fillColor)
            }
        }

        // Skin names list (truncated to fit)
        val skinsY = barY + 7
        var skinsText = line.skins.joinToString(", ") { it.displayName }
        // Truncate to fit the text area width
        if (textRenderer.method_1727(skinsText) > textAreaW) {
            // Characters are dropped until the text plus ".." fits or only 4 characters remain, so
            // in a very narrow area the result can still overflow.
            while (textRenderer.method_1727("$skinsText..") > textAreaW && skinsText.length > 4) {
                skinsText = skinsText.dropLast(1)
            }
            skinsText = "$skinsText.."
        }
        context.method_25303(textRenderer, skinsText, textX, skinsY, SkinDexColors.TEXT_MUTED)

        // Completed checkmark
        if (completed) {
            context.method_25303(textRenderer, "✔", cardX + cardW - 12, cardY + 4, SkinDexColors.ACCENT_EMERALD)
        }
    }

    /**
     * Compact search card: bigger model, centered name, no progress bar
     */
    private fun renderSearchCard(
        context: class_332,
        textRenderer: class_327,
        line: PokeSkinNetworking.SkinDexLineData,
        cardX: Int,
        cardY: Int,
        cw: Int,
        ch: Int,
        hovered: Boolean,
        delta: Float
    ) {
        // Card background
        val bgColor = if (hovered) SkinDexColors.CARD_HOVER_BG else SkinDexColors.CARD_BG
        context.method_25294(cardX, cardY, cardX + cw, cardY + ch, bgColor)

        // Border
        val borderColor = if (hovered) SkinDexColors.BORDER else SkinDexColors.BORDER_DIM
        drawOutline(context, cardX, cardY, cw, ch, borderColor)

        // Cyan accent at top
        context.method_25294(cardX, cardY, cardX + cw, cardY + 2, SkinDexColors.ACCENT_CYAN)

        // Model fills most of card
        val modelAreaH = ch - 20
        // The model gets the card height minus 20 px, which leaves room for the name and count.
        // With searchCardH 60 that is 40 px, and the scale becomes min(47,40)*0.5 = 20.
        renderPokemonInSlot(context, line.speciesId, "", cardX, cardY + 2, cw, modelAreaH, "${line.speciesId}_search", delta)

        // Pokemon name centered at bottom
        val pokemonName = line.displayName
        val nameWidth = textRenderer.method_1727(pokemonName)
        // Centering uses integer division. A name wider than the card gives a negative offset and
        // spills past the left edge.
        val nameX = cardX + (cw - nameWidth) / 2
        val nameY = cardY + ch - 18
        val nameColor = if (hovered) SkinDexColors.TEXT_WHITE else SkinDexColors.TEXT_PRIMARY
        context.method_25303(textRenderer, pokemonName, nameX, nameY, nameColor)

        // Completion count centered below name
        val compText = "${line.completedCount}/${line.totalCount}"
        val compWidth = textRenderer.method_1727(compText)
        val compX = cardX + (cw - compWidth) / 2
        context.method_25303(textRenderer, compText, compX, nameY + 10, SkinDexColors.TEXT_MUTED)
    }

    /**
     * Renders a Pokemon model in a slot area.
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
            val parts = speciesId.split(":")
            // An id of the form "namespace:path" is split into its two parts, and any other shape
            // is passed whole as the path under the "cobblemon" namespace. If that identifier is
            // rejected, the catch below handles it.
            val identifier = if (parts.size == 2) class_2960.method_60655(parts[0], parts[1]) else class_2960.method_60655("cobblemon", speciesId)

            // One FloatingState per key is created on first use and kept for the life of the view,
            // so a model's state carries from frame to frame.
            val state = modelStates.getOrPut(stateKey) { FloatingState() }
            state.currentAspects = if (aspect.isNotEmpty()) setOf(aspect) else emptySet()

            val cx = areaX + areaW / 2
            val ty = areaY + 1
            // The scale is half the smaller side of the area, but never below 10.
            val scale = (minOf(areaW, areaH) * 0.5f).coerceAtLeast(10f)

            // The push here is paired with the pop in `finally`, so the matrix stack stays
            // balanced even when `drawProfile` throws. The translate moves the origin to the
            // area's top centre at depth 100.
            context.method_51448().method_22903()
            try {
                context.method_51448().method_22904(cx.toDouble(), ty.toDouble(), 100.0)
                drawProfile(identifier, context.method_51448(), state, delta, scale)
            } finally {
                context.method_51448().method_22909()
            }
        } catch (e: Exception) {
            // On any exception, a translucent box fills the slot in place of the model.
            context.method_25294(areaX, areaY, areaX + areaW, areaY + areaH, SkinDexColors.color(20, 25, 30, 200))
        }
    }

    fun mouseClicked(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Focus the search bar when it is clicked
        val barX = x + 4
        val barY = y + 2
        val barW = width - 8
        // Every click, with any button, recomputes focus, so clicking anywhere outside the bar
        // unfocuses it.
        searchFocused = mouseX >= barX && mouseX < barX + barW && mouseY >= barY && mouseY < barY + SEARCH_BAR_HEIGHT

        // Card click
        if (button == 0 && hoveredCardIndex >= 0) {
            val filtered = getFilteredLines()
            if (hoveredCardIndex < filtered.size) {
                val originalIndex = filtered[hoveredCardIndex].index
                onLineSelected?.invoke(originalIndex)
                return true
            }
        }
        return false
    }

    fun mouseScrolled(mouseX: Double, mouseY: Double, verticalAmount: Double): Boolean {
        val scrollY = y + 2 + SEARCH_BAR_HEIGHT + SEARCH_BAR_GAP
        val scrollH = height - SEARCH_BAR_HEIGHT - SEARCH_BAR_GAP - 2
        if (mouseX >= x && mouseX < x + width && mouseY >= scrollY && mouseY < scrollY + scrollH) {
            // Each wheel unit moves 20 px. A positive amount lowers the offset and scrolls toward
            // the top, and the clamp keeps it within [0, contentHeight - scrollH].
            scrollOffset -= verticalAmount * 20
            clampScroll(scrollH)
            return true
        }
        return false
    }

    /**
     * Dragging and releasing are never consumed here.
     */
    fun mouseDragged(mouseX: Double, mouseY: Double, button: Int): Boolean = false

    fun mouseReleased(mouseX: Double, mouseY: Double, button: Int): Boolean = false

    /**
     * Keyboard input for search bar
     */
    fun keyPressed(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Keys are handled only while the search bar has focus, and are otherwise left to the
        // caller.
        if (!searchFocused) return false

        return when (keyCode) {
            // Backspace is consumed even on an empty query, so the caller never sees it while the
            // bar is focused.
            GLFW.GLFW_KEY_BACKSPACE -> {
                if (searchText.isNotEmpty()) {
                    searchText = searchText.dropLast(1)
                    filteredLines = null
                    scrollOffset = 0.0
                }
                true
            }
            // The first Escape clears the query and consumes the key. A second Escape, with the
            // query empty, drops focus and returns false so the caller can handle the key itself.
            GLFW.GLFW_KEY_ESCAPE -> {
                if (searchText.isNotEmpty()) {
                    searchText = ""
                    filteredLines = null
                    scrollOffset = 0.0
                    true
                } else {
                    searchFocused = false
                    false
                }
            }
            else -> false
        }
    }

    fun charTyped(chr: Char, modifiers: Int): Boolean {
        if (!searchFocused) return false
        // Only allow letters, digits and id separators
        if (chr.isLetterOrDigit() || chr == ' ' || chr == ':' || chr == '_') {
            searchText += chr
            filteredLines = null
            scrollOffset = 0.0
            return true
        }
        return false
    }

    private fun clampScroll(viewHeight: Int) {
        // When the content is shorter than the view, maxScroll is 0 and the offset is pinned to
        // the top.
        val maxScroll = (contentHeight - viewHeight).coerceAtLeast(0)
        scrollOffset = scrollOffset.coerceIn(0.0, maxScroll.toDouble())
    }

    /**
     * The outline is four 1 px strips drawn inside the w×h rectangle, so it never grows the card's
     * footprint.
     */
    private fun drawOutline(context: class_332, ox: Int, oy: Int, w: Int, h: Int, color: Int) {
        context.method_25294(ox, oy, ox + w, oy + 1, color)
        context.method_25294(ox, oy + h - 1, ox + w, oy + h, color)
        context.method_25294(ox, oy, ox + 1, oy + h, color)
        context.method_25294(ox + w - 1, oy, ox + w, oy + h, color)
    }
}
