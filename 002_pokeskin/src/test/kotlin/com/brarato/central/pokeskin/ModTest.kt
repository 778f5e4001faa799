/*
 * Holds the shared fixture of the pokeskin tests, CATALOGO, jogo, textos and aspectosNoServidor,
 * and ModTest, which checks the mod end to end through the host. jogo writes the catalog to a
 * config folder, unlocks charmander_halloween by tag and then plays commands. ModTest covers
 * startup in the dedicated-server and single-player environments, a codec round trip of the five
 * payloads, the party screen opened by B, the server's handling of skin requests, the SkinDex
 * counts opened by N and abilities read from pokeskin_abilities.json.
 */
package com.brarato.central.pokeskin

import com.brarato.central.pokeskin.common.PokeSkinNetworking.ApplySkinPayload
import com.brarato.central.pokeskin.common.PokeSkinNetworking.OpenPokeSkinScreenPayload
import com.brarato.central.pokeskin.common.PokeSkinNetworking.OpenSkinDexPayload
import com.brarato.central.pokeskin.common.PokeSkinNetworking.PokemonSkinData
import com.brarato.central.pokeskin.common.PokeSkinNetworking.RequestScreenPayload
import com.brarato.central.pokeskin.common.PokeSkinNetworking.RequestSkinDexPayload
import com.brarato.central.pokeskin.common.PokeSkinNetworking.SkinDexLineData
import com.brarato.central.pokeskin.common.PokeSkinNetworking.SkinDexSkinEntry
import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.api.abilities.Abilities
import host.Host
import io.netty.buffer.Unpooled
import net.fabricmc.api.EnvType
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/**
 * Charmander has two skins and Pikachu one; Pikachu's id carries the cobblemon namespace and
 * Charmander's does not.
 */
const val CATALOGO = """[
  {"speciesId": "charmander", "displayName": "Charmander", "skins": [
    {"name": "charmander_halloween", "displayName": "Halloween", "aspect": "halloween"},
    {"name": "charmander_natal", "displayName": "Natal", "aspect": "natal"}]},
  {"speciesId": "cobblemon:pikachu", "displayName": "Pikachu", "skins": [
    {"name": "pikachu_surf", "displayName": "Surf", "aspect": "surf"}]}
]"""

/** Inicia o jogo com o catálogo de teste e a skin charmander_halloween desbloqueada. */
fun jogo(dir: Path, vararg comandos: String): Host {
    // Written before Host is built so the catalog is already there when the mod initializes; the
    // folder is created because callers pass subfolders such as dir.resolve("servidor") that don't
    // exist yet.
    Files.writeString(Files.createDirectories(dir).resolve("pokeskin.json"), CATALOGO)
    return Host(dir).apply { run("tag pokeskin.charmander_halloween"); comandos.forEach { run(it) } }
}

fun Host.textos() = render().texts.map { it.text }
/**
 * Reads the server's party, not the client copy; an empty slot makes !! throw.
 */
fun Host.aspectosNoServidor(slot: Int = 0) = Cobblemon.storage.getParty(player).get(slot)!!.aspects

class ModTest {
    @TempDir lateinit var dir: Path

    @Test
    fun `o mod registra os payloads e inicia o servidor no dedicado e no jogo de um jogador`() {
        // The default environment is SERVER; the abilities file checked next was never written by
        // the test.
        val servidor = jogo(dir.resolve("servidor"), "party charmander")
        assertTrue(Files.exists(dir.resolve("servidor/pokeskin_abilities.json")))
        // run returns the description, whose first line names the open screen.
        assertTrue(servidor.run("key B").startsWith("screen PokeSkinScreen"))
        // N must arrive with no screen open, since the host only feeds key bindings then.
        servidor.run("key ESC")
        assertTrue(servidor.run("key N").startsWith("screen SkinDexScreen"))

        val umJogador = Host(dir.resolve("cliente"), EnvType.CLIENT) // o servidor integrado roda no ambiente do cliente
        // This game gets no catalog and no tag; the pokeskin.json checked below was written by the
        // mod.
        umJogador.run("party charmander")
        assertTrue(umJogador.run("key B").startsWith("screen PokeSkinScreen"))
        assertTrue(Files.exists(dir.resolve("cliente/pokeskin.json")))
    }

