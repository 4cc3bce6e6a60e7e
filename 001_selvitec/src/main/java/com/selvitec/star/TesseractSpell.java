package com.selvitec.star;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.registry.TesseractLatticeBlock;
import com.selvitec.spell.ActiveSpell;
import com.selvitec.spell.SpellUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The Tesseract: an 8x8 grid of 64 cells carved one by one, entities lifted and hit by ring waves,
 * then a lattice of two nested cubes placed above the cage.
 *
 * <p>Cell plans are built on a background pool when possible and written, lit and released under
 * per-tick time budgets on the server thread; chunks are kept loaded by tickets while in use.
 */
public final class TesseractSpell extends ActiveSpell {
	public static final int DURATION = 682;
	public static final double REACH = 320.0;
	public static final double SKY_AIM = 200.0;

	// -Dhalia.tess.fast=false disables the asynchronous pipeline and carves each cell on the server
	// thread.
	private static final boolean FAST = !"false".equals(System.getProperty("selvitec.tess.fast"));
	// -Dhalia.tess.verify=true is passed on to the plan writer.
	private static final boolean VERIFY = Boolean.getBoolean("selvitec.tess.verify");

	private static final AtomicInteger THREADS = new AtomicInteger();
	// Server-wide count of chunk tickets held by live Tesseracts.
	private static final AtomicInteger HELD = new AtomicInteger();

	// Background pool for building cell plans.
	private static final ExecutorService POOL = Executors.newFixedThreadPool(
			Math.max(1, Runtime.getRuntime().availableProcessors()),
			r -> {
				Thread t = new Thread(r, "selvitec-tesseract-" + THREADS.incrementAndGet());
				// As daemon threads, the workers do not keep the JVM alive.
				t.setDaemon(true);
				t.setPriority(Thread.NORM_PRIORITY - 1);
				return t;
			});

	/** A cell whose plan is being built off-thread, and the work it covers. */
	private record Cell(TesseractBuild.Region region, CompletableFuture<TesseractPlan> future,
			TesseractBuild.Snapshot snapshot, Set<Long> keys) {}

	/** A written plan whose light is settling, and the tick it was written at, for the light deadline. */
	private record Settling(TesseractPlan.Write write, int since) {}

	/** A plan being written over several ticks, with the cell and chunks it claims. */
	private record Deferred(int idx, TesseractPlan.Write write, TesseractBuild.Region region, Set<Long> keys) {}

	private final double scale;
	private final int side;
	private final int cell;
	private final int ticketRadius;
	/** North-west corner of the cage footprint. */
	private final int minX;
	private final int minZ;
	private final int cageFloor;
	private final ChunkPos anchorChunk;

	private final int[] startTicks = TesseractMath.startTicks();
	private final boolean[] queued = new boolean[TesseractMath.CELLS];
	private final boolean[] done = new boolean[TesseractMath.CELLS];
	private final boolean[] synced = new boolean[TesseractMath.CELLS];
	private final Cell[] cells = new Cell[TesseractMath.CELLS];
	private final Map<Integer, Set<Long>> tickets = new HashMap<>();
	private final List<Integer> ready = new ArrayList<>();
	private final List<Integer> waiting = new ArrayList<>();

	// Chunks waiting to be relit, drained under a per-tick time budget.
	private final Deque<Long> chunkQueue = new ArrayDeque<>();
	private final Set<Long> pendingChunks = new HashSet<>();
	// Light futures of written cells, tracked until they complete or the spell ends.
	private final Map<Long, CompletableFuture<?>> lights = new HashMap<>();
	// A written cell whose light has not settled after this many ticks is told to settle.
	private static final int LIGHT_SETTLE_TICKS = 200;

	// Lowest frame base per carved column, so later cells do not measure ground that is already carved.
	private final Map<Long, Integer> columnBottom = new HashMap<>();
	private final List<Deferred> deferred = new ArrayList<>();
	private final List<Settling> settling = new ArrayList<>();
	private boolean cageHeld;

	public TesseractSpell(ServerPlayer caster, Vec3 anchor, long seed) {
		this(caster, anchor, seed, 1.0F);
	}

