/*
 * Shows a client-side screen for picking a skin for each party Pokémon, working from the party
 * list carried by the opening payload. The arrow buttons move currentPartyIndex and
 * currentSkinIndex with wrap-around and then rebuild the preview Pokémon. updateForCurrentPokemon
 * clones the matching client party member, and updatePokemonEntity rewrites its aspects for the
 * chosen skin. Each skin arrow press also sends an ApplySkinPayload right away and records the
 * choice in the local party copy, so the confirm button only closes the screen. Rendering draws
 * the frame, the preview and the model, then the widgets and text on top.
 */
package com.brarato.central.pokeskin

import com.cobblemon.mod.common.api.gui.drawProfile
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.pokemon.Gender
import com.cobblemon.mod.common.pokemon.Pokemon
import com.brarato.central.pokeskin.client.gui.widget.PokeSkinButtonWidget
import com.brarato.central.pokeskin.common.PokeSkinNetworking
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_124
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class PokeSkinScreen(payload: PokeSkinNetworking.OpenPokeSkinScreenPayload) : class_437(class_2561.method_43470("PokeSkin")) {

    /**
     * Mutable copy of the payload list, so a skin choice can be written back and found again when
     * the player returns to that Pokémon.
     */
    private var party: MutableList<PokeSkinNetworking.PokemonSkinData> = payload.partyData.toMutableList()
    /**
     * Preview copy of the current party member, whose aspects are changed freely; null when no
     * client party member exists at currentPartyIndex.
     */
    private var pokemonRaw: Pokemon? = null

    private var currentPartyIndex = 0
    private var currentSkinIndex = 0

    /**
     * One render state reused across frames; its aspects are refreshed before each draw.
     */
    private val state = FloatingState()

    private val BG_TEXTURE = class_2960.method_60655("lean", "textures/gui/fundo.png")
    private val PREVIEW_BG_TEXTURE = class_2960.method_60655("lean", "textures/gui/background.png")
    private val BTN_CONFIRM_TEXTURE = class_2960.method_60655("lean", "textures/gui/confirmar.png")
    private val RECTANGLE_TEXTURE = class_2960.method_60655("lean", "textures/gui/retangulo.png")

    private val ARROW_LEFT_DEF = class_2960.method_60655("lean", "textures/gui/esquerda.png")
    private val ARROW_LEFT_HOV = class_2960.method_60655("lean", "textures/gui/esquerda2.png")
    private val ARROW_RIGHT_DEF = class_2960.method_60655("lean", "textures/gui/direita2.png")
    private val ARROW_RIGHT_HOV = class_2960.method_60655("lean", "textures/gui/direita.png")

    private val imageWidth = 320
    private val imageHeight = 240

    override fun method_25426() {
        super.method_25426()
        // With no party data there is nothing to show, and the modulo arithmetic in the arrows
        // below would divide by zero, so the screen is closed before any widget is added.
        if (party.isEmpty()) {
            this.method_25419()
            return
        }

        // Centres the 320x240 panel, e.g. a 854x480 window gives rootX 267 and rootY 120.
        val rootX = (this.field_22789 - this.imageWidth) / 2
        val rootY = (this.field_22790 - this.imageHeight) / 2

        updateForCurrentPokemon()

        // Setas Slot 1
        this.method_37063(PokeSkinButtonWidget(
            rootX + 195, rootY + 68, 20, 20,
            ARROW_LEFT_DEF, ARROW_LEFT_HOV
        ) {
            val size = this.party.size
            // Adding size before the modulo keeps the index non-negative, e.g. index 0 with 3
            // members gives (0 - 1 + 3) % 3 = 2.
            currentPartyIndex = (currentPartyIndex - 1 + size) % size
            updateForCurrentPokemon()
        })

        this.method_37063(PokeSkinButtonWidget(
            rootX + 280, rootY + 68, 20, 20,
            ARROW_RIGHT_DEF, ARROW_RIGHT_HOV
        ) {
            val size = this.party.size
            currentPartyIndex = (currentPartyIndex + 1) % size
            updateForCurrentPokemon()
        })

        // Setas Inferiores (Skins)
        val skinSelectorY = rootY + 182
        val skinButtonSize = 20

        this.method_37063(PokeSkinButtonWidget(
            rootX + 30, skinSelectorY, skinButtonSize, skinButtonSize,
            ARROW_LEFT_DEF, ARROW_LEFT_HOV
        ) {
            // Skin arrows act on the party entry at currentPartyIndex and do nothing if that entry
            // or its skin list is missing.
            val data = this.party.getOrNull(currentPartyIndex)
            val skins = data?.availableSkins ?: return@PokeSkinButtonWidget
            if (skins.isNotEmpty()) {
                // Wraps the same way as the party arrows, e.g. index 0 of 4 skins goes to 3.
                currentSkinIndex = (currentSkinIndex - 1 + skins.size) % skins.size
                updatePokemonEntity()
                // Sends the change to the server on every press; updatePartyData stores the new
                // currentSkin so updateForCurrentPokemon restores this index later.
                applySkinChange(updatePartyData = true)
            }
        })

        this.method_37063(PokeSkinButtonWidget(
            rootX + 110, skinSelectorY, skinButtonSize, skinButtonSize,
            ARROW_RIGHT_DEF, ARROW_RIGHT_HOV
        ) {
            val data = this.party.getOrNull(currentPartyIndex)
            val skins = data?.availableSkins ?: return@PokeSkinButtonWidget
            if (skins.isNotEmpty()) {
                currentSkinIndex = (currentSkinIndex + 1) % skins.size
                updatePokemonEntity()
                applySkinChange(updatePartyData = true)
            }
        })

        // The skin is already sent by the arrows, so this button only calls the same close method
        // used when the party is empty.
        this.method_37063(PokeSkinButtonWidget(
            rootX + 23, rootY + 207, 114, 18,
            BTN_CONFIRM_TEXTURE, null, class_2561.method_43470(""),
            { this.method_25419() }
        ))
    }

    /**
     * Resolves the skin name from currentSkinIndex, falling back to "base" when the index is out
     * of range, and sends it with the entry's slot field rather than with currentPartyIndex.
     */
    private fun applySkinChange(updatePartyData: Boolean = false) {
        val selectedData = party.getOrNull(currentPartyIndex) ?: return
        val skins = selectedData.availableSkins
        val selectedSkin = if (currentSkinIndex >= 0 && currentSkinIndex < skins.size) skins[currentSkinIndex] else "base"

        ClientPlayNetworking.send(PokeSkinNetworking.ApplySkinPayload(selectedData.slot, selectedSkin))

        if (updatePartyData) {
            party[currentPartyIndex] = selectedData.copy(currentSkin = selectedSkin)
        }
    }

    /**
     * Tries a full clone first; if that throws, builds a new Pokemon carrying only species, shiny,
     * gender, form and aspects, which is enough for the preview.
     */
    private fun safeClone(original: Pokemon): Pokemon {
        return try {
            original.clone()
        } catch (e: Exception) {
            Pokemon().apply {
                this.species = original.species
                this.shiny = original.shiny
                this.gender = original.gender
                this.form = original.form
                this.forcedAspects = original.aspects
                this.updateAspects()
            }
        }
    }

    /**
     * Call after currentPartyIndex changes: it resets the skin index, swaps the preview Pokémon
     * and then applies the skin.
     */
    private fun updateForCurrentPokemon() {
        val currentData = party.getOrNull(currentPartyIndex)
        // Starts on the entry's current skin; a currentSkin not in availableSkins gives indexOf
        // -1, so the index falls back to 0.
        currentSkinIndex = if (currentData != null) {
            val index = currentData.availableSkins.indexOf(currentData.currentSkin)
            if (index < 0) 0 else index
        } else 0

        // The client party is read by position currentPartyIndex, so the preview matches the
        // payload entry only when both lists are in the same order.
        if (CobblemonClient.storage.party.toList().size > currentPartyIndex) {
            val original = CobblemonClient.storage.party[currentPartyIndex]
            pokemonRaw = original?.let { safeClone(it) }
            // Also moves the client's selected party slot to the previewed member.
            if (original != null) CobblemonClient.storage.selectedSlot = currentPartyIndex
        } else {
            pokemonRaw = null
        }
        updatePokemonEntity()
    }

    /**
     * Brings the preview in line with the payload entry: shiny, gender and the selected skin
     * aspect.
     */
    private fun updatePokemonEntity() {
        val currentData = party.getOrNull(currentPartyIndex) ?: return

        // Retries the clone when an earlier lookup left pokemonRaw null.
        if (pokemonRaw == null && CobblemonClient.storage.party.toList().size > currentPartyIndex) {
            val original = CobblemonClient.storage.party[currentPartyIndex]
            if (original != null) pokemonRaw = safeClone(original)
        }
        val pokemon = pokemonRaw ?: return

        pokemon.shiny = currentData.shiny
        // Gender names are matched upper-cased against the Gender enum; any name that does not
        // match becomes GENDERLESS.
        try { pokemon.gender = Gender.valueOf(currentData.genderName.uppercase()) } catch (e: Exception) { pokemon.gender = Gender.GENDERLESS }

        val newAspects = pokemon.aspects.toMutableSet()
        // Strips every known skin name, ignoring case, so only one skin aspect remains; e.g.
        // aspects {shiny, Halloween} with skins [base, halloween, winter] and index 2 become
        // {shiny, winter}.
        for (skin in currentData.availableSkins) newAspects.removeIf { it.equals(skin, ignoreCase = true) }

        val selectedSkinName = if (currentSkinIndex >= 0 && currentSkinIndex < currentData.availableSkins.size) currentData.availableSkins[currentSkinIndex] else "base"
        // "base" means no skin aspect, so nothing is added for it.
        if (selectedSkinName != "base") newAspects.add(selectedSkinName)

        pokemon.forcedAspects = newAspects
        pokemon.updateAspects()
    }

    /**
     * Left empty so that nothing is drawn by this override; the panel texture in the render method
     * is the backdrop.
     */
    override fun method_25420(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {}

    /**
     * Draw order matters: frame, preview box and model come first so that the widgets from the
     * super call and the text are painted over them.
     */
    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        val rootX = (this.field_22789 - this.imageWidth) / 2
        val rootY = (this.field_22790 - this.imageHeight) / 2

        // 1. Fundo Principal (Moldura Fixa)
        context.method_25290(BG_TEXTURE, rootX, rootY, 0f, 0f, imageWidth, imageHeight, imageWidth, imageHeight)

        // 2. Fundo do Preview (Slot)
        val previewX = rootX + 23
        val previewY = rootY + 65
        val previewW = 114
        val previewH = 115
        context.method_25290(PREVIEW_BG_TEXTURE, previewX, previewY, 0f, 0f, previewW, previewH, previewW, previewH)

        renderPokemonModel(context, rootX, rootY)

        super.method_25394(context, mouseX, mouseY, delta)

        renderInfoText(context, rootX, rootY)
        renderSkinName(context, rootX, rootY)
    }

    /**
     * Pushes and pops the matrix stack so the translation to the model position does not leak into
     * later drawing.
     */
    private fun renderPokemonModel(context: class_332, rootX: Int, rootY: Int) {
        val pokemon = pokemonRaw ?: return
        val matrices = context.method_51448()

        // CENTRALIZADO: X=80 é o centro da lista menor (23 a 137 -> Largura 114 / 2 = 57 + 23 = 80)
        val modelX = (rootX + 80).toDouble()
        // Topo da caixa do preview
        val modelY = (rootY + 65).toDouble()

        matrices.method_22903()
        // z = 300 lifts the model in front of the textures drawn before it.
        matrices.method_22904(modelX, modelY, 300.0)

        val scale = 55f
        val zOffset = 0f

        // Copies the aspects set in updatePokemonEntity so the model shows the chosen skin.
        state.currentAspects = pokemon.aspects
        drawProfile(pokemon.species.resourceIdentifier, matrices, state, zOffset, scale)

        matrices.method_22909()
    }

    private fun renderInfoText(context: class_332, rootX: Int, rootY: Int) {
        val data = party.getOrNull(currentPartyIndex) ?: return
        val slot1Y = rootY + 106
        val slot2Y = rootY + 131

        // Coordenadas Base
        val rectX = rootX + 175
        val rectY1 = slot1Y - 3
        val rectY2 = slot2Y - 3
        val rectWidth = 125
        val rectHeight = 15

        // Margem de texto relativa às bordas da caixa (não da janela inteira)
        val textPadding = 7
        // Text runs inside the 125-wide box with a 7 pixel margin, i.e. from rootX + 182 to rootX
        // + 293.
        val startTextX = rectX + textPadding
        val endTextX = (rectX + rectWidth) - textPadding

        val centerNameX = rootX + 248

        // Drops the namespace and upper-cases the rest, e.g. "cobblemon:pikachu" becomes
        // "PIKACHU".
        val speciesName = data.species.substringAfter(':').replaceFirstChar { it.titlecase() }.uppercase()
        context.method_27534(this.field_22793, class_2561.method_43470(speciesName).method_27695(class_124.field_1054, class_124.field_1067), centerNameX, rootY + 74, 0xFFFFFF)

        // --- GÊNERO (MACHO) ---
        // Fundo com Textura
        context.method_25290(RECTANGLE_TEXTURE, rectX, rectY1, 0f, 0f, rectWidth, rectHeight, 1, 1)

        val genderRaw = data.genderName.uppercase()
        // Any gender name other than MALE or FEMALE, including GENDERLESS, is shown as "N/A".
        val genderValue = when {
            genderRaw == "MALE" -> class_2561.method_43470("Macho").method_27692(class_124.field_1068)
            genderRaw == "FEMALE" -> class_2561.method_43470("Fêmea").method_27692(class_124.field_1068)
            else -> class_2561.method_43470("N/A").method_27692(class_124.field_1068)
        }

        val genderLabel = class_2561.method_43470("GÊNERO").method_27695(class_124.field_1068, class_124.field_1067)

        // Label Esquerda
        context.method_27535(this.field_22793, genderLabel, startTextX, slot1Y, 0xFFFFFF)

        // Valor Direita (Alinhado à direita da caixa)
        context.method_27535(this.field_22793, genderValue, endTextX - this.field_22793.method_27525(genderValue), slot1Y, 0xFFFFFF)

        // --- SHINY ---
        // Fundo com Textura
        context.method_25290(RECTANGLE_TEXTURE, rectX, rectY2, 0f, 0f, rectWidth, rectHeight, 1, 1)

        val shinyValue = if (data.shiny) class_2561.method_43470("Sim").method_27692(class_124.field_1068) else class_2561.method_43470("Não").method_27692(class_124.field_1068)
        val shinyLabel = class_2561.method_43470("SHINY").method_27695(class_124.field_1068, class_124.field_1067)

        context.method_27535(this.field_22793, shinyLabel, startTextX, slot2Y, 0xFFFFFF)
        context.method_27535(this.field_22793, shinyValue, endTextX - this.field_22793.method_27525(shinyValue), slot2Y, 0xFFFFFF)
    }

    private fun renderSkinName(context: class_332, rootX: Int, rootY: Int) {
        val data = party.getOrNull(currentPartyIndex) ?: return
        // Nothing is drawn when the entry has no skins; an out-of-range index shows "N/A", and
        // "base" is shown as "Padrão".
        if (data.availableSkins.isNotEmpty()) {
            val skinName = if (currentSkinIndex >= 0 && currentSkinIndex < data.availableSkins.size) data.availableSkins[currentSkinIndex] else "N/A"
            val display = if (skinName == "base") "Padrão" else skinName.uppercase()
            // Nome da skin centralizado abaixo da caixa do modelo
            // Box fica de 65 a 180. Nome em 188.
            context.method_27534(this.field_22793, class_2561.method_43470(display).method_27695(class_124.field_1068, class_124.field_1067), rootX + 80, rootY + 188, 0xFFFFFF)
        }
    }

    override fun method_25421(): Boolean = false
}
