/*
 * Holds the level, position, block state and breaking player, all fixed at construction, so
 * listeners can inspect the block and veto its removal through the inherited canceled flag.
 */
package com.selvitec.arcana.platform.event;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A player is about to break a block. Cancelable: a veto keeps the block.
 */
public class BreakBlockEvent extends Event {
    private final Level level;
    private final BlockPos pos;
    private final BlockState state;
    private final Player player;

    public BreakBlockEvent(Level level, BlockPos pos, BlockState state, Player player) {
        this.level = level;
        this.pos = pos;
        this.state = state;
        this.player = player;
    }

    public Level getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    public BlockState getState() {
        return state;
    }

    public Player getPlayer() {
        return player;
    }

    /**
     * Overrides the base check, which would otherwise look for ICancellableEvent, so this event
     * reports itself vetoable.
     */
    @Override
    public boolean isCancelable() {
        return true;
    }
}
