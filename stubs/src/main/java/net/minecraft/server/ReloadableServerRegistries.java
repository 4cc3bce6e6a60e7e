// Stand-in for Minecraft's ReloadableServerRegistries: the server's reloadable data (loot tables); the stand-in loads no loot tables.
package net.minecraft.server;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

import java.util.HashMap;
import java.util.Map;

public final class ReloadableServerRegistries {
    private ReloadableServerRegistries() {
    }

    /** Loot tables by key; an unknown key gives the empty table. */
    public static class Holder {
        private final Map<ResourceKey<LootTable>, LootTable> lootTables = new HashMap<>();

        public LootTable getLootTable(ResourceKey<LootTable> key) {
            return lootTables.getOrDefault(key, LootTable.EMPTY);
        }
    }
}
