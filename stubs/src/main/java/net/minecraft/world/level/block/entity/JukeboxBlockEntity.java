// Stand-in for Minecraft's JukeboxBlockEntity: the disc in a jukebox; the block shows whether it holds one.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.JukeboxBlock;
import net.minecraft.world.level.block.state.BlockState;

public class JukeboxBlockEntity extends BlockEntity {
    private ItemStack item = ItemStack.EMPTY;

    public JukeboxBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityTypes.JUKEBOX, pos, state);
    }

    public ItemStack getTheItem() {
        return item;
    }

    /**
     * Unlike Minecraft's jukebox, a disc set here plays no song; only the stack and HAS_RECORD
     * change.
     */
    public void setTheItem(ItemStack stack) {
        item = stack;
        hasRecord(!stack.isEmpty());
        setChanged();
    }

    public ItemStack removeTheItem() {
        ItemStack was = item;
        item = ItemStack.EMPTY;
        hasRecord(false);
        setChanged();
        return was;
    }

    /** The disc jumps out on top of the jukebox. */
    public void popOutTheItem() {
        if (level == null || level.isClientSide() || item.isEmpty()) return;
        ItemStack disc = removeTheItem();
        level.addFreshEntity(new ItemEntity(level, worldPosition.getX() + 0.5, worldPosition.getY() + 1.01, worldPosition.getZ() + 0.5, disc));
    }

    private void hasRecord(boolean has) {
        if (level != null && getBlockState().hasProperty(JukeboxBlock.HAS_RECORD) && getBlockState().getValue(JukeboxBlock.HAS_RECORD) != has) {
            level.setBlock(worldPosition, getBlockState().setValue(JukeboxBlock.HAS_RECORD, has), Block.UPDATE_ALL);
        }
    }
}
