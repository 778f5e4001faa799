// Stand-in for Minecraft 1.21.1's RenderSystem: there is no GPU here, so blending calls do nothing.
package com.mojang.blaze3d.systems

object RenderSystem {
    @JvmStatic fun enableBlend() {}
    @JvmStatic fun defaultBlendFunc() {}
    @JvmStatic fun disableBlend() {}
}
