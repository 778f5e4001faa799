// Stand-in for Cobblemon's FloatingState: the aspects a GUI model is drawn with.
package com.cobblemon.mod.common.client.render.models.blockbench

class FloatingState {
    var currentAspects: Set<String> = emptySet()
}
