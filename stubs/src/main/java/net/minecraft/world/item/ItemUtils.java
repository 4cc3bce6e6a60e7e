// Stand-in for Minecraft's ItemUtils: helpers for items used up into another (a bucket filled, a bottle drunk).
package net.minecraft.world.item;

import net.minecraft.world.entity.player.Player;

public final class ItemUtils {
    private ItemUtils() {
    }

    /** Takes one of the held stack and gives the result: the result replaces an emptied stack, else goes to the inventory. */
    public static ItemStack createFilledResult(ItemStack held, Player player, ItemStack result, boolean preventDuplicates) {
        boolean creative = player.hasInfiniteMaterials();
        if (preventDuplicates && creative) {
            if (!player.getInventory().contains(result)) player.getInventory().add(result);
            return held;
        }
        held.consume(1, player);
        if (held.isEmpty()) return result;
        if (!player.getInventory().add(result)) player.drop(result, false);
        return held;
    }

    public static ItemStack createFilledResult(ItemStack held, Player player, ItemStack result) {
        return createFilledResult(held, player, result, true);
    }
}
