// Stand-ins for Minecraft 1.21.1 (intermediary names): DrawContext and MatrixStack.
// Not Minecraft's code: nothing is rendered; the draw context records what a screen draws
// (fills, textures, texts, models) where the matrix stack puts it, inside the scissor.
package net.minecraft

import com.cobblemon.mod.common.api.gui.speciesWithoutModel
import org.joml.Matrix4f
import org.joml.Quaternionf
import org.joml.Vector3f
import kotlin.math.roundToInt

/** DrawContext. */
class class_332 {
    data class Fill(val x1: Int, val y1: Int, val x2: Int, val y2: Int, val color: Int)
    data class Texture(val id: class_2960, val x: Int, val y: Int, val found: Boolean)
    data class Text(val text: String, val x: Int, val y: Int)
    data class Model(val species: class_2960, val aspects: Set<String>, val x: Int, val y: Int, val scale: Float, val rotation: Quaternionf)

    val fills = mutableListOf<Fill>()
    val textures = mutableListOf<Texture>()
    val texts = mutableListOf<Text>()
    val models = mutableListOf<Model>()
    private val matrices = class_4587(this)
    private val scissors = ArrayDeque<IntArray>()

    fun method_51448() = matrices

    fun method_25294(x1: Int, y1: Int, x2: Int, y2: Int, color: Int) {
        val (ax, ay) = point(x1, y1)
        val (bx, by) = point(x2, y2)
        if (visible(ax, ay)) fills += Fill(ax, ay, bx, by, color)
    }

    /**
     * The UV, size and texture-size arguments are ignored: only the transformed top-left corner
     * and whether the resource exists are recorded, whereas Minecraft draws that region of the
     * texture.
     */
    fun method_25290(id: class_2960, x: Int, y: Int, u: Float, v: Float, width: Int, height: Int, textureWidth: Int, textureHeight: Int) =
        texture(id, x, y)

    fun method_25293(id: class_2960, x: Int, y: Int, width: Int, height: Int, u: Float, v: Float, regionWidth: Int, regionHeight: Int, textureWidth: Int, textureHeight: Int) =
        texture(id, x, y)

    fun method_25303(textRenderer: class_327, text: String, x: Int, y: Int, color: Int) = text(text, x, y)
    fun method_27535(textRenderer: class_327, text: class_2561, x: Int, y: Int, color: Int) = text(text.string, x, y)
    fun method_51439(textRenderer: class_327, text: class_2561, x: Int, y: Int, color: Int, shadow: Boolean) = text(text.string, x, y)

    fun method_27534(textRenderer: class_327, text: class_2561, centerX: Int, y: Int, color: Int) =
        text(text.string, centerX - textRenderer.method_27525(text) / 2, y)

    fun method_25300(textRenderer: class_327, text: String, centerX: Int, y: Int, color: Int) =
        text(text, centerX - textRenderer.method_1727(text) / 2, y)

    fun method_44379(x1: Int, y1: Int, x2: Int, y2: Int) = scissors.addLast(intArrayOf(x1, y1, x2, y2))
    fun method_44380() { scissors.removeLast() }

    internal fun drawModel(species: class_2960, aspects: Set<String>, matrices: class_4587, scale: Float, rotation: Quaternionf) {
        check(species !in speciesWithoutModel) { "no model for $species" }
        val at = matrices.top.transformPosition(Vector3f())
        val turned = matrices.top.getNormalizedRotation(Quaternionf()).mul(rotation)
        if (visible(at.x.roundToInt(), at.y.roundToInt())) models += Model(species, aspects.toSet(), at.x.roundToInt(), at.y.roundToInt(), scale, turned)
    }

    private fun texture(id: class_2960, x: Int, y: Int) {
        val (ax, ay) = point(x, y)
        val found = Thread.currentThread().contextClassLoader.getResource("assets/${id.namespace}/${id.path}") != null
        if (visible(ax, ay)) textures += Texture(id, ax, ay, found)
    }

    private fun text(text: String, x: Int, y: Int) {
        val (ax, ay) = point(x, y)
        if (visible(ax, ay)) texts += Text(text, ax, ay)
    }

    private fun point(x: Int, y: Int): Pair<Int, Int> {
        val p = matrices.top.transformPosition(Vector3f(x.toFloat(), y.toFloat(), 0f))
        return p.x.roundToInt() to p.y.roundToInt()
    }

    /**
     * Only the anchor point is tested, and only against the innermost scissor; Minecraft clips
     * every drawn pixel to a scissor intersected with the enclosing ones.
     */
    private fun visible(x: Int, y: Int) = scissors.lastOrNull()?.let { x >= it[0] && y >= it[1] && x < it[2] && y < it[3] } ?: true
}

/** MatrixStack. */
class class_4587 internal constructor(internal val context: class_332) {
    private val stack = ArrayDeque(listOf(Matrix4f()))
    internal val top: Matrix4f get() = stack.last()

    fun method_22903() = stack.addLast(Matrix4f(top))
    fun method_22904(x: Double, y: Double, z: Double) { top.translate(x.toFloat(), y.toFloat(), z.toFloat()) }
    fun method_22905(x: Float, y: Float, z: Float) { top.scale(x, y, z) }
    fun method_22907(rotation: Quaternionf) { top.rotate(rotation) }
    fun method_22909() { stack.removeLast() }
}
