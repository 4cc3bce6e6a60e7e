// Stand-in for Minecraft's MovingBlockRenderState: a block drawn away from its grid cell (falling, pushed), with where it stands.
package net.minecraft.client.renderer.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class MovingBlockRenderState {
    public BlockPos randomSeedPos = BlockPos.ZERO;
    public BlockPos blockPos = BlockPos.ZERO;
    public BlockState blockState;
    public net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> biome;
    public net.minecraft.world.level.CardinalLighting cardinalLighting = net.minecraft.world.level.CardinalLighting.DEFAULT;
    public net.minecraft.world.level.lighting.LevelLightEngine lightEngine;
}
