/*
 * Serves the PokeSkin screens from a skin catalog that init reads from config before it registers
 * the three receivers. Party requests list each occupied slot with its species, current skin and
 * unlocked skins. Apply requests check the chosen skin against that same unlocked list, then
 * rewrite the Pokémon's forced aspects. Catalog requests return every line with per-skin unlock
 * flags and counts. Unlocks are read from the player's command tags on each request, while the
 * catalog is read only in init.
 */
package com.brarato.central.pokeskin.server

import com.brarato.central.pokeskin.common.PokeSkinNetworking
import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.pokemon.Pokemon
import com.google.gson.Gson
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_3222
import java.nio.file.Files

/**
 * Lado servidor do PokeSkin: responde aos pedidos do cliente com o catálogo de
 * config/pokeskin.json. Uma skin está desbloqueada para o jogador que tem a tag
 * "pokeskin.<nome da skin>" (/tag <jogador> add pokeskin.<nome>).
 */
object PokeSkinServer {
    private val GSON = Gson()
    /**
     * Replaced only in init; the handlers only read it, and the catalog reply sends modified
     * copies rather than changing these entries.
     */
    private var catalogo: List<PokeSkinNetworking.SkinDexLineData> = emptyList()

    fun init() {
        catalogo = lerConfig("pokeskin.json", Array<PokeSkinNetworking.SkinDexLineData>::class.java).toList()

        ServerPlayNetworking.registerGlobalReceiver(PokeSkinNetworking.RequestScreenPayload.ID) { _, context ->
            val player = context.player()
            // toGappyList keeps empty slots as null, so the index is the real party slot: a party
            // of A, empty, C yields slots 0 and 2, the numbers ApplySkin later sends back.
            val partyData = Cobblemon.storage.getParty(player).toGappyList().mapIndexedNotNull { slot, pokemon ->
                pokemon?.let { dadosDoPokemon(player, slot, it) }
            }
            ServerPlayNetworking.send(player, PokeSkinNetworking.OpenPokeSkinScreenPayload(partyData))
        }

        ServerPlayNetworking.registerGlobalReceiver(PokeSkinNetworking.ApplySkinPayload.ID) { payload, context ->
            val pokemon = Cobblemon.storage.getParty(context.player()).get(payload.slot) ?: return@registerGlobalReceiver
            // The requested name must be in the list the screen was built from; "base" always
            // passes, while an unknown or still-locked aspect makes the request do nothing.
            if (payload.skin !in skinsDisponiveis(context.player(), pokemon)) return@registerGlobalReceiver

            // Every aspect of the species' catalog lines is removed, locked or not: forced {x, a}
            // with catalog aspects a and b becomes {x}, then choosing b gives {x, b} and choosing
            // base leaves {x}.
            val semSkin = pokemon.forcedAspects - linhasDa(pokemon).flatMap { linha -> linha.skins.map { it.aspect } }.toSet()
            pokemon.forcedAspects = if (payload.skin == "base") semSkin else semSkin + payload.skin
            pokemon.updateAspects()
        }

        ServerPlayNetworking.registerGlobalReceiver(PokeSkinNetworking.RequestSkinDexPayload.ID) { _, context ->
            val lines = catalogo.map { linha ->
                val skins = linha.skins.map { it.copy(unlocked = desbloqueada(context.player(), it)) }
                linha.copy(skins = skins, completedCount = skins.count { it.unlocked }, totalCount = skins.size)
            }
            ServerPlayNetworking.send(context.player(), PokeSkinNetworking.OpenSkinDexPayload(lines))
        }
    }

    /** Lê um arquivo JSON da pasta de config; se ainda não existe, copia antes o padrão do mod. */
    internal fun <T> lerConfig(nome: String, tipo: Class<T>): T {
        val arquivo = FabricLoader.getInstance().configDir.resolve(nome)
        if (Files.notExists(arquivo)) {
            // A missing default resource makes the !! throw, so each name passed here needs a file
            // under /pokeskin among the mod's resources.
            PokeSkinServer::class.java.getResourceAsStream("/pokeskin/$nome")!!.use { Files.copy(it, arquivo) }
        }
        return Files.newBufferedReader(arquivo).use { GSON.fromJson(it, tipo) }
    }

    private fun dadosDoPokemon(player: class_3222, slot: Int, pokemon: Pokemon): PokeSkinNetworking.PokemonSkinData {
        val skins = skinsDisponiveis(player, pokemon)
        return PokeSkinNetworking.PokemonSkinData(
            slot,
            pokemon.species.resourceIdentifier.toString(),
            skins.firstOrNull { it in pokemon.aspects } ?: "base",
            skins,
            pokemon.shiny,
            pokemon.gender.name
        )
    }

    /** "base" seguido dos aspectos das skins desbloqueadas da espécie do Pokémon. */
    private fun skinsDisponiveis(player: class_3222, pokemon: Pokemon): List<String> =
        listOf("base") + linhasDa(pokemon).flatMap { it.skins }.filter { desbloqueada(player, it) }.map { it.aspect }

    /** Linhas do catálogo da espécie do Pokémon; um speciesId sem namespace é do cobblemon. */
    private fun linhasDa(pokemon: Pokemon) = catalogo.filter {
        (if (':' in it.speciesId) it.speciesId else "cobblemon:${it.speciesId}") == pokemon.species.resourceIdentifier.toString()
    }

    /**
     * Unlocking keys on the skin's name, not its aspect: a skin named x needs the tag pokeskin.x.
     */
    private fun desbloqueada(player: class_3222, skin: PokeSkinNetworking.SkinDexSkinEntry) =
        "pokeskin.${skin.name}" in player.method_5752()
}
