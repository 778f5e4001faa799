// Stand-in for Cobblemon's drawProfile: no model is rendered; the draw context records the species
// and aspects it would draw, where the matrix stack puts it.
package com.cobblemon.mod.common.api.gui

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import net.minecraft.class_2960
import net.minecraft.class_4587
import org.joml.Quaternionf

/** Species whose model can't be drawn (only a test adds one): drawing it throws, as a missing model does. */
val speciesWithoutModel = mutableSetOf<class_2960>()

fun drawProfile(resourceIdentifier: class_2960, matrixStack: class_4587, state: FloatingState, partialTicks: Float, scale: Float) =
    matrixStack.context.drawModel(resourceIdentifier, state.currentAspects, matrixStack, scale, Quaternionf())
