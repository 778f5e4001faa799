/*
 * Drives the Skindex-style screens through the host in a 640x360 window: the party screen opened
 * by B, and the list, detail and viewer opened by N. Each test builds a game with jogo, which
 * writes a catalog of Charmander plus nine filler lines, unlocks charmander_halloween by tag and
 * plays the given commands. Clicks target text positions read back from the latest render, so they
 * follow the scaled canvas instead of fixed coordinates. Assertions read the drawn texts and
 * models, and for skin changes also the server-side party.
 */
package com.brarato.central.pokeskin

import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.api.gui.speciesWithoutModel
import host.Host
import net.minecraft.class_2960
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/** Telas no visual Skindex numa janela de 640x360, menor que o canvas de 584x424: tudo é escalado. */
class SkindexScreensTest {
    /**
     * JUnit gives each test its own empty folder, used as the config directory where jogo writes
     * pokeskin.json.
     */
    @TempDir lateinit var dir: Path

    private fun jogo(vararg comandos: String): Host {
        // Each filler entry begins with a comma so the nine can be appended straight after
        // Charmander's object inside one JSON array; for it = 3 this gives speciesId p3, display
        // name Linha 3 and skin s3/S3/a3. The extra rows make the list long enough for the scroll
        // checks to push Charmander out of view.
        val linhas = (1..9).joinToString("") {
            """, {"speciesId": "p$it", "displayName": "Linha $it", "skins": [{"name": "s$it", "displayName": "S$it", "aspect": "a$it"}]}"""
        }
        Files.writeString(dir.resolve("pokeskin.json"), """[{"speciesId": "charmander", "displayName": "Charmander", "skins": [
            {"name": "charmander_halloween", "displayName": "Halloween", "aspect": "halloween"},
            {"name": "charmander_natal", "displayName": "Natal", "aspect": "natal"}]}$linhas]""")
        // The tag is added before the other commands so any screen they open already counts
        // charmander_halloween as unlocked.
        return Host(dir).apply { run("tag pokeskin.charmander_halloween"); comandos.forEach { run(it) } }
    }

    /**
     * Each call renders again, so it reflects the state after the latest command.
     */
    private fun Host.textos() = render().texts.map { it.text }
    private fun Host.modelos() = render().models

    /** Clica onde a tela desenhou o texto (a última vez que o desenhou). */
    private fun Host.clicarEm(texto: String) = render().texts.last { it.text == texto }.let { run("click ${it.x + 2} ${it.y + 2}") }

    @Test
    fun `PokeSkinScreen Skindex troca de Pokemon pelo card, aplica a skin pelo seletor e fecha no CONFIRMAR`() {
        // Two party members, so there is a second card to switch to.
        val host = jogo("party charmander male", "party pikachu female", "key B")
        host.clicarEm("PIKACHU")
        assertEquals("pikachu", host.modelos().first().species.path)
        host.clicarEm("CHARMANDER")
        assertEquals("charmander", host.modelos().first().species.path)

        // Charmander starts with no skin; ">" moves to halloween, the only one of its skins that
        // is unlocked.
        host.clicarEm(">")
        // Checked on the server party and not only on the preview, so the apply request must have
        // reached the server.
        assertEquals(setOf("halloween"), Cobblemon.storage.getParty(host.player).get(0)!!.aspects)
        assertEquals(setOf("halloween"), host.modelos().first().aspects)
        assertTrue("HALLOWEEN" in host.textos())
        host.clicarEm("<")
        // Going back with "<" returns to the base skin, which leaves no aspect at all.
        assertEquals(emptySet<String>(), Cobblemon.storage.getParty(host.player).get(0)!!.aspects)

        // clicarEm returns the host's description after the click, which reads "no screen open"
        // once CONFIRMAR has closed the screen.
        assertEquals("no screen open", host.clicarEm("CONFIRMAR"))
    }

