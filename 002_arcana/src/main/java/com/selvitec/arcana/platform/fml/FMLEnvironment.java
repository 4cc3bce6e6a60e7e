package com.selvitec.arcana.platform.fml;

import com.selvitec.arcana.platform.event.Dist;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;

/** The physical side this game runs as, read once from the Fabric loader. */
public final class FMLEnvironment {
    /** CLIENT in a game with a window (its integrated server included), else DEDICATED_SERVER. */
    public static final Dist dist = FabricLoader.getInstance().getEnvironmentType() == EnvType.CLIENT
            ? Dist.CLIENT : Dist.DEDICATED_SERVER;

    private FMLEnvironment() {
    }
}
