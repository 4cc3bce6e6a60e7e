/*
 * Groups the server tick event types. Only Pre is shown, and it extends Event directly, carrying
 * the server for listeners at the start of a tick.
 */
package com.selvitec.arcana.platform.event;

import net.minecraft.server.MinecraftServer;

public class ServerTickEvent extends Event {
    public static class Pre extends Event {
        private MinecraftServer server;

        public Pre(MinecraftServer server) {
            this.server = server;
        }

        public MinecraftServer getServer() {
            return server;
        }
    }
}
