/*
 * Sets up the mod's shared side at startup. It registers codecs for three client-to-server and two
 * server-to-client payloads, then starts the server logic and then the custom abilities. MOD_ID is
 * a mutable property and is not read in this class.
 */
package com.brarato.central.pokeskin

import com.brarato.central.pokeskin.common.PokeSkinNetworking
import com.brarato.central.pokeskin.server.PokeSkinServer
import com.brarato.central.pokeskin.server.abilidades.CustomAbilities
import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry

class Master : ModInitializer {

    var MOD_ID = "pokeskin"

    override fun onInitialize() {
        // Payload types are registered before the other setup calls, so their codecs already exist
        // when that setup runs.
        registerPayloads()
        PokeSkinServer.init()
        CustomAbilities.register()
    }

    fun registerPayloads() {
        // Each C2S ID is paired with its codec here; these are the payloads the client sends from
        // its key handlers.
        val c2s = PayloadTypeRegistry.playC2S()
        c2s.register(PokeSkinNetworking.ApplySkinPayload.ID,      PokeSkinNetworking.ApplySkinPayload.CODEC)
        c2s.register(PokeSkinNetworking.RequestScreenPayload.ID,  PokeSkinNetworking.RequestScreenPayload.CODEC)
        c2s.register(PokeSkinNetworking.RequestSkinDexPayload.ID, PokeSkinNetworking.RequestSkinDexPayload.CODEC)

        // These S2C payloads are the two that PokeSkinClient listens for to open its screens.
        val s2c = PayloadTypeRegistry.playS2C()
        s2c.register(PokeSkinNetworking.OpenPokeSkinScreenPayload.ID, PokeSkinNetworking.OpenPokeSkinScreenPayload.CODEC)
        s2c.register(PokeSkinNetworking.OpenSkinDexPayload.ID,        PokeSkinNetworking.OpenSkinDexPayload.CODEC)
    }
}
