package com.selvitec.creature.sunchieftain;

import com.selvitec.SelvitecMaxMod;

import java.util.Objects;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * The Sun Chieftain's trade interface: one input slot plus the player
 * inventory. The boss entity id is synced via {@link #data} so the client
 * screen can find the boss.
 */
public class SunChieftainTradeMenu extends AbstractContainerMenu {

    /**
     * Registered when the class loads; the factory resolves to the two-argument constructor, which
     * is the one the client uses.
     */
    public static final MenuType<SunChieftainTradeMenu> TRADE_MENU =
            Registry.register(BuiltInRegistries.MENU,
                    SelvitecMaxMod.id("sun_chieftain_trade"),
                    new MenuType<>(SunChieftainTradeMenu::new, FeatureFlags.VANILLA_SET));

    /**
     * Calling it loads the class, which runs the TRADE_MENU registration above.
     */
    public static void init() {}

    public static final int DATA_ENTITY = 0;
    public static final int DATA_COUNT = 1;

    public static final int INPUT_SLOT = 0;
    public static final int BUTTON_TRADE = 0;

    /** Distance in blocks from the boss within which the menu stays open. */
    private static final float REACH = 8.0f;

    private final Container input;
    private final ContainerData data;
    private final @Nullable SunChieftainEntity boss;
    private final Player player;

    /** Server-side constructor: knows which boss the player is bartering with,
     *  or {@code null} if there is none. */
    public SunChieftainTradeMenu(int id, Inventory playerInv,
            @Nullable SunChieftainEntity boss) {
        super(TRADE_MENU, id);
        this.player = playerInv.player;
        this.boss = boss;

        this.input = new SimpleContainer(1);
        this.data = new ContainerData() {
            private final int[] values = new int[DATA_COUNT];

            @Override
            public int get(int index) {
                // On the server the live boss id is returned and synced out. On the client, boss
                // is null, so the value written by set() is read instead.
                if (index == DATA_ENTITY && SunChieftainTradeMenu.this.boss != null) {
                    return SunChieftainTradeMenu.this.boss.getId();
                }
                return values[index];
            }

            @Override
            public void set(int index, int value) { values[index] = value; }

            @Override
            public int getCount() { return DATA_COUNT; }
        };

        // Single input slot.
        addSlot(new Slot(input, INPUT_SLOT, 69, 54));

        // Standard player inventory grid.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9-35 are the main grid and become menu slots 1-27. The hotbar
                // follows as menu slots 28-36.
                addSlot(new Slot(playerInv, col + row * 9 + 9,
                        8 + col * 18, 84 + row * 18));
            }
        }
        // Hotbar.
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(playerInv, col, 8 + col * 18, 142));
        }

        addDataSlots(data);
    }

    /** Client-side constructor; the boss is resolved later from the synced
     *  entity id via {@link #bossEntity}. */
    public SunChieftainTradeMenu(int id, Inventory playerInv) {
        this(id, playerInv, null);
    }

    public @Nullable SunChieftainEntity boss() {
        return boss;
    }

    /** Resolves the boss from the synced entity id; {@code null} if it isn't
     *  loaded or isn't a Sun Chieftain. */
    public @Nullable Entity bossEntity(Level level) {
        // A data slot syncs as a short, so only the id's low 16 bits reach the client: the Sun
        // Chieftain within REACH whose id ends in them is the one.
        short id = (short) data.get(DATA_ENTITY);
        for (SunChieftainEntity found : level.getEntitiesOfClass(SunChieftainEntity.class,
                player.getBoundingBox().inflate(REACH))) {
            if ((short) found.getId() == id) return found;
        }
        return null;
    }

    public Slot inputSlot() { return slots.get(INPUT_SLOT); }

    /** Button id 0 = "Trade". The single input slot is validated inside the
     *  boss so the menu itself stays agnostic about what's an eligible rune. */
    @Override
    public boolean clickMenuButton(Player clicker, int buttonId) {
        if (buttonId != BUTTON_TRADE) return false;
        // On the client, boss is always null, so trades only run on the server, and only for a
        // player the boss reports as its trading partner.
        if (boss == null || !boss.isTradingWith(clicker)) return false;

        boolean traded = boss.tradeWith(clicker, inputSlot());
        if (traded) {
            // Give back anything left in the input slot.
            returnItems(clicker);
        }
        // Sent even when the trade fails, so the client sees the slot's real contents.
        broadcastChanges();
        return traded;
    }

    /** Hand whatever is in the input slot back to the player, dropping it at
     *  their feet if the inventory is full. */
    public void returnItems(Player to) {
        Slot slot = inputSlot();
        ItemStack rest = slot.getItem();
        if (rest.isEmpty()) return;
        // The slot is cleared before the stack is handed over so it never sits in both places.
        // Whatever add() cannot fit stays in rest and is dropped.
        slot.set(ItemStack.EMPTY);
        // A dead or disconnected player's inventory is gone, so the stack is dropped for them too.
        boolean absent = !to.isAlive() || to instanceof ServerPlayer sp && sp.hasDisconnected();
        if (absent || !to.getInventory().add(rest)) {
            to.level().addFreshEntity(new ItemEntity(
                    to.level(), to.getX(), to.getY(), to.getZ(), rest));
        }
    }

    /** Shift-clicking between the input slot and the player inventory. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack result = stack.copy();
        if (index == INPUT_SLOT) {
            // Input → player inventory.
            if (!moveItemStackTo(stack, 1, slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else {
            // Player inventory → input slot.
            if (!moveItemStackTo(stack, INPUT_SLOT, INPUT_SLOT + 1, false)) {
                return ItemStack.EMPTY;
            }
        }
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        return result;
    }

    @Override
    public boolean stillValid(Player player) {
        // A client menu has no boss and never closes from here. 64 is 8 squared, so the limit is 8
        // blocks.
        return boss == null
                || (boss.isAlive() && boss.distanceToSqr(player) <= 64.0D);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        returnItems(player);
        // The boss is released only if this player is its customer, so closing the menu never ends
        // another player's trade.
        if (boss != null && Objects.equals(boss.getCustomer(), player)) {
            boss.setCustomer(null);
        }
    }
}
