// Stand-in for Fabric's ServerPlayConnectionEvents: a player joins or leaves the server.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public final class ServerPlayConnectionEvents {
    private ServerPlayConnectionEvents() {
    }

    public static final Event<Join> JOIN = EventFactory.createArrayBacked(Join.class,
            ls -> (handler, sender, server) -> { for (Join l : ls) l.onPlayReady(handler, sender, server); });
    public static final Event<Disconnect> DISCONNECT = EventFactory.createArrayBacked(Disconnect.class,
            ls -> (handler, server) -> { for (Disconnect l : ls) l.onPlayDisconnect(handler, server); });

    @FunctionalInterface
    public interface Join {
        void onPlayReady(ServerGamePacketListenerImpl handler, PacketSender sender, MinecraftServer server);
    }

    @FunctionalInterface
    public interface Disconnect {
        void onPlayDisconnect(ServerGamePacketListenerImpl handler, MinecraftServer server);
    }
}
