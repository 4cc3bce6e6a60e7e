// Stand-in for Fabric's PlayerInventoryStorage: a player's inventory as an item storage.
package net.fabricmc.fabric.api.transfer.v1.item;

import net.minecraft.world.entity.player.Player;

public class PlayerInventoryStorage extends ContainerStorage {
    private PlayerInventoryStorage(Player player) {
        super(player.getInventory());
    }

    public static PlayerInventoryStorage of(Player player) {
        return new PlayerInventoryStorage(player);
    }
}
