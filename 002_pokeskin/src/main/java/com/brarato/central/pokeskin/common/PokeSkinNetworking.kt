/*
 * Defines the identifiers and wire formats for five custom messages: two empty requests, two
 * screen-opening messages that carry lists of records, and one message that applies a skin to a
 * slot. Each payload class pairs a companion ID, built from one of the identifiers at the top,
 * with a CODEC whose encoder and decoder must touch fields in exactly the same order, or the rest
 * of the buffer is misread. The nested records PokemonSkinData and SkinDexLineData have their own
 * codecs, which the list-carrying payloads reuse element by element.
 */
package com.brarato.central.pokeskin.common

import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

object PokeSkinNetworking {
    /**
     * All five identifiers share the "pokeskin" namespace, and each one is wrapped into the ID of
     * exactly one payload below.
     */
    val OPEN_SCREEN_ID: class_2960 = class_2960.method_60655("pokeskin", "open_screen")
    val APPLY_SKIN_ID: class_2960 = class_2960.method_60655("pokeskin", "apply_skin")
    val REQUEST_SCREEN_ID: class_2960 = class_2960.method_60655("pokeskin", "request_screen")
    val OPEN_SKINDEX_ID: class_2960 = class_2960.method_60655("pokeskin", "open_skindex")
    val REQUEST_SKINDEX_ID: class_2960 = class_2960.method_60655("pokeskin", "request_skindex")

    data class PokemonSkinData(
        val slot: Int,
        val species: String,
        val currentSkin: String,
        val availableSkins: List<String>,
        val shiny: Boolean,
        val genderName: String
    ) {
        companion object {
            /**
             * Writes slot, species, currentSkin, the skin list, shiny, then genderName, and the
             * decoder reads them back in that order. For example, slot 2 with skins ["a","b"]
             * becomes an int 2, two strings, the list as a count of 2 followed by "a" and "b", a
             * boolean, then a string.
             */
            val CODEC: class_9139<class_9129, PokemonSkinData> = class_9139.method_56438(
                { value, buf ->
                    buf.method_53002(value.slot)
                    buf.method_10814(value.species)
                    buf.method_10814(value.currentSkin)
                    buf.method_34062(value.availableSkins) { buffer, skin ->
                        buffer.method_10814(skin)
                    }
                    buf.method_52964(value.shiny)
                    buf.method_10814(value.genderName)
                },
                { buf ->
                    val slot = buf.readInt()
                    val species = buf.method_19772()
                    val currentSkin = buf.method_19772()
                    // The first lambda receives the decoded element count and presizes the list.
                    // Each element is read with the same string reader used for the other text
                    // fields.
                    val availableSkins: List<String> = buf.method_34068(
                        { size -> ArrayList<String>(size) },
                        class_2540::method_19772
                    )
                    val shiny = buf.readBoolean()
                    val genderName = buf.method_19772()
                    PokemonSkinData(slot, species, currentSkin, availableSkins, shiny, genderName)
                }
            )
        }
    }

    data class OpenPokeSkinScreenPayload(
        val partyData: List<PokemonSkinData>
    ) : class_8710 {
        /**
         * Returns the shared companion ID, so every instance reports the same message type.
         */
        override fun method_56479(): class_8710.class_9154<OpenPokeSkinScreenPayload> = ID

        companion object {
            /**
             * Derives a list codec from the element codec, then maps it to and from the payload
             * through the constructor and the partyData getter. As a result, the payload's wire
             * form is just the list.
             */
            val CODEC: class_9139<class_9129, OpenPokeSkinScreenPayload> =
                PokemonSkinData.CODEC.method_56433(class_9135.method_56363())
                    .method_56432(::OpenPokeSkinScreenPayload, OpenPokeSkinScreenPayload::partyData)

            val ID: class_8710.class_9154<OpenPokeSkinScreenPayload> =
                class_8710.class_9154(OPEN_SCREEN_ID)
        }
    }

    data class ApplySkinPayload(
        val slot: Int,
        val skin: String
    ) : class_8710 {
        override fun method_56479(): class_8710.class_9154<ApplySkinPayload> = ID

        companion object {
            /**
             * The writer's return value is chained, so slot goes before skin. Kotlin evaluates
             * constructor arguments left to right, so readInt runs before the string read,
             * matching that order.
             */
            val CODEC: class_9139<class_9129, ApplySkinPayload> = class_9139.method_56438(
                { value, buf -> buf.method_53002(value.slot).method_10814(value.skin) },
                { buf -> ApplySkinPayload(buf.readInt(), buf.method_19772()) }
            )

            val ID: class_8710.class_9154<ApplySkinPayload> =
                class_8710.class_9154(APPLY_SKIN_ID)
        }
    }

