package com.selvitec.creature.anim;

import net.minecraft.world.entity.Entity;

/**
 * A short animation an entity plays now and then (a twitch, a look around). The server starts
 * it and sends it to clients as an entity event numbered from the host's offset.
 */
public class IntermittentAnimation<T extends Entity & IntermittentAnimation.Host> {

    /** An entity that numbers its intermittent animations' events from an offset. */
    public interface Host {
        byte intermittentEventOffset();
    }

    private final T entity;
    private final int duration;
    private byte id;
    private int startTick = Integer.MIN_VALUE;

    public IntermittentAnimation(T entity, int duration) {
        this.entity = entity;
        this.duration = duration;
    }

    public void setID(byte id) {
        this.id = id;
    }

    /** Starts the animation here, and on the server also on every client watching. */
    public void start() {
        startTick = entity.tickCount;
        if (!entity.level().isClientSide()) {
            entity.level().broadcastEntityEvent(entity, (byte) (entity.intermittentEventOffset() + id));
        }
    }

    public boolean isPlaying() {
        return (long) entity.tickCount - startTick < duration;
    }
}
