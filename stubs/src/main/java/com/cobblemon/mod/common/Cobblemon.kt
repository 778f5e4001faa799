// Stand-in for Cobblemon's server-side storage: each player's party of six slots.
package com.cobblemon.mod.common

import com.cobblemon.mod.common.pokemon.Pokemon
import net.minecraft.class_3222

object Cobblemon {
    val storage = PokemonStoreManager()
}

class PokemonStoreManager {
    private val parties = HashMap<class_3222, PlayerPartyStore>()
    /**
     * Parties start empty and live only in memory, unlike Cobblemon, which saves them.
     */
    fun getParty(player: class_3222) = parties.getOrPut(player) { PlayerPartyStore() }
}

class PlayerPartyStore {
    private val slots = arrayOfNulls<Pokemon>(6)

    fun get(slot: Int) = slots.getOrNull(slot)
    fun toGappyList() = slots.toList()

    fun add(pokemon: Pokemon): Boolean {
        val free = slots.indexOf(null)
        if (free >= 0) slots[free] = pokemon
        return free >= 0
    }
}
