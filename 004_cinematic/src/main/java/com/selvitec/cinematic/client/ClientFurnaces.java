package com.selvitec.cinematic.client;

import com.selvitec.cinematic.furnace.FurnaceWatch;
import com.selvitec.cinematic.net.FurnaceContentsPayload;
import com.selvitec.cinematic.station.StationKind;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side furnace display state, fed by {@link FurnaceContentsPayload}.
 * {@code client/} only.
 */
public final class ClientFurnaces {

	public static final Map<BlockPos, Entry> FURNACES = new HashMap<>();

	private ClientFurnaces() {
	}

	public static final class Entry {

		/**
		 * Always exactly three slots, indexed 0 to 2.
		 */
		public final ItemStack[] items = new ItemStack[FurnaceWatch.SLOTS];

		/** Clock second each slot's current item arrived; -10 = long ago. */
		public final double[] landedAt = new double[FurnaceWatch.SLOTS];

		Entry() {
			Arrays.fill(items, ItemStack.EMPTY);
			Arrays.fill(landedAt, -10.0);
		}
	}

	public static @Nullable Entry get(final BlockPos pos) {
		return FURNACES.get(pos);
	}

	public static ItemStack item(final BlockPos pos, final int slot) {
		final Entry entry = FURNACES.get(pos);
		// Any slot reads EMPTY when there is no entry. With an entry, a slot outside 0..2 throws.
		return entry == null ? ItemStack.EMPTY : entry.items[slot];
	}

	public static void apply(final FurnaceContentsPayload p) {
		// An empty list removes the furnace's entry outright.
		if (p.items().isEmpty()) {
			FURNACES.remove(p.pos());
			return;
		}

		final Entry entry = FURNACES.computeIfAbsent(p.pos().immutable(), k -> new Entry());
		// Items past the third are ignored, and a shorter list leaves the later slots unchanged.
		for (int i = 0; i < FurnaceWatch.SLOTS && i < p.items().size(); i++) {
			final ItemStack before = entry.items[i];
			final ItemStack after = p.items().get(i);
			// A new, swapped or grown slot: stamp it so the rendered stack can land.
			if (!after.isEmpty() && (before.isEmpty()
					|| !ItemStack.isSameItemSameComponents(before, after)
					|| after.getCount() > before.getCount())) {
				// Shrunk or emptied slots keep their old stamp; only a new item, a swap or growth
				// restamps.
				entry.landedAt[i] = Scene.clock();
			}
			entry.items[i] = after;
		}
	}

	/**
	 * Drops entries at loaded positions whose block is no longer a furnace station.
	 */
	public static void prune(final ClientLevel level) {
		// Entries in unloaded chunks are kept here; unloadChunk removes those.
		FURNACES.keySet().removeIf(pos -> {
			final StationKind kind = StationKind.of(level.getBlockState(pos));
			return level.isLoaded(pos) && (kind == null || !kind.isFurnace());
		});
	}

	public static void unloadChunk(final ChunkPos chunk) {
		FURNACES.keySet().removeIf(pos -> (pos.getX() >> 4) == chunk.x && (pos.getZ() >> 4) == chunk.z);
	}

	public static void clear() {
		FURNACES.clear();
	}
}
