// Stand-in for Fabric API's ClientPlayNetworking. Not Fabric's code: sends go to the in-process
// server as the player the host connected, after a trip through the payload's codec.
package net.fabricmc.fabric.api.client.networking.v1

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
import net.minecraft.class_310
import net.minecraft.class_3222
import net.minecraft.class_8710

object ClientPlayNetworking {
    fun interface PlayPayloadHandler<T : class_8710> {
        fun receive(payload: T, context: Context)
    }

    class Context(private val client: class_310) {
        fun client() = client
    }

    /** The server-side player of this client's connection. */
    internal lateinit var player: class_3222
    internal val handlers = HashMap<class_8710.class_9154<*>, PlayPayloadHandler<*>>()

    @JvmStatic
    fun <T : class_8710> registerGlobalReceiver(type: class_8710.class_9154<T>, handler: PlayPayloadHandler<T>): Boolean {
        handlers[type] = handler
        return true
    }

    @JvmStatic
    fun send(payload: class_8710) = ServerPlayNetworking.receive(PayloadTypeRegistry.playC2S().transmit(payload), player)

    @Suppress("UNCHECKED_CAST")
    internal fun receive(payload: class_8710) {
        (handlers[payload.method_56479()] as PlayPayloadHandler<class_8710>?)?.receive(payload, Context(class_310.method_1551()))
    }
}
