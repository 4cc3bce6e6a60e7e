// Stand-in for Minecraft's LevelChunk: a loaded chunk of a level. Its sections are copied from the level's blocks when first
// asked for; a section write goes straight back to the level, what is swapped in or written into a container when the chunk is marked unsaved.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import java.util.Set;

public class LevelChunk extends ChunkAccess {
    private final Level level;
    private LevelChunkSection[] sections;
    /** The states as the sections were taken out (or last given back), so only what changed is written back. */
    private BlockState[] taken;

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos, level);
        this.level = level;
    }

    /** Loaded chunks of the stand-in's levels tick everything. */
    public net.minecraft.server.level.FullChunkStatus getFullStatus() {
        return net.minecraft.server.level.FullChunkStatus.ENTITY_TICKING;
    }

    public Level getLevel() {
        return level;
    }

    /** Every object of this chunk keeps its attachments in the level's one holder for the position. */
    @Override
    public net.fabricmc.fabric.api.attachment.v1.AttachmentTarget attachmentHolder() {
        return level.chunkAttachmentHolder(chunkPos);
    }

    @Override
    public LevelChunkSection[] getSections() {
        if (sections == null) {
            sections = new LevelChunkSection[getSectionsCount()];
            taken = new BlockState[sections.length * 4096];
            for (int i = 0; i < sections.length; i++) {
                LevelChunkSection section = LevelChunkSection.empty();
                int baseY = net.minecraft.core.SectionPos.sectionToBlockCoord(getSectionYFromSectionIndex(i));
                level.copySection(chunkPos.getMinBlockX(), baseY, chunkPos.getMinBlockZ(), taken, i * 4096);
                for (int y = 0; y < 16; y++)
                    for (int z = 0; z < 16; z++)
                        for (int x = 0; x < 16; x++)
                            section.getStates().set(x, y, z, taken[(i * 16 + y) * 256 + z * 16 + x]);
                section.recalcBlockCounts();
                section.owner = this;
                section.index = i;
                sections[i] = section;
            }
        }
        return sections;
    }

    /** Reads the level, or the sections once they were taken out (they may hold writes not yet given back). */
    @Override
    public BlockState getBlockState(BlockPos pos) {
        return sections == null ? level.getBlockState(pos) : super.getBlockState(pos);
    }

    /** Before the sections are taken out, a write goes straight to the level, as a section write does. */
    @Override
    public BlockState setBlockState(BlockPos pos, BlockState state, int flags) {
        if (sections != null) return super.setBlockState(pos, state, flags);
        BlockState old = level.getBlockState(pos);
        level.writeSectionState(pos.immutable(), state);
        return old;
    }

    /** Gives back to the level every state of the sections that changed since they were taken out. */
    @Override
    public void markUnsaved() {
        if (sections == null) return;
        var at = new BlockPos.MutableBlockPos();
        for (int i = 0; i < sections.length; i++) {
            int baseY = net.minecraft.core.SectionPos.sectionToBlockCoord(getSectionYFromSectionIndex(i));
            for (int y = 0; y < 16; y++)
                for (int z = 0; z < 16; z++)
                    for (int x = 0; x < 16; x++) {
                        BlockState state = sections[i].getBlockState(x, y, z);
                        int index = (i * 16 + y) * 256 + z * 16 + x;
                        if (taken[index] == state) continue;
                        taken[index] = state;
                        level.writeSectionState(at.set(chunkPos.getMinBlockX() + x, baseY + y, chunkPos.getMinBlockZ() + z).immutable(), state);
                    }
        }
    }

    /** A write into one of this chunk's own sections, still in place, goes straight to the level. */
    void wroteThrough(LevelChunkSection section, int x, int y, int z, BlockState state) {
        if (sections[section.index] != section) return;
        taken[(section.index * 16 + y) * 256 + z * 16 + x] = state;
        int baseY = net.minecraft.core.SectionPos.sectionToBlockCoord(getSectionYFromSectionIndex(section.index));
        level.writeSectionState(new BlockPos(chunkPos.getMinBlockX() + x, baseY + y, chunkPos.getMinBlockZ() + z), state);
    }

    /** Light sources are not tracked; the level's blocks are brought up to date instead. */
    public void initializeLightSources() {
        markUnsaved();
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return level.getBlockEntity(pos);
    }

    public void removeBlockEntity(BlockPos pos) {
        level.removeBlockEntity(pos);
    }

    public Set<BlockPos> getBlockEntitiesPos() {
        return level.blockEntityPositionsIn(chunkPos);
    }

    /** The block entities standing in this chunk, by position. */
    public java.util.Map<BlockPos, BlockEntity> getBlockEntities() {
        java.util.Map<BlockPos, BlockEntity> found = new java.util.LinkedHashMap<>();
        for (BlockPos pos : getBlockEntitiesPos()) {
            BlockEntity be = level.getBlockEntity(pos);
            if (be != null) found.put(pos, be);
        }
        return found;
    }
}
