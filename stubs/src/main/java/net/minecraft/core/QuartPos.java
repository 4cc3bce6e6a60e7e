// Stand-in for Minecraft's QuartPos: quarter-chunk (4-block) biome coordinates.
package net.minecraft.core;

public final class QuartPos {
    public static final int BITS = 2;
    public static final int SIZE = 4;

    private QuartPos() {
    }

    public static int fromBlock(int block) {
        return block >> BITS;
    }

    public static int toBlock(int quart) {
        return quart << BITS;
    }

    public static int fromSection(int section) {
        return section << BITS;
    }

    public static int toSection(int quart) {
        return quart >> BITS;
    }
}
