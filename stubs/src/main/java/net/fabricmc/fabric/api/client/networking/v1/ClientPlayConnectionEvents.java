// Stand-in for Fabric's ClientPlayConnectionEvents: the client joins or leaves a world.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;

/**
 * Fabric also has an INIT event here; this stub has only JOIN and DISCONNECT.
 */
public final class ClientPlayConnectionEvents {
    private ClientPlayConnectionEvents() {
    }

    public static final Event<Join> JOIN = EventFactory.createArrayBacked(Join.class,
            ls -> (handler, sender, client) -> { for (Join l : ls) l.onPlayReady(handler, sender, client); });
    public static final Event<Disconnect> DISCONNECT = EventFactory.createArrayBacked(Disconnect.class,
            ls -> (handler, client) -> { for (Disconnect l : ls) l.onPlayDisconnect(handler, client); });

    @FunctionalInterface
    public interface Join {
        void onPlayReady(ClientPacketListener handler, PacketSender sender, Minecraft client);
    }

    @FunctionalInterface
    public interface Disconnect {
        void onPlayDisconnect(ClientPacketListener handler, Minecraft client);
    }
}
