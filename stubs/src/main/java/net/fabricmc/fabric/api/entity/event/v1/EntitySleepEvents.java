// Stand-in for Fabric's EntitySleepEvents: when living entities start and stop sleeping.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;

public final class EntitySleepEvents {
    private EntitySleepEvents() {
    }

    public static final Event<StartSleeping> START_SLEEPING = EventFactory.createArrayBacked(StartSleeping.class,
            listeners -> (entity, pos) -> {
                for (StartSleeping l : listeners) {
                    l.onStartSleeping(entity, pos);
                }
            });

    public static final Event<StopSleeping> STOP_SLEEPING = EventFactory.createArrayBacked(StopSleeping.class,
            listeners -> (entity, pos) -> {
                for (StopSleeping l : listeners) {
                    l.onStopSleeping(entity, pos);
                }
            });

    @FunctionalInterface
    public interface StartSleeping {
        void onStartSleeping(LivingEntity entity, BlockPos sleepingPos);
    }

    @FunctionalInterface
    public interface StopSleeping {
        void onStopSleeping(LivingEntity entity, BlockPos sleepingPos);
    }
}
