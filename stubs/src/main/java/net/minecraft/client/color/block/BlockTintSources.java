// Stand-in for Minecraft's BlockTintSources: the game's block tints (water, grass, foliage).
package net.minecraft.client.color.block;

public final class BlockTintSources {
    private BlockTintSources() {
    }

    /** The water colour (the default biome's, as the stand-in has one biome). */
    public static BlockTintSource water() {
        return state -> 0xFF3F76E4;
    }

    public static BlockTintSource grass() {
        return state -> 0xFF91BD59;
    }

    public static BlockTintSource foliage() {
        return state -> 0xFF77AB2F;
    }
}
