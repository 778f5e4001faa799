/*
 * Plays the classic PokeSkin and SkinDex screens through the host at fixed pixel positions in a
 * 640x360 window, using jogo, textos and CATALOGO from ModTest.kt, so Charmander has halloween
 * unlocked and natal locked. The tests cover the party and skin arrows with their hover textures,
 * search and filtering, the shiny toggle on detail cards, the viewer's rotate, zoom and close
 * paths, and that a failing model leaves the drawn texts unchanged.
 */
package com.brarato.central.pokeskin

import com.cobblemon.mod.common.api.gui.speciesWithoutModel
import net.minecraft.class_2960
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

/** Telas clássicas numa janela de 640x360: PokeSkin em (160, 60), SkinDex em (110, 30). */
class ClassicScreensTest {
    @TempDir lateinit var dir: Path

    /**
     * single() throws if the screen draws no model or more than one, so this suits only screens
     * showing one preview.
     */
    private fun modelo(host: host.Host) = host.render().models.single()

    @Test
    fun `PokeSkinScreen troca de Pokemon e de skin pelas setas e fecha no confirmar`() {
        val host = jogo(dir, "party charmander male", "party pikachu female shiny", "key B")
        host.run("click 365 138") // seta esquerda da equipe: do primeiro vai ao último
        assertTrue("PIKACHU" in host.textos())
        assertEquals(setOf("shiny"), modelo(host).aspects)
        // Textures keyed by their drawn corner, so each assert checks both the image and where it
        // sits.
        val texturas = host.render().textures.associate { (it.x to it.y) to it.id.path }
        assertEquals("textures/gui/esquerda2.png", texturas[355 to 128]) // o mouse ficou sobre a seta
        assertEquals("textures/gui/direita2.png", texturas[440 to 128])
        // From the last member the right arrow wraps back to the first.
        host.run("click 450 138")
        assertTrue("CHARMANDER" in host.textos())

        // Skin arrows: right moves from the base to halloween, the only unlocked Charmander skin,
        // and left returns to the base with no aspect.
        host.run("click 280 250")
        assertEquals(setOf("halloween"), modelo(host).aspects)
        host.run("click 200 250")
        assertEquals(emptySet<String>(), modelo(host).aspects)
        assertEquals("no screen open", host.run("click 240 275"))
    }

    @Test
    fun `busca da SkinDex classica filtra por nome ou id e um clique no card abre o detalhe`() {
        // The click at 200,55 focuses the search field before typing.
        val host = jogo(dir, "key N", "click 200 55", "type cobblemon:pik!")
        // The "!" is not accepted, so the field holds cobblemon:pik, which matches Pikachu through
        // its id cobblemon:pikachu.
        assertTrue("cobblemon:pik" in host.textos())
        assertTrue("Pikachu" in host.textos() && "Charmander" !in host.textos())
        // Backspace drops the k; zz then gives cobblemon:pizz, which matches nothing and shows the
        // empty message.
        host.run("key BACKSPACE")
        host.run("type zz")
        assertTrue("Nenhum resultado para \"cobblemon:pizz\"" in host.textos())
        // ESC empties the query and both lines return; typing afterwards still filters.
        host.run("key ESC")
        assertTrue(host.textos().containsAll(listOf("Charmander", "Pikachu")))
        host.run("type char")
        // Only the two line names are kept, since the screen draws other texts too.
        assertEquals(listOf("Charmander"), host.textos().filter { it == "Charmander" || it == "Pikachu" })

        host.run("key ESC")
        // 150,100 falls on Charmander's card, the first of the list.
        host.run("click 150 100")
        assertTrue(host.textos().containsAll(listOf("← Voltar", "Charmander", "Halloween", "Natal")))
    }

    @Test
    fun `detalhe classico liga o shiny de um card e volta para a lista`() {
        // 121,92 is the star on the first detail card, so only the halloween card turns shiny.
        val host = jogo(dir, "key N", "click 150 100", "click 121 92")
        assertEquals(listOf(setOf("halloween", "shiny"), setOf("natal")), host.render().models.map { it.aspects })
        // 130,55 is the back button; the list shows Charmander's count again.
        host.run("click 130 55")
        assertTrue("1/2 Coletadas" in host.textos())
    }

    @Test
    fun `visualizador classico gira, da zoom, liga o shiny e fecha`() {
        val host = jogo(dir, "key N", "click 150 100", "click 150 120")
        assertEquals(setOf("halloween"), modelo(host).aspects)
        // Dragging turns the model away from the identity rotation.
        host.run("drag 320 180 340 190")
        assertNotEquals(0f, modelo(host).rotation.angle())
        // Scrolls of 100 and −100 steps stop at 180 and 20, the ends of the zoom range.
        host.run("scroll 320 180 100")
        assertEquals(180f, modelo(host).scale)
        host.run("scroll 320 180 -100")
        assertEquals(20f, modelo(host).scale)
        // 207,86 is the viewer's shiny toggle; 429,86 below is its close button.
        host.run("click 207 86")
        assertEquals(setOf("halloween", "shiny"), modelo(host).aspects)

        host.run("click 429 86")
        assertTrue("← Voltar" in host.textos())
        // Reopened twice more, once for a click at the top-left corner and once for the A key;
        // after each the detail's back label is still drawn.
        host.run("click 150 120")
        host.run("click 10 10")
        assertTrue("← Voltar" in host.textos())
        host.run("click 150 120")
        host.run("key A")
        assertTrue("← Voltar" in host.textos())
    }

    @Test
    fun `um modelo que falha vira caixa sem deslocar o resto da lista e do detalhe`() {
        val host = jogo(dir, "key N")
        // Here the texts must match exactly and in the same order, with the model drawn and with
        // it failing.
        fun mesmosTextosSemModelo() {
            val antes = host.render().texts
            speciesWithoutModel += class_2960.method_60655("cobblemon", "charmander")
            assertEquals(antes, host.render().texts)
            speciesWithoutModel.clear()
        }
        mesmosTextosSemModelo()
        host.run("click 150 100")
        mesmosTextosSemModelo()
    }
}
