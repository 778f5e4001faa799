// Stand-in for Fabric API's KeyBindingHelper: a KeyBinding already listens to its key once created.
package net.fabricmc.fabric.api.client.keybinding.v1

import net.minecraft.class_304

object KeyBindingHelper {
    @JvmStatic
    fun registerKeyBinding(keyBinding: class_304) = keyBinding
}
