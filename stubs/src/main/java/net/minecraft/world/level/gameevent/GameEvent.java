// Stand-in for Minecraft's GameEvent: a kind of event vibration listeners may hear.
package net.minecraft.world.level.gameevent;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public record GameEvent(String name) {
    public static final GameEvent BLOCK_CHANGE = new GameEvent("block_change");

    /** Who caused an event, and the block state it concerns. */
    public record Context(@Nullable Entity sourceEntity, @Nullable BlockState affectedState) {
        public static Context of(@Nullable Entity source, @Nullable BlockState state) {
            return new Context(source, state);
        }
    }
}
