// Stand-in for Minecraft's ContainerHelper: taking from slot lists, and saving them as an "Items" list.
package net.minecraft.world;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueOutput;

import java.util.List;

public final class ContainerHelper {
    private ContainerHelper() {
    }

    public static ItemStack removeItem(List<ItemStack> items, int slot, int count) {
        return slot >= 0 && slot < items.size() && !items.get(slot).isEmpty() && count > 0 ? items.get(slot).split(count) : ItemStack.EMPTY;
    }

    public static ItemStack takeItem(List<ItemStack> items, int slot) {
        if (slot < 0 || slot >= items.size()) return ItemStack.EMPTY;
        ItemStack stack = items.get(slot);
        items.set(slot, ItemStack.EMPTY);
        return stack;
    }

    /** Writes the non-empty slots as {Slot, item} entries under "Items"; with alwaysPutTag even when all are empty. */
    public static void saveAllItems(ValueOutput output, NonNullList<ItemStack> items, boolean alwaysPutTag) {
        ListTag list = new ListTag();
        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = items.get(i);
            if (stack.isEmpty()) continue;
            CompoundTag entry = new CompoundTag();
            entry.putByte("Slot", (byte) i);
            entry.put("item", ItemStack.CODEC.encodeStart(net.minecraft.nbt.NbtOps.INSTANCE, stack).getOrThrow());
            list.add(entry);
        }
        if (!list.isEmpty() || alwaysPutTag) output.buildResult().put("Items", list);
    }

    /** Writes the non-empty slots, leaving out "Items" when all are empty. */
    public static void saveAllItems(ValueOutput output, NonNullList<ItemStack> items) {
        saveAllItems(output, items, true);
    }

    /** One saved slot: its index and its stack. */
    private record Slotted(byte slot, ItemStack item) {
    }

    private static final com.mojang.serialization.Codec<Slotted> SLOTTED = com.mojang.serialization.codecs.RecordCodecBuilder.create(i -> i.group(
            com.mojang.serialization.Codec.BYTE.fieldOf("Slot").forGetter(Slotted::slot),
            ItemStack.CODEC.fieldOf("item").forGetter(Slotted::item)).apply(i, Slotted::new));

    /** Reads the {Slot, item} entries under "Items" back into their slots. */
    public static void loadAllItems(net.minecraft.world.level.storage.ValueInput input, NonNullList<ItemStack> items) {
        input.read("Items", com.mojang.serialization.Codec.list(SLOTTED)).ifPresent(list -> {
            for (Slotted entry : list) {
                int slot = entry.slot() & 255;
                if (slot < items.size()) items.set(slot, entry.item());
            }
        });
    }
}
