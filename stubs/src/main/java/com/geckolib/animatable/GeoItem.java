// Stand-in for GeckoLib's GeoItem: an animated item; each stack gets an id for its animation state.
package com.geckolib.animatable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

public interface GeoItem extends SingletonGeoAnimatable {
    /** Stack ids; the game keeps this in a data component. */
    final class Ids {
        private static final Map<ItemStack, Long> BY_STACK = Collections.synchronizedMap(new WeakHashMap<>());
        private static final AtomicLong NEXT = new AtomicLong(1);

        private Ids() {
        }
    }

    static long getOrAssignId(ItemStack stack, ServerLevel level) {
        return Ids.BY_STACK.computeIfAbsent(stack, s -> Ids.NEXT.getAndIncrement());
    }

    /** The stack's id, or Long.MAX_VALUE when it has none yet. */
    static long getId(ItemStack stack) {
        Long id = Ids.BY_STACK.get(stack);
        return id == null ? Long.MAX_VALUE : id;
    }

    @Override
    default double getTick(Object relatedObject) {
        return 0;
    }
}
