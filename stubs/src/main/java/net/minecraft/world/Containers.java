// Stand-in for Minecraft's Containers: dropping item stacks into the world as item entities.
package net.minecraft.world;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class Containers {
    private Containers() {
    }

    public static void dropItemStack(Level level, double x, double y, double z, ItemStack stack) {
        if (stack.isEmpty() || level.isClientSide()) return;
        level.addFreshEntity(new ItemEntity(level, x, y, z, stack.copy()));
        stack.setCount(0);
    }

    /** Drops everything the container holds at the block. */
    public static void dropContents(Level level, net.minecraft.core.BlockPos pos, net.minecraft.world.Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.getItem(i);
            if (!stack.isEmpty()) dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), stack);
        }
    }
}
