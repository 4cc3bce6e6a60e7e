package com.selvitec.creature.stoneshaper;

import java.util.Objects;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * The Stone-Shaper's trade menu: one input slot, the player inventory, and synced status data
 * (the boss's entity id and whether its trial is obstructed).
 */
public class StoneshaperTradeMenu extends AbstractContainerMenu {
    /** Data index of the Stone-Shaper's entity id. */
    public static final int DATA_ENTITY = 0;
    /** Data index that is 1 while the trial is obstructed. */
    public static final int DATA_OBSTRUCTED = 1;
    public static final int DATA_COUNT = 2;

    private final Container input;
    private final ContainerData data;
    @Nullable
    private final StoneshaperEntity boss;
    private final Player player;

    /**
     * Used by the MenuType factory. With no boss, status comes only from synced data.
     */
    public StoneshaperTradeMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, null);
    }

    public StoneshaperTradeMenu(int containerId, Inventory inventory, @Nullable StoneshaperEntity boss) {
        super(StoneshaperTrade.TRADE_MENU, containerId);
        this.player = inventory.player;
        this.boss = boss;
        this.input = new SimpleContainer(1);
        // With a boss, reads come live from the entity. Without one, they return the values that
        // sync wrote through set.
        this.data = new ContainerData() {
            private final int[] values;

            {
                Objects.requireNonNull(StoneshaperTradeMenu.this);
                values = new int[DATA_COUNT];
            }

            @Override
            public int get(int index) {
                // Any index other than DATA_ENTITY is read as the obstructed flag.
                if (index == DATA_ENTITY) return boss != null ? boss.getId() : values[DATA_ENTITY];
                // Reports 1 while the boss is obstructed, otherwise the stored value.
                return boss != null && boss.isTestObstructed() ? 1 : values[DATA_OBSTRUCTED];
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

        // Slot 0 must stay the input: inputSlot and quickMoveStack depend on that index. Slots 1
        // to 27 are the main inventory and 28 to 36 the hotbar.
        addSlot(new Slot(input, 0, 69, 54));

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory index col + row * 9 + 9 covers 9 to 35. For example, row 1, col 2
                // gives 20.
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 8 + col * 18, 142));
        }
        addDataSlots(data);
    }

    @Nullable
    public StoneshaperEntity boss() {
        return boss;
    }

    @Nullable
    public Entity bossEntity(Level level) {
        // A data slot syncs as a short, so only the id's low 16 bits reach the client: the
        // Stoneshaper within 8 blocks whose id ends in them is the one. Returns null if none is.
        short id = (short) data.get(DATA_ENTITY);
        for (StoneshaperEntity found : level.getEntitiesOfClass(StoneshaperEntity.class,
                player.getBoundingBox().inflate(8))) {
            if ((short) found.getId() == id) return found;
        }
        return null;
    }

    /** Whether the trial is currently obstructed. */
    public boolean obstructed() {
        return data.get(DATA_OBSTRUCTED) != 0;
    }

    public Slot inputSlot() {
        return slots.get(0);
    }

    public void returnItems(Player to) {
        Slot slot = inputSlot();
        ItemStack rest = slot.getItem();
        if (rest.isEmpty()) return;
        slot.set(ItemStack.EMPTY);
        // What does not fit in the inventory, or cannot reach a dead or disconnected player, is
        // dropped at the player's position.
        boolean absent = !to.isAlive() || to instanceof ServerPlayer sp && sp.hasDisconnected();
        if (absent || !to.getInventory().add(rest)) {
            to.level().addFreshEntity(new ItemEntity(
                    to.level(), to.getX(), to.getY(), to.getZ(), rest));
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack moved = ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return moved;
        ItemStack stack = slot.getItem();
        moved = stack.copy();
        if (index == 0) {
            // Shift-clicking the input fills the player slots from the end. Inventory items can
            // only move into the input.
            if (!moveItemStackTo(stack, 1, slots.size(), true)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(stack, 0, 1, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return moved;
    }

    @Override
    public boolean stillValid(Player player) {
        // A boss-less menu is never closed by this check.
        if (boss == null) return true; // a menu built without a boss reference
        // The menu closes when the boss dies, changes customer, or starts testing.
        return boss.isAlive() && boss.getCustomer() == player && !boss.isTesting();
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Only a menu holding a boss hands back items and clears the customer.
        if (boss != null) {
            returnItems(player);
            boss.setCustomer(null);
        }
    }
}
