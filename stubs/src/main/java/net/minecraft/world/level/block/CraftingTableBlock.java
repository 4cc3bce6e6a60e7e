// Stand-in for Minecraft's CraftingTableBlock: the crafting table.
package net.minecraft.world.level.block;

public class CraftingTableBlock extends Block {
    public CraftingTableBlock(Properties properties) {
        super(properties);
    }
}
