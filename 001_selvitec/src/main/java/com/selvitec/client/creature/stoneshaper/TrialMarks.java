package com.selvitec.client.creature.stoneshaper;

import com.selvitec.client.creature.particle.CreatureParticleRenderer;
import com.selvitec.client.creature.particle.CreatureParticlesClient;
import com.selvitec.client.creature.particle.CreatureRenderTypes;
import com.selvitec.creature.particle.CreatureParticleSpawner;
import com.selvitec.creature.particle.CreatureParticles;
import com.selvitec.creature.particle.ParticleComponent;
import com.selvitec.creature.particle.RingParticleData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side marks on struck blocks: each newly marked block pops a ring at
 * its center, re-pops it every {@link #SWEEP} ticks, and has its open
 * (exterior) faces painted with a fading glow. A mark expires after
 * {@link #LIFETIME} ticks; marking it again resets its age.
 */
public final class TrialMarks {

    /** Ring particle popped at the center of a marked block. */
    private static final RingParticleData TRIAL_MARK_RING = new RingParticleData(
            0f, 0f, 20, 0.83f, 1.0f, 0.39f, 0.70f, 16f,
            true, RingParticleData.EnumRingBehavior.GROW);

    /** Ticks a mark survives before it is dropped. */
    static final int LIFETIME = 160;

    /** Interval in ticks at which a live mark re-pops its ring. */
    static final int SWEEP = 63;

    /** Tint of the rings, the orb and the face paint, plus the paint's peak alpha. */
    private static final float R = 0.83f, G = 1.0f, BL = 0.39f, PAINT_ALPHA = 0.45f;

    /** Face quads sit just off the block surface so they never z-fight the terrain. */
    private static final double FACE_OFFSET = 0.01D;

    // The face paint renders full-bright.
    private static final int FULL_BRIGHT = 0xF000F0;

    /**
     * Cached because values() returns a new array on each call. Index i is the bit of
     * DIRECTIONS[i] in every FACES mask, so openFaces and paint must both index this same array.
     */
    private static final Direction[] DIRECTIONS = Direction.values();

    /** Maximum number of marks tracked at once. */
    private static final int CAPACITY = 256;

    // Parallel arrays, one slot per mark: block position, age in ticks and open-face mask.
    private static final int[] BX = new int[CAPACITY], BY = new int[CAPACITY], BZ = new int[CAPACITY];
    private static final int[] TICKS = new int[CAPACITY];
    private static final int[] FACES = new int[CAPACITY];

    /**
     * Scratch vectors reused for every corner drawn, indexed by axis ordinal (0 = x, 1 = y, 2 =
     * z).
     */
    private static final double[] CORNER = new double[3], LOW = new double[3];

    /**
     * Slots 0..count-1 are live. Their order is not kept, because remove moves the last slot into
     * the gap.
     */
    private static int count;

    private TrialMarks() {
    }

    public static void init() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> tick());
        LevelRenderEvents.COLLECT_SUBMITS.register(TrialMarks::submit);
        // Only the count is reset on disconnect. Stale slot data stays in the arrays but is never
        // read again.
        ClientPlayConnectionEvents.DISCONNECT.register((h, c) -> count = 0);
    }

    /**
     * Marks one round of struck blocks: every new block pops its ring and records
     * its open faces, and an orb flies from the being to the first new block of
     * the batch. A block that is already marked has its age reset instead. Once
     * {@link #CAPACITY} marks are live, further blocks are ignored.
     */
    static void mark(ClientLevel level, double bossX, double bossY, double bossZ, double bossHeight,
                     List<BlockPos> blocks) {
        boolean orbFlown = false;
        for (BlockPos block : blocks) {
            // Linear scan of at most CAPACITY slots per block.
            int at = indexOf(block.getX(), block.getY(), block.getZ());
            if (at >= 0) {
                TICKS[at] = 0;
                continue;
            }
            // This is a break, not a continue. Once full, the rest of the list is skipped,
            // including already marked blocks whose age would otherwise reset.
            if (count >= CAPACITY) break;
            BX[count] = block.getX();
            BY[count] = block.getY();
            BZ[count] = block.getZ();
            TICKS[count] = 0;
            // Open faces are taken once, when the block is first marked. Later changes to its
            // neighbours don't update the mask.
            FACES[count] = openFaces(level, block);
            count++;
            ring(level, block.getX() + 0.5, block.getY() + 0.5, block.getZ() + 0.5);
            // Only the first newly added block gets an orb. If every block in the list was already
            // marked, no orb flies.
            if (!orbFlown) {
                orb(level, bossX, bossY + bossHeight / 2, bossZ, block);
                orbFlown = true;
            }
        }
    }

    /** Slot of the mark at the given block, or -1 if it isn't marked. */
    private static int indexOf(int x, int y, int z) {
        for (int i = 0; i < count; i++) {
            if (BX[i] == x && BY[i] == y && BZ[i] == z) return i;
        }
        return -1;
    }

    /** Which of the six faces are exterior (the adjacent block can't occlude) — only those get painted. */
    private static int openFaces(BlockGetter level, BlockPos block) {
        int open = 0;
        for (int i = 0; i < DIRECTIONS.length; i++) {
            // A face counts as open when its neighbour can't occlude, so faces against air or
            // glass-like blocks are painted.
            if (!level.getBlockState(block.relative(DIRECTIONS[i])).canOcclude()) open |= 1 << i;
        }
        return open;
    }

    private static void ring(ClientLevel level, double x, double y, double z) {
        level.addParticle(TRIAL_MARK_RING, x, y, z, 0D, 0D, 0D);
    }

    /** One orb of light flying from the being to the newly marked block. */
    private static void orb(ClientLevel level, double fromX, double fromY, double fromZ, BlockPos to) {
        double toX = to.getX() + 0.5D, toY = to.getY() + 0.5D, toZ = to.getZ() + 0.5D;
        ParticleComponent[] track = {
                new ParticleComponent.PropertyControl(ParticleComponent.PropertyControl.EnumParticleProperty.POS_X,
                        ParticleComponent.KeyTrack.startAndEnd((float) fromX, (float) toX), false),
                new ParticleComponent.PropertyControl(ParticleComponent.PropertyControl.EnumParticleProperty.POS_Y,
                        ParticleComponent.KeyTrack.startAndEnd((float) fromY, (float) toY), false),
                new ParticleComponent.PropertyControl(ParticleComponent.PropertyControl.EnumParticleProperty.POS_Z,
                        ParticleComponent.KeyTrack.startAndEnd((float) fromZ, (float) toZ), false)
        };
        CreatureParticleSpawner.spawnParticle(level, CreatureParticles.ORB, fromX, fromY, fromZ,
                0D, 0D, 0D, true, 0D, 0D, 0D, 0D,
                6f, R, G, BL, 0.7D, 1.0f, 30f, true, false, track);
    }

    /** Ages every mark, drops expired ones and re-pops the ring of the rest every {@link #SWEEP} ticks. */
    private static void tick() {
        ClientLevel level = Minecraft.getInstance().level;
        // Walks backward because remove moves the last slot into i. That moved mark has a higher
        // index, so it was already aged this tick.
        for (int i = count - 1; i >= 0; i--) {
            TICKS[i]++;
            // A mark is dropped on the tick its age reaches 161. Before that its ring re-pops at
            // ages 63 and 126.
            if (TICKS[i] > LIFETIME) {
                remove(i);
            } else if (level != null && TICKS[i] % SWEEP == 0) {
                ring(level, BX[i] + 0.5, BY[i] + 0.5, BZ[i] + 0.5);
            }
        }
    }

    /** Removes a mark by moving the last one into its slot. */
    private static void remove(int i) {
        // O(1) removal that reorders slots; slot indexes are not stable across a tick.
        int last = count - 1;
        BX[i] = BX[last];
        BY[i] = BY[last];
        BZ[i] = BZ[last];
        TICKS[i] = TICKS[last];
        FACES[i] = FACES[last];
        count = last;
    }

    private static void submit(LevelRenderContext ctx) {
        SpriteSet glow = CreatureParticlesClient.glowSprites;
        Minecraft mc = Minecraft.getInstance();
        // The glow sprites are null until the particle client has loaded them.
        if (count == 0 || glow == null || mc.level == null) return;
        Camera camera = mc.gameRenderer.mainCamera();
        Vec3 eye = camera.position();
        // Partial ticks smooth the fade across frames.
        float dt = mc.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        TextureAtlasSprite sprite = glow.get(0, 1);

        ctx.submitNodeCollector().submitCustomGeometry(ctx.poseStack(), CreatureRenderTypes.PARTICLE_SHEET_TRANSLUCENT_NO_DEPTH, (pose, buffer) -> {
            for (int i = 0; i < count; i++) {
                // Fraction of lifetime used, smoothed between ticks. For example, TICKS 80 and dt
                // 0.5 give 0.503, so alpha is 0.45 × 0.497 ≈ 0.224.
                float life = (TICKS[i] + dt) / LIFETIME;
                float alpha = PAINT_ALPHA * (1f - life);
                // At age 160, any dt above 0 makes alpha negative, so the face is skipped rather
                // than drawn.
                if (alpha <= 0f) continue;
                paint(buffer, pose, i, eye, sprite, alpha);
            }
        });
    }

    private static void paint(VertexConsumer c, PoseStack.Pose pose, int mark,
                              Vec3 eye, TextureAtlasSprite s, float a) {
        // Block minimum corner relative to the camera, so the float vertex coordinates stay small.
        LOW[0] = BX[mark] - eye.x;
        LOW[1] = BY[mark] - eye.y;
        LOW[2] = BZ[mark] - eye.z;

        for (int i = 0; i < DIRECTIONS.length; i++) {
            if ((FACES[mark] & (1 << i)) == 0) continue;
            Direction dir = DIRECTIONS[i];
            int axis = dir.getAxis().ordinal();
            // The two other axes in cyclic order. For example, x (0) gives y and z, and z (2)
            // gives x and y.
            int a0 = (axis + 1) % 3, a1 = (axis + 2) % 3;
            boolean positive = dir.getAxisDirection() == Direction.AxisDirection.POSITIVE;
            // A positive face lies one block past the minimum corner and a negative face at the
            // corner itself, each pushed FACE_OFFSET outward.
            double plane = LOW[axis] + (positive ? 1.0D + FACE_OFFSET : -FACE_OFFSET);

            // Four corners in perimeter order: (0,0) (0,1) (1,1) (1,0).
            for (int k = 0; k < 4; k++) {
                boolean hi0 = k >= 2, hi1 = k == 1 || k == 2;
                CORNER[axis] = plane;
                CORNER[a0] = LOW[a0] + (hi0 ? 1D : 0D);
                CORNER[a1] = LOW[a1] + (hi1 ? 1D : 0D);
                // UVs follow the same hi0/hi1 corner flags, so the whole sprite maps once across
                // the face.
                float u = hi0 ? s.getU1() : s.getU0();
                float v = hi1 ? s.getV1() : s.getV0();
                CreatureParticleRenderer.vertex(c, pose, (float) CORNER[0], (float) CORNER[1], (float) CORNER[2], u, v, R, G, BL, a, FULL_BRIGHT);
            }
        }
    }
}
