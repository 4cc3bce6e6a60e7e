// Stand-in for Minecraft's ProtoChunk: a chunk being generated, its sections held on their own until it joins a level.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;

public class ProtoChunk extends ChunkAccess {
    private final LevelChunkSection[] sections;

    public ProtoChunk(ChunkPos pos, LevelHeightAccessor height) {
        super(pos, height);
        this.sections = new LevelChunkSection[height.getSectionsCount()];
        for (int i = 0; i < sections.length; i++) sections[i] = LevelChunkSection.empty();
    }

    @Override
    public LevelChunkSection[] getSections() {
        return sections;
    }
}
