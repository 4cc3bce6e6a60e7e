// Stand-in for Minecraft's GameEvent: a kind of event vibration listeners may hear.
package net.minecraft.world.level.gameevent;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Here an event is a plain record of its name, while in the game it is a registered entry with a
 * notification radius and its constants are registry holders.
 */
public record GameEvent(String name) {
    public static final GameEvent BLOCK_CHANGE = new GameEvent("block_change");

    /** Who caused an event, and the block state it concerns. */
    public record Context(@Nullable Entity sourceEntity, @Nullable BlockState affectedState) {
        public static Context of(@Nullable Entity source, @Nullable BlockState state) {
            return new Context(source, state);
        }
    }

    public static final GameEvent BLOCK_OPEN = new GameEvent("block_open");
    public static final GameEvent BLOCK_CLOSE = new GameEvent("block_close");
    public static final GameEvent BLOCK_PLACE = new GameEvent("block_place");
    public static final GameEvent BLOCK_DESTROY = new GameEvent("block_destroy");
    public static final GameEvent BLOCK_ACTIVATE = new GameEvent("block_activate");
    public static final GameEvent BLOCK_DEACTIVATE = new GameEvent("block_deactivate");
    public static final GameEvent CONTAINER_OPEN = new GameEvent("container_open");
    public static final GameEvent CONTAINER_CLOSE = new GameEvent("container_close");
    public static final GameEvent ENTITY_PLACE = new GameEvent("entity_place");
    public static final GameEvent EXPLODE = new GameEvent("explode");
}
