// Stand-ins for Minecraft 1.21.1 (intermediary names): Identifier, Text, Style, Formatting, TextRenderer.
// Not Minecraft's code: only what PokeSkin calls, so that the mod builds and runs outside the game.
package net.minecraft

import java.util.function.UnaryOperator

/** Identifier: "namespace:path". */
data class class_2960(val namespace: String, val path: String) {
    override fun toString() = "$namespace:$path"

    companion object {
        @JvmStatic
        fun method_60655(namespace: String, path: String) = class_2960(namespace, path)
    }
}

/** Text: a literal string with its formatting and style. */
class class_2561 private constructor(val string: String, val formatting: Set<class_124>, val style: class_2583) {
    fun method_27695(vararg formats: class_124) = class_2561(string, formatting + formats, style)
    fun method_27692(format: class_124) = method_27695(format)
    fun method_27694(styleUpdater: UnaryOperator<class_2583>) = class_2561(string, formatting, styleUpdater.apply(style))

    companion object {
        @JvmStatic
        fun method_43470(string: String) = class_2561(string, emptySet(), class_2583(null))

        @JvmStatic
        fun method_43473() = method_43470("")
    }
}

/** Style: the font a text is drawn with. */
data class class_2583(val font: class_2960?) {
    fun method_27704(font: class_2960) = copy(font = font)
}

/** Formatting: YELLOW, BOLD, WHITE. */
enum class class_124 { field_1054, field_1067, field_1068 }

/** TextRenderer: 6 pixels a character, 7 in bold. */
class class_327 {
    fun method_1727(text: String) = text.length * 6
    fun method_27525(text: class_2561) = text.string.length * if (class_124.field_1067 in text.formatting) 7 else 6
}
