// Stand-in for Fabric's ClientEntityEvents: when an entity is added to or removed from the client's level.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;

public final class ClientEntityEvents {
    private ClientEntityEvents() {
    }

    public static final Event<Load> ENTITY_LOAD = EventFactory.createArrayBacked(Load.class,
            listeners -> (entity, level) -> {
                for (Load listener : listeners) listener.onLoad(entity, level);
            });
    public static final Event<Unload> ENTITY_UNLOAD = EventFactory.createArrayBacked(Unload.class,
            listeners -> (entity, level) -> {
                for (Unload listener : listeners) listener.onUnload(entity, level);
            });

    @FunctionalInterface
    public interface Load {
        void onLoad(Entity entity, ClientLevel level);
    }

    @FunctionalInterface
    public interface Unload {
        void onUnload(Entity entity, ClientLevel level);
    }
}
