package com.brarato.central.pokeskin.skindex

import com.brarato.central.pokeskin.client.gui.CanvasTransform

import java.text.Normalizer

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_327
import net.minecraft.class_332

/**
 * Building blocks de UI da SkinDex (moldura, placa, cards, scrollbar,
 * progresso) + estilo de texto com a fonte bitmap da SkinDex. Texto é
 * normalizado para maiúsculas suportadas pela fonte.
 */
@Environment(EnvType.CLIENT)
object SkinDexUi {

    /** Transformada de coordenadas do stage escalado. */
    var transform: CanvasTransform? = null

    /** Scissor em coordenadas do stage; usa a transformada quando houver, senão aplica direto. */
    fun scissor(ctx: class_332, x1: Int, y1: Int, x2: Int, y2: Int) {
        // The var is copied into a local so it can be smart-cast after the null check.
        val t = transform
        if (t != null) t.scissor(ctx, x1, y1, x2, y2) else ctx.method_44379(x1, y1, x2, y2)
    }

    // Sprites da SkinDex.
    val FUNDO = class_2960.method_60655("lean", "textures/gui/skindex/fundo_skindex.png") // 420x300
    val PLACA = class_2960.method_60655("lean", "textures/gui/skindex/placa_vazia.png")   // 134x20
    val VIEWER = class_2960.method_60655("lean", "textures/gui/skindex/viewer.png")

    // Ornamentos.
    val DECO_SMEARGLE = class_2960.method_60655("lean", "textures/gui/skindex/deco_smeargle.png")
    val DECO_MEW = class_2960.method_60655("lean", "textures/gui/skindex/deco_mew.png")

    // Placa de dica.
    const val PLACA_HINT_W = 299
    const val PLACA_HINT_H = 21
    val PLACA_HINT = class_2960.method_60655("lean", "textures/gui/skindex/placa_hint.png") // 299x21
    val RETANGULO = class_2960.method_60655("lean", "textures/gui/retangulo.png") // 107x20
    val SETA_ESQ = class_2960.method_60655("lean", "textures/gui/esquerda.png")
    val SETA_ESQ_HOVER = class_2960.method_60655("lean", "textures/gui/esquerda2.png")

    // Fonte bitmap própria da SkinDex.
    val FONTE = class_2960.method_60655("lean", "skindex")

    // Cores
    val VINHO = SkinDexColors.color(117, 30, 26)
    val HOVER_AZUL = SkinDexColors.color(52, 185, 255)
    /** Trilho de barra de progresso / scrollbar. #1D1F24 */
    val TRILHO = SkinDexColors.color(29, 31, 36)
    val FIO_PRETO = SkinDexColors.color(43, 43, 43)

    private val SUPORTADOS: Set<Char> =
        ("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.:!?/- ÇÁÀÂÃÉÊÍÓÔÕÚ,;'\"()+=%&*<>_[]|~@#\$").toSet()

    /** Texto com a fonte da SkinDex. */
    fun texto(s: String): class_2561 {
        return class_2561.method_43470(s).method_27694 { it.method_27704(FONTE) }
    }

    /** Normaliza para MAIÚSCULAS e garante caracteres suportados pela fonte. */
    fun maiusculo(s: String): String = buildString {
        // uppercase() works on the whole string and can change its length, e.g. "ß" becomes "SS".
        for (c in s.uppercase()) {
            if (c in SUPORTADOS) { append(c); continue }
            // Letters outside the font are NFD-decomposed and stripped of combining marks, then
            // the first char is kept, so 'Ñ' becomes 'N'. If that still isn't supported, the
            // original char is written unchanged.
            val decomposto = Normalizer.normalize(c.toString(), Normalizer.Form.NFD)
                .replace("\\p{M}".toRegex(), "").firstOrNull() ?: c
            append(if (decomposto in SUPORTADOS) decomposto else c)
        }
    }

    // Sombra deslocada 1px + cor à frente (sem a sombra do MC).
    fun drawTexto(context: class_332, tr: class_327, s: String, x: Int, y: Int, cor: Int, sombra: Int = FIO_PRETO) {
        val t = texto(maiusculo(s))
        // The shadow is drawn first so the face covers it. false turns off the vanilla shadow.
        context.method_51439(tr, t, x + 1, y + 1, sombra, false)
        context.method_51439(tr, t, x, y, cor, false)
    }

    fun larguraTexto(tr: class_327, s: String): Int = tr.method_27525(texto(maiusculo(s)))

