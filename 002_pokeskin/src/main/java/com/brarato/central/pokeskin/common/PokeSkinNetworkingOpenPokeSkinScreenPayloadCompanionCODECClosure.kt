@file:Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
package com.brarato.central.pokeskin.common

import kotlin.jvm.internal.FunctionReferenceImpl

internal object PokeSkinNetworkingOpenPokeSkinScreenPayloadCompanionCODECClosure : FunctionReferenceImpl(
    /* arity = */ 1,
    /* owner = */ PokeSkinNetworking.OpenPokeSkinScreenPayload::class.java,
    /* name = */ "<init>",
    /* signature = */ "<init>(Ljava/util/List;)V",
    /* flags = */ 0
), Function1<List<PokeSkinNetworking.PokemonSkinData>, PokeSkinNetworking.OpenPokeSkinScreenPayload> {
    override fun invoke(partyData: List<PokeSkinNetworking.PokemonSkinData>): PokeSkinNetworking.OpenPokeSkinScreenPayload {
        return PokeSkinNetworking.OpenPokeSkinScreenPayload(partyData)
    }
}
