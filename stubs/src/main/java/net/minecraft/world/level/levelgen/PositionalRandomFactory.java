// Stand-in for Minecraft's PositionalRandomFactory: makes a random source seeded from a position or a name.
package net.minecraft.world.level.levelgen;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;

public interface PositionalRandomFactory {
    RandomSource at(int x, int y, int z);

    default RandomSource at(BlockPos pos) {
        return at(pos.getX(), pos.getY(), pos.getZ());
    }

    RandomSource fromHashOf(String name);

    RandomSource fromSeed(long seed);
}
