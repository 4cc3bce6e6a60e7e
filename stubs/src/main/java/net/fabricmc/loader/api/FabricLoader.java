// Stand-in for Fabric's FabricLoader: the loaded mods, the environment and the game's folders.
package net.fabricmc.loader.api;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.impl.FabricLoaderImpl;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Optional;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return FabricLoaderImpl.INSTANCE;
    }

    boolean isModLoaded(String id);

    Optional<ModContainer> getModContainer(String id);

    Collection<ModContainer> getAllMods();

    EnvType getEnvironmentType();

    Path getGameDir();

    Path getConfigDir();

    boolean isDevelopmentEnvironment();
}
