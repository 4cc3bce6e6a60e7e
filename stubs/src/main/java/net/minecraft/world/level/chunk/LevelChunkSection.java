// Stand-in for Minecraft's LevelChunkSection: the blocks (and biomes) of one 16-block cube, with its count of non-air blocks.
package net.minecraft.world.level.chunk;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import java.util.function.Predicate;

public class LevelChunkSection {
    private final PalettedContainer<BlockState> states;
    private final PalettedContainer<Holder<Biome>> biomes;
    private int nonEmptyBlockCount;
    /** Stand-in internals: the level chunk this section was taken out of, whose level its writes go through to; null when detached. */
    LevelChunk owner;
    int index;

    public LevelChunkSection(PalettedContainer<BlockState> states, PalettedContainer<Holder<Biome>> biomes) {
        this.states = states;
        this.biomes = biomes;
        recalcBlockCounts();
    }

    public BlockState getBlockState(int x, int y, int z) {
        return states.get(x, y, z);
    }

    /** Writes a state and answers the one it replaced. */
    public BlockState setBlockState(int x, int y, int z, BlockState state, boolean checkThreads) {
        BlockState old = states.getAndSet(x, y, z, state);
        if (!old.isAir()) nonEmptyBlockCount--;
        if (!state.isAir()) nonEmptyBlockCount++;
        // As in the game, a write into a level's section is at once what the level holds.
        if (owner != null && old != state) owner.wroteThrough(this, x, y, z, state);
        return old;
    }

    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        return setBlockState(x, y, z, state, true);
    }

    public boolean hasOnlyAir() {
        return nonEmptyBlockCount == 0;
    }

    public boolean maybeHas(Predicate<BlockState> predicate) {
        return states.maybeHas(predicate);
    }

    /** Counts again the non-air blocks, after writes straight into the container. */
    public void recalcBlockCounts() {
        int count = 0;
        for (int y = 0; y < 16; y++)
            for (int z = 0; z < 16; z++)
                for (int x = 0; x < 16; x++)
                    if (!states.get(x, y, z).isAir()) count++;
        nonEmptyBlockCount = count;
    }

    public PalettedContainer<BlockState> getStates() {
        return states;
    }

    public PalettedContainer<Holder<Biome>> getBiomes() {
        return biomes;
    }

    /** A section of air. */
    static LevelChunkSection empty() {
        return new LevelChunkSection(new PalettedContainer<>(Blocks.AIR.defaultBlockState()), new PalettedContainer<>(null));
    }
}
