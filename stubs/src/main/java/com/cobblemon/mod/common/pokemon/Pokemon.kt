// Stand-in for Cobblemon's Pokémon: species, gender, shininess and the aspects its model is drawn with.
package com.cobblemon.mod.common.pokemon

import net.minecraft.class_2960

class Pokemon {
    lateinit var species: Species
    var shiny = false
    var gender = Gender.GENDERLESS
    var form = FormData()
    var forcedAspects: Set<String> = emptySet()
    var aspects: Set<String> = emptySet()
        private set

    fun updateAspects() {
        // Aspects here are forced ones plus shiny; Cobblemon's updateAspects also gathers aspects
        // from its aspect providers.
        aspects = if (shiny) forcedAspects + "shiny" else forcedAspects
    }

    fun clone() = Pokemon().also {
        it.species = species
        it.shiny = shiny
        it.gender = gender
        it.form = form
        it.forcedAspects = forcedAspects
        it.aspects = aspects
    }
}

class Species(val resourceIdentifier: class_2960)

class FormData

enum class Gender { MALE, FEMALE, GENDERLESS }
