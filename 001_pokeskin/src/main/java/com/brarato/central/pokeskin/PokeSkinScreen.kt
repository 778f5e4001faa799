/*
 * Shows a client-side screen where the player picks a skin for each party Pokémon, using the party
 * list from the open payload, and draws it all on a fixed 584×424 canvas that CanvasTransform
 * converts to and from window coordinates. The payload entries supply the texts, the grid cards
 * and the skin selector. The large 3D model is a clone of the matching Pokémon from the client
 * party storage, with its aspects rewritten. Clicks are turned back into canvas coordinates and go
 * to the confirm button, one of the two arrows or a party card. Each arrow click moves the skin
 * index, updates the cloned model and at once sends an ApplySkinPayload to the server.
 */
package com.brarato.central.pokeskin

import com.cobblemon.mod.common.api.gui.drawProfile
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.pokemon.Gender
import com.cobblemon.mod.common.pokemon.Pokemon
import com.brarato.central.pokeskin.client.gui.CanvasTransform
import com.brarato.central.pokeskin.common.PokeSkinNetworking
import com.brarato.central.pokeskin.skindex.SkinDexColors
import com.brarato.central.pokeskin.skindex.SkinDexUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1109
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3417
import net.minecraft.class_437

/**
 * Tela do PokeSkin no visual Skindex.
 *
 * Layout 2 colunas sobre a moldura dourada:
 *  - ESQUERDA (Palco): modelo 3D em palco escuro, seletor de skin central,
 *    GÊNERO/SHINY, nome da espécie em dourado.
 *  - DIREITA (Equipe): grade 2×3 de cards com modelo 3D + status.
 *  - INFERIOR: botão CONFIRMAR.
 */
@Environment(EnvType.CLIENT)
class PokeSkinScreen(payload: PokeSkinNetworking.OpenPokeSkinScreenPayload) : class_437(SkinDexUi.texto("POKESKIN")) {

    companion object {
        // Canvas nativo e moldura Skindex posicionada nele.
        private const val CANVAS_W = 584
        private const val CANVAS_H = 424
        /**
         * The panel sits at (12,34) and is 560×380, which leaves 12 px on each side (12+560+12 =
         * 584) and 10 px below it (34+380+10 = 424).
         */
        private const val PANEL_X = 12
        private const val PANEL_Y = 34
        private const val PANEL_W = 560
        private const val PANEL_H = 380

        // Decos: Pokémon pendurados na borda superior da moldura.
        private val DECO_VICTINI = class_2960.method_60655("lean", "textures/gui/pokeskin/deco_victini.png")
        /**
         * Each width/height pair below is passed twice to method_25290 during rendering, so a
         * texture size change only needs these constants updated.
         */
        private val DECO_EMOLGA  = class_2960.method_60655("lean", "textures/gui/pokeskin/deco_emolga.png")
        private const val DECO_VICTINI_W = 33
        private const val DECO_VICTINI_H = 44
        private const val DECO_EMOLGA_W = 53
        private const val DECO_EMOLGA_H = 40
        // Tons de palco (quase-preto, levemente azulado) e cores locais da tela.
        private val PALCO = SkinDexColors.color(21, 23, 29)    // #15171D fundo do palco
        private val DOURADO = SkinDexColors.color(230, 184, 0)  // #E6B800 gold
        private val CIANO = SkinDexColors.ACCENT_CYAN
        private val ESMERALDA = SkinDexColors.ACCENT_EMERALD
        private val AZUL_M = SkinDexColors.color(85, 205, 252)
        private val ROSA_F = SkinDexColors.color(247, 168, 184)
        private val BRANCO = SkinDexColors.TEXT_WHITE
        private val TEXT_DIM = SkinDexColors.color(154, 158, 172)
        private val CINZA = SkinDexColors.color(96, 100, 112)
    }

    // Layout 2 colunas, em coordenadas do canvas.
    private val tf = CanvasTransform(CANVAS_W, CANVAS_H)
    /**
     * All layout values are canvas coordinates, not window pixels; tf converts between the two for
     * both drawing and click handling.
     */
    private val guiLeft = PANEL_X
    private val guiTop = PANEL_Y
    private val guiW = PANEL_W
    private val guiH = PANEL_H

