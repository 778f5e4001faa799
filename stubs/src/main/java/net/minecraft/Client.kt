// Stand-ins for Minecraft 1.21.1 (intermediary names): MinecraftClient, sounds, KeyBinding,
// InputUtil and ServerPlayerEntity. Not Minecraft's code: only what PokeSkin and the host call.
package net.minecraft

/** MinecraftClient: the open screen and the window's scaled size. */
class class_310 {
    @JvmField val field_1772 = class_327()
    @JvmField var field_1755: class_437? = null
    var scaledWidth = 640
    var scaledHeight = 360
    private val soundManager = class_1144()

    fun method_1507(screen: class_437?) {
        field_1755?.method_25432()
        field_1755 = screen
        screen?.method_25423(this, scaledWidth, scaledHeight)
    }

    fun execute(task: Runnable) = task.run()
    fun method_1483() = soundManager

    companion object {
        internal lateinit var instance: class_310

        @JvmStatic
        fun method_1551() = instance
    }
}

/** SoundManager: there is no audio device here, so playing a sound does nothing. */
class class_1144 {
    fun method_4873(sound: class_1109) {}
}

/** PositionedSoundInstance. */
class class_1109(sound: class_3414, pitch: Float) {
    companion object {
        @JvmStatic
        fun method_47978(sound: class_3414, pitch: Float) = class_1109(sound, pitch)
    }
}

/** SoundEvent. */
class class_3414(id: class_2960)

/** SoundEvents. */
object class_3417 {
    @JvmField val field_15015 = class_3414(class_2960.method_60655("minecraft", "ui.button.click"))
}

/** KeyBinding: counts the presses of its key until wasPressed takes them. */
class class_304(translationKey: String, type: class_3675.class_307, code: Int, category: String) {
    private var timesPressed = 0

    init {
        byCode[code] = this
    }

    fun method_1436(): Boolean {
        if (timesPressed == 0) return false
        timesPressed--
        return true
    }

    companion object {
        private val byCode = HashMap<Int, class_304>()

        /** onKeyPressed: a key press with no screen open. */
        @JvmStatic
        fun method_1420(code: Int) {
            byCode[code]?.let { it.timesPressed++ }
        }
    }
}

/** InputUtil. */
class class_3675 {
    enum class class_307 { field_1668 }
}

/** ServerPlayerEntity: the command tags that /tag sets. */
class class_3222 {
    private val commandTags = HashSet<String>()
    fun method_5752(): MutableSet<String> = commandTags
}
