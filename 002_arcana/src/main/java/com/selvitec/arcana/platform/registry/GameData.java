package com.selvitec.arcana.platform.registry;

import net.minecraft.core.IdMapper;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Runtime/game-state accessors, centralized here so call sites depend on {@code GameData}.
 */
public final class GameData {

    private GameData() {}

    /**
     * The world-agnostic global block-state id map: ids for every registered
     * {@link BlockState}, independent of any world. Backed by {@link Block#BLOCK_STATE_REGISTRY}.
     */
    public static IdMapper<BlockState> getBlockStateIDMap() {
        // Returns the shared static mapper itself, so every caller sees the same ids.
        return Block.BLOCK_STATE_REGISTRY;
    }
}
