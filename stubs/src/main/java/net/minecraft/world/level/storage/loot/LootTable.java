// Stand-in for Minecraft's LootTable: what a loot table rolls; the stand-in loads no loot data, so tables roll nothing unless given items.
package net.minecraft.world.level.storage.loot;

import net.minecraft.world.item.ItemStack;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of());

    private final List<ItemStack> items;

    public LootTable(List<ItemStack> items) {
        this.items = List.copyOf(items);
    }

    public void getRandomItems(LootParams params, Consumer<ItemStack> output) {
        for (ItemStack stack : items) output.accept(stack.copy());
    }

    public List<ItemStack> getRandomItems(LootParams params) {
        List<ItemStack> out = new ArrayList<>();
        getRandomItems(params, out::add);
        return out;
    }
}
