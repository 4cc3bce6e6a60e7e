// Stand-in for Minecraft's BlockSetType: the family a door or trapdoor belongs to, which sets whether a hand may open it.
package net.minecraft.world.level.block.state.properties;

public record BlockSetType(String name, boolean canOpenByHand) {
    public static final BlockSetType OAK = new BlockSetType("oak", true);
    public static final BlockSetType IRON = new BlockSetType("iron", false);
}
