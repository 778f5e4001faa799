package com.brarato.central.pokeskin.common

import kotlin.jvm.internal.PropertyReference1Impl

internal object PokeSkinNetworkingOpenPokeSkinScreenPayloadCompanionCODECClosure2 : PropertyReference1Impl(
    /* owner = */ PokeSkinNetworking.OpenPokeSkinScreenPayload::class.java,
    /* name = */ "partyData",
    /* signature = */ "getPartyData()Ljava/util/List;",
    /* flags = */ 0
) {
    override fun get(receiver: Any?): Any? {
        return (receiver as PokeSkinNetworking.OpenPokeSkinScreenPayload).partyData
    }
}
