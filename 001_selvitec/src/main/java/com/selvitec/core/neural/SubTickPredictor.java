package com.selvitec.core.neural;

import com.selvitec.core.natives.DoubleSlab;
import com.selvitec.core.natives.SelvitecMemoryArena;
import com.selvitec.core.natives.IntSlab;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Predicts the position of moving tracks a fractional number of ticks ahead. Per-track history and
 * adaptive gains live in the off-heap slabs of {@link PredictorState}; {@link #submit} feeds one absolute
 * position per game tick, {@link #step} advances all tracks with the configured {@link PredictorKernel kernel},
 * and {@link #predict} projects a track's position ahead of its last submitted one.
 *
 * <p>A step larger than the configured maximum step (a teleport, a jump) is not trained on: the track is
 * reset and predicts its last submitted position until it has history again.
 *
 * <p>Tracks are addressed by generational handles: a released slot's generation advances, so a stale handle
 * answers "not live" instead of addressing whatever the slot holds next, and {@link #predict} on a stale
 * handle returns {@code false}. Slots are fixed-size, so the slabs never grow.
 */
public final class SubTickPredictor implements AutoCloseable {
    /** The handle returned when no slot is free. */
    public static final long NO_TRACK = -1L;

    /** The slab ceiling: slots are addressed by the handle's low 16 bits. */
    public static final int MAX_CAPACITY = 1 << 16;

    /** The longest prediction horizon, in ticks; longer horizons are capped to it. */
    public static final float MAX_HORIZON_TICKS = 8f;

    /** The shadow-audit cadence, in steps: one rotating window of tracks is checked against the scalar
     * reference per this many steps. */
    public static final int AUDIT_PERIOD = 256;

    private static final Logger LOGGER = LoggerFactory.getLogger("Selvitec");
    /**
     * Handle layout: slot in bits 0..15, unsigned 32-bit generation in bits 16..47; for example,
     * generation 3 and slot 5 give 0x30005.
     */
    private static final long SLOT_MASK = 0xFFFFL;
    private static final int FLAG_LIVE = 1;
    private static final int FLAG_PRIMED = 2;
    /** Set while the track waits for the next tick to take a fresh anchor. */
    private static final int FLAG_FRESH = 4;
    /** The generation at which a slot is retired for good instead of wrapping. */
    private static final int LAST_GENERATION = -1;

    private final PredictorConfig config;
    private final PredictorKernel reference;
    private final SelvitecMemoryArena arena;
    private final PredictorState state;
    private final PredictorState shadow; // audit copy that the scalar reference steps
    private final DoubleSlab lastX;      // the last submitted position
    private final DoubleSlab lastY;
    private final DoubleSlab lastZ;
    private final DoubleSlab anchorX;    // continuity origin: the previous tick's last position
    private final DoubleSlab anchorY;
    private final DoubleSlab anchorZ;
    private final IntSlab flags;
    private final IntSlab generation;
    private final IntSlab freeStack;
    private final IntSlab tickSeen;
    private final double maxStep;
    private final int lastGeneration; // LAST_GENERATION in production; tests may pass an earlier one
    private PredictorKernel kernel;
    private int highWater;
    private int freeCount;
    private int liveCount;
    private int retiredSlots;
    private int tick;
    private int auditCursor;
    private long steps;
    private long audits;
    private long auditFailures;
    private long rejectedSubmissions;
    private long discontinuities;
    private long gapRestarts;

    private SubTickPredictor(PredictorConfig config, PredictorKernel kernel, int lastGeneration) {
        this.config = config;
        this.kernel = kernel;
        this.reference = PredictorKernels.scalar();
        this.lastGeneration = lastGeneration;
        var capacity = config.capacity();
        var audited = kernel != reference;
        // The arena is sized for exactly the slabs allocated below: the state, six double slabs,
        // four int slabs and the audit window. A new slab needs its bytes added here.
        var bytes = PredictorState.bytes(capacity)
                + 6L * SelvitecMemoryArena.bytesFor(capacity, 8L)
                + 4L * SelvitecMemoryArena.bytesFor(capacity, 4L)
                + (audited ? PredictorState.bytes(AUDIT_PERIOD / 2) : 0L);
        this.arena = SelvitecMemoryArena.open("selvitec-sub-tick-predictor", bytes);
        this.state = PredictorState.allocate(arena, capacity);
        this.lastX = arena.doubles(capacity);
        this.lastY = arena.doubles(capacity);
        this.lastZ = arena.doubles(capacity);
        this.anchorX = arena.doubles(capacity);
        this.anchorY = arena.doubles(capacity);
        this.anchorZ = arena.doubles(capacity);
        this.flags = arena.ints(capacity);
        this.generation = arena.ints(capacity);
        this.freeStack = arena.ints(capacity);
        this.tickSeen = arena.ints(capacity);
        // Only a non-reference kernel is audited, on a window of 128 tracks
        this.shadow = audited ? PredictorState.allocate(arena, AUDIT_PERIOD / 2) : null;
        this.maxStep = config.maxStep();
    }

    /** A predictor running the {@linkplain PredictorKernels#selected() selected kernel}. */
    public static SubTickPredictor create(PredictorConfig config) {
        return new SubTickPredictor(config, PredictorKernels.selected(), LAST_GENERATION);
    }

    /** A predictor pinned to one kernel. */
    public static SubTickPredictor create(PredictorConfig config, PredictorKernel kernel) {
        return create(config, kernel, LAST_GENERATION);
    }

    /**
     * Retires a slot once its generation reaches {@code lastGeneration}, so the retired-slot path can be
     * reached with few acquisitions.
     */
    static SubTickPredictor create(PredictorConfig config, PredictorKernel kernel, int lastGeneration) {
        if (kernel == null) {
            throw new IllegalArgumentException("a predictor needs a kernel");
        }
        return new SubTickPredictor(config, kernel, lastGeneration);
    }

    /** A fresh track handle, or {@link #NO_TRACK} when the slab is full. */
    public long acquire() {
        int slot;
        if (freeCount > 0) {
            // Freed slots are reused last-in first-out before the high-water mark grows.
            slot = freeStack.get(--freeCount);
        } else if (highWater < config.capacity()) {
            slot = highWater++;
        } else {
            return NO_TRACK;
        }
        // LIVE without PRIMED: predict answers false until the first submission, and code 2 makes
        // the next step clear whatever the slot's previous track left behind.
        flags.set(slot, FLAG_LIVE);
        state.code.set(slot, 2.0f);
        liveCount += 1;
        // The generation is read unsigned, so a handle is never negative and never equals
        // NO_TRACK.
        return ((generation.get(slot) & 0xFFFFFFFFL) << 16) | slot;
    }

    /** Release a track: the generation advances, so the old handle goes stale. */
    public boolean release(long handle) {
        var slot = slotOf(handle);
        if (slot < 0) {
            return false;
        }
        // Clearing every flag also drops PRIMED and FRESH, so a reacquired slot starts unprimed.
        flags.set(slot, 0);
        liveCount -= 1;
        var current = generation.get(slot);
        // A slot at the last generation never goes back on the free stack, and highWater never
        // shrinks, so it is never handed out again.
        if (current == lastGeneration) {
            // Retirement, not recycling: this slot cannot mint one more valid handle, and the released
            // handle must keep failing generation validation.
            retiredSlots += 1;
        } else {
            // The generation advances before the slot is freed, so the released handle fails
            // slotOf even after the slot is reacquired.
            generation.set(slot, current + 1);
            freeStack.set(freeCount++, slot);
        }
        return true;
    }

    /**
     * Feed one game tick's absolute position. A tick without a submission restarts the track. A position
     * whose step from the previous tick exceeds the configured maximum step (a teleport, a respawn) resets
     * the track instead of training it.
     *
     * @return {@code false} for a stale handle or a non-finite position.
     */
    public boolean submit(long handle, double x, double y, double z) {
        var slot = slotOf(handle);
        if (slot < 0) {
            rejectedSubmissions += 1L;
            return false;
        }
        if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) {
            // One corrupt position resets that track instead of poisoning its state.
            rejectedSubmissions += 1L;
            // Dropping PRIMED makes predict return false until the next finite position primes the
            // track again.
            flags.set(slot, FLAG_LIVE);
            state.code.set(slot, 2.0f);
            return false;
        }
        var f = flags.get(slot);
        if ((f & FLAG_PRIMED) == 0) {
            // The first position only primes the track: with no anchor yet, nothing is trained
            // before the following tick.
            flags.set(slot, FLAG_LIVE | FLAG_PRIMED | FLAG_FRESH);
            tickSeen.set(slot, tick);
            setLast(slot, x, y, z);
            return true;
        }
        var lastTick = tickSeen.get(slot);
        if (lastTick != tick) {
            tickSeen.set(slot, tick);
            // The int subtraction still gives 1 for consecutive ticks across tick overflow.
            if (tick - lastTick != 1) {
                // A missed tick: the anchor is stale, so the track resets and waits one tick for a fresh
                // anchor before continuity is judged again.
                gapRestarts += 1L;
                flags.set(slot, f | FLAG_FRESH);
                state.code.set(slot, 2.0f);
                setLast(slot, x, y, z);
                return true;
            }
            // The first submission of a consecutive tick moves the anchor to the previous tick's
            // last position. Later submissions in the same tick measure from that same anchor, so
            // the last one wins.
            flags.set(slot, f & ~FLAG_FRESH);
            anchorX.set(slot, lastX.get(slot));
            anchorY.set(slot, lastY.get(slot));
            anchorZ.set(slot, lastZ.get(slot));
        } else if ((f & FLAG_FRESH) != 0) {
            setLast(slot, x, y, z); // still waiting for an anchor; only the last position is kept
            return true;
        }
        // Differences are taken in double and only then narrowed to float, so large absolute
        // coordinates keep the step's precision.
        var ux = x - anchorX.get(slot);
        var uy = y - anchorY.get(slot);
        var uz = z - anchorZ.get(slot);
        setLast(slot, x, y, z);
        var judgedTeleport = state.code.get(slot) == 2.0f; // read before overwrite
        // This check comes before dx is stored, so the state never holds a displacement beyond
        // ±maxStep.
        if (Math.abs(ux) > maxStep || Math.abs(uy) > maxStep || Math.abs(uz) > maxStep) {
            // A step this large cannot be extrapolated: reset the track instead of training on it.
            if (!judgedTeleport) {
                discontinuities += 1L;
            }
            state.code.set(slot, 2.0f);
            return true;
        }
        if (judgedTeleport) {
            discontinuities -= 1L; // a later position within the same tick undoes the earlier judgement
        }
        state.dx.set(slot, (float) ux);
        state.dy.set(slot, (float) uy);
        state.dz.set(slot, (float) uz);
        // Code 1 makes the next step train on this displacement and predict from it.
        state.code.set(slot, 1.0f);
        return true;
    }

    /** One prediction step over every track up to the high-water mark. */
    public void step() {
        // Every slot below the high-water mark is stepped, released ones included.
        var count = highWater;
        // Every 256th step of a non-reference kernel audits a rotating window of tracks against scalar.
        if (shadow != null && kernel != reference && (steps & 0xFFL) == 0 && count > 0) {
            auditedStep(count);
        } else {
            kernel.step(state, count, config);
        }
        steps += 1L;
        // tick advances only here, so all submissions between two steps share one tick.
        tick += 1;
    }

    private void auditedStep(int count) {
        var start = auditCursor;
        // The cursor wraps to 0 past the last track; with 300 tracks the windows are 0..127,
        // 128..255, 256..299, then 0..127 again.
        if (start >= count) {
            start = 0;
        }
        var n = Math.min(AUDIT_PERIOD / 2, count - start);
        auditCursor = start + n;
        // The copy must come before the kernel step, which overwrites the state in place.
        state.copyLanes(start, shadow, 0, n);  // pre-step copy of the audited tracks
        kernel.step(state, count, config);     // the kernel steps every track in place
        reference.step(shadow, n, config);     // the reference steps the copy
        audits += 1L;
        if (!state.sameLanes(start, shadow, 0, n)) {
            auditFailures += 1L;
            // The reference result replaces the window's kernel result; tracks outside the window
            // keep this step's kernel output.
            shadow.copyLanes(0, state, start, n);
            LOGGER.warn("Selvitec sub-tick predictor: the {} kernel disagreed with the scalar reference on "
                    + "tracks {}..{} at step {}; this predictor now runs the scalar kernel", kernel.name(),
                    start, start + n - 1, steps);
            // The switch is permanent, since step audits only while kernel differs from reference.
            kernel = reference;
        }
    }

    /**
     * The predicted position {@code horizonTicks} ahead of the last submitted position, into {@code out}.
     * A track without enough history, or one that was just reset, predicts its last submitted position.
     *
     * @return {@code false} when the handle is stale or the track has no submitted position yet.
     */
    public boolean predict(long handle, float horizonTicks, double[] out) {
        // The size check comes first, so a short array throws even for a stale handle.
        if (out.length < 3) {
            throw new IllegalArgumentException("out needs 3 elements, has " + out.length);
        }
        var slot = slotOf(handle);
        if (slot < 0 || (flags.get(slot) & FLAG_PRIMED) == 0) {
            return false;
        }
        // These locals hide the anchor fields: predictions start from the last submitted position,
        // not the continuity anchor.
        var anchorX = lastX.get(slot);
        var anchorY = lastY.get(slot);
        var anchorZ = lastZ.get(slot);
        if (state.age.get(slot) < 1 || state.code.get(slot) == 2.0f) {
            // No history yet, or a pending reset: rest on the last submitted position.
            out[0] = anchorX;
            out[1] = anchorY;
            out[2] = anchorZ;
            return true;
        }
        // The horizon is capped at MAX_HORIZON_TICKS; a non-positive or NaN horizon predicts no motion.
        var horizon = horizonTicks > 0f ? Math.min(horizonTicks, MAX_HORIZON_TICKS) : 0f;
        var whole = (int) horizon;
        var fraction = horizon - whole;
        var maxStep = config.maxStep();
        // The predicted next step, the recurrence history and the gains.
        float curX = state.qx.get(slot), curY = state.qy.get(slot), curZ = state.qz.get(slot);
        // After a step, h holds the last displacement and a the last phi; they seed the recurrence
        // as the previous step and the previous difference.
        float phX = state.hx.get(slot), phY = state.hy.get(slot), phZ = state.hz.get(slot);
        float psX = state.ax.get(slot), psY = state.ay.get(slot), psZ = state.az.get(slot);
        var c1 = state.c1.get(slot);
        var c2 = state.c2.get(slot);
        // Each whole tick adds the predicted step and advances the recurrence; the fraction scales the next step.
        double sumX = 0.0, sumY = 0.0, sumZ = 0.0;
        for (var k = 0; k < whole; k++) {
            sumX += curX;
            sumY += curY;
            sumZ += curZ;
            var errPhX = curX - phX;
            var errPhY = curY - phY;
            var errPhZ = curZ - phZ;
            // The kernel's recurrence with frozen gains: errPh is phi and errPh - ps is psi, and
            // nothing adapts while extrapolating.
            var stepX = curX + c1 * errPhX + c2 * (errPhX - psX);
            var stepY = curY + c1 * errPhY + c2 * (errPhY - psY);
            var stepZ = curZ + c1 * errPhZ + c2 * (errPhZ - psZ);
            psX = errPhX;
            psY = errPhY;
            psZ = errPhZ;
            phX = curX;
            phY = curY;
            phZ = curZ;
            curX = Math.min(Math.max(stepX, -maxStep), maxStep);
            curY = Math.min(Math.max(stepY, -maxStep), maxStep);
            curZ = Math.min(Math.max(stepZ, -maxStep), maxStep);
        }
        // The offsets are summed in double and added to the double position.
        out[0] = anchorX + (sumX + (double) fraction * curX);
        out[1] = anchorY + (sumY + (double) fraction * curY);
        out[2] = anchorZ + (sumZ + (double) fraction * curZ);
        return true;
    }

    private void setLast(int slot, double x, double y, double z) {
        lastX.set(slot, x);
        lastY.set(slot, y);
        lastZ.set(slot, z);
    }

    private int slotOf(long handle) {
        if (handle < 0 || (handle >>> 48) != 0) {
            // Negative handles (NO_TRACK) and handles wider than 48 bits are never valid.
            return -1;
        }
        var slot = (int) (handle & SLOT_MASK);
        // The highWater bound comes before the flags read, and a released slot fails on LIVE
        // before its generation is compared.
        if (slot >= highWater || (flags.get(slot) & FLAG_LIVE) == 0) {
            return -1;
        }
        // Casting the 32 generation bits to int restores the signed generation, including -1 for
        // the last one.
        return generation.get(slot) == (int) (handle >>> 16) ? slot : -1;
    }

    /** Whether the handle names a live track. */
    public boolean isLive(long handle) {
        return slotOf(handle) >= 0;
    }

    /**
     * The track's prediction age in steps: {@code 0} while a reset is pending, otherwise the stored age,
     * which saturates at {@code 3}. {@code -1} for a stale handle.
     */
    public int age(long handle) {
        var slot = slotOf(handle);
        if (slot < 0) {
            return -1;
        }
        // A pending reset reads as age 0.
        return state.code.get(slot) == 2.0f ? 0 : (int) state.age.get(slot);
    }

    /** The current adaptive gain {@code c1} (order 1) or {@code c2} (order 2); {@code NaN} for a stale handle. */
    public float gain(long handle, int order) {
        if (order != 1 && order != 2) {
            throw new IllegalArgumentException("order " + order + " is outside 1..2");
        }
        var slot = slotOf(handle);
        if (slot < 0) {
            return Float.NaN;
        }
        if (state.code.get(slot) == 2.0f) {
            // A pending reset reads as the gains it will restore.
            return order == 1 ? 1f : 0f;
        }
        return order == 1 ? state.c1.get(slot) : state.c2.get(slot);
    }

    public PredictorConfig config() {
        return config;
    }

    public int capacity() {
        return config.capacity();
    }

    public int liveTracks() {
        return liveCount;
    }

    /** Slots permanently retired by generation exhaustion. */
    public int retiredSlots() {
        return retiredSlots;
    }

    /** Prediction steps run. */
    public long steps() {
        return steps;
    }

    /** Submissions rejected for a stale handle or a non-finite position. */
    public long rejectedSubmissions() {
        return rejectedSubmissions;
    }

    /** Position steps past the configured maximum step. */
    public long discontinuities() {
        return discontinuities;
    }

    /** Restarts after one or more ticks without a submission. */
    public long gapRestarts() {
        return gapRestarts;
    }

    /** Shadow audits run against the scalar reference. */
    public long audits() {
        return audits;
    }

    /** Audit disagreements observed; after the first one the predictor runs the scalar kernel. */
    public long auditFailures() {
        return auditFailures;
    }

    /** The name of the kernel currently stepping the tracks. */
    public String kernelName() {
        return kernel.name();
    }

    /** Off-heap bytes owned: the slabs and, for a non-reference kernel, the audit window. */
    public long offHeapBytes() {
        return arena.capacity();
    }

    /** The hot slabs. */
    PredictorState state() {
        return state;
    }

    @Override
    public void close() {
        arena.close();
    }
}