    @Test
    fun `os cinco payloads sobrevivem ao codec`() {
        fun <T : class_8710> idaEVolta(codec: class_9139<class_9129, T>, valor: T) =
            assertEquals(valor, class_9129(Unpooled.buffer()).let { codec.encode(it, valor); codec.decode(it) })

        idaEVolta(RequestScreenPayload.CODEC, RequestScreenPayload())
        idaEVolta(RequestSkinDexPayload.CODEC, RequestSkinDexPayload())
        idaEVolta(ApplySkinPayload.CODEC, ApplySkinPayload(3, "halloween"))
        idaEVolta(OpenPokeSkinScreenPayload.CODEC, OpenPokeSkinScreenPayload(listOf(
            PokemonSkinData(0, "cobblemon:charmander", "natal", listOf("base", "halloween", "natal"), true, "MALE"),
            PokemonSkinData(2, "cobblemon:pikachu", "base", listOf("base"), false, "FEMALE"))))
        // Includes an empty skin list with 0/0 counts and an id without namespace.
        idaEVolta(OpenSkinDexPayload.CODEC, OpenSkinDexPayload(listOf(
            SkinDexLineData("cobblemon:charmander", "Charmander", listOf(
                SkinDexSkinEntry("charmander_halloween", "Halloween", "halloween", true),
                SkinDexSkinEntry("charmander_natal", "Natal", "natal", false)), 1, 2),
            SkinDexLineData("pikachu", "Pikachu", emptyList(), 0, 0))))
    }

    @Test
    fun `tecla B abre a tela com base e as skins desbloqueadas da equipe`() {
        // Charmander starts shiny and wearing halloween; the screen shows its gender and shininess
        // as Macho and Sim.
        val host = jogo(dir, "party charmander male shiny halloween", "key B")
        assertTrue(host.textos().containsAll(listOf("CHARMANDER", "HALLOWEEN", "Macho", "Sim")))
        host.run("click 280 250") // seta direita das skins: depois de halloween volta a base, natal está bloqueada
        assertTrue("Padrão" in host.textos())
        host.run("click 280 250")
        assertTrue("HALLOWEEN" in host.textos())

        // A game with an empty party, in its own folder: B opens no screen.
        assertEquals("no screen open", jogo(dir.resolve("vazia"), "key B").describe())
    }

    @Test
    fun `aplicar skin muda os aspectos no servidor e recusa skin bloqueada ou slot vazio`() {
        // natal is set by the party command even though it is not unlocked.
        val host = jogo(dir, "party charmander female natal", "key B")
        assertEquals(setOf("natal"), host.aspectosNoServidor())
        host.run("click 280 250")
        assertEquals(setOf("halloween"), host.aspectosNoServidor()) // a skin de antes sai
        // Back to the base skin, which clears the skin aspect.
        host.run("click 200 250")
        assertEquals(emptySet<String>(), host.aspectosNoServidor())

        // Here send runs the server handler before returning, so the check below sees the outcome;
        // all three are refused: natal is locked, surf is Pikachu's and locked, and slot 5 holds
        // no Pokémon.
        ClientPlayNetworking.send(ApplySkinPayload(0, "natal"))
        ClientPlayNetworking.send(ApplySkinPayload(0, "surf"))
        ClientPlayNetworking.send(ApplySkinPayload(5, "halloween"))
        assertEquals(emptySet<String>(), host.aspectosNoServidor())
    }

    @Test
    fun `tecla N abre a SkinDex com o que esta desbloqueado em cada linha`() {
        val host = jogo(dir, "key N")
        // Charmander has one of two skins unlocked and Pikachu none of one.
        assertTrue(host.textos().containsAll(listOf("Charmander", "1/2 Coletadas", "Pikachu", "0/1 Coletadas")))
        // 150,100 opens Charmander's detail, where the single ✔ marks its one unlocked skin.
        host.run("click 150 100")
        assertEquals(1, host.textos().count { it == "✔" })
    }

    @Test
    fun `CustomAbilities registra as habilidades da config`() {
        // Written before the game starts, so the mod registers these two names.
        Files.writeString(Files.createDirectories(dir).resolve("pokeskin_abilities.json"), """["blaze_aura", "Mar_Calmo"]""")
        jogo(dir)
        assertNotNull(Abilities.get("blaze_aura"))
        assertNotNull(Abilities.get("mar_calmo"))
    }
}
