/*
 * Wraps a vanilla game event emission: the level, the event holder, the position and its context.
 * The event can be cancelled, and getCause reads the source entity out of the context.
 */
package com.selvitec.arcana.platform.event;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.Vec3;

public class VanillaGameEvent extends Event {
    private Level level;
    private Holder<GameEvent> vanillaEvent;
    private Vec3 eventPosition;
    private GameEvent.Context context;

    public VanillaGameEvent(Level level, Holder<GameEvent> vanillaEvent, Vec3 eventPosition, GameEvent.Context context) {
        this.level = level;
        this.vanillaEvent = vanillaEvent;
        this.eventPosition = eventPosition;
        this.context = context;
    }

    /**
     * Always true, so a listener can cancel the game event.
     */
    @Override
    public boolean isCancelable() {
        return true;
    }

    public Level getLevel() {
        return level;
    }

    public Holder<GameEvent> getVanillaEvent() { return this.vanillaEvent; }

    public Vec3 getEventPosition() {
        return eventPosition;
    }

    public GameEvent.Context getContext() {
        return this.context;
    }

    /**
     * Delegates to the context's sourceEntity, which may be null when the context has no source
     * entity. The method throws if the context itself was passed in as null.
     */
    public Entity getCause() {
        return this.context.sourceEntity();
    }
}
