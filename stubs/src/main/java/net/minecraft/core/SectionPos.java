// Stand-in for Minecraft's SectionPos: the position of a 16-block cube of a chunk.
package net.minecraft.core;

import net.minecraft.world.level.ChunkPos;

/**
 * A plain record here, not a subclass of Vec3i as Minecraft's SectionPos is, so it cannot be
 * passed where a Vec3i is expected.
 */
public record SectionPos(int x, int y, int z) {
    public static SectionPos of(ChunkPos chunk, int sectionY) {
        return new SectionPos(chunk.x(), sectionY, chunk.z());
    }

    public static SectionPos of(BlockPos pos) {
        return new SectionPos(blockToSectionCoord(pos.getX()), blockToSectionCoord(pos.getY()), blockToSectionCoord(pos.getZ()));
    }

    public static int blockToSectionCoord(int block) {
        return block >> 4;
    }

    public static int blockToSectionCoord(double block) {
        return (int) Math.floor(block) >> 4;
    }

    public static int sectionToBlockCoord(int section) {
        return section << 4;
    }

    public static int sectionToBlockCoord(int section, int offset) {
        return (section << 4) + offset;
    }

    public ChunkPos chunk() {
        return new ChunkPos(x, z);
    }

    public static SectionPos of(int x, int y, int z) {
        return new SectionPos(x, y, z);
    }

    /** The section's lowest corner block. */
    public BlockPos origin() {
        return new BlockPos(x << 4, y << 4, z << 4);
    }
}
