// Stand-in for Fabric API's ClientTickEvents: the listeners the host calls at the end of each client tick.
package net.fabricmc.fabric.api.client.event.lifecycle.v1

import net.minecraft.class_310

object ClientTickEvents {
    fun interface EndTick {
        fun onEndTick(client: class_310)
    }

    class Event<T> {
        internal val listeners = mutableListOf<T>()
        fun register(listener: T) { listeners += listener }
    }

    @JvmField val END_CLIENT_TICK = Event<EndTick>()
}
