/*
 * Keeps the doorwright bench's five item slots and the door settings chosen in its menu, and turns
 * them into crafted door items. The menu reads settings through the data view and writes them
 * through set, which clamps or ignores bad values. result previews a craft without changing
 * anything, and press commits it by consuming inputs and filling the output slot. Every item or
 * setting change marks the block entity dirty, so the save and load methods persist everything
 * under fixed keys.
 */
package com.selvitec.door.bench;

import com.selvitec.door.CraftedDoorSpec;
import com.selvitec.door.CraftedMovement;
import com.selvitec.door.DoorSound;
import com.selvitec.door.SelvitecDoors;
import com.selvitec.door.RedstoneMode;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class DoorwrightBenchBlockEntity extends BlockEntity implements MenuProvider {
  /**
   * Container slot indices; the menu adds its bench slots in this same order, so menu slots 0 to 4
   * match them.
   */
  public static final int FRAME = 0, TOP = 1, BOTTOM = 2, EDIT = 3, OUTPUT = 4;
  /**
   * get and getCount cover indices 0 to 8, so CODE_VALUE, which equals FIELDS, is never read back
   * and only takes effect through set with a pending code string.
   */
  public static final int MOVEMENT = 0, SOUND = 1, OPENING = 2, AUTO_CLOSE = 3, REDSTONE = 4,
      FLAGS = 5, CODE_LENGTH = 6, CODE_HIGH = 7, CODE_LOW = 8, CODE_VALUE = 9, FIELDS = 9;
  /**
   * Bits packed into the FLAGS value; for example 5 means double door and edit mode, without
   * proximity.
   */
  public static final int FLAG_DOUBLE = 1, FLAG_PROXIMITY = 2, FLAG_EDIT = 4;

  /**
   * Forwards slot changes to the block entity so item edits also mark it for saving.
   */
  private final SimpleContainer items = new SimpleContainer(5) {
    @Override
    public void setChanged() {
      super.setChanged();
      DoorwrightBenchBlockEntity.this.setChanged();
    }
  };
  private CraftedMovement movement = CraftedMovement.ROTATING_DOOR;
  private DoorSound sound = DoorSound.WOODEN_DOOR;
  private int openingTicks = 6, autoCloseTicks;
  private RedstoneMode redstone = RedstoneMode.STANDARD;
  private boolean doubleDoor = true, proximity, edit;
  private String code = "";
  /**
   * Rebuilt from code whenever set accepts a new code, and saved separately from it.
   */
  private Optional<CraftedDoorSpec.CodeLock> lock = Optional.empty();

  private final ContainerData data = new ContainerData() {
    @Override
    public int get(int index) {
      return switch (index) {
        case MOVEMENT -> movement.ordinal();
        case SOUND -> sound.ordinal();
        case OPENING -> openingTicks;
        case AUTO_CLOSE -> autoCloseTicks;
        case REDSTONE -> redstone.ordinal();
        case FLAGS -> (doubleDoor ? FLAG_DOUBLE : 0) | (proximity ? FLAG_PROXIMITY : 0)
            | (edit ? FLAG_EDIT : 0);
        case CODE_LENGTH -> code.length();
        // A code is sent as its last three digits (CODE_LOW) and the digits before them
        // (CODE_HIGH), each parsed as a number: "12345" gives 12 and 345, "42" gives 0 and 42.
        // Leading zeros are lost, so CODE_LENGTH is sent as well to tell "0042" from "42".
        case CODE_HIGH -> code.length() <= 3 ? 0
            : Integer.parseInt(code.substring(0, code.length() - 3));
        case CODE_LOW -> code.isEmpty() ? 0
            : Integer.parseInt(code.substring(Math.max(0, code.length() - 3)));
        default -> 0;
      };
    }

    @Override
    public void set(int index, int value) {
      // Generic data writes carry no code string, so a write to CODE_VALUE through this path
      // changes nothing.
      DoorwrightBenchBlockEntity.this.set(index, value, null);
    }

    @Override
    public int getCount() {
      return FIELDS;
    }
  };

  public DoorwrightBenchBlockEntity(BlockPos pos, BlockState state) {
    super(SelvitecDoors.DOORWRIGHT_BENCH_BLOCK_ENTITY, pos, state);
  }

  public SimpleContainer items() {
    return items;
  }

  public ContainerData data() {
    return data;
  }

  /**
   * Enum indices out of range and unselectable sounds keep the current value; tick counts are
   * clamped, so an opening time of 0 becomes 1. setChanged runs for every index, including ignored
   * ones.
   */
  public void set(int index, int value, String pendingCode) {
    switch (index) {
      case MOVEMENT -> {
        if (value >= 0 && value < CraftedMovement.values().length) {
          movement = CraftedMovement.values()[value];
        }
      }
      case SOUND -> {
        if (value >= 0 && value < DoorSound.values().length
            && DoorSound.values()[value].selectable()) {
          sound = DoorSound.values()[value];
        }
      }
      case OPENING -> openingTicks = Math.max(1, Math.min(CraftedDoorSpec.MAX_TICKS, value));
      case AUTO_CLOSE -> autoCloseTicks = Math.max(0, Math.min(CraftedDoorSpec.MAX_TICKS, value));
      case REDSTONE -> {
        if (value >= 0 && value < RedstoneMode.values().length) {
          redstone = RedstoneMode.values()[value];
        }
      }
      case FLAGS -> {
        doubleDoor = (value & FLAG_DOUBLE) != 0;
        proximity = (value & FLAG_PROXIMITY) != 0;
        edit = (value & FLAG_EDIT) != 0;
      }
      case CODE_VALUE -> {
        // An empty code clears the lock, a non-empty one must pass CodeLock.valid, and an
        // unchanged code is skipped so the lock is not rebuilt.
        if (pendingCode != null && (pendingCode.isEmpty() || CraftedDoorSpec.CodeLock.valid(pendingCode))
            && !pendingCode.equals(code)) {
          code = pendingCode;
          lock = CraftedDoorSpec.CodeLock.of(code);
        }
      }
      default -> {}
    }
    setChanged();
  }

  public String code() {
    return code;
  }

  public CraftedDoorSpec spec(BlockState frame, BlockState top, BlockState bottom) {
    return new CraftedDoorSpec(movement, sound, openingTicks, autoCloseTicks, doubleDoor, proximity,
        redstone, lock, frame, top, bottom);
  }

  public ItemStack result() {
    // Edit mode re-specs the crafted doors in the EDIT slot: the whole stack is copied and keeps
    // its old frame, top and bottom (or the DEFAULT spec's), while all other settings come from
    // the bench.
    if (edit) {
      ItemStack doors = items.getItem(EDIT);
      if (!doors.is(SelvitecDoors.CRAFTED_DOOR_ITEM)) return ItemStack.EMPTY;
      CraftedDoorSpec old = doors.getOrDefault(SelvitecDoors.CRAFTED_DOOR_SPEC, CraftedDoorSpec.DEFAULT);
      ItemStack out = doors.copy();
      out.set(SelvitecDoors.CRAFTED_DOOR_SPEC, spec(old.frame(), old.top(), old.bottom()));
      return out;
    }
    // All three material slots must hold accepted materials, the frame slot under the stricter
    // frame rule; one door is made per press.
    BlockState frame = DoorMaterials.of(items.getItem(FRAME), true);
    BlockState top = DoorMaterials.of(items.getItem(TOP), false);
    BlockState bottom = DoorMaterials.of(items.getItem(BOTTOM), false);
    if (frame == null || top == null || bottom == null) return ItemStack.EMPTY;
    ItemStack out = new ItemStack(SelvitecDoors.CRAFTED_DOOR_ITEM);
    out.set(SelvitecDoors.CRAFTED_DOOR_SPEC, spec(frame, top, bottom));
    return out;
  }

  public boolean press() {
    ItemStack result = result();
    ItemStack output = items.getItem(OUTPUT);
    if (result.isEmpty()) return false;
    // The result fits into an empty output, or onto an output with the same item and components
    // while the total stays within the max stack size.
    boolean fits = output.isEmpty()
        || ItemStack.isSameItemSameComponents(output, result)
        && output.getCount() + result.getCount() <= output.getMaxStackSize();
    if (!fits) return false;
    // Edit mode empties the whole EDIT slot because the result copied its full count; normal
    // crafting takes one item from each material slot.
    if (edit) {
      items.setItem(EDIT, ItemStack.EMPTY);
    } else {
      items.removeItem(FRAME, 1);
      items.removeItem(TOP, 1);
      items.removeItem(BOTTOM, 1);
    }
    if (output.isEmpty()) {
      items.setItem(OUTPUT, result);
    } else {
      // Growing the existing stack changes it in place, so the container is told about the change
      // explicitly.
      output.grow(result.getCount());
      items.setChanged();
    }
    return true;
  }

  @Override
  public Component getDisplayName() {
    return Component.translatable("block.selvitec.doorwright_bench");
  }

  @Override
  public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
    return new DoorwrightBenchMenu(id, inventory, this);
  }

  @Override
  public void preRemoveSideEffects(BlockPos pos, BlockState state) {
    if (level != null) Containers.dropContents(level, pos, items);
  }

  @Override
  protected void loadAdditional(ValueInput input) {
    super.loadAdditional(input);
    NonNullList<ItemStack> list = NonNullList.withSize(5, ItemStack.EMPTY);
    ContainerHelper.loadAllItems(input, list);
    for (int i = 0; i < list.size(); i++) items.setItem(i, list.get(i));
    movement = input.read("movement", CraftedMovement.CODEC).orElse(CraftedMovement.ROTATING_DOOR);
    sound = input.read("sound", DoorSound.CODEC).orElse(DoorSound.WOODEN_DOOR);
    openingTicks = input.getIntOr("opening_ticks", 6);
    autoCloseTicks = input.getIntOr("auto_close_ticks", 0);
    // Redstone is stored as an ordinal and clamped on read, so a stored value past the end maps to
    // the last mode and a negative one to the first.
    redstone = RedstoneMode.values()[Math.max(0,
        Math.min(RedstoneMode.values().length - 1, input.getIntOr("redstone", 0)))];
    doubleDoor = input.getBooleanOr("double_door", true);
    proximity = input.getBooleanOr("proximity", false);
    edit = input.getBooleanOr("edit", false);
    code = input.getStringOr("code", "");
    // The lock is read as saved rather than rebuilt from code, and is empty when none was stored.
    lock = input.read("lock", CraftedDoorSpec.CodeLock.CODEC);
  }

  @Override
  protected void saveAdditional(ValueOutput output) {
    super.saveAdditional(output);
    NonNullList<ItemStack> list = NonNullList.withSize(5, ItemStack.EMPTY);
    for (int i = 0; i < 5; i++) list.set(i, items.getItem(i));
    ContainerHelper.saveAllItems(output, list);
    output.store("movement", CraftedMovement.CODEC, movement);
    output.store("sound", DoorSound.CODEC, sound);
    output.putInt("opening_ticks", openingTicks);
    output.putInt("auto_close_ticks", autoCloseTicks);
    output.putInt("redstone", redstone.ordinal());
    output.putBoolean("double_door", doubleDoor);
    output.putBoolean("proximity", proximity);
    output.putBoolean("edit", edit);
    output.putString("code", code);
    lock.ifPresent(l -> output.store("lock", CraftedDoorSpec.CodeLock.CODEC, l));
  }
}
