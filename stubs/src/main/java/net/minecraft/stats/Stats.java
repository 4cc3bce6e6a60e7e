// Stand-in for Minecraft's Stats: the statistics the mods award; nothing keeps the counts.
package net.minecraft.stats;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public final class Stats {
    private Stats() {
    }

    public static final StatType<Item> ITEM_USED = new StatType<>();
    public static final StatType<Item> ITEM_CRAFTED = new StatType<>();
    public static final Identifier INTERACT_WITH_CAMPFIRE = Identifier.withDefaultNamespace("interact_with_campfire");
}