    // Coluna esquerda — PALCO (seletor de skin + modelo 3D)
    private val palcoX = guiLeft + 15
    /**
     * With the constants above, palcoX = 27 and palcoY = 74, so the stage covers x 27–297 and y
     * 74–357.
     */
    private val palcoY = guiTop + 40
    private val palcoW = 270
    private val palcoH = 283
    // Coluna direita — EQUIPE (grade 2×3)
    private val partyX = palcoX + palcoW + 8
    private val partyY = guiTop + 40
    /**
     * The right column gets what is left after both 15 px margins, the stage and the 8 px gap: 560
     * − 15 − 15 − 270 − 8 = 252, starting at partyX = 305.
     */
    private val partyW = guiW - 15 - 15 - palcoW - 8
    /**
     * Takes off 8 px padding on each side and the 6 px gap between the two columns, then halves:
     * (252 − 16 − 6) / 2 = 115.
     */
    private val cardW = (partyW - 16 - 6) / 2
    private val cardH = 74

    // Linha do seletor de skin dentro do palco.
    private val seletorY = palcoY + 202

    /**
     * A mutable copy of the payload entries, so applySkinChange can replace an entry and the grid
     * shows skins chosen in this session. The code looks up this list and the client party storage
     * by the same index.
     */
    private var party = payload.partyData.toMutableList()
    /**
     * The stage model; updatePokemonEntity overwrites its shiny, gender and forced aspects from
     * the payload entry.
     */
    private var pokemonRaw: Pokemon? = null
    private var currentPartyIndex = 0
    /**
     * A position in the current entry's availableSkins; it falls back to 0 when the current skin
     * is not found or the list is empty.
     */
    private var currentSkinIndex = 0

    // Estados de animação — um por modelo
    private val state = FloatingState()
    /**
     * One animation state per grid index (0–5), created lazily in renderPartyModel, so each card
     * animates apart from the stage's state.
     */
    private val partyStates = HashMap<Int, FloatingState>()

    /**
     * Recomputes the transform from field_22789 and field_22790. It then calls method_25419 at
     * once if the payload had no entries, and otherwise loads entry 0 onto the stage.
     */
    override fun method_25426() {
        super.method_25426()
        tf.compute(field_22789, field_22790)

        if (party.isEmpty()) {
            method_25419()
            return
        }

        updateForCurrentPokemon()
    }

    /**
     * Sends the skin at currentSkinIndex for the entry's slot; an index outside availableSkins
     * sends "base". Only when updatePartyData is true is the local entry replaced by a copy with
     * the matching currentSkin, and renderPartyModel reads that field for the card.
     */
    private fun applySkinChange(updatePartyData: Boolean = false) {
        val pkmnData = party.getOrNull(currentPartyIndex) ?: return
        val skins = pkmnData.availableSkins
        val valorSkin = if (currentSkinIndex in skins.indices) skins[currentSkinIndex] else "base"

        // 1. Envia para o servidor
        ClientPlayNetworking.send(PokeSkinNetworking.ApplySkinPayload(pkmnData.slot, valorSkin))

        // 2. ATUALIZAÇÃO LOCAL:
        // Se pedimos para atualizar os dados da party (como fizemos no ciclar),
        // garantimos que a lista local aponte para a nova skin.
        if (updatePartyData) {
            party[currentPartyIndex] = pkmnData.copy(currentSkin = valorSkin)
        }
    }

    /**
     * Tries clone() first. If it throws, it builds a fresh Pokemon with only species, shiny,
     * gender, form and the original's aspects as forced aspects, which is all the model drawing
     * uses.
     */
    private fun safeClone(original: Pokemon): Pokemon {
        return try {
            original.clone()
        } catch (e: Exception) {
            // Fallback: se o .clone() falhar, criamos um Pokémon "limpo"
            // apenas com os dados visuais básicos.
            val manual = Pokemon()
            manual.species = original.species
            manual.shiny = original.shiny
            manual.gender = original.gender
            manual.form = original.form
            manual.forcedAspects = original.aspects
            manual.updateAspects()
            manual
        }
    }

