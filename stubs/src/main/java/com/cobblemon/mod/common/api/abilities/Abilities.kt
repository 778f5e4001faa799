// Stand-in for Cobblemon's ability registry.
package com.cobblemon.mod.common.api.abilities

object Abilities {
    internal val all = HashMap<String, AbilityTemplate>()

    fun register(ability: AbilityTemplate) = ability.also { all[it.name.lowercase()] = it }
    fun get(name: String) = all[name.lowercase()]
}

class AbilityTemplate(val name: String)
