package com.selvitec.arcana.platform.fml;

import net.fabricmc.loader.api.FabricLoader;

/** Which mods are loaded, asked of the Fabric loader. */
public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return FabricLoader.getInstance().isModLoaded(modId);
    }
}
