// Stand-in for Minecraft's Fluids: the game's fluids.
package net.minecraft.world.level.material;

public final class Fluids {
    private Fluids() {
    }

    public static final Fluid EMPTY = new Fluid("empty", 0.0F);
    public static final Fluid WATER = new Fluid("water", 100.0F);
    public static final Fluid LAVA = new Fluid("lava", 100.0F);
}
