// Stand-in for Minecraft's Container: numbered item slots, as chests, furnaces and inventories hold them.
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface Container {
    int getContainerSize();

    boolean isEmpty();

    ItemStack getItem(int slot);

    ItemStack removeItem(int slot, int count);

    ItemStack removeItemNoUpdate(int slot);

    void setItem(int slot, ItemStack stack);

    void setChanged();

    default boolean stillValid(Player player) {
        return true;
    }

    void clearContent();

    default int getMaxStackSize() {
        return 99;
    }

    default boolean canPlaceItem(int slot, ItemStack stack) {
        return true;
    }

    default void startOpen(Player player) {
    }

    default void stopOpen(Player player) {
    }

    /** Whether the player may still use the block entity's container: it is in place and within reach. */
    static boolean stillValidBlockEntity(net.minecraft.world.level.block.entity.BlockEntity be, Player player) {
        return stillValidBlockEntity(be, player, 4.0F);
    }

    static boolean stillValidBlockEntity(net.minecraft.world.level.block.entity.BlockEntity be, Player player, float extraReach) {
        net.minecraft.world.level.Level level = be.getLevel();
        net.minecraft.core.BlockPos pos = be.getBlockPos();
        if (level == null || level.getBlockEntity(pos) != be) return false;
        return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= (4.5 + extraReach) * (4.5 + extraReach);
    }
}
