/*
 * Runs the client side of the skin menus. Two key bindings are checked at the end of each client
 * tick. Each true check sends a request payload to the server, and the server's open payloads are
 * turned into a PokeSkinScreen or a SkinDexScreen. Both bindings are lateinit and assigned before
 * the tick listener that reads them is registered.
 */
package com.brarato.central.pokeskin

import com.brarato.central.pokeskin.common.PokeSkinNetworking
import com.brarato.central.pokeskin.skindex.SkinDexScreen
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_304
import net.minecraft.class_3675
import org.lwjgl.glfw.GLFW

@Environment(EnvType.CLIENT)
class PokeSkinClient : ClientModInitializer {

    private lateinit var keyBinding:        class_304
    private lateinit var skinDexKeyBinding: class_304

    override fun onInitializeClient() {
        ClientPlayNetworking.registerGlobalReceiver(PokeSkinNetworking.OpenPokeSkinScreenPayload.ID) { payload, context ->
            if (payload.partyData.isEmpty()) return@registerGlobalReceiver
            // Building the screen is posted through execute so that it runs on the client thread
            // rather than in the networking callback.
            context.client().execute {
                context.client().method_1507(PokeSkinScreen(payload))
            }
        }

        // Unlike the party screen, the dex payload is opened without any emptiness check.
        ClientPlayNetworking.registerGlobalReceiver(PokeSkinNetworking.OpenSkinDexPayload.ID) { payload, context ->
            context.client().execute {
                context.client().method_1507(SkinDexScreen(payload))
            }
        }

        // Both keys share the category "category.pokeskin": B requests the skin screen and N
        // requests the dex.
        keyBinding = KeyBindingHelper.registerKeyBinding(
            class_304(
                "key.pokeskin.open_gui",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_B,
                "category.pokeskin"
            )
        )
        skinDexKeyBinding = KeyBindingHelper.registerKeyBinding(
            class_304(
                "key.pokeskin.open_skindex",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_N,
                "category.pokeskin"
            )
        )

        ClientTickEvents.END_CLIENT_TICK.register { _ ->
            while (keyBinding.method_1436())          ClientPlayNetworking.send(PokeSkinNetworking.RequestScreenPayload())
            while (skinDexKeyBinding.method_1436())   ClientPlayNetworking.send(PokeSkinNetworking.RequestSkinDexPayload())
        }
    }
}