    /**
     * Must run after every change to currentPartyIndex. It restores the skin index from the
     * entry's currentSkin (currentSkin "winter" in ["base","winter"] gives 1, an unlisted name
     * gives 0), reloads the model from the client party at the same index and sets that index as
     * selectedSlot.
     */
    private fun updateForCurrentPokemon() {
        // 1. ATUALIZAÇÃO DE ÍNDICE
        // Primeiro, dizemos para o PokeSkin qual skin está ativa
        val pkmnData = party.getOrNull(currentPartyIndex)
        if (pkmnData != null) {
            val idx = pkmnData.availableSkins.indexOf(pkmnData.currentSkin)
            // Se achou a skin, aponta pra lá. Senão, começa no base.
            currentSkinIndex = if (idx >= 0) idx else 0
        } else {
            currentSkinIndex = 0
        }

        // 2. CARREGAMENTO VISUAL (Objeto Pokémon)
        if (CobblemonClient.storage.party.toList().size > currentPartyIndex) {
            val originalPokemon = CobblemonClient.storage.party.get(currentPartyIndex)

            // A null slot leaves pokemonRaw null, and then drawModelPalco skips the 3D model.
            pokemonRaw = originalPokemon?.let { safeClone(it) }

            if (originalPokemon != null) {
                CobblemonClient.storage.selectedSlot = currentPartyIndex
            }
        } else {
            pokemonRaw = null
        }

        // 3. ATUALIZAÇÃO FINAL (Shiny, Gênero e Aspectos)
        updatePokemonEntity()
    }

    /**
     * Rebuilds the stage model's look from the payload entry, so shiny and gender come from the
     * entry and not from the cloned Pokémon. It returns without changes when there is no entry or
     * no Pokémon to show.
     */
    private fun updatePokemonEntity() {
        val pkmnData = party.getOrNull(currentPartyIndex) ?: return
        // Retries the load when an earlier attempt left pokemonRaw null, so a later arrow click
        // can still pick up the Pokémon.
        if (pokemonRaw == null && CobblemonClient.storage.party.toList().size > currentPartyIndex) {
            val originPokemon = CobblemonClient.storage.party.get(currentPartyIndex)
            if (originPokemon != null) pokemonRaw = safeClone(originPokemon)
        }
        val pkmn = pokemonRaw ?: return

        // 1. Configurações Básicas
        pkmn.shiny = pkmnData.shiny

        try {
            // genderName is upper-cased and looked up among the Gender constants; a name that
            // matches none of them makes valueOf throw, and the model falls back to GENDERLESS.
            pkmn.gender = Gender.valueOf(pkmnData.genderName.uppercase())
        } catch (e: Exception) {
            pkmn.gender = Gender.GENDERLESS
        }

        // 2. A LÓGICA DE RESET
        // Pegamos o set atual do Pokémon
        val newAspects = pkmn.aspects.toMutableSet()

        // Removemos manualmente o que sabemos que é um skin.
        // Isso evita que o set cresça infinitamente.
        pkmnData.availableSkins.forEach { skinName ->
            newAspects.removeIf { it.equals(skinName, ignoreCase = true) }
        }

        // 3. Aplicamos a Skin Selecionada
        val valorSkin = if (currentSkinIndex in pkmnData.availableSkins.indices) {
            pkmnData.availableSkins[currentSkinIndex]
        } else "base"

        // Se não for 'base', adiciona. Se for 'base', o set ficou limpo no passo anterior.
        if (valorSkin != "base") {
            // Example: with skins ["base","winter","neon"] at index 2, "winter" and "neon" in any
            // letter case were removed above and "neon" is added back; at index 0 nothing is
            // added. This test against "base" is case-sensitive.
            newAspects.add(valorSkin)
        }

        // 4. Passamos esse novo set para o forcedAspects.
        pkmn.forcedAspects = newAspects

        // 5. Essa função obriga o Pokémon a processar a mudança de aspectos que acabamos de forçar
        pkmn.updateAspects()
    }

    // ================= RENDER =================

    override fun method_25420(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Fundo transparente (sem escurecer o mundo).
    }

