// Stand-in for Minecraft's LootTable: what a loot table rolls; items given in code, or pools read from a loot table file (item entries, set_count, registered conditions).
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
        // Stacks go out as rolled in this stub; the game splits any stack above its maximum size
        // into several stacks.
        for (ItemStack stack : items) output.accept(stack.copy());
        LootContext context = new LootContext(params, params.getLevel().getRandom());
        for (Pool pool : pools) pool.roll(context, output);
    }

    private List<Pool> pools = List.of();

    /** One item entry: its weight, count range and conditions. */
    private record Entry(net.minecraft.world.item.Item item, int weight, int min, int max,
                         List<net.minecraft.world.level.storage.loot.predicates.LootItemCondition> conditions) {
    }

    /** A pool: its rolls draw weighted entries among those whose conditions hold, when the pool's hold. */
    private record Pool(int minRolls, int maxRolls, List<Entry> entries,
                        List<net.minecraft.world.level.storage.loot.predicates.LootItemCondition> conditions) {
        void roll(LootContext context, Consumer<ItemStack> output) {
            if (!conditions.stream().allMatch(c -> c.test(context))) return;
            // The roll count in this stub ignores bonus_rolls, which the game adds, scaled by the
            // context's luck.
            int rolls = minRolls + context.getRandom().nextInt(maxRolls - minRolls + 1);
            for (int i = 0; i < rolls; i++) {
                List<Entry> open = entries.stream().filter(e -> e.conditions().stream().allMatch(c -> c.test(context))).toList();
                int total = open.stream().mapToInt(Entry::weight).sum();
                if (total <= 0) continue;
                int pick = context.getRandom().nextInt(total);
                for (Entry e : open) {
                    if ((pick -= e.weight()) >= 0) continue;
                    int count = e.min() + context.getRandom().nextInt(e.max() - e.min() + 1);
                    if (e.item() != null && count > 0) output.accept(new ItemStack(e.item(), count));
                    break;
                }
            }
        }
    }

    /** Reads a loot table file: pools with rolls, "minecraft:item" and "minecraft:empty" entries, set_count, and conditions by their registered type. */
    public static LootTable fromJson(com.google.gson.JsonObject json) {
        LootTable table = new LootTable(List.of());
        List<Pool> pools = new ArrayList<>();
        if (json.has("pools")) for (var p : json.getAsJsonArray("pools")) {
            com.google.gson.JsonObject pool = p.getAsJsonObject();
            int[] rolls = range(pool.get("rolls"), 1);
            List<Entry> entries = new ArrayList<>();
            for (var e : pool.getAsJsonArray("entries")) {
                com.google.gson.JsonObject entry = e.getAsJsonObject();
                String type = entry.get("type").getAsString();
                net.minecraft.world.item.Item item = null;
                if (type.endsWith("item")) {
                    net.minecraft.resources.Identifier id = net.minecraft.resources.Identifier.parse(entry.get("name").getAsString());
                    item = net.minecraft.core.registries.BuiltInRegistries.ITEM.getOptional(id)
                            .orElseThrow(() -> new IllegalStateException("Loot entry names a missing item " + id));
                } else if (!type.endsWith("empty")) {
                    // Only item and empty entries are read in this stub; the game also takes tag,
                    // loot_table, alternatives and other entry types.
                    throw new IllegalStateException("Unknown loot entry type " + type);
                }
                int[] count = {1, 1};
                if (entry.has("functions")) for (var f : entry.getAsJsonArray("functions")) {
                    // Only set_count is applied in this stub and other functions are skipped; the
                    // game applies each listed function.
                    if (f.getAsJsonObject().get("function").getAsString().endsWith("set_count")) count = range(f.getAsJsonObject().get("count"), 1);
                }
                entries.add(new Entry(item, entry.has("weight") ? entry.get("weight").getAsInt() : 1, count[0], count[1], conditions(entry)));
            }
            pools.add(new Pool(rolls[0], rolls[1], entries, conditions(pool)));
        }
        table.pools = List.copyOf(pools);
        return table;
    }

    private static int[] range(com.google.gson.JsonElement value, int absent) {
        if (value == null) return new int[]{absent, absent};
        if (value.isJsonPrimitive()) return new int[]{value.getAsInt(), value.getAsInt()};
        com.google.gson.JsonObject o = value.getAsJsonObject();
        return new int[]{o.get("min").getAsInt(), o.get("max").getAsInt()};
    }

    @SuppressWarnings("unchecked")
    private static List<net.minecraft.world.level.storage.loot.predicates.LootItemCondition> conditions(com.google.gson.JsonObject owner) {
        List<net.minecraft.world.level.storage.loot.predicates.LootItemCondition> out = new ArrayList<>();
        if (owner.has("conditions")) for (var c : owner.getAsJsonArray("conditions")) {
            net.minecraft.resources.Identifier id = net.minecraft.resources.Identifier.parse(c.getAsJsonObject().get("condition").getAsString());
            com.mojang.serialization.MapCodec<? extends net.minecraft.world.level.storage.loot.predicates.LootItemCondition> codec =
                    net.minecraft.core.registries.BuiltInRegistries.LOOT_CONDITION_TYPE.getOptional(id)
                            .orElseThrow(() -> new IllegalStateException("Unknown loot condition " + id));
            out.add(codec.codec().parse(com.mojang.serialization.JsonOps.INSTANCE, c)
                    .getOrThrow(m -> new IllegalStateException("Bad loot condition " + id + ": " + m)));
        }
        return out;
    }

    public List<ItemStack> getRandomItems(LootParams params) {
        List<ItemStack> out = new ArrayList<>();
        getRandomItems(params, out::add);
        return out;
    }
}
