/*
 * Hands the running MinecraftServer to listeners once the server has started.
 */
package com.selvitec.arcana.platform.event;

import net.minecraft.server.MinecraftServer;

public class ServerStartedEvent extends Event {
    private MinecraftServer server;

    public ServerStartedEvent(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }
}
