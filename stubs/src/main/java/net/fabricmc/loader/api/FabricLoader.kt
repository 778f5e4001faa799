// Stand-in for Fabric Loader: the side the game runs as and its config directory, set by the host.
package net.fabricmc.loader.api

import net.fabricmc.api.EnvType
import java.nio.file.Path

class FabricLoader internal constructor(val environmentType: EnvType, val configDir: Path) {
    companion object {
        internal lateinit var instance: FabricLoader

        @JvmStatic
        fun getInstance() = instance
    }
}
