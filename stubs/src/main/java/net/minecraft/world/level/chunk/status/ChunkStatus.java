// Stand-in for Minecraft's ChunkStatus: how far a chunk has been generated, and the heightmaps kept when it is done.
package net.minecraft.world.level.chunk.status;

import net.minecraft.world.level.levelgen.Heightmap;

import java.util.EnumSet;
import java.util.Set;

public final class ChunkStatus {
    public static final Set<Heightmap.Types> FINAL_HEIGHTMAPS = EnumSet.of(Heightmap.Types.OCEAN_FLOOR,
            Heightmap.Types.WORLD_SURFACE, Heightmap.Types.MOTION_BLOCKING, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES);
    public static final ChunkStatus EMPTY = new ChunkStatus("empty");
    public static final ChunkStatus FULL = new ChunkStatus("full");

    private final String name;

    private ChunkStatus(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
