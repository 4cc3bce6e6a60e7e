// Stand-in for Minecraft's ChunkGeneratorStructureState: where a generator's structure sets may place starts; the stand-in's generators place none.
package net.minecraft.world.level.chunk;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.structure.StructureSet;

public class ChunkGeneratorStructureState {
    /** Whether a start of the set may lie within range chunks of the chunk. */
    public boolean hasStructureChunkInRange(Holder<StructureSet> structureSet, int chunkX, int chunkZ, int range) {
        return false;
    }
}
