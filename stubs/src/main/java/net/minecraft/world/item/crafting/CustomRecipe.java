// Stand-in for Minecraft's CustomRecipe: a crafting recipe matched by code rather than a pattern.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class CustomRecipe implements CraftingRecipe {
    @Override
    public abstract boolean matches(CraftingInput input, Level level);

    @Override
    public abstract ItemStack assemble(CraftingInput input);

    @Override
    public boolean isSpecial() {
        return true;
    }
}