    /**
     * Each frame recomputes the transform and turns the mouse position into canvas coordinates;
     * every canvas-space draw call must stay between tf.begin and tf.end.
     */
    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        tf.compute(field_22789, field_22790)
        val mx = tf.localX(mouseX.toDouble()).toInt()
        val my = tf.localY(mouseY.toDouble()).toInt()

        method_25420(context, mouseX, mouseY, delta)
        super.method_25394(context, mouseX, mouseY, delta)

        tf.begin(context)
        SkinDexUi.drawMoldura(context, guiLeft, guiTop, guiW, guiH)

        // Decos: Pokémon pendurados na borda superior da moldura,
        // alinhados à esquerda/direita.
        val decoVY = guiTop - DECO_VICTINI_H + 8
        // The decos overlap the frame's top edge by 8 px. Victini's top is at 34 − 44 + 8 = −2 at
        // x 68, and Emolga's top is at 34 − 40 + 8 = 2, ending 56 px inside the panel's right edge
        // (x 463).
        context.method_25290(DECO_VICTINI,
            guiLeft + 56, decoVY,
            0f, 0f, DECO_VICTINI_W, DECO_VICTINI_H, DECO_VICTINI_W, DECO_VICTINI_H)
        context.method_25290(DECO_EMOLGA,
            guiLeft + guiW - 56 - DECO_EMOLGA_W, guiTop - DECO_EMOLGA_H + 8,
            0f, 0f, DECO_EMOLGA_W, DECO_EMOLGA_H, DECO_EMOLGA_W, DECO_EMOLGA_H)

        val tr = field_22793
        SkinDexUi.drawPlaca(context, tr, "POKESKIN", guiLeft + guiW / 2, guiTop - 7)

        // Legenda do palco + indicador de equipe (à direita do título do painel)
        SkinDexUi.drawTexto(context, tr, "SELETOR DE SKINS", guiLeft + 15, guiTop + 22, TEXT_DIM)
        val equipeLabel = "EQUIPE: ${party.size}"
        // The card is the label's text width plus 8 px padding on each side, placed 15 px from the
        // panel's right edge, with the text centred on its middle.
        val equipeW = SkinDexUi.larguraTexto(tr, equipeLabel) + 16
        SkinDexUi.drawCard(context, guiLeft + guiW - 15 - equipeW, guiTop + 16, equipeW, 16, accent = CIANO)
        SkinDexUi.drawTextoCentrado(context, tr, equipeLabel, guiLeft + guiW - 15 - equipeW / 2, guiTop + 21, CIANO)

        drawModelPalco(context, mx, my, delta)
        drawPartyGrid(context, mx, my, delta)

        // Botão CONFIRMAR centralizado na base
        val cBtnW = 150
        // This rectangle must match the one tested in method_25402; with these numbers it spans x
        // 217–367 and y 374–394.
        val cBtnX = guiLeft + (guiW - cBtnW) / 2
        val cBtnY = guiTop + 340
        val hover = mx in cBtnX until (cBtnX + cBtnW) && my in cBtnY until (cBtnY + 20)
        SkinDexUi.drawCard(context, cBtnX, cBtnY, cBtnW, 20, hover, ESMERALDA)
        SkinDexUi.drawTextoCentrado(context, tr, "CONFIRMAR", guiLeft + guiW / 2, cBtnY + 6, ESMERALDA)