    /**
     * Kotlin data classes need at least one primary-constructor parameter. This byte is never
     * encoded, so every decoded instance holds 0.
     */
    data class RequestScreenPayload(
        private val dummy: Byte = 0
    ) : class_8710 {
        companion object {
            /**
             * Writes nothing and decodes to a fresh instance, so the message carries only its ID.
             */
            val CODEC: class_9139<class_9129, RequestScreenPayload> = class_9139.method_56438(
                { _, _ -> },
                { _ -> RequestScreenPayload() })

            val ID: class_8710.class_9154<RequestScreenPayload> =
                class_8710.class_9154(REQUEST_SCREEN_ID)
        }

        override fun method_56479(): class_8710.class_9154<RequestScreenPayload> {
            return ID
        }
    }

    /**
     * Has no codec of its own; SkinDexLineData.CODEC writes its four fields inline.
     */
    data class SkinDexSkinEntry(
        val name: String,
        val displayName: String,
        val aspect: String,
        val unlocked: Boolean
    )

    data class SkinDexLineData(
        val speciesId: String,
        val displayName: String,
        val skins: List<SkinDexSkinEntry>,
        val completedCount: Int,
        val totalCount: Int
    ) {
        companion object {
            /**
             * The skin list is written by hand as an int count followed by, for each entry, name,
             * displayName, aspect and unlocked. The two counts are sent as given and are not
             * recomputed from skins. For example, 3 skins become int 3, then 3 × (3 strings +
             * boolean), then two ints.
             */
            val CODEC: class_9139<class_9129, SkinDexLineData> = class_9139.method_56438(
                { value, buf ->
                    buf.method_10814(value.speciesId)
                    buf.method_10814(value.displayName)
                    buf.method_53002(value.skins.size)
                    for (skin in value.skins) {
                        buf.method_10814(skin.name)
                        buf.method_10814(skin.displayName)
                        buf.method_10814(skin.aspect)
                        buf.method_52964(skin.unlocked)
                    }
                    buf.method_53002(value.completedCount)
                    buf.method_53002(value.totalCount)
                },
                { buf ->
                    val speciesId = buf.method_19772()
                    val displayName = buf.method_19772()
                    val skinCount = buf.readInt()
                    // Entries are read sequentially from the shared buffer. A count of zero or
                    // less gives an empty range and so an empty list.
                    val skins = (0 until skinCount).map {
                        val name = buf.method_19772()
                        val skinDisplayName = buf.method_19772()
                        val aspect = buf.method_19772()
                        // readBoolean is the last argument, so it runs after the three string
                        // reads, matching the write order.
                        SkinDexSkinEntry(name, skinDisplayName, aspect, buf.readBoolean())
                    }
                    val completedCount = buf.readInt()
                    val totalCount = buf.readInt()
                    SkinDexLineData(speciesId, displayName, skins, completedCount, totalCount)
                }
            )
        }
    }

    data class OpenSkinDexPayload(
        val lines: List<SkinDexLineData>
    ) : class_8710 {
        override fun method_56479(): class_8710.class_9154<OpenSkinDexPayload> = ID

        companion object {
            /**
             * Uses an int count prefix followed by each line through SkinDexLineData.CODEC on the
             * same buffer, so line boundaries depend entirely on that codec's field order.
             */
            val CODEC: class_9139<class_9129, OpenSkinDexPayload> = class_9139.method_56438(
                { value, buf ->
                    buf.method_53002(value.lines.size)
                    for (line in value.lines) {
                        SkinDexLineData.CODEC.encode(buf, line)
                    }
                },
                { buf ->
                    val count = buf.readInt()
                    val lines = (0 until count).map {
                        SkinDexLineData.CODEC.decode(buf)
                    }
                    OpenSkinDexPayload(lines)
                }
            )

            val ID: class_8710.class_9154<OpenSkinDexPayload> =
                class_8710.class_9154(OPEN_SKINDEX_ID)
        }
    }

    /**
     * Same pattern as RequestScreenPayload: the dummy byte is never written, and decoding always
     * yields the default.
     */
    data class RequestSkinDexPayload(
        private val dummy: Byte = 0
    ) : class_8710 {
        override fun method_56479(): class_8710.class_9154<RequestSkinDexPayload> = ID

        companion object {
            val CODEC: class_9139<class_9129, RequestSkinDexPayload> = class_9139.method_56438(
                { _, _ -> },
                { _ -> RequestSkinDexPayload() }
            )

            val ID: class_8710.class_9154<RequestSkinDexPayload> =
                class_8710.class_9154(REQUEST_SKINDEX_ID)
        }
    }
}
