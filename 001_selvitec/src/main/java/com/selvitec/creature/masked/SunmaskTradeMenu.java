package com.selvitec.creature.masked;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * A sunmask's trade menu: one input slot for its asked price, the player inventory, and the
 * sunmask's entity id synced so the screen can show its offer. The trade button pays the price
 * from the slot and hands over the goods.
 */
public class SunmaskTradeMenu extends AbstractContainerMenu {
    public static final int DATA_ENTITY = 0;
    public static final int DATA_COUNT = 1;
    public static final int INPUT_SLOT = 0;
    public static final int BUTTON_TRADE = 0;

    private final Container input = new SimpleContainer(1);
    private final ContainerData data;
    private final @Nullable SunmaskEntity sunmask;
    private final Player player;

    /** Client-side: the sunmask is found later from the synced id. */
    public SunmaskTradeMenu(int id, Inventory inventory) {
        this(id, inventory, null);
    }

    public SunmaskTradeMenu(int id, Inventory inventory, @Nullable SunmaskEntity sunmask) {
        super(SunmaskTrade.TRADE_MENU, id);
        this.sunmask = sunmask;
        this.player = inventory.player;
        this.data = new ContainerData() {
            private final int[] values = new int[DATA_COUNT];

            @Override
            public int get(int index) {
                return index == DATA_ENTITY && sunmask != null ? sunmask.getId() : values[index];
            }

            @Override
            public void set(int index, int value) {
                values[index] = value;
            }

            @Override
            public int getCount() {
                return DATA_COUNT;
            }
        };
        addSlot(new Slot(input, INPUT_SLOT, 69, 54));
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 8 + col * 18, 142));
        }
        addDataSlots(data);
    }

    /** The sunmask behind the synced id, or null when it is not loaded. */
    public @Nullable SunmaskEntity sunmaskEntity(Level level) {
        // A data slot syncs as a short, so only the id's low 16 bits reach the client: the sunmask
        // within 8 blocks whose id ends in them is the one.
        short id = (short) data.get(DATA_ENTITY);
        for (SunmaskEntity found : level.getEntitiesOfClass(SunmaskEntity.class,
                player.getBoundingBox().inflate(8))) {
            if ((short) found.getId() == id) return found;
        }
        return null;
    }

    public Slot inputSlot() {
        return slots.get(INPUT_SLOT);
    }

    /**
     * The trade button: with the asked item and count in the slot, the price is taken, the goods
     * go to the player and the offer is used up.
     */
    @Override
    public boolean clickMenuButton(Player player, int buttonId) {
        if (buttonId != BUTTON_TRADE || sunmask == null || sunmask.getCustomer() != player
                || !sunmask.isOfferingTrade()) return false;
        ItemStack price = sunmask.viewOfferInput();
        ItemStack paid = inputSlot().getItem();
        if (!ItemStack.isSameItemSameComponents(paid, price) || paid.getCount() < price.getCount()) return false;
        paid.shrink(price.getCount());
        give(player, sunmask.getOfferOutput());
        sunmask.setOffer(null);
        sunmask.setTimeOffering(0);
        broadcastChanges();
        return true;
    }

    private static void give(Player to, ItemStack stack) {
        // A dead or disconnected player's inventory is gone, so the stack is dropped for them too.
        boolean absent = !to.isAlive() || to instanceof ServerPlayer sp && sp.hasDisconnected();
        if (absent || !to.getInventory().add(stack)) {
            to.level().addFreshEntity(new ItemEntity(to.level(), to.getX(), to.getY(), to.getZ(), stack));
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack result = stack.copy();
        if (index == INPUT_SLOT) {
            if (!moveItemStackTo(stack, 1, slots.size(), true)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(stack, INPUT_SLOT, INPUT_SLOT + 1, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        return result;
    }

    @Override
    public boolean stillValid(Player player) {
        if (sunmask == null) return true;
        return sunmask.isAlive() && sunmask.getCustomer() == player && sunmask.distanceToSqr(player) < 8 * 8;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        if (sunmask != null) {
            ItemStack rest = inputSlot().getItem();
            inputSlot().set(ItemStack.EMPTY);
            if (!rest.isEmpty()) give(player, rest);
            sunmask.setCustomer(null);
        }
    }
}