	public TesseractSpell(ServerPlayer caster, Vec3 anchor, long seed, float sizeSlider) {
		super(StarSkill.TESSERACT, caster, caster.position(), anchor, seed, false);
		this.scale = TesseractMath.scaleOf(sizeSlider);
		this.side = TesseractMath.cageSide(scale);
		this.cell = TesseractMath.cellSide(scale);
		this.ticketRadius = TesseractMath.ticketRadius(side);
		this.minX = TesseractMath.originCoord(anchor.x, side);
		this.minZ = TesseractMath.originCoord(anchor.z, side);
		this.cageFloor = TesseractMath.cageFloor(Mth.floor(anchor.y), scale, level.getMinY());
		this.anchorChunk = ChunkPos.containing(BlockPos.containing(anchor));
		// The cage keeps its footprint loaded until it is released.
		level.getChunkSource().addTicketWithRadius(StarEngine.TESSERACT_TICKET, anchorChunk, ticketRadius);
		cageHeld = true;
		// HELD counts the anchor ticket once, and releaseCage takes it back at most once.
		HELD.incrementAndGet();
	}

	/** Tickets currently held by live Tesseracts. */
	public static int ticketsHeld() {
		return HELD.get();
	}

	@Override
	protected void onTick(int t) {
		if (caster != null && t % 10 == 0) SpellUtil.ward(caster);

		if (t == TesseractMath.LIFT_TICK) lift();

		// In fast mode a cell may be queued a few ticks before its nominal start.
		int lead = FAST ? TesseractMath.FAST_LEAD : 0;
		for (int i = 0; i < TesseractMath.CELLS; i++) {
			if (!queued[i] && t - startTicks[i] - lead >= 0) {
				queued[i] = true;
				ready.add(i);
			}
		}
		schedule(t);

		for (int k = 0; k < TesseractMath.WAVES; k++) {
			if (t == TesseractMath.waveTick(k)) wave(k);
		}
		if (t == TesseractMath.LATTICE_TICK) lattice();

		// The anchor ticket is dropped once no light work or chunk relight is pending.
		if (cageHeld && t > TesseractMath.RELEASE_TICK && lights.isEmpty() && pendingChunks.isEmpty()) {
			releaseCage();
		}
	}

	@Override
	protected boolean finished() {
		// Ends after DURATION once all queues are drained.
		if (age > DURATION && idle()) return true;
		// Hard limit so a stuck spell does not hold its tickets forever.
		return age > TesseractMath.HARD_STOP;
	}

	private boolean idle() {
		return ready.isEmpty() && waiting.isEmpty() && deferred.isEmpty() && pendingChunks.isEmpty() && lights.isEmpty();
	}

