package com.selvitec.cinematic.client;

import com.selvitec.cinematic.net.MenuDisplayPayload;
import com.selvitec.cinematic.net.MenuFxPayload;
import com.selvitec.cinematic.station.StationKind;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side menu display state, fed by {@link MenuDisplayPayload}
 * and {@link MenuFxPayload}, keyed by block pos. {@code client/} only.
 */
public final class ClientMenus {

	/**
	 * Keys are immutable copies; only chunk unload, clear and an empty display payload remove
	 * entries.
	 */
	public static final Map<BlockPos, Entry> BLOCKS = new HashMap<>();

	private ClientMenus() {
	}

	public static final class Entry {

		public StationKind kind;
		public Direction side = Direction.SOUTH;
		public List<ItemStack> items = List.of();

		/** Clock second the server broadcast the fx; -10 = long ago. */
		public double fxAt = -10.0;

		// -- slot move -------------------------------------------------------

		/** Clock second the server broadcast the move; -10 = long ago. */
		public double moveAt = -10.0;

		/** The menu contents carried by the move. */
		public List<ItemStack> moveItems = List.of();

		/** Result-slot contents carried by the move. */
		public ItemStack moveResult = ItemStack.EMPTY;

		/** True when the move goes to the taker's bag rather than their hands. */
		public boolean moveToBag;

		/** Entity id of the taker; -1 when none. */
		public int moveBy = -1;

		public double spin;

		public double run;

		/** The moved item in the given slot, or empty past the end. */
		public ItemStack moved(final int slot) {
			// A negative slot throws.
			return slot < this.moveItems.size() ? this.moveItems.get(slot) : ItemStack.EMPTY;
		}

		/**
		 * Where the taker is now: above their eyes for a bag move, below them
		 * otherwise; {@code fallback} when the taker entity can't be resolved.
		 */
		public Vec3 taker(final Vec3 fallback) {
			final Minecraft mc = Minecraft.getInstance();
			final Entity who = mc.level == null ? null : mc.level.getEntity(this.moveBy);
			if (who == null) {
				return fallback;
			}
			final Vec3 eye = who.getEyePosition(mc.getDeltaTracker().getGameTimeDeltaPartialTick(false));
			// A bag move aims 0.25 above the eyes, a hand move 0.55 below them.
			return this.moveToBag ? eye.add(0.0, 0.25, 0.0) : eye.add(0.0, -0.55, 0.0);
		}
	}

	public static void apply(final MenuDisplayPayload p) {
		// Also true for an empty list.
		if (p.items().stream().allMatch(ItemStack::isEmpty)) {
			final Entry existing = BLOCKS.get(p.pos());
			// Keep the entry while a recent fx or move is still playing.
			if (existing != null && (Scene.clock() - existing.fxAt < 2.0
					|| Scene.clock() - existing.moveAt < 3.0)) {
				// Only the items are cleared. An empty payload within 2 s of the fx or 3 s of the
				// move keeps the entry; a later one removes it.
				existing.items = List.of();
			} else {
				BLOCKS.remove(p.pos());
			}
			return;
		}

		// Kind and side change only on a non-empty payload.
		final Entry entry = BLOCKS.computeIfAbsent(p.pos().immutable(), k -> new Entry());
		entry.kind = p.kind();
		entry.side = Direction.from2DDataValue(p.side());
		entry.items = p.items();
	}

	public static void fx(final MenuFxPayload p) {
		// Created if absent with the default side and no items; only kind and fxAt are set.
		final Entry entry = BLOCKS.computeIfAbsent(p.pos().immutable(), k -> new Entry());
		entry.kind = p.kind();
		entry.fxAt = Scene.clock();
	}

	/**
	 * Records a move: its contents, result, destination and taker (see {@link #taker}).
	 */
	public static void move(final MenuFxPayload p) {
		final Entry entry = BLOCKS.computeIfAbsent(p.pos().immutable(), k -> new Entry());
		entry.kind = p.kind();
		entry.moveAt = Scene.clock();
		entry.moveItems = p.items();
		entry.moveResult = p.result();
		// Variant 1 means the bag; any other value means the hands.
		entry.moveToBag = p.variant() == 1;
		entry.moveBy = p.entityId();
		// Tracked per entity across all blocks. It survives chunk unload and is dropped only by
		// forgetEntity or clear.
		MOVE_BY_ENTITY.put(p.entityId(), Scene.clock());
	}

	/** Clock second of each entity's last move, by entity id. */
	public static final Map<Integer, Double> MOVE_BY_ENTITY = new HashMap<>();

	/** Seconds since this entity's last move anywhere (enormous when never). */
	public static double sinceMove(final int entityId) {
		final Double at = MOVE_BY_ENTITY.get(entityId);
		// 1e9 seconds stands in for "never", far past any timing window.
		return at == null ? 1e9 : Scene.clock() - at;
	}

	public static void forgetEntity(final int entityId) {
		MOVE_BY_ENTITY.remove(entityId);
	}

	public static void unloadChunk(final ChunkPos chunk) {
		BLOCKS.keySet().removeIf(pos -> (pos.getX() >> 4) == chunk.x && (pos.getZ() >> 4) == chunk.z);
	}

	public static void clear() {
		BLOCKS.clear();
		MOVE_BY_ENTITY.clear();
	}
}
