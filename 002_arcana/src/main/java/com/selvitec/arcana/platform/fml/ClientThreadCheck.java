package com.selvitec.arcana.platform.fml;

import net.minecraft.client.Minecraft;

/**
 * Detects the client render thread. Only called by {@link EffectiveSide#get()}
 * when running in the client environment.
 */
final class ClientThreadCheck {

    private ClientThreadCheck() {
    }

    static boolean isOnClientThread() {
        // With no client instance yet, this reports false, so callers see the server side.
        return Minecraft.getInstance() != null && Minecraft.getInstance().isSameThread();
    }
}