	/**
	 * One scheduling pass: apply landed background builds, relight queued chunks, start new cells,
	 * advance pending writes, settle light and release the tickets of finished cells.
	 */
	private void schedule(int t) {
		long t0 = System.nanoTime();

		// 0. Bookkeeping: forget light futures that have already completed.
		lights.values().removeIf(CompletableFuture::isDone);

		// 1. Apply landed builds that are due.
		Iterator<Integer> it = waiting.iterator();
		while (it.hasNext()) {
			int idx = it.next();
			Cell cell = cells[idx];
			// In fast mode a cell can be queued up to 30 ticks early, but its plan is never
			// applied before its nominal start tick.
			if (t < startTicks[idx] || !cell.future().isDone()) continue;
			// The time check comes after the due check, so cells that are not yet due never use up
			// the budget. Breaking here leaves the rest in waiting for the next tick.
			if (System.nanoTime() - t0 > TesseractMath.APPLY_NANOS) break;
			it.remove();
			cells[idx] = null;
			applyCell(idx, cell);
		}

		// 2. Relight queued chunks inside the budget.
		long t1 = System.nanoTime();
		while (!chunkQueue.isEmpty() && System.nanoTime() - t1 < TesseractMath.CHUNK_NANOS) {
			long key = chunkQueue.poll();
			// A chunk leaves the pending set even when it is not loaded. In that case its relight
			// is skipped.
			pendingChunks.remove(key);
			LevelChunk chunk = level.getChunkSource().getChunkNow(ChunkPos.getX(key), ChunkPos.getZ(key));
			if (chunk != null) Carving.relight(level, chunk);
		}

		// 3. Start new cells inside the budget.
		long sum = 0;
		int count = 0;
		int i = 0;
		while (i < ready.size() && count < TesseractMath.STARTS_PER_TICK) {
			int idx = ready.get(i);
			// count tracks the entries examined but not started, so a pass gives up after three
			// cells that are skipped or not ready.
			count++;
			boolean fast = FAST && !synced[idx];
			// This reads as (fast and over 20 ms since the pass began) or (sum at or above
			// 1500000). Only synchronous starts add to sum, so the cost allowance limits
			// server-thread carving, while fast starts are limited by wall time.
			if (fast && System.nanoTime() - t0 > TesseractMath.APPLY_NANOS || sum >= TesseractMath.WORK_BUDGET) {
				i++;
				continue;
			}

			long cost = fast ? startFast(idx) : startSync(idx);
			if (cost >= 0) {
				// ready is a List<Integer> and i is an int, so this removes the entry at index i,
				// not the value i.
				ready.remove(i);
				sum += cost;
				// A started cell does not count against the per-pass limit; its cost does against the budget.
				count--;
			} else {
				i++;
			}
		}

		// 4. Advance pending writes in order, stopping at the first one that is not finished.
		long drainUntil = System.nanoTime() + TesseractMath.APPLY_NANOS;
		Iterator<Deferred> dit = deferred.iterator();
		while (dit.hasNext()) {
			Deferred d = dit.next();
			TesseractPlan.Write.Step step = d.write().advance(drainUntil);
			// Writes finish in the order they began. A later write never completes ahead of an
			// earlier unfinished one, so claimed chunks are released in order.
			if (step == TesseractPlan.Write.Step.WAITING || step == TesseractPlan.Write.Step.WRITING) break;
			dit.remove();
			// A stale write keeps its cell's tickets, because tickets are keyed by cell index and
			// the synchronous retry reuses them.
			if (step == TesseractPlan.Write.Step.STALE) {
				retryInSync(d.idx());
			} else {
				settling.add(new Settling(d.write(), t));
				// An index of -1 marks the lattice, which has no cell, tickets or column
				// bookkeeping.
				if (d.idx() >= 0) finishCell(d.idx(), d.region());
			}
		}
		// While any write is settling, the light engine is prompted to run its update.
		if (!settling.isEmpty()) level.getChunkSource().getLightEngine().tryScheduleUpdate();

		// 5. Settle light, then release the tickets of finished cells whose chunks have settled.
		Iterator<Settling> sit = settling.iterator();
		while (sit.hasNext()) {
			Settling done = sit.next();
			if (done.write().lightsDone()) {
				sit.remove();
			} else if (t - done.since() > LIGHT_SETTLE_TICKS) {
				// A light that will not settle must not hold the cell forever.
				SelvitecMaxMod.LOGGER.warn("Tesseract light did not settle within {} ticks; the written cell is released anyway", LIGHT_SETTLE_TICKS);
				done.write().settleLights();
				sit.remove();
			}
		}
		for (int c = 0; c < TesseractMath.CELLS; c++) {
			Set<Long> keys = tickets.get(c);
			// A cell's tickets are released only when it is done and none of its chunks is queued
			// or lighting.
			if (keys == null || !done[c] || !settled(keys)) continue;
			releaseCell(c);
		}
	}

	/** The cell's plan is ready: check it, then start writing and lighting, or retry on the server thread. */
	private void applyCell(int idx, Cell cell) {
		TesseractPlan plan;
		try {
			plan = cell.future().join();
		} catch (RuntimeException e) {
			SelvitecMaxMod.LOGGER.warn("Tesseract cell {} failed to build; carving it on the server thread", idx, e);
			retryInSync(idx);
			return;
		}
		if (!cell.snapshot().unchanged(level)) {
			// The blocks the build read have changed since: never write the stale plan.
			SelvitecMaxMod.LOGGER.info("Tesseract cell {} changed while it was built; carving it on the server thread", idx);
			retryInSync(idx);
			return;
		}
		begin(idx, cell.region(), cell.snapshot(), cell.keys(), plan);
	}

