// Stand-in for Fabric API's ServerPlayerEvents: a player object is replaced (respawn or end return).
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayerEvents {
    private ServerPlayerEvents() {
    }

    public static final Event<CopyFrom> COPY_FROM = EventFactory.createArrayBacked(CopyFrom.class, ls -> (oldPlayer, newPlayer, alive) -> {
        for (CopyFrom l : ls) l.copyFromPlayer(oldPlayer, newPlayer, alive);
    });

    public static final Event<AfterRespawn> AFTER_RESPAWN = EventFactory.createArrayBacked(AfterRespawn.class, ls -> (oldPlayer, newPlayer, alive) -> {
        for (AfterRespawn l : ls) l.afterRespawn(oldPlayer, newPlayer, alive);
    });

    @FunctionalInterface
    public interface CopyFrom {
        void copyFromPlayer(ServerPlayer oldPlayer, ServerPlayer newPlayer, boolean alive);
    }

    @FunctionalInterface
    public interface AfterRespawn {
        void afterRespawn(ServerPlayer oldPlayer, ServerPlayer newPlayer, boolean alive);
    }
}
