package com.selvitec.arcana.platform.event;

import net.minecraft.server.MinecraftServer;

/** The server has stopped; state kept for it must be dropped. */
public class ServerStoppedEvent extends Event {
    private final MinecraftServer server;

    public ServerStoppedEvent(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }
}
