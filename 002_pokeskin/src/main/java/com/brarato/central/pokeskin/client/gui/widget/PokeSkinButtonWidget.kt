/*
 * Draws a textured button with a centred label and a translucent tint. The render override chooses
 * the texture using method_49606() and field_22763, and draws the label only when its text is
 * non-empty. It then tints the whole button: dark when field_22763 is false, or light when
 * method_49606() is true and textureHovered is null.
 */
package com.brarato.central.pokeskin.client.gui.widget

import com.mojang.blaze3d.systems.RenderSystem
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_4185

/**
 * The constructor passes position, size, text and onPress unchanged to class_4185 together with
 * field_40754. textureHovered defaults to null and text defaults to method_43473().
 */
@Environment(EnvType.CLIENT)
class PokeSkinButtonWidget(
    x: Int, y: Int, width: Int, height: Int,
    private val texture: class_2960,
    private val textureHovered: class_2960? = null,
    text: class_2561 = class_2561.method_43473(),
    onPress: class_4185.class_4241
) : class_4185(x, y, width, height, text, onPress, field_40754) {

    override fun method_48579(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Blending is switched on before any drawing so that the alpha of the tints mixes with
        // what lies beneath them.
        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()

        // Select texture based on hover state
        val tex = if (method_49606() && field_22763 && textureHovered != null) textureHovered else texture

        // Draw button background texture
        context.method_25290(tex, method_46426(), method_46427(), 0f, 0f, field_22758, field_22759, field_22758, field_22759)

        // Draw centered label
        val label = method_25369().string
        if (label.isNotEmpty()) {
            // Label colours carry no alpha byte. When field_22763 is false the label is drawn in
            // grey 0xA0A0A0.
            val color = if (field_22763) 0xFFFFFF else 0xA0A0A0
            // X is the button's horizontal centre. Y is offset by (height - 8) / 2, which is 6 px
            // for a 20 px tall button.
            context.method_27534(
                class_310.method_1551().field_1772,
                method_25369(), method_46426() + field_22758 / 2, method_46427() + (field_22759 - 8) / 2, color
            )
        }

        // Draw semi-transparent overlay when disabled
        if (!field_22763) {
            // This is black at alpha 0x50 (80 of 255). The hover tint below is white at alpha 0x20
            // (32 of 255).
            context.method_25294(method_46426(), method_46427(), method_46426() + field_22758, method_46427() + field_22759, 0x50000000)
        } else if (method_49606() && textureHovered == null) {
            // Only draw overlay if no hover texture is available
            context.method_25294(method_46426(), method_46427(), method_46426() + field_22758, method_46427() + field_22759, 0x20FFFFFF)
        }

        // Blending is left off after drawing, whatever its state was before the call.
        RenderSystem.disableBlend()
    }
}
