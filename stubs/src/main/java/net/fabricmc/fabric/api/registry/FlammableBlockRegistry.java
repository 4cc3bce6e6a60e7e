// Stand-in for Fabric's FlammableBlockRegistry: how readily blocks catch fire and burn away.
package net.fabricmc.fabric.api.registry;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;

public final class FlammableBlockRegistry {
    private static final FlammableBlockRegistry DEFAULT = new FlammableBlockRegistry();

    private final Map<Block, Entry> entries = new IdentityHashMap<>();

    private FlammableBlockRegistry() {
    }

    public static FlammableBlockRegistry getDefaultInstance() {
        return DEFAULT;
    }

    public void add(Block block, int burn, int spread) {
        entries.put(block, new Entry(burn, spread));
    }

    public void add(Block block, Entry entry) {
        entries.put(block, entry);
    }

    /** The block's entry, or null when it does not burn. */
    public Entry get(Block block) {
        return entries.get(block);
    }

    public void remove(Block block) {
        entries.remove(block);
    }

    public record Entry(int burnChance, int spreadChance) {
        public int getBurnChance() {
            return burnChance;
        }

        public int getSpreadChance() {
            return spreadChance;
        }

        /** How readily the block burns away (the game's burn odds). */
        public int getBurnOdds() {
            return burnChance;
        }
    }
}
