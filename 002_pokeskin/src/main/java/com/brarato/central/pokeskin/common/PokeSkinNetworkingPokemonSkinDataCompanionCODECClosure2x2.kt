@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
package com.brarato.central.pokeskin.common

import kotlin.jvm.internal.FunctionReferenceImpl
import net.minecraft.class_2540

internal object PokeSkinNetworkingPokemonSkinDataCompanionCODECClosure2x2 : FunctionReferenceImpl(
    /* arity = */ 1,
    /* owner = */ class_2540::class.java,
    /* name = */ "readString",
    /* signature = */ "readString()Ljava/lang/String;",
    /* flags = */ 0
), Function1<class_2540, String> {
    override fun invoke(buffer: class_2540): String {
        return buffer.method_19772()
    }
}
