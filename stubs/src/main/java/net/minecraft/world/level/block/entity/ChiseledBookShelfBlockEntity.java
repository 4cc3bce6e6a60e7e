// Stand-in for Minecraft's ChiseledBookShelfBlockEntity: six book slots; the block shows which are filled.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ChiseledBookShelfBlock;
import net.minecraft.world.level.block.state.BlockState;

public class ChiseledBookShelfBlockEntity extends BaseContainerBlockEntity {
    public ChiseledBookShelfBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityTypes.CHISELED_BOOKSHELF, pos, state, 6);
    }

    @Override
    public int getMaxStackSize() {
        return 1;
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return stack.is(ItemTags.BOOKSHELF_BOOKS) && getItem(slot).isEmpty();
    }

    @Override
    public void setChanged() {
        super.setChanged();
        // Minecraft updates the state per slot as items change; here setChanged recomputes all six
        // occupied flags at once.
        if (level == null || !(getBlockState().getBlock() instanceof ChiseledBookShelfBlock)) return;
        BlockState state = getBlockState();
        for (int i = 0; i < 6; i++) state = state.setValue(ChiseledBookShelfBlock.SLOT_OCCUPIED_PROPERTIES.get(i), !getItem(i).isEmpty());
        if (state != getBlockState()) level.setBlock(worldPosition, state, Block.UPDATE_ALL);
    }
}
