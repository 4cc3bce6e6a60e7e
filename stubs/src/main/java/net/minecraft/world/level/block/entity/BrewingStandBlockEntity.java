// Stand-in for Minecraft's BrewingStandBlockEntity: three bottles, the ingredient and blaze powder fuel.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.BrewingStandMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BrewingStandBlockEntity extends BaseContainerBlockEntity implements MenuProvider {
    public int fuel;
    public int brewTime;

    public BrewingStandBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityTypes.BREWING_STAND, pos, state, 5);
    }

    /** An empty stand takes a blaze powder for twenty brews. */
    public static void serverTick(Level level, BlockPos pos, BlockState state, BrewingStandBlockEntity stand) {
        // Only refuelling happens here: unlike Minecraft's brewing stand, this tick never advances
        // brewTime or turns the bottles, and the ingredient slot is ignored.
        ItemStack powder = stand.items.get(4);
        if (stand.fuel <= 0 && powder.is(Items.BLAZE_POWDER)) {
            stand.fuel = 20;
            powder.shrink(1);
            if (powder.isEmpty()) stand.items.set(4, ItemStack.EMPTY);
            stand.setChanged();
        }
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.brewing");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new BrewingStandMenu(containerId, inventory, this);
    }
}
