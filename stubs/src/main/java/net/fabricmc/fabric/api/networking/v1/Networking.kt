// Stand-ins for Fabric API's networking: PayloadTypeRegistry and ServerPlayNetworking.
// Not Fabric's code: the connection is in-process; each payload is still encoded and decoded
// with the codec registered for its direction.
package net.fabricmc.fabric.api.networking.v1

import io.netty.buffer.Unpooled
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

class PayloadTypeRegistry private constructor() {
    internal val codecs = HashMap<class_8710.class_9154<*>, class_9139<class_9129, *>>()

    fun <T : class_8710> register(id: class_8710.class_9154<T>, codec: class_9139<class_9129, T>) {
        codecs[id] = codec
    }

    /** What crosses the connection: the copy the other side decodes from the payload's bytes. */
    @Suppress("UNCHECKED_CAST")
    internal fun <T : class_8710> transmit(payload: T): T {
        val codec = codecs.getValue(payload.method_56479()) as class_9139<class_9129, T>
        val buf = class_9129(Unpooled.buffer())
        codec.encode(buf, payload)
        return codec.decode(buf)
    }

    companion object {
        private val C2S = PayloadTypeRegistry()
        private val S2C = PayloadTypeRegistry()

        @JvmStatic fun playC2S() = C2S
        @JvmStatic fun playS2C() = S2C
    }
}

object ServerPlayNetworking {
    fun interface PlayPayloadHandler<T : class_8710> {
        fun receive(payload: T, context: Context)
    }

    class Context(private val player: class_3222) {
        fun player() = player
    }

    internal val handlers = HashMap<class_8710.class_9154<*>, PlayPayloadHandler<*>>()

    @JvmStatic
    fun <T : class_8710> registerGlobalReceiver(type: class_8710.class_9154<T>, handler: PlayPayloadHandler<T>): Boolean {
        handlers[type] = handler
        return true
    }

    @JvmStatic
    fun send(player: class_3222, payload: class_8710) = ClientPlayNetworking.receive(PayloadTypeRegistry.playS2C().transmit(payload))

    @Suppress("UNCHECKED_CAST")
    internal fun receive(payload: class_8710, player: class_3222) {
        (handlers[payload.method_56479()] as PlayPayloadHandler<class_8710>?)?.receive(payload, Context(player))
    }
}