        tf.end(context)
    }

    /** Card com palco escuro: moldura + interior #15171D. */
    private fun drawPalcoEscuro(context: class_332, x: Int, y: Int, w: Int, h: Int, accent: Int) {
        // The dark fill is inset 4 px at the sides, 5 px from the top and 4 px from the bottom, so
        // the card's border stays visible around it.
        SkinDexUi.drawCard(context, x, y, w, h, accent = accent)
        context.method_25294(x + 4, y + 5, x + w - 4, y + h - 4, PALCO)
    }

    /**
     * Draws only the current entry and returns at once if that index has no entry. The texts
     * always come from the payload entry, while the 3D model appears only when pokemonRaw is set.
     */
    private fun drawModelPalco(context: class_332, mx: Int, my: Int, delta: Float) {
        val tr = field_22793
        val pkmnData = party.getOrNull(currentPartyIndex) ?: return

        // --- BASE: palco escuro ---
        drawPalcoEscuro(context, palcoX, palcoY, palcoW, palcoH, DOURADO)

        // --- NOME DA ESPÉCIE (sem barra dourada atrás) ---
        val nome = pkmnData.species.substringAfter(':')
        // The species is shown without its namespace; a name with no colon is shown whole, because
        // substringAfter returns the input when the delimiter is missing.
        SkinDexUi.drawTextoCentrado(context, tr, nome, palcoX + palcoW / 2, palcoY + 12, DOURADO)
        // The counter is 1-based; an empty skin list still shows "1/1", since the index gives 0+1
        // and the size is raised to 1.
        val contador = "${currentSkinIndex + 1}/${pkmnData.availableSkins.size.coerceAtLeast(1)}"
        SkinDexUi.drawTexto(context, tr, contador, palcoX + palcoW - 10 - SkinDexUi.larguraTexto(tr, contador), palcoY + 12, TEXT_DIM)

        // --- MODELO 3D ---
        pokemonRaw?.let { poke ->
            tf.scissor(context, palcoX + 4, palcoY + 24, palcoX + palcoW - 4, palcoY + 198)
            // The model is clipped to the stage area above the selector (y 98–272), moved to the
            // stage's horizontal centre and pushed to z 300. The pop and method_44380 after
            // drawProfile undo the transform and pair with the tf.scissor call.
            val st = context.method_51448()
            st.method_22903()
            st.method_22904((palcoX + palcoW / 2).toDouble(), (palcoY + 40).toDouble(), 300.0)
            // The shared stage state takes the clone's aspects every frame, so a skin set in
            // updatePokemonEntity shows on the next draw.
            state.currentAspects = poke.aspects
            drawProfile(poke.species.resourceIdentifier, context.method_51448(), state, delta, 70f)
            st.method_22909()
            context.method_44380()
        }

        // --- SELETOR DE SKIN (◀ NOME ▶) ---
        val setaEsqHover = mx in (palcoX + 14) until (palcoX + 44) && my in seletorY until (seletorY + 22)
        // Each arrow box is 30×22, placed 14 px in from a stage side; these ranges must stay the
        // same as the ones in method_25402.
        SkinDexUi.drawCard(context, palcoX + 14, seletorY, 30, 22, setaEsqHover, CINZA)
        SkinDexUi.drawTextoCentrado(context, tr, "<", palcoX + 29, seletorY + 8, TEXT_DIM)

        // The name box fills the space between the arrows: 270 − 100 = 170 px wide, starting 50 px
        // in.
        val nomeW = palcoW - 100
        val skinAtual = if (currentSkinIndex in pkmnData.availableSkins.indices) pkmnData.availableSkins[currentSkinIndex] else "base"
        val skinNome = skinDisplay(skinAtual)
        SkinDexUi.drawCard(context, palcoX + 50, seletorY, nomeW, 22, accent = DOURADO)
        SkinDexUi.drawTextoCentrado(context, tr, skinNome, palcoX + 50 + nomeW / 2, seletorY + 8, DOURADO)

        val setaDirHover = mx in (palcoX + palcoW - 44) until (palcoX + palcoW - 14) && my in seletorY until (seletorY + 22)
        SkinDexUi.drawCard(context, palcoX + palcoW - 44, seletorY, 30, 22, setaDirHover, CINZA)
        SkinDexUi.drawTextoCentrado(context, tr, ">", palcoX + palcoW - 29, seletorY + 8, TEXT_DIM)

        // --- GÊNERO | SHINY ---
        val iy = seletorY + 30
        // Two equal boxes share the stage width minus 14 px margins on each side and a 6 px gap:
        // (270 − 28 − 6) / 2 = 118.
        val metade = (palcoW - 28 - 6) / 2
        // Any gender name other than male or female, in any case, shows "N/A".
        val (genTxt, genCor) = when (pkmnData.genderName.uppercase()) {
            "MALE" -> "MACHO" to AZUL_M
            "FEMALE" -> "FÊMEA" to ROSA_F
            else -> "N/A" to TEXT_DIM
        }
        SkinDexUi.drawCard(context, palcoX + 14, iy, metade, 26, accent = genCor)
        SkinDexUi.drawTexto(context, tr, "GÊNERO", palcoX + 22, iy + 9, TEXT_DIM)
        // The value is right-aligned 8 px inside its box by subtracting its text width.
        SkinDexUi.drawTexto(context, tr, genTxt, palcoX + 14 + metade - 8 - SkinDexUi.larguraTexto(tr, genTxt), iy + 9, genCor)

        SkinDexUi.drawCard(context, palcoX + 14 + metade + 6, iy, metade, 26, accent = DOURADO)
        SkinDexUi.drawTexto(context, tr, "SHINY", palcoX + 22 + metade + 6, iy + 9, TEXT_DIM)
        val shinyTxt = if (pkmnData.shiny) "SIM" else "NÃO"
        SkinDexUi.drawTexto(context, tr, shinyTxt, palcoX + 14 + metade + 6 + metade - 8 - SkinDexUi.larguraTexto(tr, shinyTxt), iy + 9, if (pkmnData.shiny) DOURADO else BRANCO)
    }

    /**
     * Lays out at most six 115×74 cards in two columns with 6 px gaps; for i = 3 the card sits in
     * column 1, row 1 at (434, 178). Entries after the sixth are neither drawn nor clickable.
     */
    private fun drawPartyGrid(context: class_332, mx: Int, my: Int, delta: Float) {
        val tr = field_22793
        drawPalcoEscuro(context, partyX, partyY, partyW, palcoH, CIANO)
        SkinDexUi.drawTexto(context, tr, "SUA EQUIPE", partyX + 10, partyY + 10, CIANO)

        for (i in 0 until minOf(party.size, 6)) {
            val pkmnData = party[i]
            val cx = partyX + 8 + (i % 2) * (cardW + 6)
            val cy = partyY + 24 + (i / 2) * (cardH + 6)
            val isSel = i == currentPartyIndex
            val hover = mx in cx until (cx + cardW) && my in cy until (cy + cardH)
            // A card counts as having skins only if some entry other than "base" (in any case) is
            // listed; this gives it the gold accent and the "SKINS!" label.
            val hasSkins = pkmnData.availableSkins.any { !it.equals("base", ignoreCase = true) }

            // Com skins: acento dourado
            SkinDexUi.drawCard(context, cx, cy, cardW, cardH, isSel || hover,
                if (hasSkins) DOURADO else null)

            // The model box is inset 4 px and is 38 px tall, which leaves the bottom of the 74 px
            // card for the two text lines.
            renderPartyModel(context, pkmnData, i, cx + 4, cy + 6, cardW - 8, 38, delta)

            val nome = pkmnData.species.substringAfter(':')
            SkinDexUi.drawTextoCentrado(context, tr, nome, cx + cardW / 2, cy + cardH - 22, BRANCO)
            if (hasSkins) SkinDexUi.drawTextoCentrado(context, tr, "SKINS!", cx + cardW / 2, cy + cardH - 11, DOURADO)
            else SkinDexUi.drawTextoCentrado(context, tr, "SEM SKIN", cx + cardW / 2, cy + cardH - 11, TEXT_DIM)
        }
    }

    /**
     * Draws a card's model from payload data alone: a species "ns:path" becomes that identifier,
     * and any other name goes under the "cobblemon" namespace. The aspects are rebuilt each frame
     * from shiny, female gender and a non-base current skin. Any exception falls back to the
     * species' first letter, centred in the box.
     */
    private fun renderPartyModel(context: class_332, pkmnData: PokeSkinNetworking.PokemonSkinData, idx: Int, x: Int, y: Int, w: Int, h: Int, delta: Float) {
        try {
            val parts = pkmnData.species.split(":")
            val id = if (parts.size == 2) class_2960.method_60655(parts[0], parts[1])
                     else class_2960.method_60655("cobblemon", pkmnData.species)

            val st = partyStates.getOrPut(idx) { FloatingState() }
            val aspectos = mutableSetOf<String>()
            if (pkmnData.shiny) aspectos.add("shiny")
            if (pkmnData.genderName.equals("FEMALE", ignoreCase = true)) aspectos.add("female")
            if (!pkmnData.currentSkin.equals("base", ignoreCase = true)) aspectos.add(pkmnData.currentSkin)
            st.currentAspects = aspectos

            tf.scissor(context, x, y, x + w, y + h)
            context.method_51448().method_22903()
            try {
                context.method_51448().method_22904((x + w / 2).toDouble(), (y + 1).toDouble(), 100.0)
                // The scale is half the box's smaller side, but at least 12; for the 107×38 card
                // box that gives 19.
                drawProfile(id, context.method_51448(), st, delta, (minOf(w, h) * 0.5f).coerceAtLeast(12f))
            } finally {
                // Because this sits in finally, the matrix push and the scissor are undone even
                // when drawProfile throws, before the outer catch draws the fallback letter.
                context.method_51448().method_22909()
                context.method_44380()
            }
        } catch (e: Exception) {
            SkinDexUi.drawTextoCentrado(context, field_22793, pkmnData.species.substringAfter(':').take(1), x + w / 2, y + h / 2 - 4, TEXT_DIM)
        }
    }

    // ================= UTILS =================

    private fun skinDisplay(s: String) = if (s.equals("base", ignoreCase = true)) "PADRÃO" else s

    /**
     * Plays class_3417.field_15015 through class_310.method_1551(); the confirm button, the arrows
     * and a card change all call it.
     */
    private fun playClick() {
        class_310.method_1551().method_1483()
            .method_4873(class_1109.method_47978(class_3417.field_15015, 1f))
    }

    /**
     * Moves the skin index with wrap-around both ways: with 3 skins, −1 from 0 gives (0 − 1 + 3) %
     * 3 = 2, and +1 from 2 gives 0. It updates the stage model before sending to the server, and
     * does nothing on an empty list.
     */
    private fun cicloSkin(dir: Int) {
        val pkmnData = party.getOrNull(currentPartyIndex) ?: return
        val skins = pkmnData.availableSkins
        if (skins.isEmpty()) return
        currentSkinIndex = (currentSkinIndex + dir + skins.size) % skins.size
        updatePokemonEntity()
        applySkinChange(true)
    }

    /**
     * Uses the same card layout as drawPartyGrid and returns the first card under the point, or −1
     * if there is none; the two must change together.
     */
    private fun partyCardAt(mx: Int, my: Int): Int {
        for (i in 0 until minOf(party.size, 6)) {
            val cx = partyX + 8 + (i % 2) * (cardW + 6)
            val cy = partyY + 24 + (i / 2) * (cardH + 6)
            if (mx in cx until (cx + cardW) && my in cy until (cy + cardH)) return i
        }
        return -1
    }

    /**
     * Handles only button 0, checking the confirm button, then the arrows, then the cards. Confirm
     * only plays the click and calls method_25419, because each arrow press has already sent its
     * skin.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button != 0) return super.method_25402(mouseX, mouseY, button)
        val mx = tf.localX(mouseX).toInt()
        val my = tf.localY(mouseY).toInt()

        // CONFIRMAR centralizado
        val cBtnW = 150
        val cBtnX = guiLeft + (guiW - cBtnW) / 2
        val cBtnY = guiTop + 340
        if (mx in cBtnX until (cBtnX + cBtnW) && my in cBtnY until (cBtnY + 20)) {
            playClick(); method_25419(); return true
        }

        // Seletor: setas
        if (my in seletorY until (seletorY + 22)) {
            if (mx in (palcoX + 14) until (palcoX + 44)) { playClick(); cicloSkin(-1); return true }
            if (mx in (palcoX + palcoW - 44) until (palcoX + palcoW - 14)) { playClick(); cicloSkin(1); return true }
        }

        // Clique na grade da equipe para trocar o Pokémon ativo no palco
        val hit = partyCardAt(mx, my)
        if (hit >= 0) {
            // Clicking the card that is already selected uses up the click with no sound and no
            // reload.
            if (hit != currentPartyIndex) { playClick(); currentPartyIndex = hit; updateForCurrentPokemon() }
            return true
        }

        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25421(): Boolean = false
}
