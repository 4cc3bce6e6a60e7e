// Stand-in for Minecraft's BeaconMenu: the payment slot, the pyramid's levels and the chosen effects.
package net.minecraft.world.inventory;

import net.minecraft.core.Holder;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.tags.ItemTags;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps the chosen effects in the menu itself, whereas the game's menu writes them to the beacon
 * block's data.
 */
public class BeaconMenu extends AbstractContainerMenu {
    private final SimpleContainer payment = new SimpleContainer(1) {
        @Override public int getMaxStackSize() { return 1; }
    };
    private int levels;
    @Nullable private Holder<MobEffect> primary, secondary;

    public BeaconMenu(int containerId, Inventory inventory) {
        super(MenuType.BEACON, containerId);
        addSlot(new Slot(payment, 0, 136, 110) {
            @Override public boolean mayPlace(ItemStack stack) { return stack.is(ItemTags.BEACON_PAYMENT_ITEMS); }
            @Override public int getMaxStackSize() { return 1; }
        });
        addStandardInventorySlots(inventory, 36, 137);
    }

    public BeaconMenu(int containerId, Inventory inventory, int levels) {
        this(containerId, inventory);
        this.levels = levels;
    }

    public int getLevels() {
        return levels;
    }

    public @Nullable Holder<MobEffect> getPrimaryEffect() {
        return primary;
    }

    public @Nullable Holder<MobEffect> getSecondaryEffect() {
        return secondary;
    }

    /** Paying for the chosen effects uses up the payment. */
    public void updateEffects(java.util.Optional<Holder<MobEffect>> primary, java.util.Optional<Holder<MobEffect>> secondary) {
        if (payment.getItem(0).isEmpty()) return;
        this.primary = primary.orElse(null);
        this.secondary = secondary.orElse(null);
        payment.removeItem(0, 1);
    }

    /**
     * Always true, where the game ends the menu once the beacon block is gone or out of reach.
     */
    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return moveBetween(player, index, 1);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        ItemStack left = payment.removeItemNoUpdate(0);
        if (!left.isEmpty()) player.getInventory().placeItemBackInInventory(left);
    }
}
