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
}
