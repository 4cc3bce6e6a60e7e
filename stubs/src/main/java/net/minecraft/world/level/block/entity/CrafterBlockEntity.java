// Stand-in for Minecraft's CrafterBlockEntity: the crafter's nine grid slots and its menu.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.CrafterMenu;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Unlike Minecraft's crafter, this stub keeps no disabled slots or triggered state.
 */
public class CrafterBlockEntity extends BaseContainerBlockEntity implements MenuProvider {
    public CrafterBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityTypes.CRAFTER, pos, state, 9);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.crafter");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new CrafterMenu(containerId, inventory, this);
    }
}