	/** Starts writing a plan and tracks its light; a cell's chunks stay ticketed until it is released. */
	private void begin(int idx, TesseractBuild.Region region, TesseractBuild.Snapshot snapshot, Set<Long> keys, TesseractPlan plan) {
		// Re-ticketing keys that chunksReady already ticketed is a no-op. The lattice (idx -1)
		// takes no cell tickets.
		if (idx >= 0) for (long key : keys) ticket(idx, key);
		TesseractPlan.Write write = plan.begin(level, this::enqueueChunk, VERIFY, snapshot);
		lights.putAll(write.lights());
		deferred.add(new Deferred(idx, write, region, keys));
	}

	/** Queues the cell at the front to be carved on the server thread. */
	private void retryInSync(int idx) {
		synced[idx] = true;
		// Inserting at the front lets the retry go ahead of cells that have not been tried yet.
		ready.add(0, idx);
	}

	/** Side effects of a fully written cell: column bookkeeping, loose entities, completion. */
	private void finishCell(int idx, TesseractBuild.Region region) {
		registerColumns(region.frames());
		int cx = cellX(idx);
		int cz = cellZ(idx);
		clearLoose(cx, cz, region.floor());
		done[idx] = true;
	}

	/** Sentinel for a cell with nothing to carve. */
	private static final TesseractBuild.Region EMPTY = new TesseractBuild.Region(0, 0, 0, 0, 0, 0, List.of());

	private long startFast(int idx) {
		// Tickets taken by chunksReady stay with this index even when the cell is not ready. They
		// are released once the cell is done and its chunks have settled, or when the spell ends.
		Set<Long> keys = new HashSet<>();
		TesseractBuild.Region region = gate(idx, keys);
		// Compare the sentinels by identity only. EMPTY and NOT_READY are records with equal
		// components, so equals() treats them as the same value.
		if (region == NOT_READY) return -1;
		// gate has already marked the cell done. Returning 0 removes it from ready without any
		// cost.
		if (region == EMPTY) return 0;

		TesseractBuild.Snapshot snapshot = snapshot(idx, region);
		TesseractBuild.Job job = job(idx, region, snapshot);
		// The job carries the snapshot, so the worker reads no level state while it builds.
		CompletableFuture<TesseractPlan> future = CompletableFuture.supplyAsync(() -> TesseractBuild.build(job), POOL);
		cells[idx] = new Cell(region, future, snapshot, keys);
		waiting.add(idx);
		return 0;
	}

	private long startSync(int idx) {
		Set<Long> keys = new HashSet<>();
		TesseractBuild.Region region = gate(idx, keys);
		if (region == NOT_READY) return -1;
		if (region == EMPTY) return 0;

		TesseractBuild.Snapshot snapshot = snapshot(idx, region);
		TesseractPlan plan = TesseractBuild.build(job(idx, region, snapshot));
		begin(idx, region, snapshot, keys, plan);
		// The cost is the number of blocks in the cell column. For example, cell 16 and height 40
		// give 16 * 16 * 40 = 10240 toward the 1500000 allowance.
		return (long) cell * cell * region.height();
	}

	/** The not-ready sentinel, distinct from {@link #EMPTY}. */
	private static final TesseractBuild.Region NOT_READY = new TesseractBuild.Region(0, 0, 0, 0, 0, 0, List.of());

	/**
	 * Collects the chunks a cell needs and returns its region, {@link #NOT_READY} while chunks are
	 * loading, settling or claimed by another cell in flight, or {@link #EMPTY} if there is nothing to carve.
	 */
	private TesseractBuild.Region gate(int idx, Set<Long> keys) {
		// Start with the cell's own square, so that region() reads heights and blocks only from
		// loaded chunks.
		addSquare(keys, cellX(idx), cellZ(idx), cell);
		if (!chunksReady(idx, keys)) return NOT_READY;

		// Cells are numbered row-major, eight per row. For example, idx 19 gives lx 3 and lz 2.
		int lx = idx % 8;
		int lz = idx / 8;
		TesseractBuild.Region region = region(lx, lz);
		if (region == null) {
			done[idx] = true;
			return EMPTY;
		}

		// The chunks under each frame are needed too.
		for (int[] frame : region.frames()) {
			// Each frame is used as a 16-block square with x at index 3, base y at index 4 and z
			// at index 5.
			addSquare(keys, frame[3], frame[5], 16);
		}
		if (!chunksReady(idx, keys)) return NOT_READY;

		// Cells being built may not share chunks with this one.
		for (int other : waiting) {
			if (!Collections.disjoint(cells[other].keys(), keys)) return NOT_READY;
		}
		// Writes still in progress claim their chunks as well.
		for (Deferred other : deferred) {
			if (!Collections.disjoint(other.keys(), keys)) return NOT_READY;
		}
		return region;
	}

