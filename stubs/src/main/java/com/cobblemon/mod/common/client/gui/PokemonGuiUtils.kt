// Stand-in for Cobblemon's drawProfilePokemon: no model is rendered; the draw context records the
// species, aspects and rotation it would draw, where the matrix stack puts it.
package com.cobblemon.mod.common.client.gui

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import net.minecraft.class_2960
import net.minecraft.class_4587
import org.joml.Quaternionf

fun drawProfilePokemon(
    speciesId: class_2960,
    matrixStack: class_4587,
    rotation: Quaternionf,
    state: FloatingState,
    tickDelta: Float,
    scale: Float,
) = matrixStack.context.drawModel(speciesId, state.currentAspects, matrixStack, scale, rotation)