    @Test
    fun `lista Skindex busca, rola arrastando sem abrir card, abre no clique e rola pela barra`() {
        val host = jogo("key N")
        // Results of the search are drawn upper-case, so typing "linha 3" shows LINHA 3.
        host.clicarEm("BUSCAR POKEMON")
        host.run("type linha 3")
        assertTrue("LINHA 3" in host.textos() && "CHARMANDER" !in host.textos())
        // ESC leaves the search; the drags below act on the full list again.
        host.run("key ESC")

        // Dragging 100 pixels up scrolls the list: Charmander, the first row, leaves the view
        // while the list heading stays, so the drag did not open the card it started over.
        host.run("drag 300 200 300 100")
        assertTrue("CHARMANDER" !in host.textos() && "COLECOES DE SKINS" in host.textos())
        host.run("drag 300 100 300 200")
        assertTrue("CHARMANDER" in host.textos())

        host.run("click 541 340") // barra de rolagem, embaixo
        assertTrue("CHARMANDER" !in host.textos())
        // Dragging the thumb from the bottom of the track up to near its top scrolls back to the
        // first row.
        host.run("drag 541 340 541 75")
        assertTrue("CHARMANDER" in host.textos())

        // A plain click on a row opens that line's detail, with the back label and its single
        // skin.
        host.clicarEm("LINHA 2")
        assertTrue(host.textos().containsAll(listOf("LINHA 2", "VOLTAR", "S2")))
    }

    @Test
    fun `detalhe Skindex mostra a linha na placa, liga o shiny, volta e abre o visualizador`() {
        val host = jogo("key N")
        host.clicarEm("CHARMANDER")
        // The plate counts one of Charmander's two skins as unlocked.
        assertTrue(host.textos().containsAll(listOf("CHARMANDER", "1/2 SKINS", "HALLOWEEN", "NATAL")))
        assertTrue("SKINDEX" !in host.textos())

        host.clicarEm("★") // o do segundo card
        // Only the second card turns shiny; the first keeps its plain halloween aspect.
        assertEquals(listOf(setOf("halloween"), setOf("natal", "shiny")), host.modelos().map { it.aspects })
        host.clicarEm("NATAL")
        assertEquals(setOf("natal", "shiny"), host.modelos().single().aspects)
        assertTrue("✖" in host.textos())

        host.run("key ESC")
        // The back button is found by its texture rather than by a text, so clicarEm cannot be
        // used for it.
        val voltar = host.render().textures.first { it.id.path == "textures/gui/esquerda.png" }
        host.run("click ${voltar.x + 2} ${voltar.y + 2}")
        // Back on the list: the title returns and the detail's VOLTAR is gone.
        assertTrue("SKINDEX" in host.textos() && "VOLTAR" !in host.textos())
    }

    @Test
    fun `visualizador Skindex liga o shiny, da zoom e fecha no X`() {
        val host = jogo("key N")
        host.clicarEm("CHARMANDER")
        host.clicarEm("NATAL")
        // Opened from a card that was not shiny, the viewer starts without shiny.
        assertEquals(setOf("natal"), host.modelos().single().aspects)
        host.clicarEm("★")
        assertEquals(setOf("natal", "shiny"), host.modelos().single().aspects)
        // One scroll step up over the middle of the window brings the model to scale 75.
        host.run("scroll 320 180 1")
        assertEquals(75f, host.modelos().single().scale)
        host.clicarEm("✖")
        assertTrue("VOLTAR" in host.textos() && "✖" !in host.textos())
    }

    @Test
    fun `um modelo que falha nao desloca nem corta o resto do card da equipe, da lista e do detalhe`() {
        val host = jogo("party charmander male", "party pikachu female", "key B")
        // Compares the texts drawn with the model against those drawn once the species is in
        // speciesWithoutModel, whose drawing throws; every earlier text must come back, and extra
        // ones are allowed.
        fun mesmosTextosSemModelo(especie: String) {
            val antes = host.render().texts
            speciesWithoutModel += class_2960.method_60655("cobblemon", especie)
            assertTrue(host.render().texts.containsAll(antes))
            // Cleared at once so the failing species does not leak into the next screen's check.
            speciesWithoutModel.clear()
        }
        // Pikachu's model fails on the party screen; Charmander's is then checked on the list and
        // on its detail.
        mesmosTextosSemModelo("pikachu")
        host.clicarEm("CONFIRMAR")
        host.run("key N")
        mesmosTextosSemModelo("charmander")
        host.clicarEm("CHARMANDER")
        mesmosTextosSemModelo("charmander")
    }
}