	private TesseractBuild.Region region(int lx, int lz) {
		int x0 = cellX(lx + lz * 8);
		int z0 = cellZ(lx + lz * 8);
		int minY = level.getMinY();
		int maxY = level.getMaxY();
		int top = cageFloor;
		int cap = Integer.MAX_VALUE;
		// In a dimension with a ceiling, measured heights stop 6 blocks below the top of the
		// logical height.
		if (level.dimensionType().hasCeiling()) cap = minY + level.dimensionType().logicalHeight() - 6;
		// Columns are sampled every columnStep blocks, never closer than 4 apart. For example,
		// cell 96 gives step 6.
		int columnStep = Math.max(4, cell / 16);
		for (int x = x0; x < x0 + cell; x += columnStep) {
			for (int z = z0; z < z0 + cell; z += columnStep) {
				int h = Math.min(level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) + 1, cap);
				// Above a column already carved by an earlier cell, measure from the first solid block below it.
				int prev = columnBottom.getOrDefault(columnKey(x, z), Integer.MAX_VALUE);
				// A heightmap above an earlier cell's frame base would measure the carved space,
				// so the column is measured again below that base.
				if (h > prev) h = firstSolidBelow(x, z, prev);
				top = Math.max(top, h);
			}
		}
		// The height is capped at the world top. A height of 0 or 1 means there is nothing to
		// carve.
		int height = Math.min(top - cageFloor, maxY - cageFloor);
		if (height <= 1) return null;

