// Stand-ins for Minecraft 1.21.1 (intermediary names): Screen and ButtonWidget.
// Not Minecraft's code: only what PokeSkin calls, with the game's default input handling.
package net.minecraft

/** Screen: lays out on init, draws its buttons, routes clicks to them; ESC (256) closes it. */
abstract class class_437(title: class_2561) {
    @JvmField var field_22789 = 0
    @JvmField var field_22790 = 0
    lateinit var field_22793: class_327
    private var client: class_310? = null
    private val buttons = mutableListOf<class_4185>()

    /** What the client does when it shows or resizes the screen. */
    fun method_25423(client: class_310, width: Int, height: Int) {
        this.client = client
        field_22793 = client.field_1772
        field_22789 = width
        field_22790 = height
        buttons.clear()
        method_25426()
    }

    protected open fun method_25426() {}
    /**
     * Unlike Minecraft's Screen, render here draws only the buttons and never calls the background
     * method.
     */
    open fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) = buttons.forEach { it.method_25394(context, mouseX, mouseY, delta) }
    open fun method_25420(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {}
    open fun method_25419() { client?.method_1507(null) }
    open fun method_25421() = true
    open fun method_25432() {}
    open fun method_25402(mouseX: Double, mouseY: Double, button: Int) = buttons.any { it.method_25402(mouseX, mouseY, button) }
    open fun method_25401(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double) = false
    open fun method_25403(mouseX: Double, mouseY: Double, button: Int, deltaX: Double, deltaY: Double) = false
    open fun method_25406(mouseX: Double, mouseY: Double, button: Int) = false
    open fun method_25400(chr: Char, modifiers: Int) = false

    open fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // ESC always closes here; Minecraft also asks shouldCloseOnEsc first and handles focus
        // keys such as Tab.
        if (keyCode != 256) return false
        method_25419()
        return true
    }

    protected fun <T : class_4185> method_37063(button: T): T = button.also { buttons += it }
}

/** ButtonWidget: hovered while the mouse is over it; a left click calls onPress while active. */
open class class_4185(
    private val x: Int,
    private val y: Int,
    @JvmField protected var field_22758: Int,
    @JvmField protected var field_22759: Int,
    private val message: class_2561,
    private val onPress: class_4241,
    narration: class_7841,
) {
    @JvmField var field_22763 = true
    private var hovered = false

    fun method_46426() = x
    fun method_46427() = y
    fun method_25369() = message
    fun method_49606() = hovered

    fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        hovered = over(mouseX.toDouble(), mouseY.toDouble())
        method_48579(context, mouseX, mouseY, delta)
    }

    protected open fun method_48579(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {}

    fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // No click sound plays here, unlike Minecraft's widgets, which play one before calling
        // onPress.
        if (!field_22763 || button != 0 || !over(mouseX, mouseY)) return false
        onPress.method_25306(this)
        return true
    }

    private fun over(mouseX: Double, mouseY: Double) =
        mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759

    fun interface class_4241 { fun method_25306(button: class_4185) }

    interface class_7841

    companion object {
        @JvmField val field_40754 = object : class_7841 {}
    }
}
