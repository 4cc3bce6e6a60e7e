// Stand-in for Fabric's LevelRenderEvents: lets mods submit their own geometry while the level's frame is collected.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

public final class LevelRenderEvents {
    private LevelRenderEvents() {
    }

    public static final Event<CollectSubmits> COLLECT_SUBMITS = EventFactory.createArrayBacked(CollectSubmits.class,
            listeners -> context -> {
                for (CollectSubmits listener : listeners) listener.collectSubmits(context);
            });

    @FunctionalInterface
    public interface CollectSubmits {
        void collectSubmits(LevelRenderContext context);
    }
}
