package com.selvitec.cinematic.client;

import com.selvitec.cinematic.net.EnchantDisplayPayload;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side enchanting table display state, fed by {@link EnchantDisplayPayload}:
 * the table's item, lapis, facing and last flash. {@code client/} only.
 */
public final class ClientEnchants {

	public static final Map<BlockPos, Entry> TABLES = new HashMap<>();

	private ClientEnchants() {
	}

	public static final class Entry {

		public ItemStack item = ItemStack.EMPTY;
		public int lapis;
		public Direction side = Direction.SOUTH;

		/** The clock second the flash began; -10 is long gone. */
		public double flashAt = -10.0;
	}

	@Nullable
	public static Entry get(final BlockPos pos) {
		return TABLES.get(pos);
	}

	public static void apply(final EnchantDisplayPayload p) {
		// Keyed by an immutable copy so the key cannot change after insert.
		final Entry e = TABLES.computeIfAbsent(p.pos().immutable(), k -> new Entry());
		e.item = p.item();
		e.lapis = p.lapis();
		e.side = Direction.from2DDataValue(p.side());
		// An empty table is dropped unless it flashed within the last two seconds. After a flash
		// at 10.0, an empty payload keeps the entry until 12.0.
		if (e.item.isEmpty() && e.lapis == 0 && Scene.clock() - e.flashAt > 2.0) {
			TABLES.remove(p.pos());
		}
	}

	/**
	 * Stamps a flash on the table and bursts sparks at its item position.
	 * @param pos the table in question
	 */
	public static void flash(final BlockPos pos) {
		// Creates the entry if absent, facing SOUTH until a display payload sets the side.
		final Entry existing = TABLES.computeIfAbsent(pos.immutable(), k -> new Entry());
		existing.flashAt = Scene.clock();

		EnchantFx.burst(EnchantStation.itemPosition(pos, existing.side, Scene.clock()), 0.7);
	}

	public static void unloadChunk(final ChunkPos chunk) {
		// Shifting by 4 floors toward negative infinity, so x = -1 lands in chunk -1, matching
		// ChunkPos.
		TABLES.keySet().removeIf(pos -> (pos.getX() >> 4) == chunk.x && (pos.getZ() >> 4) == chunk.z);
	}

	public static void clear() {
		TABLES.clear();
	}
}