    fun drawTextoCentrado(context: class_332, tr: class_327, s: String, cx: Int, y: Int, cor: Int, sombra: Int = FIO_PRETO) {
        // Integer halving: odd widths land half a pixel to the left.
        drawTexto(context, tr, s, cx - larguraTexto(tr, s) / 2, y, cor, sombra)
    }

    /** Desenha a textura 9-slice esticada para (w, h), margem `c` nas bordas. */
    fun drawNineSlice(context: class_332, tex: class_2960, x: Int, y: Int, w: Int, h: Int, texW: Int, texH: Int, c: Int) {
        // The middle strips assume w and h of at least 2c. When the box is smaller, the parts with
        // non-positive size are skipped and only the corners are drawn.
        val mw = w - 2 * c; val mh = h - 2 * c
        val tmw = texW - 2 * c; val tmh = texH - 2 * c
        drawNineSlicePart(context, tex, x, y, texW, texH, 0, 0, c, c, 0, 0, c, c)
        drawNineSlicePart(context, tex, x, y, texW, texH, w - c, 0, c, c, texW - c, 0, c, c)
        drawNineSlicePart(context, tex, x, y, texW, texH, 0, h - c, c, c, 0, texH - c, c, c)
        drawNineSlicePart(context, tex, x, y, texW, texH, w - c, h - c, c, c, texW - c, texH - c, c, c)
        drawNineSlicePart(context, tex, x, y, texW, texH, c, 0, mw, c, c, 0, tmw, c)
        drawNineSlicePart(context, tex, x, y, texW, texH, c, h - c, mw, c, c, texH - c, tmw, c)
        drawNineSlicePart(context, tex, x, y, texW, texH, 0, c, c, mh, 0, c, c, tmh)
        drawNineSlicePart(context, tex, x, y, texW, texH, w - c, c, c, mh, texW - c, c, c, tmh)
        drawNineSlicePart(context, tex, x, y, texW, texH, c, c, mw, mh, c, c, tmw, tmh)
    }

    fun drawMoldura(context: class_332, x: Int, y: Int, w: Int, h: Int) {
        // 20px corners stay at 1:1. The 380x260 centre of the 420x300 texture is stretched.
        drawNineSlice(context, FUNDO, x, y, w, h, 420, 300, 20)
    }

    /** Placa (3 faixas, margem 8) + rótulo centralizado em cx. y = topo. */
    fun drawPlaca(context: class_332, tr: class_327, titulo: String, cx: Int, y: Int) {
        val texto = maiusculo(titulo)
        // 18px of padding on each side of the label, minimum width 100. A 90px label gives 126.
        val w = (larguraTexto(tr, texto) + 36).coerceAtLeast(100)
        val x = cx - w / 2
        val c = 8
        // 3 faixas: pontas esquerda/direita fixas, centro estica
        context.method_25293(PLACA, x, y, c, 20, 0f, 0f, c, 20, 134, 20)
        context.method_25293(PLACA, x + w - c, y, c, 20, (134 - c).toFloat(), 0f, c, 20, 134, 20)
        // Only the 118px centre of the 134px sprite stretches, so the 8px ends keep their pixels.
        context.method_25293(PLACA, x + c, y, w - 2 * c, 20, c.toFloat(), 0f, 134 - 2 * c, 20, 134, 20)
        drawTextoCentrado(context, tr, texto, cx, y + 7, SkinDexColors.TEXT_WHITE, VINHO)
    }

    /**
     * Painel-card (retângulo 9-slice 107x20). Hover = borda azul.
     * `accent` = cor (0xAARRGGBB) da faixa fina no topo (não altera o sprite 9-slice).
     */
    fun drawCard(context: class_332, x: Int, y: Int, w: Int, h: Int, hover: Boolean = false, accent: Int? = null) {
        drawNineSlice(context, RETANGULO, x, y, w, h, 107, 20, 4)
        if (accent != null) {
            // faixa colorida de 2px logo abaixo do topo
            context.method_25294(x + 2, y + 2, x + w - 2, y + 4, accent)
        }
        if (hover) {
            // Drawn last, so the 1px blue border covers the sprite edge on all four sides.
            context.method_25294(x, y, x + w, y + 1, HOVER_AZUL)
            context.method_25294(x, y + h - 1, x + w, y + h, HOVER_AZUL)
            context.method_25294(x, y, x + 1, y + h, HOVER_AZUL)
            context.method_25294(x + w - 1, y, x + w, y + h, HOVER_AZUL)
        }
    }

    // Scrollbar vertical: fio preto, trilho #1D1F24, indicador #676767
    const val SCROLL_W = 6

