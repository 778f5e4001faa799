// Stand-ins for Minecraft 1.21.1 (intermediary names): PacketByteBuf, RegistryByteBuf, CustomPayload,
// PacketCodec and PacketCodecs. Not Minecraft's code: the bytes go through a Netty ByteBuf.
package net.minecraft

import io.netty.buffer.ByteBuf
import java.util.function.IntFunction
import kotlin.text.Charsets.UTF_8

/** PacketByteBuf. */
open class class_2540(private val parent: ByteBuf) {
    fun method_53002(value: Int) = apply { parent.writeInt(value) }
    fun readInt() = parent.readInt()
    fun method_52964(value: Boolean) = apply { parent.writeBoolean(value) }
    fun readBoolean() = parent.readBoolean()

    /**
     * Lengths go out as four-byte ints here, where Minecraft's PacketByteBuf writes a VarInt, so
     * these bytes differ from the game's.
     */
    fun method_10814(value: String) = apply {
        val bytes = value.toByteArray(UTF_8)
        parent.writeInt(bytes.size).writeBytes(bytes)
    }

    /**
     * No maximum length is checked on read, unlike Minecraft's readString.
     */
    fun method_19772() = parent.readCharSequence(readInt(), UTF_8).toString()

    fun <T> method_34062(collection: Collection<T>, writer: (class_2540, T) -> Unit) {
        method_53002(collection.size)
        collection.forEach { writer(this, it) }
    }

    fun <T, C : MutableCollection<T>> method_34068(collectionFactory: IntFunction<C>, reader: (class_2540) -> T): C {
        val size = readInt()
        return collectionFactory.apply(size).apply { repeat(size) { add(reader(this@class_2540)) } }
    }
}

/** RegistryByteBuf. */
class class_9129(parent: ByteBuf) : class_2540(parent)

/** CustomPayload and its Id. */
interface class_8710 {
    fun method_56479(): class_9154<out class_8710>

    data class class_9154<T : class_8710>(val id: class_2960)
}

/** PacketCodec. */
interface class_9139<B, V> {
    fun encode(buf: B, value: V)
    fun decode(buf: B): V

    fun <O> method_56433(function: class_9140<B, V, O>) = function.apply(this)

    fun <O> method_56432(to: (V) -> O, from: (O) -> V): class_9139<B, O> =
        method_56438({ value, buf -> encode(buf, from(value)) }, { buf -> to(decode(buf)) })

    fun interface class_9140<B, S, T> {
        fun apply(codec: class_9139<B, S>): class_9139<B, T>
    }

    companion object {
        fun <B, V> method_56438(encoder: (V, B) -> Unit, decoder: (B) -> V): class_9139<B, V> = object : class_9139<B, V> {
            override fun encode(buf: B, value: V) = encoder(value, buf)
            override fun decode(buf: B) = decoder(buf)
        }
    }
}

/** PacketCodecs. */
object class_9135 {
    fun <B : class_2540, V> method_56363() = class_9139.class_9140<B, V, List<V>> { codec ->
        class_9139.method_56438(
            { list, buf -> buf.method_53002(list.size); list.forEach { codec.encode(buf, it) } },
            { buf -> List(buf.readInt()) { codec.decode(buf) } },
        )
    }
}
