// Stand-in for Minecraft's WorldGenRegion: the chunks around one being generated, and the level they belong to.
package net.minecraft.server.level;

public class WorldGenRegion {
    private final ServerLevel level;

    public WorldGenRegion(ServerLevel level) {
        this.level = level;
    }

    public ServerLevel getLevel() {
        return level;
    }

    private net.minecraft.world.level.ChunkPos center = new net.minecraft.world.level.ChunkPos(0, 0);

    /** The chunk being generated. */
    public net.minecraft.world.level.ChunkPos getCenter() {
        return center;
    }

    /** Stand-in internals: which chunk the region is generating. */
    public void setCenter(net.minecraft.world.level.ChunkPos center) {
        this.center = center;
    }
}
