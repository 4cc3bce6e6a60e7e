/*
 * Builds the doorwright bench's container menu: five bench slots, the player's inventory and
 * hotbar, and the bench's nine synced settings. Menu slots 0 to 4 are the bench slots in container
 * order, 5 to 31 the main inventory and 32 to 40 the hotbar, an order quickMoveStack relies on.
 * Button 0 asks the bench to craft, and tab decides which bench slots are active.
 */
package com.selvitec.door.bench;

import com.selvitec.door.SelvitecDoors;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class DoorwrightBenchMenu extends AbstractContainerMenu {
  public static final int WIDTH = 242, HEIGHT = 224;
  public static final int TAB_PROPERTIES = 0, TAB_MATERIALS = 1, TAB_CODE = 2;

  private final Container items;
  private final ContainerData data;
  public final DoorwrightBenchBlockEntity bench;
  /** Currently shown tab; a negative value leaves all slots active. */
  public int tab = -1;

  /**
   * Without a bench this builds its own empty container and data array, so button presses do
   * nothing and stillValid always holds.
   */
  public DoorwrightBenchMenu(int id, Inventory inventory) {
    this(id, inventory, new SimpleContainer(5), new SimpleContainerData(DoorwrightBenchBlockEntity.FIELDS), null);
  }

  public DoorwrightBenchMenu(int id, Inventory inventory, DoorwrightBenchBlockEntity bench) {
    this(id, inventory, bench.items(), bench.data(), bench);
  }

  private DoorwrightBenchMenu(int id, Inventory inventory, Container items, ContainerData data,
      DoorwrightBenchBlockEntity bench) {
    super(SelvitecDoors.DOORWRIGHT_BENCH_MENU, id);
    this.items = items;
    this.data = data;
    this.bench = bench;
    checkContainerSize(items, 5);

    addSlot(new BenchSlot(items, DoorwrightBenchBlockEntity.FRAME, 208, 36));
    addSlot(new BenchSlot(items, DoorwrightBenchBlockEntity.TOP, 208, 54));
    addSlot(new BenchSlot(items, DoorwrightBenchBlockEntity.BOTTOM, 208, 72));
    // EDIT shares TOP's position; isActive shows only one of them, depending on edit mode.
    addSlot(new BenchSlot(items, DoorwrightBenchBlockEntity.EDIT, 208, 54));
    addSlot(new BenchSlot(items, DoorwrightBenchBlockEntity.OUTPUT, 176, 114));
    for (int row = 0; row < 3; row++) {
      // Inventory indices 9 to 35 are the main rows; the hotbar, 0 to 8, is added next.
      for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col + row * 9 + 9, 41 + col * 18, 142 + row * 18));
    }
    for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col, 41 + col * 18, 200));
    addDataSlots(data);
  }

  public int get(int index) {
    return data.get(index);
  }

  /**
   * Reads the edit bit from the synced data rather than from the bench, so it also works when
   * bench is null.
   */
  public boolean editMode() {
    return (data.get(DoorwrightBenchBlockEntity.FLAGS) & DoorwrightBenchBlockEntity.FLAG_EDIT) != 0;
  }

  @Override
  public boolean clickMenuButton(Player player, int id) {
    return id == 0 && bench != null && bench.press();
  }

  @Override
  public boolean stillValid(Player player) {
    return bench == null || Container.stillValidBlockEntity(bench, player);
  }

  @Override
  public ItemStack quickMoveStack(Player player, int index) {
    Slot slot = slots.get(index);
    if (!slot.hasItem()) return ItemStack.EMPTY;
    ItemStack stack = slot.getItem();
    ItemStack before = stack.copy();
    // Bench slots empty into the player slots starting from the end; crafted doors go only to EDIT
    // and other items to the three material slots, where mayPlace still filters them. Returning
    // EMPTY reports that nothing moved.
    if (index < 5) {
      if (!moveItemStackTo(stack, 5, slots.size(), true)) return ItemStack.EMPTY;
    } else if (stack.is(SelvitecDoors.CRAFTED_DOOR_ITEM)) {
      if (!moveItemStackTo(stack, 3, 4, false)) return ItemStack.EMPTY;
    } else if (!moveItemStackTo(stack, 0, 3, false)) return ItemStack.EMPTY;
    if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY); else slot.setChanged();
    slot.onTake(player, stack);
    return before;
  }

  private final class BenchSlot extends Slot {
    BenchSlot(Container container, int slot, int x, int y) {
      super(container, slot, x, y);
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
      return switch (getContainerSlot()) {
        case DoorwrightBenchBlockEntity.FRAME -> DoorMaterials.of(stack, true) != null;
        case DoorwrightBenchBlockEntity.TOP, DoorwrightBenchBlockEntity.BOTTOM ->
            DoorMaterials.of(stack, false) != null;
        case DoorwrightBenchBlockEntity.EDIT -> stack.is(SelvitecDoors.CRAFTED_DOOR_ITEM);
        // The output slot falls here, so nothing can be placed into it; it can only be taken from.
        default -> false;
      };
    }

    @Override
    public boolean isActive() {
      // With no tab chosen every slot is active and the output always is; otherwise only the
      // materials tab shows slots, EDIT in edit mode and the three material slots outside it.
      if (tab < 0 || getContainerSlot() == DoorwrightBenchBlockEntity.OUTPUT) return true;
      boolean edit = editMode();
      return tab == TAB_MATERIALS
          && (getContainerSlot() == DoorwrightBenchBlockEntity.EDIT ? edit : !edit);
    }
  }
}
