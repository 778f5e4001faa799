/*
 * Unit checks of SkinDexUi's upper-casing and scroll-bar arithmetic and of CanvasTransform's fit,
 * with no host or screen.
 */
package com.brarato.central.pokeskin.skindex

import com.brarato.central.pokeskin.client.gui.CanvasTransform
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class SkinDexUiTest {
    @Test
    fun `maiusculo mantem os acentos da fonte, tira os outros e deixa o que nao decompoe`() {
        assertEquals("POKÉMON FÊMEA ÇÃO", SkinDexUi.maiusculo("Pokémon fêmea ção"))
        assertEquals("NU SS ★", SkinDexUi.maiusculo("ñü ß ★"))
    }

    @Test
    fun `indicador da barra de rolagem e o offset do arraste`() {
        // With 400 of content in 100 the thumb is 100·100/400 = 25; 10 000 would give 1 but comes
        // out as 16.
        assertEquals(100, SkinDexUi.scrollThumbH(100, 80, 100)) // sem rolagem: trilho inteiro
        assertEquals(25, SkinDexUi.scrollThumbH(100, 400, 100))
        assertEquals(16, SkinDexUi.scrollThumbH(100, 10_000, 100))
        assertEquals(10, SkinDexUi.scrollThumbY(10, 100, 400, 100, 0.0))
        // At the largest offset, 400 − 100 = 300, the thumb's top is 10 + (100 − 25) = 85.
        assertEquals(85, SkinDexUi.scrollThumbY(10, 100, 400, 100, 300.0))

        assertEquals(0.0, SkinDexUi.scrollOffsetDoDrag(0.0, 10, 100, 400, 100))
        // The drag centres the thumb on the mouse: (60 − 10 − 25/2) / 75 · 300 = 150; 0 and 500
        // are clamped to 0 and 300.
        assertEquals(150.0, SkinDexUi.scrollOffsetDoDrag(60.0, 10, 100, 400, 100))
        assertEquals(300.0, SkinDexUi.scrollOffsetDoDrag(500.0, 10, 100, 400, 100))
    }

    @Test
    fun `CanvasTransform so reduz e centra o canvas`() {
        val tf = CanvasTransform(584, 424)
        tf.compute(640, 360)
        assertEquals(360.0 / 424, tf.scale)
        assertEquals(0.0, tf.localX(tf.offX))
        assertEquals(424.0, tf.localY(360.0), 1e-9)
        // At 1000x600 the scale stays 1 and the canvas is centred with offsets (1000 − 584)/2 =
        // 208 and (600 − 424)/2 = 88.
        tf.compute(1000, 600)
        assertEquals(1.0, tf.scale)
        assertEquals(10.0, tf.localX(208.0 + 10))
        assertEquals(10.0, tf.localY(88.0 + 10))
    }
}
