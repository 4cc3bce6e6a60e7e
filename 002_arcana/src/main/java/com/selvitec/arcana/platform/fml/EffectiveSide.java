package com.selvitec.arcana.platform.fml;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;

/**
 * The logical side the current caller is on: outside the client environment
 * every caller is a server caller; on the client, only the client thread
 * counts as the client side.
 */
public final class EffectiveSide {

    private EffectiveSide() {
    }

    public static LogicalSide get() {
        if (FabricLoader.getInstance().getEnvironmentType() != EnvType.CLIENT) {
            return LogicalSide.SERVER;
        }
        // The client class is only referenced here, after the environment check, so dedicated
        // servers never reach it.
        return ClientThreadCheck.isOnClientThread() ? LogicalSide.CLIENT : LogicalSide.SERVER;
    }
}