    /** Altura do indicador: proporcional a viewH/contentH, clamp [16, trackH]. */
    fun scrollThumbH(trackH: Int, contentH: Int, viewH: Int): Int {
        if (contentH <= viewH) return trackH
        // The multiply comes before the integer division to keep precision. Example: track 100,
        // view 50, content 400 gives 12, clamped up to 16.
        return (trackH * viewH / contentH).coerceIn(16, trackH)
    }

    /** Y do topo do indicador; contentH/viewH = total/visível; offset = pixels de rolagem. */
    fun scrollThumbY(trackY: Int, trackH: Int, contentH: Int, viewH: Int, offset: Double): Int {
        // Floored at 1 to avoid dividing by zero when the content fits. The thumb reaches the
        // bottom of the track only when offset equals maxScroll.
        val maxScroll = (contentH - viewH).coerceAtLeast(1)
        val thumbH = scrollThumbH(trackH, contentH, viewH)
        return trackY + ((trackH - thumbH) * (offset / maxScroll)).toInt()
    }

    /** Desenha a scrollbar. x = coluna esquerda do fio; arrastando = cinza claro. */
    fun drawScrollbar(
        context: class_332, x: Int, trackY: Int, trackH: Int,
        contentH: Int, viewH: Int, offset: Double, arrastando: Boolean = false,
    ) {
        // Matches scrollThumbH, which returns the full track in this case.
        if (contentH <= viewH) return // sem rolagem: não desenha nada
        // fio preto de 1px em volta do trilho preenchido
        context.method_25294(x, trackY, x + SCROLL_W, trackY + trackH, FIO_PRETO)
        context.method_25294(x + 1, trackY + 1, x + SCROLL_W - 1, trackY + trackH - 1, TRILHO)

        val thumbH = scrollThumbH(trackH, contentH, viewH)
        val thumbY = scrollThumbY(trackY, trackH, contentH, viewH, offset)
        val corpo = if (arrastando) SkinDexColors.color(142, 142, 142)
                    else SkinDexColors.color(103, 103, 103)
        context.method_25294(x + 1, thumbY, x + SCROLL_W - 1, thumbY + thumbH, corpo)
        // realce de 1px no topo do indicador
        context.method_25294(x + 1, thumbY, x + SCROLL_W - 1, thumbY + 1,
            SkinDexColors.color(142, 142, 142))
    }

    /**
     * Scroll offset em pixels a partir do mouseY no drag (limitado a [0, maxScroll]).
     */
    fun scrollOffsetDoDrag(mouseY: Double, trackY: Int, trackH: Int, contentH: Int, viewH: Int): Double {
        val thumbH = scrollThumbH(trackH, contentH, viewH)
        // When the content fits, maxScroll is 0 and every drag yields offset 0.
        val maxScroll = (contentH - viewH).coerceAtLeast(0)
        // At least 1, so a thumb that fills the whole track doesn't divide by zero.
        val faixa = (trackH - thumbH).coerceAtLeast(1)
        // Subtracting half the thumb makes the cursor hold the thumb by its centre. frac is
        // clamped so dragging past either end pins the offset to 0 or maxScroll.
        val frac = ((mouseY - trackY - thumbH / 2.0) / faixa).coerceIn(0.0, 1.0)
        return frac * maxScroll
    }

    /**
     * Barra de progresso (fio preto, trilho #1D1F24, preenchimento ciano
     * ou esmeralda quando cheia).
     */
    fun drawProgresso(context: class_332, x: Int, y: Int, w: Int, frac: Float, cheia: Boolean) {
        val h = 5
        context.method_25294(x, y, x + w, y + h, FIO_PRETO)
        context.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, TRILHO)
        // Truncated to whole pixels: w 42 and frac 0.5 give 20. A zero-width fill is skipped.
        val fw = ((w - 2) * frac.coerceIn(0f, 1f)).toInt()
        if (fw > 0) {
            val cor = if (cheia) SkinDexColors.ACCENT_EMERALD else SkinDexColors.ACCENT_CYAN
            context.method_25294(x + 1, y + 1, x + 1 + fw, y + h - 1, cor)
            // realce no topo do preenchimento
            val claro = cor or 0x303030
            context.method_25294(x + 1, y + 1, x + 1 + fw, y + 2, claro)
        }
    }

    @Suppress("LongParameterList")
    private fun drawNineSlicePart(
        context: class_332, tex: class_2960, x: Int, y: Int, texW: Int, texH: Int,
        dx: Int, dy: Int, dw: Int, dh: Int, u: Int, v: Int, uw: Int, vh: Int,
    ) {
        if (dw <= 0 || dh <= 0) return
        context.method_25293(tex, x + dx, y + dy, dw, dh, u.toFloat(), v.toFloat(), uw, vh, texW, texH)
    }
}
