// Stand-in for Minecraft's ChunkPos: the position of a 16 by 16 column of blocks.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

// A class rather than a record: the callers read both the public fields (chunk.x) and the accessors (chunk.x()).
public final class ChunkPos {
    public final int x;
    public final int z;

    public ChunkPos(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public int x() {
        return x;
    }

    public int z() {
        return z;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ChunkPos c && c.x == x && c.z == z;
    }

    @Override
    public int hashCode() {
        return 31 * x + z;
    }

    @Override
    public String toString() {
        return "[" + x + ", " + z + "]";
    }

    public static ChunkPos containing(BlockPos pos) {
        return new ChunkPos(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** Both coordinates in one long: x in the low 32 bits, z in the high ones. */
    public static long pack(int x, int z) {
        return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32;
    }

    public static int getX(long packed) {
        return (int) (packed & 0xFFFFFFFFL);
    }

    public static int getZ(long packed) {
        return (int) (packed >>> 32 & 0xFFFFFFFFL);
    }

    public static ChunkPos unpack(long packed) {
        return new ChunkPos(getX(packed), getZ(packed));
    }

    public long toLong() {
        return pack(x, z);
    }

    public int getMinBlockX() {
        return x << 4;
    }

    public int getMinBlockZ() {
        return z << 4;
    }

    public int getMaxBlockX() {
        return (x << 4) + 15;
    }

    public int getMaxBlockZ() {
        return (z << 4) + 15;
    }

    public int getMiddleBlockX() {
        return (x << 4) + 7;
    }

    public int getMiddleBlockZ() {
        return (z << 4) + 7;
    }

    public int getChessboardDistance(ChunkPos other) {
        return Math.max(Math.abs(x - other.x), Math.abs(z - other.z));
    }

    public net.minecraft.core.BlockPos getMiddleBlockPosition(int y) {
        return new net.minecraft.core.BlockPos(getMiddleBlockX(), y, getMiddleBlockZ());
    }

    public net.minecraft.core.BlockPos getWorldPosition() {
        return new net.minecraft.core.BlockPos(getMinBlockX(), 0, getMinBlockZ());
    }
}