		int shape = TesseractMath.shape(seed, lx, lz);
		// Shape 3 is limited to the cell height; taller cells fall back to shape 2.
		if (shape == 3 && height > cell + (int) Math.round(16 * scale)) shape = 2;
		int tall = shape == 3 ? cell : height;
		int[] lift = TesseractMath.liftBase(seed, lx, lz, scale, cageFloor, tall, maxY);
		int floor = TesseractMath.cellFloor(cageFloor, lx, lz, scale, minY);
		List<int[]> frames = TesseractMath.frames(seed, lx, lz, cell, tall, lift[1], x0, z0, cageFloor + cell, maxY);
		return new TesseractBuild.Region(height, shape, tall, lift[0], lift[1], floor, frames);
	}

	/** One above the first non-air block below `prev` in a column, or the cage floor if there is none. */
	private int firstSolidBelow(int x, int z, int prev) {
		BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
		// The scan stops just above the cage floor, and the cage floor is the fallback.
		for (int y = prev - 1; y > cageFloor; y--) {
			if (!level.getBlockState(at.set(x, y, z)).isAir()) return y + 1;
		}
		return cageFloor;
	}

	private TesseractBuild.Snapshot snapshot(int idx, TesseractBuild.Region region) {
		return TesseractBuild.Snapshot.take(level, cellX(idx), cellZ(idx), cell, region.floor(), cageFloor + region.height() - 1);
	}

	private TesseractBuild.Job job(int idx, TesseractBuild.Region region, TesseractBuild.Snapshot snapshot) {
		return new TesseractBuild.Job(snapshot, region, idx % 8, idx / 8,
				cageFloor, cellX(idx), cellZ(idx), cell, side, seed, level.getMinY(), level.getMaxY());
	}

	/** Whether all keys are loaded and settled; tickets each missing chunk for the cell. */
	private boolean chunksReady(int idx, Set<Long> keys) {
		boolean ready = true;
		for (long key : keys) {
			if (level.getChunkSource().getChunkNow(ChunkPos.getX(key), ChunkPos.getZ(key)) == null) {
				ready = false;
				ticket(idx, key);
			}
		}
		return ready && settled(keys);
	}

	private boolean settled(Set<Long> keys) {
		for (long key : keys) {
			CompletableFuture<?> light = lights.get(key);
			// A chunk is settled once it is no longer queued for relighting and its light work is done.
			if (pendingChunks.contains(key) || (light != null && !light.isDone())) return false;
		}
		return true;
	}

	private void ticket(int idx, long key) {
		// A ticket is added only the first time a cell claims a chunk. Asking again for the same
		// chunk therefore adds no second ticket and leaves HELD unchanged.
		if (tickets.computeIfAbsent(idx, k -> new HashSet<>()).add(key)) {
			level.getChunkSource().addTicketWithRadius(StarEngine.TESSERACT_TICKET, ChunkPos.unpack(key), 1);
			HELD.incrementAndGet();
		}
	}

	private void releaseCell(int idx) {
		Set<Long> keys = tickets.remove(idx);
		if (keys == null) return;
		for (long key : keys) {
			level.getChunkSource().removeTicketWithRadius(StarEngine.TESSERACT_TICKET, ChunkPos.unpack(key), 1);
			HELD.decrementAndGet();
		}
	}

	private void releaseCage() {
		if (!cageHeld) return;
		cageHeld = false;
		level.getChunkSource().removeTicketWithRadius(StarEngine.TESSERACT_TICKET, anchorChunk, ticketRadius);
		HELD.decrementAndGet();
	}

	private void enqueueChunk(long key) {
		// A chunk is queued at most once until it has been relit.
		if (pendingChunks.add(key)) chunkQueue.add(key);
	}

	/** Records the lowest frame base of every column covered by the frames. */
	private void registerColumns(List<int[]> frames) {
		for (int[] frame : frames) {
			for (int x = frame[3]; x < frame[3] + 16; x++) {
				for (int z = frame[5]; z < frame[5] + 16; z++) {
					// Keep the lowest base when frames overlap the same column.
					columnBottom.merge(columnKey(x, z), frame[4], Integer::min);
				}
			}
		}
	}

	/**
	 * Lift-off: every affected living entity in the cage is pushed upward, with a per-entity spread
	 * and a boost that grows with the square root of the cage scale.
	 */
	private void lift() {
		double kick = 1.6;
		double spread = 1.2;
		// For example, scale 4 doubles the push, while scales below 1 leave it unchanged.
		double lift = Math.max(1.0, Math.sqrt(scale));
		List<LivingEntity> caught = level.getEntitiesOfClass(LivingEntity.class, cageBox(), e -> SpellUtil.affects(e, caster));
		for (LivingEntity living : caught) {
			double dy = (kick + spread * TesseractMath.unit(seed, living.getId(), 3)) * lift;
			living.setDeltaMovement(living.getDeltaMovement().add(0, dy, 0));
			living.needsSync = true;
		}
	}

	/** Wave k: hits every entity standing in a cell of rings 0..k. */
	private void wave(int k) {
		List<Entity> caught = level.getEntities((Entity) null, cageBox(), e -> true);
		for (Entity entity : caught) {
			// Floor division keeps positions just west or north of the cage negative, so they are
			// skipped.
			int lx = Mth.floor((entity.getX() - minX) / cell);
			int lz = Mth.floor((entity.getZ() - minZ) / cell);
			if (lx < 0 || lx >= 8 || lz < 0 || lz >= 8) continue;
			if (TesseractMath.ring(lx, lz) <= k) StarEngine.hit(level, entity, caster, true);
		}
	}

	/** Non-living entities in or above a freshly carved cell are hit as well. */
	private void clearLoose(int x0, int z0, int floor) {
		// The box reaches 4 blocks below the cell floor and up to the world top.
		AABB box = new AABB(x0, floor - 4, z0, x0 + cell, level.getMaxY(), z0 + cell);
		level.getEntities((Entity) null, box, e -> !(e instanceof LivingEntity)).forEach(e -> StarEngine.hit(level, e, caster, true));
	}

	/** The lattice: the edges of two nested cubes plus the segments joining their corners, above the cage. */
	private void lattice() {
		int cx = minX + side / 2;
		int cz = minZ + side / 2;
		// Margin kept below the top of the world.
		int region = 30;
		// The lattice centre sits 150 blocks above the cell top, but never less than 30 blocks
		// below the world top.
		int y0 = Math.min(cageFloor + cell + 150, level.getMaxY() - region);

		double t = TesseractMath.clampScale(scale);
		// With t = 1, the near cube has corners at ±13 and the far cube at ±6, so the far cube
		// sits inside the near one.
		int rIn = (int) Math.round(TesseractMath.LATTICE_INNER * t);
		int rOut = (int) Math.round(TesseractMath.LATTICE_OUTER * t);
		int[][] near = new int[8][];
		int[][] far = new int[8][];
		for (int corner = 0; corner < 8; corner++) {
			int sx = (corner & 1) != 0 ? 1 : -1;
			int sy = (corner & 2) != 0 ? 1 : -1;
			int sz = (corner & 4) != 0 ? 1 : -1;
			near[corner] = new int[] { cx + sx * rIn, y0 + sy * rIn, cz + sz * rIn };
			far[corner] = new int[] { cx + sx * rOut, y0 + sy * rOut, cz + sz * rOut };
		}

		TesseractPlan beams = TesseractPlan.sparseOnly();
		// Corners differing in exactly one bit share a cube edge.
		for (int a = 0; a < 8; a++) {
			for (int b = a + 1; b < 8; b++) {
				// This gives 12 edges per cube. Together with the 8 joining segments, that makes
				// 32 segments.
				if (Integer.bitCount(a ^ b) == 1) {
					segment(beams, near[a], near[b], y0, rIn);
					// Both cubes take their hue from the near radius, so they share one colour
					// scale.
					segment(beams, far[a], far[b], y0, rIn);
				}
			}
		}
		for (int corner = 0; corner < 8; corner++) {
			segment(beams, near[corner], far[corner], y0, rIn);
		}
		// Empty keys mean the lattice write never blocks a cell in gate.
		begin(-1, null, null, Set.of(), beams);
	}

	private static void segment(TesseractPlan plan, int[] a, int[] b, int y0, int radius) {
		int dx = b[0] - a[0];
		int dy = b[1] - a[1];
		int dz = b[2] - a[2];
		// Taking n as the largest axis distance and writing n + 1 points leaves no gap along the
		// longest axis. Equal endpoints write a single block.
		int n = Math.max(Math.abs(dx), Math.max(Math.abs(dy), Math.abs(dz)));
		for (int i = 0; i <= n; i++) {
			double u = n == 0 ? 0 : (double) i / n;
			int x = (int) Math.round(Mth.lerp(u, a[0], b[0]));
			int y = (int) Math.round(Mth.lerp(u, a[1], b[1]));
			int z = (int) Math.round(Mth.lerp(u, a[2], b[2]));
			plan.put(x, y, z, TesseractLatticeBlock.withHue(TesseractMath.wireHue(y, y0, radius)));
		}
	}

	private AABB cageBox() {
		return new AABB(minX, level.getMinY() - 16, minZ, minX + side, level.getMaxY() + 64, minZ + side);
	}

	private int cellX(int idx) {
		return minX + (idx % 8) * cell;
	}

	private int cellZ(int idx) {
		return minZ + (idx / 8) * cell;
	}

	/** Adds the keys of all chunks overlapping the square of the given size at (x, z). */
	private static void addSquare(Set<Long> keys, int x, int z, int side) {
		// An arithmetic shift rounds negative coordinates down. For example, x -1 falls in chunk
		// -1, not chunk 0.
		for (int cx = x >> 4; cx <= (x + side - 1) >> 4; cx++) {
			for (int cz = z >> 4; cz <= (z + side - 1) >> 4; cz++) {
				keys.add(ChunkPos.pack(cx, cz));
			}
		}
	}

	private static long columnKey(int x, int z) {
		// z is masked so its sign bits cannot overwrite x in the high half.
		return ((long) x << 32) | (z & 0xFFFFFFFFL);
	}

	@Override
	protected void onEnd() {
		// Cancel pending builds, release cell tickets, abort writes in progress and drop all queues.
		for (int i = 0; i < TesseractMath.CELLS; i++) {
			if (cells[i] != null) {
				// Cancelling without interrupting leaves a build that is already running to
				// finish. Its result is never applied.
				cells[i].future().cancel(false);
				cells[i] = null;
			}
			// Cells that were never started may still hold tickets from chunksReady.
			releaseCell(i);
		}
		for (Deferred d : deferred) d.write().abort();
		deferred.clear();
		settling.clear();
		ready.clear();
		waiting.clear();
		chunkQueue.clear();
		pendingChunks.clear();
		lights.clear();
		releaseCage();
	}
}
