// Stand-in for Minecraft's Heightmap: its kinds; the level answers heights by scanning its columns.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    public enum Types {
        WORLD_SURFACE_WG, WORLD_SURFACE, OCEAN_FLOOR_WG, OCEAN_FLOOR, MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES;

        /** The same test, as a predicate. */
        public java.util.function.Predicate<BlockState> isOpaque() {
            return this::isOpaque;
        }

        /** Whether a block counts as the top of a column for this kind. */
        public boolean isOpaque(BlockState state) {
            return switch (this) {
                case WORLD_SURFACE_WG, WORLD_SURFACE -> !state.isAir();
                case OCEAN_FLOOR_WG, OCEAN_FLOOR -> state.blocksMotion();
                case MOTION_BLOCKING -> state.blocksMotion() || !state.getFluidState().isEmpty();
                case MOTION_BLOCKING_NO_LEAVES -> (state.blocksMotion() || !state.getFluidState().isEmpty())
                        && !state.is(net.minecraft.tags.BlockTags.LEAVES);
            };
        }
    }

    private final net.minecraft.world.level.chunk.ChunkAccess chunk;
    private final Types type;
    /** Per column, the first height above its top counting block; the world bottom for an empty column. */
    private final int[] firstAvailable = new int[256];

    public Heightmap(net.minecraft.world.level.chunk.ChunkAccess chunk, Types type) {
        this.chunk = chunk;
        this.type = type;
        java.util.Arrays.fill(firstAvailable, chunk.getMinY());
    }

    /** Builds the chunk's heightmaps of these kinds from its blocks. */
    public static void primeHeightmaps(net.minecraft.world.level.chunk.ChunkAccess chunk, java.util.Set<Types> types) {
        var at = new net.minecraft.core.BlockPos.MutableBlockPos();
        int minX = chunk.getPos().getMinBlockX(), minZ = chunk.getPos().getMinBlockZ();
        for (Types type : types) {
            Heightmap map = chunk.getOrCreateHeightmapUnprimed(type);
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    int y = chunk.getMaxY();
                    while (y >= chunk.getMinY() && !type.isOpaque(chunk.getBlockState(at.set(minX + x, y, minZ + z)))) y--;
                    map.firstAvailable[z * 16 + x] = y + 1;
                }
            }
        }
    }

    public int getFirstAvailable(int x, int z) {
        return firstAvailable[z * 16 + x];
    }

    /** Keeps the column right after a block changed at height y; answers whether it moved. */
    public boolean update(int x, int y, int z, net.minecraft.world.level.block.state.BlockState state) {
        int top = getFirstAvailable(x, z);
        if (y <= top - 2) return false;
        if (type.isOpaque(state)) {
            if (y >= top) {
                firstAvailable[z * 16 + x] = y + 1;
                return true;
            }
        } else if (top - 1 == y) {
            var at = new net.minecraft.core.BlockPos.MutableBlockPos();
            int minX = chunk.getPos().getMinBlockX(), minZ = chunk.getPos().getMinBlockZ();
            int below = y - 1;
            while (below >= chunk.getMinY() && !type.isOpaque(chunk.getBlockState(at.set(minX + x, below, minZ + z)))) below--;
            firstAvailable[z * 16 + x] = below + 1;
            return true;
        }
        return false;
    }
}
