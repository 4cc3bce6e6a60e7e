// Stand-in for Minecraft's LecternBlockEntity: the book on a lectern and the page it lies open at.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.LecternMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Minecraft's lectern is a plain BlockEntity, not a one-slot container itself.
 */
public class LecternBlockEntity extends BaseContainerBlockEntity implements MenuProvider {
    private int page;

    public LecternBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityTypes.LECTERN, pos, state, 1);
    }

    public ItemStack getBook() {
        return getItem(0);
    }

    public boolean hasBook() {
        return !getBook().isEmpty();
    }

    public void setBook(ItemStack book) {
        setItem(0, book);
        page = 0;
    }

    public int getPage() {
        return page;
    }

    /**
     * Only negatives are clamped here; Minecraft also caps at the book's last page and signals
     * redstone.
     */
    public void setPage(int page) {
        this.page = Math.max(0, page);
    }

    /** The block shows whether it holds a book. */
    @Override
    public void setChanged() {
        super.setChanged();
        if (level != null && getBlockState().hasProperty(LecternBlock.HAS_BOOK) && getBlockState().getValue(LecternBlock.HAS_BOOK) != hasBook()) {
            level.setBlock(worldPosition, getBlockState().setValue(LecternBlock.HAS_BOOK, hasBook()), Block.UPDATE_ALL);
        }
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.lectern");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new LecternMenu(containerId, this);
    }
}
