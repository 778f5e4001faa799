// Stand-in for Cobblemon's client-side storage: the client's copy of the player's party,
// which Cobblemon keeps in sync with the server's.
package com.cobblemon.mod.common.client

import com.cobblemon.mod.common.PlayerPartyStore
import com.cobblemon.mod.common.pokemon.Pokemon

object CobblemonClient {
    val storage = ClientStorageManager()
}

class ClientStorageManager {
    val party = ClientParty()
    var selectedSlot = -1
}

class ClientParty : Iterable<Pokemon?> {
    /** The server party this copy mirrors. */
    internal var serverParty = PlayerPartyStore()

    operator fun get(slot: Int) = serverParty.get(slot)?.clone()
    override fun iterator() = serverParty.toGappyList().map { it?.clone() }.iterator()
}
