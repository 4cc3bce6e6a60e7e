// Stand-in for Minecraft's ChunkAccess: a 16x16 column of sections over a world's height, with its heightmaps.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

public abstract class ChunkAccess implements LevelHeightAccessor, net.fabricmc.fabric.api.attachment.v1.AttachmentTarget {
    protected final ChunkPos chunkPos;
    protected final LevelHeightAccessor levelHeightAccessor;
    protected final Map<Heightmap.Types, Heightmap> heightmaps = new EnumMap<>(Heightmap.Types.class);

    protected ChunkAccess(ChunkPos chunkPos, LevelHeightAccessor height) {
        this.chunkPos = chunkPos;
        this.levelHeightAccessor = height;
    }

    public ChunkPos getPos() {
        return chunkPos;
    }

    @Override
    public int getMinY() {
        return levelHeightAccessor.getMinY();
    }

    @Override
    public int getHeight() {
        return levelHeightAccessor.getHeight();
    }

    public abstract LevelChunkSection[] getSections();

    public LevelChunkSection getSection(int index) {
        return getSections()[index];
    }

    /** The state at a position of this chunk, read from its sections. */
    public BlockState getBlockState(BlockPos pos) {
        int y = pos.getY();
        if (isOutsideBuildHeight(y)) return net.minecraft.world.level.block.Blocks.AIR.defaultBlockState();
        return getSections()[getSectionIndex(y)].getBlockState(pos.getX() & 15, y & 15, pos.getZ() & 15);
    }

    /** Writes a state into its section and answers the one it replaced. */
    public BlockState setBlockState(BlockPos pos, BlockState state, int flags) {
        int y = pos.getY();
        if (isOutsideBuildHeight(y)) return null;
        BlockState old = getSections()[getSectionIndex(y)].setBlockState(pos.getX() & 15, y & 15, pos.getZ() & 15, state, false);
        for (Heightmap map : heightmaps.values()) map.update(pos.getX() & 15, y, pos.getZ() & 15, state);
        return old;
    }

    public Heightmap getOrCreateHeightmapUnprimed(Heightmap.Types type) {
        return heightmaps.computeIfAbsent(type, t -> new Heightmap(this, t));
    }

    public Collection<Map.Entry<Heightmap.Types, Heightmap>> getHeightmaps() {
        return heightmaps.entrySet();
    }

    /** The height of the top block of a column that counts for the heightmap kind. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        Heightmap map = heightmaps.get(type);
        if (map == null && levelHeightAccessor instanceof net.minecraft.world.level.Level level) {
            // Unprimed, as every chunk fresh from the stand-in's level is: the level scans just this
            // column rather than copying and priming the whole chunk.
            return level.getHeight(type, chunkPos.getMinBlockX() + (x & 15), chunkPos.getMinBlockZ() + (z & 15)) - 1;
        }
        if (map == null) {
            Heightmap.primeHeightmaps(this, java.util.EnumSet.of(type));
            map = heightmaps.get(type);
        }
        return map.getFirstAvailable(x & 15, z & 15) - 1;
    }

    public void markUnsaved() {
    }

    public void addEntity(net.minecraft.world.entity.Entity entity) {
        entity.level().addFreshEntity(entity);
    }
}
