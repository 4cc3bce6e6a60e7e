// Stand-in for Fabric API's EntityTrackingEvents: a player starts or stops seeing an entity (in the stand-in: when it is added to or removed from the player's level).
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class EntityTrackingEvents {
    private EntityTrackingEvents() {
    }

    public static final Event<StartTracking> START_TRACKING = EventFactory.createArrayBacked(StartTracking.class, ls -> (tracked, player) -> {
        for (StartTracking l : ls) l.onStartTracking(tracked, player);
    });

    public static final Event<StopTracking> STOP_TRACKING = EventFactory.createArrayBacked(StopTracking.class, ls -> (tracked, player) -> {
        for (StopTracking l : ls) l.onStopTracking(tracked, player);
    });

    @FunctionalInterface
    public interface StartTracking {
        void onStartTracking(Entity trackedEntity, ServerPlayer player);
    }

    @FunctionalInterface
    public interface StopTracking {
        void onStopTracking(Entity trackedEntity, ServerPlayer player);
    }
}
