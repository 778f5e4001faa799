/*
 * Reads a JSON array of ability names from config, copying the mod's default on first run, and
 * registers one AbilityTemplate per name in file order.
 */
package com.brarato.central.pokeskin.server.abilidades

import com.brarato.central.pokeskin.server.PokeSkinServer
import com.cobblemon.mod.common.api.abilities.Abilities
import com.cobblemon.mod.common.api.abilities.AbilityTemplate

/** Registra no Cobblemon as habilidades listadas em config/pokeskin_abilities.json. */
object CustomAbilities {
    fun register() {
        PokeSkinServer.lerConfig("pokeskin_abilities.json", Array<String>::class.java)
            .forEach { Abilities.register(AbilityTemplate(it)) }
    }
}
