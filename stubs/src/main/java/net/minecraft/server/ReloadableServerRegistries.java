// Stand-in for Minecraft's ReloadableServerRegistries: the server's reloadable data (loot tables, read from data/<ns>/loot_table/).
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

        /** Reads every loot table file of the data packs, as the server does when it starts. */
        public void load(net.minecraft.server.packs.resources.ResourceManager manager) {
            net.minecraft.resources.FileToIdConverter files = net.minecraft.resources.FileToIdConverter.json("loot_table");
            files.listMatchingResources(manager).forEach((file, resource) -> {
                try (java.io.Reader reader = resource.openAsReader()) {
                    lootTables.put(ResourceKey.create(net.minecraft.core.registries.Registries.LOOT_TABLE, files.fileToId(file)),
                            LootTable.fromJson(com.google.gson.JsonParser.parseReader(reader).getAsJsonObject()));
                } catch (java.io.IOException e) {
                    throw new IllegalStateException("Cannot read loot table " + file, e);
                }
            });
        }
    }
}
