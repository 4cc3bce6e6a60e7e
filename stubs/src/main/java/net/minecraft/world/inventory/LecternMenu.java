// Stand-in for Minecraft's LecternMenu: the book on a lectern, its open page, and taking the book.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.LecternBlockEntity;

public class LecternMenu extends AbstractContainerMenu {
    private final Container lectern;

    public LecternMenu(int containerId) {
        this(containerId, new SimpleContainer(1));
    }

    public LecternMenu(int containerId, Container lectern) {
        super(MenuType.LECTERN, containerId);
        this.lectern = lectern;
        addSlot(new Slot(lectern, 0, 0, 0) {
            @Override public boolean mayPlace(ItemStack stack) { return false; }
        });
    }

    public ItemStack getBook() {
        return lectern.getItem(0);
    }

    public int getPage() {
        return lectern instanceof LecternBlockEntity be ? be.getPage() : 0;
    }

    /** Data slot 0 is the page. */
    @Override
    public void setData(int id, int value) {
        if (id == 0 && lectern instanceof LecternBlockEntity be) be.setPage(value);
    }

    /** 1 back a page, 2 forward, 3 take the book, 100 and up go to page n - 100. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id >= 100) {
            setData(0, id - 100);
            return true;
        }
        switch (id) {
            case 1 -> setData(0, Math.max(0, getPage() - 1));
            case 2 -> setData(0, getPage() + 1);
            case 3 -> {
                // Any player may take the book here; Minecraft's menu refuses a player who may not
                // build.
                ItemStack book = lectern.removeItemNoUpdate(0);
                lectern.setChanged();
                if (!player.getInventory().add(book)) player.drop(book, false);
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean stillValid(Player player) {
        // Always true here; Minecraft asks the lectern container instead.
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }
}
