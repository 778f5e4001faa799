// Stand-in for the game around the mod: Fabric Loader, the dedicated server (environment SERVER unless
// told otherwise; the argument `client` plays single-player) and the client connected to it, in one
// process with one player. It loads the mod from the first fabric.mod.json on the classpath and plays
// typed commands, one a line, printing the open screen after each.
package host

import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.api.abilities.Abilities
import com.cobblemon.mod.common.api.gui.speciesWithoutModel
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.pokemon.Gender
import com.cobblemon.mod.common.pokemon.Pokemon
import com.cobblemon.mod.common.pokemon.Species
import com.google.gson.JsonParser
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_2960
import net.minecraft.class_304
import net.minecraft.class_310
import net.minecraft.class_3222
import net.minecraft.class_332
import org.joml.Vector3f
import org.lwjgl.glfw.GLFW
import java.nio.file.Files
import java.nio.file.Path
import kotlin.math.roundToInt

class Host(configDir: Path, environment: EnvType = EnvType.SERVER) {
    val client = class_310()
    val player = class_3222()
    private var mouseX = -1
    private var mouseY = -1

    init {
        // A new game: nothing registered yet.
        PayloadTypeRegistry.playC2S().codecs.clear()
        PayloadTypeRegistry.playS2C().codecs.clear()
        ServerPlayNetworking.handlers.clear()
        ClientPlayNetworking.handlers.clear()
        ClientTickEvents.END_CLIENT_TICK.listeners.clear()
        Abilities.all.clear()
        speciesWithoutModel.clear()

        FabricLoader.instance = FabricLoader(environment, Files.createDirectories(configDir))
        class_310.instance = client
        ClientPlayNetworking.player = player
        CobblemonClient.storage.party.serverParty = Cobblemon.storage.getParty(player)

        val loader = Thread.currentThread().contextClassLoader
        val mod = loader.getResourceAsStream("fabric.mod.json")!!.reader().use { JsonParser.parseReader(it).asJsonObject }
        fun create(entrypoint: String) = mod.getAsJsonObject("entrypoints").getAsJsonArray(entrypoint)
            .map { Class.forName(it.asString, true, loader).getDeclaredConstructor().newInstance() }
        // Main and client entrypoints both run whatever the environment, since this process also
        // plays the client; Fabric Loader on a dedicated server runs main and server entrypoints
        // and never client ones, and server entrypoints are never run here.
        create("main").forEach { (it as ModInitializer).onInitialize() }
        create("client").forEach { (it as ClientModInitializer).onInitializeClient() }
    }

    fun run(command: String): String {
        val words = command.trim().split(Regex("\\s+"))
        val numbers = words.drop(1).mapNotNull { it.toDoubleOrNull() }
        val screen = client.field_1755
        when (words[0]) {
            "party" -> if (words.size == 1) return party() else addToParty(words[1], words.drop(2))
            "tag" -> player.method_5752().add(words[1])
            "key" -> if (screen != null) screen.method_25404(keyCode(words[1]), 0, 0) else {
                class_304.method_1420(keyCode(words[1]))
                ClientTickEvents.END_CLIENT_TICK.listeners.forEach { it.onEndTick(client) }
            }
            "type" -> command.trim().removePrefix("type ").forEach { screen?.method_25400(it, 0) }
            "click" -> {
                moveMouse(numbers[0], numbers[1])
                screen?.method_25402(numbers[0], numbers[1], 0)
                client.field_1755?.method_25406(numbers[0], numbers[1], 0)
            }
            "drag" -> {
                moveMouse(numbers[0], numbers[1])
                screen?.method_25402(numbers[0], numbers[1], 0)
                // One drag event carries the whole move, where Minecraft sends one for each mouse
                // movement between press and release.
                screen?.method_25403(numbers[2], numbers[3], 0, numbers[2] - numbers[0], numbers[3] - numbers[1])
                moveMouse(numbers[2], numbers[3])
                client.field_1755?.method_25406(numbers[2], numbers[3], 0)
            }
            "scroll" -> {
                moveMouse(numbers[0], numbers[1])
                screen?.method_25401(numbers[0], numbers[1], 0.0, numbers[2])
            }
            "size" -> {
                client.scaledWidth = numbers[0].toInt()
                client.scaledHeight = numbers[1].toInt()
                screen?.method_25423(client, client.scaledWidth, client.scaledHeight)
            }
            else -> return "unknown command: ${words[0]}"
        }
        return describe()
    }

    /** Draws the open screen with the mouse where the last command left it. */
    fun render() = class_332().also { client.field_1755?.method_25394(it, mouseX, mouseY, 0f) }

    fun describe(): String {
        val screen = client.field_1755 ?: return "no screen open"
        val drawn = render()
        return buildString {
            append("screen ${screen.javaClass.simpleName} ${client.scaledWidth}x${client.scaledHeight}")
            // A text drawn twice in a row is its shadow and itself: print it once.
            drawn.texts.filterIndexed { i, text -> drawn.texts.getOrNull(i + 1)?.text != text.text }
                .forEach { append("\n  text \"${it.text}\" at ${it.x},${it.y}") }
            drawn.models.forEach {
                val turn = it.rotation.getEulerAnglesXYZ(Vector3f()).mul(180f / Math.PI.toFloat())
                append("\n  model ${it.species} ${it.aspects.sorted()} at ${it.x},${it.y} scale ${it.scale}")
                append(" rotation ${turn.x.roundToInt()},${turn.y.roundToInt()},${turn.z.roundToInt()}")
            }
            drawn.textures.filterNot { it.found }.map { it.id }.distinct().forEach { append("\n  texture not found: $it") }
        }
    }

    private fun moveMouse(x: Double, y: Double) {
        mouseX = x.toInt()
        mouseY = y.toInt()
        render()
    }

    private fun party() = Cobblemon.storage.getParty(player).toGappyList()
        .mapIndexedNotNull { slot, pokemon -> pokemon?.let { "slot $slot: ${it.species.resourceIdentifier} ${it.gender.name.lowercase()} aspects ${it.aspects.sorted()}" } }
        .joinToString("\n").ifEmpty { "party empty" }

    private fun addToParty(species: String, options: List<String>) {
        val gender = Gender.entries.firstOrNull { g -> options.any { it.equals(g.name, ignoreCase = true) } }
        val pokemon = Pokemon().apply {
            this.species = Species(if (':' in species) species.split(':').let { class_2960.method_60655(it[0], it[1]) } else class_2960.method_60655("cobblemon", species))
            this.gender = gender ?: Gender.GENDERLESS
            shiny = "shiny" in options
            forcedAspects = options.filter { it != "shiny" && !it.equals(gender?.name, ignoreCase = true) }.toSet()
            updateAspects()
        }
        Cobblemon.storage.getParty(player).add(pokemon)
    }

    private fun keyCode(name: String) = when (name.uppercase()) {
        "ESC", "ESCAPE" -> GLFW.GLFW_KEY_ESCAPE
        "BACKSPACE" -> GLFW.GLFW_KEY_BACKSPACE
        "ENTER" -> GLFW.GLFW_KEY_ENTER
        "TAB" -> GLFW.GLFW_KEY_TAB
        else -> name.uppercase().single().code // letters and digits: GLFW's codes are their ASCII codes
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val host = Host(Path.of("config"), args.firstOrNull()?.let { EnvType.valueOf(it.uppercase()) } ?: EnvType.SERVER)
            println(host.describe())
            generateSequence(::readLine).filter { it.isNotBlank() }.forEach {
                println("> $it")
                println(runCatching { host.run(it) }.getOrElse { error -> "error: $error" })
            }
        }
    }
}
