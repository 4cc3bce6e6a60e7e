package com.selvitec.client.fx;

import com.selvitec.client.cinematic.CutsceneDirector;
import com.selvitec.client.cinematic.Subject;
import com.selvitec.client.cinematic.TesseractCutscenes;
import com.selvitec.client.render.PostPass;
import com.selvitec.client.render.ScreenFx;
import com.selvitec.client.render.Uniforms;
import com.selvitec.network.SpellFxPayload;
import com.selvitec.registry.SelvitecSounds;
import com.selvitec.star.StarSkill;
import com.selvitec.star.TesseractMath;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Tesseract, client side.
 *
 * <p>An 8×8 cage of cells is marked on the ground, severed, lifted cell by
 * cell into the sky, and folded into a spinning lattice at the summit.
 */
public final class TesseractFx extends SpellFx implements FxManager.FilmHud {
    public static final int LIFE = 1262;

    // ── timeline, in ticks since cast ──
    static final int CELLS = 8 * 8;
    static final int MARK = 9;          // the ring is drawn
    static final int CLOCK = 29;        // the shader clock starts
    static final int CUT = 438;         // the cracks begin
    static final int LIFT = 462;        // the first cells lift
    static final int LATTICE = 562;     // the fold
    static final int CHARGE = 398;      // the charge-up
    static final int SEVER = 426;       // the sever
    static final int[] SOUND_AGES = {0, 55, 148, 207, 288, 333, 353, 397, 423, 456, 470, 491, 508, 527, 554, 586};

    private static final double LOUD = 1400;
    private static final double SILENT = 2800;

    /** One drawing at 12 fps, in seconds. */
    private static final float DRAWING = 1f / 12f;
    private static final int[] SEVER_BURST = {33, 35};
    private static final int[] LIFT_BURST = {30, 35, 34, 30, 27, 32};
    private static final int[] WAVE_BURST = {33, 27, 35, 31};
    private static final int[] FOLD_BURST = {35, 33, 27, 34, 30, 29, 32, 31, 28, 35};

    // ROYGBIV.
    static final int[] PALETTE = {0xFF222C, 0xFF8010, 0xFFE21E, 0x28EC54, 0x1C84FF, 0x5430FF, 0xBA3CFF};

    /** Edge length of a flying piece, in blocks. */
    private static final int PIECE = 16;

    static final double AO = TesseractMath.scaleOf(1.0F);
    static final int SIDE = TesseractMath.cageSide(AO);
    static final int SIDE_CELL = TesseractMath.cellSide(AO);

    /** Whether the local player cast this. */
    public final boolean mine;

    private final int minY;
    private final int originX, originZ;
    private final int anchorY;

    private final int floorY;

    private final int skyY;

    /** Where each cell's floor ends up standing. */
    private final int[] cellFloor = new int[CELLS];

    /** When each cell leaves the ground. */
    private final int[] start;

    /** The top of the ground over each cell, read before it lifts. */
    private final int[] surface = new int[CELLS];
    private final boolean[] surfaceRead = new boolean[CELLS];

    /** Lifted cells: {bottom, height, width}. */
    private final float[][] lifted = new float[CELLS][];

    /** Each cell's lift plan, made just before the first lift. */
    private final int[][] planned = new int[CELLS][];

    /** Flying pieces per cell; indices 3..5 are the corner x, y, z and 7 the hue offset. */
    private final List<int[]>[] pieces = new List[CELLS];

    /** Whether every cell's lift has been planned. */
    private boolean planReady;
    private int pieceCount;
    private final Long2IntOpenHashMap pieceFloor = new Long2IntOpenHashMap();

    private FadingSound sound;

    /**
     * Captured once, so every later subject() call returns this same instance for the cutscene's
     * weight and time lookups.
     */
    private final Subject subject = super.subject();

    TesseractFx(SpellFxPayload p) {
        super(p);
        Minecraft m = Minecraft.getInstance();
        mine = m.player != null && m.player.getId() == p.casterId();
        ClientLevel level = m.level;
        // With no level loaded, -64 and 319 are used as the height limits.
        minY = level == null ? -64 : level.getMinY();
        int maxY = level == null ? 319 : level.getMaxY();

        start = TesseractMath.startTicks();

        originX = TesseractMath.originCoord(target.x, SIDE);
        originZ = TesseractMath.originCoord(target.z, SIDE);
        anchorY = Mth.floor(target.y);
        floorY = TesseractMath.cageFloor(anchorY, AO, minY);
        // The lattice's height, kept under the build limit.
        skyY = Math.min(floorY + SIDE_CELL + 150, maxY - 30);

        Arrays.fill(surface, anchorY);
        // Columns with no piece over them read as Integer.MAX_VALUE, so the piece check in
        // readSurfaces never fires for them.
        pieceFloor.defaultReturnValue(Integer.MAX_VALUE);
        for (int i = 0; i < CELLS; i++) {
            // Each cell's floor comes from its column cx = i % 8 and row cz = i / 8.
            cellFloor[i] = TesseractMath.cellFloor(floorY, i % 8, i / 8, AO, minY);
        }

    }

    public static void start(StarSkill skill, SpellFxPayload payload) {
        TesseractFx fx = new TesseractFx(payload);
        FxManager.add(fx);
        // The caster gets the film only when cutscenes play automatically, and other players get
        // the cast title. A caster without automatic films gets neither.
        if (fx.mine && CutsceneDirector.automatic()) {
            CutsceneDirector.play(TesseractCutscenes.tesseract(fx.subject(), fx));
        } else if (!fx.mine) {
            CastTitles.show(skill, false, fx.focus());
        }
    }

    @Override protected int duration() {
        return LIFE;
    }

    @Override public Subject subject() {
        return subject;
    }

    @Override public double range() {
        // The effect shows from at least 3000 blocks, or from 1000 past the cage side if that is
        // farther.
        return Math.max(3000, SIDE + 1000);
    }

    /** Framed on the ground at the cage's centre. */
    @Override public Vec3 focus() {
        return ground();
    }

    @Override protected void onRemoved() {
        // The current cue is stopped so it does not outlast the effect.
        if (sound != null) {
            Minecraft.getInstance().getSoundManager().stop(sound);
            sound = null;
        }
    }

    public double scale() {
        return AO;
    }

    public Vec3 ground() {
        return new Vec3(originX + SIDE * 0.5, anchorY, originZ + SIDE * 0.5);
    }

    /** The lattice's centre. */
    public Vec3 sky() {
        return new Vec3(originX + SIDE * 0.5 + 0.5, skyY + 0.5, originZ + SIDE * 0.5 + 0.5);
    }

    public int cellSize() {
        return SIDE_CELL;
    }

    /** A cell's centre: on the ground before it lifts, in the air after. */
    public Vec3 cellCentre(int i) {
        double x = originX + (i % 8) * (double) SIDE_CELL + SIDE_CELL * 0.5;
        double z = originZ + (i / 8) * (double) SIDE_CELL + SIDE_CELL * 0.5;
        float[] f = lifted[i];
        // Once a cell has lifted, its centre is at the middle of its height.
        return f == null ? new Vec3(x, surface[i], z) : new Vec3(x, f[0] + f[1] * 0.5, z);
    }

    /** Where a cell's floor ends up. */
    public int cellFloor(int i) {
        return cellFloor[i];
    }

    /** How far below the anchor the floor of the given ring reaches. */
    public int ringDepth(int ring) {
        // Ring 0 is cell (3, 3), one of the four central cells, and ring 3 is (0, 3) on the cage's
        // edge. Valid rings are 0 to 3.
        return anchorY - cellFloor[TesseractFx.index(3 - ring, 3)];
    }

    /** The cell floor under a point, or the cage floor outside the cage. */
    public int floorUnder(double x, double z) {
        int i = cellAt(x, z);
        return i >= 0 ? cellFloor[i] : floorY;
    }

    /** Which cell holds a point's horizontal position, or {@code -1} outside the cage. */
    public int cellAt(double x, double z) {
        // Mth.floor sends points just below the origin on either axis to -1, instead of rounding
        // them into cell 0.
        int cx = Mth.floor((x - originX) / (double) SIDE_CELL);
        int cz = Mth.floor((z - originZ) / (double) SIDE_CELL);
        return cx < 0 || cz < 0 || cx >= 8 || cz >= 8 ? -1 : TesseractFx.index(cx, cz);
    }

    public int cellStart(int i) {
        return start[i];
    }

    /** Whether {@link #obstacles} has anything to report yet. */
    public boolean obstaclesReady() {
        return planReady;
    }

    /** {@code [x0, y0, z0, x1, y1, z1, fromTick]} in world space for every
     *  lifted or planned cell, its pieces, and the lattice. Nothing until the
     *  plan is ready. */
    public void obstacles(Consumer<double[]> out) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null || !planReady) {
            return;
        }
        int maxY = level.getMaxY();
        for (int i = 0; i < CELLS; i++) {
            double x = originX + (i % 8) * (double) SIDE_CELL;
            double z = originZ + (i / 8) * (double) SIDE_CELL;

            float[] f = lifted[i];
            if (f != null) {
                // The last field is the tick from which the box stands.
                out.accept(new double[]{x, f[0], z, x + SIDE_CELL, f[0] + f[1], z + SIDE_CELL, start[i]});
                if (pieces[i] != null) {
                    for (int[] p : pieces[i]) {
                        out.accept(pieceBox(p, start[i]));
                    }
                }
            } else if (start[i] >= age) {
                // A cell that is not yet lifted and still ahead of its start reports its plan. A
                // cell whose start passed without lifting reports nothing.
                int[] plan = planned[i];
                if (plan != null) {
                    out.accept(new double[]{x, plan[0], z, x + SIDE_CELL, plan[0] + plan[1], z + SIDE_CELL, start[i]});
                    for (int[] p : piecesOf(i, plan, maxY)) {
                        out.accept(pieceBox(p, start[i]));
                    }
                }
            }
        }
        // The lattice at the summit, from the fold on.
        Vec3 sky = sky();
        // This is half the lattice edge: round(13 × clampScale(AO)) + 1 blocks.
        double edge = Math.round(13.0 * TesseractMath.clampScale(AO)) + 1.0;
        out.accept(new double[]{sky.x - edge, sky.y - edge, sky.z - edge,
                sky.x + edge, sky.y + edge, sky.z + edge, LATTICE});
    }

    private static double[] pieceBox(int[] p, int start) {
        // A piece's box is a cube PIECE blocks on a side, from the corner at indices 3..5.
        return new double[]{p[3], p[4], p[5], p[3] + PIECE, p[4] + PIECE, p[5] + PIECE, start};
    }

    // ── structure ──

    static int index(int cx, int cz) {
        // Cells are row-major: i % 8 is cx and i / 8 is cz, so cell 19 is (3, 2).
        return cz * 8 + cx;
    }

    /** The nearest point inside the cage, from the anchor up to the sky. */
    Vec3 clampToCage(Vec3 p) {
        return new Vec3(Mth.clamp(p.x, originX, originX + SIDE),
                Mth.clamp(p.y, anchorY, skyY),
                Mth.clamp(p.z, originZ, originZ + SIDE));
    }

    /** Its time inside the film, or {@link Float#NaN}. */
    float filmTime(float partial) {
        return CutsceneDirector.time(subject(), partial);
    }

    // ── reading the ground ──

    /**
     * Reads the top of the ground over every cell that is more than 30 ticks
     * from lifting, sampling every few blocks. Where a flown piece has its
     * floor, the search starts below it so the piece is not read as ground.
     */
    private void readSurfaces(ClientLevel level, int t) {
        for (int i = 0; i < CELLS; i++) {
            // A cell within 30 ticks of its lift keeps its last reading. Its ground is not read
            // again while it is tearing away.
            if (t >= start[i] - 30) {
                continue;
            }
            int columnX = originX + (i % 8) * SIDE_CELL;
            int columnZ = originZ + (i / 8) * SIDE_CELL;
            int read = Integer.MIN_VALUE;
            // One sample every few blocks. A 128-block cell is sampled every 8 blocks; a cell of
            // 64 blocks or less is sampled every 4.
            int step = Math.max(4, SIDE_CELL / 16);
            for (int bx = columnX; bx < columnX + SIDE_CELL; bx += step) {
                for (int bz = columnZ; bz < columnZ + SIDE_CELL; bz += step) {
                    int lowest = level.getHeight(Heightmap.Types.MOTION_BLOCKING, bx, bz);
                    int under = pieceFloor.get(key(bx, bz));
                    // The heightmap top is at or above a flown piece's floor, so that top may be
                    // the piece itself. The search starts again just under the piece.
                    if (lowest >= under) {
                        lowest = solidBelow(level, bx, bz, under);
                    }
                    // A column empty down to the bottom of the world is no answer.
                    if (lowest > level.getMinY() + 1) {
                        // The highest usable sample wins, taken one above the sampled height.
                        read = Math.max(read, lowest + 1);
                    }
                }
            }
            if (read != Integer.MIN_VALUE) {
                // The surface never sits below the cage floor. A cell with no usable sample keeps
                // its previous value and stays unread.
                surface[i] = Math.max(read, floorY);
                surfaceRead[i] = true;
            }
        }
    }

    /** The highest non-air block below {@code below} and above the cage floor,
     *  or one under the floor if there is none. */
    private int solidBelow(ClientLevel level, int x, int z, int below) {
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        // The scan runs strictly between the floor and below. It returns floorY - 1 when nothing
        // is found, and readSurfaces then raises that to floorY.
        for (int y = below - 1; y > floorY; y--) {
            if (!level.getBlockState(at.set(x, y, z)).isAir()) {
                return y;
            }
        }
        return floorY - 1;
    }

    /** A cell's lift: {bottom, height, width, shape height}, or null with no ground read. */
    private int[] plan(int i, int maxY) {
        int cx = i % 8;
        int cz = i / 8;
        // This is the ground height above the cage floor, capped at the build limit. A ground of 0
        // or 1 block, or one never read, gives null, so that cell never lifts.
        int ground = Math.min(surface[i] - floorY, maxY - floorY);
        if (ground <= 1 || !surfaceRead[i]) {
            return null;
        }
        int shape = TesseractMath.shape(seed, cx, cz);
        // Shape 3 is cell-high; too tall a cell falls back to shape 2.
        if (shape == 3 && ground > SIDE_CELL + (int) Math.round(16 * AO)) {
            shape = 2;
        }
        int top = shape == 3 ? SIDE_CELL : ground;
        int[] base = TesseractMath.liftBase(seed, cx, cz, AO, floorY, top, maxY);
        // Index 2 is the width. For shape 3 it narrows to the ground height when that is less than
        // a cell. Index 3 is the shape height passed to piecesOf.
        return new int[]{base[0], base[1], shape == 3
                ? Math.min(ground, SIDE_CELL) : SIDE_CELL, top};
    }

    /** The pieces a cell's lift throws off. */
    private List<int[]> piecesOf(int i, int[] p, int maxY) {
        int cx = i % 8;
        int cz = i / 8;
        return TesseractMath.frames(seed, cx, cz, SIDE_CELL, p[3], p[1],
                originX + cx * SIDE_CELL, originZ + cz * SIDE_CELL, floorY + SIDE_CELL, maxY);
    }

    /** Plans every cell ahead of the lift, for {@link #obstacles}. */
    private void planAll(ClientLevel level) {
        for (int i = 0; i < CELLS; i++) {
            planned[i] = plan(i, level.getMaxY());
        }
        planReady = true;
    }

    /** Lifts a cell and records the floor of each of its pieces. A cell with
     *  no ground read stays down. */
    private void liftCell(ClientLevel level, int i) {
        int[] plan = plan(i, level.getMaxY());
        if (plan == null) {
            return;
        }
        lifted[i] = new float[]{plan[0], plan[1], plan[2]};
        List<int[]> pieces = piecesOf(i, plan, level.getMaxY());
        if (pieces.isEmpty()) {
            return;
        }
        this.pieces[i] = pieces;
        // This counts only the pieces of cells that actually lifted.
        pieceCount += pieces.size();
        for (int[] p : pieces) {
            for (int bx = p[3]; bx < p[3] + PIECE; bx++) {
                for (int bz = p[5]; bz < p[5] + PIECE; bz++) {
                    long key = key(bx, bz);
                    // Each column keeps the lowest piece floor over it. Where pieces from several
                    // cells overlap, the ground search still starts below all of them.
                    pieceFloor.put(key, Math.min(pieceFloor.get(key), p[4]));
                }
            }
        }
    }

    private static long key(int x, int z) {
        // x fills the high 32 bits and z the low 32. The mask stops a negative z from
        // sign-extending over x: for x = 1, z = -1 the key is 0x00000001FFFFFFFF.
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    // ── sound ──

    /** Plays the next cue at a volume set by distance, fading out the previous
     *  one; too far away, the current cue just fades out. */
    private void chime(SoundEvent sound, double distance) {
        // Volume is full at or under LOUD, zero from SILENT, and linear between: at 2100 blocks it
        // is 0.5. The distance is to the nearest point of the cage, so anywhere inside it counts
        // as 0.
        float volume = (float) Mth.clamp((SILENT - distance) / (SILENT - LOUD), 0.0, 1.0);
        if (volume < 0.01f) {
            if (this.sound != null) {
                this.sound.fadeOut(3);
                this.sound = null;
            }
            return;
        }
        // Fade the new cue in only if the previous one is still audible.
        boolean playing = this.sound != null && !this.sound.isStopped()
                && Minecraft.getInstance().getSoundManager().isActive(this.sound);
        // The new cue fades in over 3 only while the previous one is still playing; otherwise it
        // starts at full volume at once.
        FadingSound next = new FadingSound(sound.location(), volume, playing ? 3 : 0,
                SoundInstance.Attenuation.NONE, 0.0, 0.0, 0.0, true);
        if (this.sound != null) {
            this.sound.fadeOut(3);
        }
        Minecraft.getInstance().getSoundManager().play(next);
        this.sound = next;
    }

    // ── client VFX ──

    /** A point on the ground surface; over an empty column, at the anchor height. */
    private Vec3 onGround(ClientLevel level, double x, double z) {
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mth.floor(x), Mth.floor(z));
        return new Vec3(x, y <= level.getMinY() ? anchorY : y, z);
    }

    /** The palette index along the cage's diagonal. */
    private int hueAt(double x, double z) {
        // dx + dz runs from 0 to 2 × SIDE inside the cage, so the index stays within 0..6. Points
        // outside can leave that range, which is why the other callers clamp it.
        return (int) ((x - originX + z - originZ) * 7.0 / (2 * SIDE + 1));
    }

    @Override protected void onTick(Minecraft m, ClientLevel level, int t) {
        // Read the ground every half second, and once more just before the lift.
        if (t % 10 == 0 || t == LIFT - 1) {
            readSurfaces(level, t);
        }
        // On this tick the ground is read first, so the plan taken here uses that reading. planned
        // is a snapshot, and liftCell plans each cell again at its own start tick from the surface
        // it has then.
        if (t == LIFT - 1) {
            planAll(level);
        }

        Vec3 camera = FxManager.camera();
        Vec3 held = clampToCage(camera);
        if (t == 0 && mine) {
            // The caster asks for the film's textures at the cast, ahead of the space pass that
            // samples them.
            StarPath.SAMPLERS.values().forEach(FxManager::requestTexture);
        }

        // Sound cues; inside the film they play at full volume.
        for (int k = 0; k < SOUND_AGES.length; k++) {
            // SOUND_AGES[k] plays TESSERACT_RW[k], so both arrays must keep the same length and
            // order.
            if (t == SOUND_AGES[k]) {
                // A distance of 0 inside the film gives volume 1.
                chime(SelvitecSounds.TESSERACT_RW[k], inFilm() ? 0.0 : camera.distanceTo(held));
            }
        }

        // The mark: dust rising along the cage's four edges.
        if (t == MARK) {
            // There are 280 points, 70 per edge. Edge 0 runs along originZ, 1 along originX +
            // SIDE, 2 along originZ + SIDE and 3 along originX. Every point lies on the cage
            // outline, so hueAt needs no clamp here.
            for (int i = 0; i < 280; i++) {
                double a = random.nextDouble() * SIDE;
                int edge = i % 4;
                double x = edge == 0 ? originX + a : edge == 1 ? originX + SIDE : edge == 2 ? originX + a : originX;
                double z = edge == 0 ? originZ : edge == 1 ? originZ + a : edge == 2 ? originZ + SIDE : originZ + a;
                particle(level, dust(PALETTE[hueAt(x, z)], 1.4f),
                        onGround(level, x, z).add(0, 0.5, 0), 0, 0.2 + random.nextDouble() * 0.6, 0);
            }
        }

        // The sever: a quake and a radial burst across the ground.
        if (t == SEVER) {
            FxManager.shake(ground(), 1.6f, 1600);
            Vec3 centre = ground();
            for (int i = 0; i < 500; i++) {
                double angle = random.nextDouble() * Math.PI * 2;
                double speed = 2 + random.nextDouble() * 5;
                double radial = SIDE * 0.5 * random.nextDouble();
                Vec3 from = onGround(level, centre.x + Math.cos(angle) * radial, centre.z + Math.sin(angle) * radial);
                particle(level, dust(i % 5 == 0 ? 0xFFFFFF : PALETTE[i % 7], 1.6f + random.nextFloat() * 2f),
                        from.add(0, 0.5, 0),
                        Math.cos(angle) * speed, 0.2 + random.nextDouble() * 0.8, Math.sin(angle) * speed);
            }
        }

        // Cracks running outward along the grid lines.
        if (t >= CUT && t < LIFT) {
            cracks(level, t);
        }

        if (t == LIFT) {
            FxManager.shake(ground(), 1.4f, 1200);
        }

        // Four shockwaves, one second apart.
        for (int k = 0; k < 4; k++) {
            if (t == LIFT + 12 + k * 20) {
                FxManager.shake(ground(), 1f + 0.25f * k, 1200);
            }
        }

        for (int i = 0; i < CELLS; i++) {
            // The cell's own lift tick.
            if (t == start[i]) {
                liftCell(level, i);

                // tearOff and flingPieces read lifted[i], so they run only after liftCell and only
                // when it lifted the cell. pieces[i] is set only together with lifted[i].
                if (lifted[i] != null) {
                    tearOff(level, i);
                }

                if (pieces[i] != null) {
                    flingPieces(level, i);
                }
            }

            // Sparks off the pieces for two seconds after the lift.
            if (pieces[i] != null && t > start[i] && t < start[i] + 40 && t % 3 == 0) {
                pieceSparks(level, i);
            }

            // Dust falling from the lifted cell for six seconds.
            if (lifted[i] != null && t > start[i] && t < start[i] + 120 && t % 2 == 0) {
                dustFall(level, i, t - start[i]);
            }
        }

        // Motes rising through the cage for eight seconds after the lift.
        if (t >= LIFT && t < LIFT + 160) {
            rising(level, t);
        }

        // The fold: a quake and a spherical burst at the lattice.
        if (t == LATTICE) {
            FxManager.shake(sky(), 1.9f, 1600);
            Vec3 sky = sky();
            for (int i = 0; i < 700; i++) {
                Vec3 dir = new Vec3(gauss(1), gauss(1), gauss(1)).normalize();
                double speed = 1.5 + random.nextDouble() * 4;
                particle(level, dust(i % 5 == 0 ? 0xFFFFFF : PALETTE[i % 7], 2f + random.nextFloat() * 2.5f),
                        sky.add(dir.scale(random.nextDouble() * 6)), dir.x * speed, dir.y * speed, dir.z * speed);
            }
        }

        // Motes drifting around the lattice for thirty seconds after the fold.
        if (t > LATTICE && t < LATTICE + 600 && t % 3 == 0) {
            particle(level, dust(PALETTE[random.nextInt(7)], 0.8f),
                    sky().add(gauss(9), gauss(9), gauss(9)), gauss(0.02), gauss(0.02), gauss(0.02));
        }
    }

    /** Whether the film has mostly taken over. */
    private boolean inFilm() {
        return CutsceneDirector.weight(subject()) > 0.5f;
    }

    /**
     * Particles along the grid lines, on a front spreading out from the
     * centre at a rate scaled by the cage size.
     */
    private void cracks(ClientLevel level, int t) {
        // The front moves out from the cut at 215 × AO blocks per second.
        double reach = (t - CUT) / 20.0 * 215.0 * AO;

        for (int i = 0; i < 40; i++) {
            boolean alongX = random.nextBoolean();
            int line = random.nextInt(9);
            double run = reach * (random.nextBoolean() ? 1 : -1);
            // line 0..8 picks one of the nine grid lines, offset from the cage centre by line ×
            // SIDE_CELL - SIDE / 2.
            double across = line * SIDE_CELL - SIDE * 0.5;

            // The front reaches a line later the farther that line is from the centre, so the
            // cracks spread as a diamond. With reach 100 and a line 60 blocks out, the front is 40
            // blocks along it.
            double front = Math.signum(run) * Math.max(Math.abs(run) - Math.abs(across), 0);
            double x = originX + SIDE * 0.5 + (alongX ? front : across);
            double z = originZ + SIDE * 0.5 + (alongX ? across : front);
            if (x < originX || z < originZ || x > originX + SIDE || z > originZ + SIDE) {
                continue;
            }

            // Nothing where the front has not moved off the line yet.
            if (Math.abs(front) < 1) {
                continue;
            }

            Vec3 at = onGround(level, x, z);

            particle(level, dust(i % 3 == 0 ? 0xFFFFFF : PALETTE[Mth.clamp(hueAt(x, z), 0, 6)],
                    1.2f + random.nextFloat()), at.add(gauss(0.6), 0.3, gauss(0.6)),
                    gauss(0.3), 0.3 + random.nextDouble() * 0.9, gauss(0.3));
        }
    }

    /** Motes rising from the cage floor; more of them once the shockwaves start. */
    private void rising(ClientLevel level, int t) {
        // The count doubles from the first shockwave at LIFT + 12.
        int count = t < LIFT + 12 ? 30 : 60;
        for (int i = 0; i < count; i++) {
            double x = originX + random.nextDouble() * SIDE;
            double z = originZ + random.nextDouble() * SIDE;
            double y = floorY + random.nextDouble() * 60;
            int c = Mth.clamp(hueAt(x, z), 0, 6);
            particle(level, dust(i % 6 == 0 ? 0xFFFFFF : PALETTE[c], 0.9f + random.nextFloat() * 1.2f),
                    new Vec3(x, y, z), gauss(0.02), 0.4 + random.nextDouble() * 1.2, gauss(0.02));
        }
    }

    /** A cell tearing off: dust thrown up, rubble falling, and block debris
     *  dropping from the lifted bottom face. */
    private void tearOff(ClientLevel level, int i) {
        float[] f = lifted[i];
        double x0 = originX + (i % 8) * SIDE_CELL;
        double z0 = originZ + (i / 8) * SIDE_CELL;
        // cx + cz runs from 0 to 14 and maps onto 0..6; cell (7, 7) gives 98 / 15 = 6.
        int hue = Mth.clamp(((i % 8) + (i / 8)) * 7 / 15, 0, 6);

        // Dust thrown up from the cell floor.
        for (int k = 0; k < 90; k++) {
            double x = x0 + random.nextDouble() * SIDE_CELL;
            double z = z0 + random.nextDouble() * SIDE_CELL;
            particle(level, dust(k % 4 == 0 ? 0xFFFFFF : PALETTE[hue], 1.6f + random.nextFloat() * 1.6f),
                    new Vec3(x, cellFloor[i] + 1 + random.nextDouble() * 4, z),
                    gauss(0.2), 1.0 + random.nextDouble() * 3.0, gauss(0.2));
        }

        // Rubble falling through the cut.
        for (int k = 0; k < 120; k++) {
            double x = x0 + random.nextDouble() * SIDE_CELL;
            double z = z0 + random.nextDouble() * SIDE_CELL;
            // Rubble spans from the cell floor up to one cell above the cage floor. The max keeps
            // that span positive.
            double y = cellFloor[i] + random.nextDouble() * Math.max(floorY - cellFloor[i] + SIDE_CELL, 1);
            particle(level, new BlockParticleOption(ParticleTypes.BLOCK, rubble(y)),
                    new Vec3(x, y, z), gauss(0.4), -0.4 - random.nextDouble() * 1.2, gauss(0.4));
        }

        // Debris of the actual blocks at the lifted bottom face.
        for (int k = 0; k < 60; k++) {
            double x = x0 + random.nextDouble() * SIDE_CELL;
            double z = z0 + random.nextDouble() * SIDE_CELL;
            // This is the block now at the lifted bottom face; air is skipped.
            BlockState state = level.getBlockState(BlockPos.containing(x, f[0] + 0.5, z));
            if (state.isAir()) {
                continue;
            }

            particle(level, new BlockParticleOption(ParticleTypes.BLOCK, state),
                    new Vec3(x, f[0] - 0.2, z), gauss(0.1), -0.2, gauss(0.1));
        }
    }

    /** The pieces breaking away: sparks along each piece's edges and rubble
     *  from its underside. */
    private void flingPieces(ClientLevel level, int i) {
        // Once a cell has lifted, cellCentre is already at mid-height, so adding half the height
        // gives the top of the lifted cell.
        Vec3 centre = cellCentre(i).add(0, lifted[i][1] * 0.5, 0);
        FxManager.shake(centre, 0.6f, 900);
        for (int[] p : pieces[i]) {
            // floorMod keeps the hue within 0..6 even when p[7] is negative.
            int hue = Math.floorMod(p[7] + (i % 8) + (i / 8), 7);

            // Along one of the piece's twelve edges.
            for (int k = 0; k < 18; k++) {
                double t = random.nextDouble() * PIECE;
                // edge / 4 picks the axis the edge runs along, and bits 0 and 1 pick which ends of
                // the other two axes it sits on. That gives four edges per axis, twelve in all.
                int edge = random.nextInt(12);
                double a = (edge & 1) == 0 ? 0 : PIECE;
                double b = (edge & 2) == 0 ? 0 : PIECE;
                Vec3 at = switch (edge / 4) {
                    case 0 -> new Vec3(p[3] + t, p[4] + a, p[5] + b);
                    case 1 -> new Vec3(p[3] + a, p[4] + t, p[5] + b);
                    default -> new Vec3(p[3] + a, p[4] + b, p[5] + t);
                };
                particle(level, dust(k % 3 == 0 ? 0xFFFFFF : PALETTE[hue], 1.4f + random.nextFloat() * 1.6f),
                        at, gauss(0.15), gauss(0.15), gauss(0.15));
            }

            // Rubble from its underside.
            for (int k = 0; k < 10; k++) {
                Vec3 at = new Vec3(p[3] + random.nextDouble() * PIECE, p[4] - 0.2,
                        p[5] + random.nextDouble() * PIECE);
                // The rubble is chosen forty blocks below the piece, so it reads as deeper ground.
                particle(level, new BlockParticleOption(ParticleTypes.BLOCK, rubble(p[4] - 40)),
                        at, gauss(0.05), -0.3, gauss(0.05));
            }
        }
    }

    /** Still sparks on the vertical edges of about a third of the pieces. */
    private void pieceSparks(ClientLevel level, int i) {
        for (int[] p : pieces[i]) {
            if (random.nextInt(3) != 0) {
                continue;
            }

            int hue = random.nextInt(7);
            for (int k = 0; k < 4; k++) {
                // Only x and z are pinned to the corners while y runs, so the sparks sit on the
                // four vertical edges.
                Vec3 at = new Vec3(p[3] + (random.nextBoolean() ? 0 : PIECE),
                        p[4] + random.nextDouble() * PIECE,
                        p[5] + (random.nextBoolean() ? 0 : PIECE));
                particle(level, dust(PALETTE[hue], 2.2f), at, 0, 0, 0);
            }
        }
    }

    private void dustFall(ClientLevel level, int i, int since) {
        float[] f = lifted[i];
        double x0 = originX + (i % 8) * SIDE_CELL;
        double z0 = originZ + (i / 8) * SIDE_CELL;
        // Each call gives 8 at first and one fewer every 16 ticks, never under 1: since 64 gives
        // 4, and 112 onward gives 1.
        int count = Math.max(1, 8 - since / 16);
        for (int k = 0; k < count; k++) {
            double x = x0 + random.nextDouble() * SIDE_CELL;
            double z = z0 + random.nextDouble() * SIDE_CELL;
            BlockState state = level.getBlockState(BlockPos.containing(x, f[0] + 0.5, z));
            if (state.isAir()) {
                continue;
            }

            particle(level, new BlockParticleOption(ParticleTypes.FALLING_DUST, state),
                    new Vec3(x, f[0] - 0.1, z), 0, -0.05, 0);
        }
    }

    /** The rubble block for a depth: dirt near the surface, stone above y 0,
     *  deepslate below. */
    private BlockState rubble(double y) {
        // Above anchorY - 5 the rubble is dirt. Above y 0 it is stone, with 1 in 5 andesite. Lower
        // down it is deepslate, with 1 in 6 tuff.
        net.minecraft.world.level.block.Block b = y > anchorY - 5
                ? Blocks.DIRT
                : y > 0 ? (random.nextInt(5) == 0
                ? Blocks.ANDESITE
                : Blocks.STONE)
                : (random.nextInt(6) == 0
                ? Blocks.TUFF
                : Blocks.DEEPSLATE);
        return b.defaultBlockState();
    }

    // ── screen ──

    @Override public void passes(Frame frame, List<PostPass> out) {
        float t = ticks(frame);
        float ct = filmTime(frame.partial());
        float weight = CutsceneDirector.weight(subject());
        boolean film = !Float.isNaN(ct) && weight > 1e-3f;
        float cover = film ? TesseractPath.cover(ct) * weight : 0f;

        // The world passes are skipped only while the film covers the screen fully.
        if (cover < 0.999f) {
            // Between the two cover thresholds both the world passes and the space pass are added,
            // so the film blends over the world.
            worldPass(frame, out, t);
            skyPass(frame, out, t);
        }

        if (cover > 1e-3f) {
            float u = seedF;
            out.add(new PostPass("tesseract_space", p -> {
                StarPath.SAMPLERS.forEach(p::texture);
                TesseractPath.uniforms(ct, cover, u, setter(p));
            }));
        }
    }

    /** Sets a uniform by the length of its value. */
    private static BiConsumer<String, float[]> setter(Uniforms out) {
        return (name, v) -> {
            // Lengths 1 to 4 go to the scalar and vector setters. Any other length, including 0,
            // goes out as a vec4 list.
            switch (v.length) {
                case 1 -> out.f1(name, v[0]);
                case 2 -> out.f2(name, v[0], v[1]);
                case 3 -> out.f3(name, v[0], v[1], v[2]);
                case 4 -> out.f4(name, v[0], v[1], v[2], v[3]);
                default -> out.vec4s(name, v);
            }
        };
    }

    /** Smoothstep over [0, 1]. */
    private static float smooth(float x) {
        x = Mth.clamp(x, 0, 1);
        // This is 3x² − 2x³ on the clamped input: 0 gives 0, 0.5 gives 0.5 and 1 gives 1.
        return x * x * (3 - 2 * x);
    }

    /** The 4D rotation angles, growing with time and eased to a stop over the
     *  second after the fold. */
    static double[] spin(float t) {
        double s = t / 20.0;
        // stop is 1 before the fold and falls to 0 over the 20 ticks after it. It scales the angle
        // itself, so the lattice ends at the zero rotation rather than holding its last angle.
        double stop = 1 - smooth((t - LATTICE) / 20f);
        return new double[]{
                s * 0.90 * stop, s * 0.55 * stop, s * 0.30 * stop, s * 0.18 * stop,
        };
    }

    /** The lattice's size: eased from 30 down to 8.125 over the fold, scaled
     *  by the cage. */
    double spread(float t) {
        // Before the fold the size is 30 × clampScale(AO). From LATTICE + 24 on it stays at 8.125 ×
        // clampScale(AO).
        return Mth.lerp(smooth((t - LATTICE) / 24f), 30, 8.125) * TesseractMath.clampScale(AO);
    }

    /** The shader clock: zero before {@link #CLOCK}, then a linear rate plus
     *  a cubic ramp over the next 261 ticks, held after that. */
    static double clock(double t) {
        if (t < CLOCK) {
            return 0;
        }
        double span = 13.05;
        // s counts seconds since CLOCK, capped at 261 ticks, which is 13.05 s, the same as span.
        // So k runs from 0 to 1.
        double s = Math.min(t - CLOCK, 261.0) / 20.0;
        double k = s / span;
        // The rate is 0.6 + 3.4 k² per second, rising from 0.6 to 4.0. From t = 290 the clock
        // holds at 7.83 + 14.79 = 22.62.
        return 0.6 * s + 3.4 * span * k * k * k / 3.0;
    }

    /** The engine and its mouth above the ground, from the engine start until
     *  just after the cracks. */
    private void skyPass(Frame frame, List<PostPass> out, float t) {
        // The sky pass is drawn only from tick 280 to tick 466.
        if (t < LATTICE - 282 || t > CUT + 28) {
            return;
        }
        double[] engine = TesseractPath.engine(t, AO);
        Vec3 c = ground();
        Vec3 eng = frame.rel(new Vec3(c.x, anchorY + engine[0], c.z));
        Vec3 mouth = frame.rel(new Vec3(c.x, anchorY + engine[3], c.z));

        float engScale = (float) engine[1];
        float glow = (float) engine[2];
        float mouthScale = (float) engine[4];
        float shown = window(t, LATTICE - 278, LATTICE - 250, CUT - 2, CUT + 28);
        float flare = window(t, LATTICE - 282, LATTICE - 278, LATTICE - 276, LATTICE - 264);
        // The array holds 48 vec4 points filled by TesseractEngine.
        float[] points = new float[192];
        TesseractEngine.write(t, points);

        out.add(new PostPass("tesseract_sky", p -> {
            p.texture("MilkyTop", StarPath.SAMPLERS.get("MilkyTop"));
            p.f4("S0", t / 20f, shown, glow, flare);
            p.f4("MouthC", (float) mouth.x, (float) mouth.y, (float) mouth.z, mouthScale);
            p.f4("EngC", (float) eng.x, (float) eng.y, (float) eng.z, engScale);
            p.f3("EngX", 1, 0, 0);
            p.f3("EngY", 0, 1, 0);
            p.f3("EngZ", 0, 0, 1);
            // Key light direction and colour.
            p.f3("KeyDir", -0.42f, 0.82f, 0.39f);
            p.f3("KeyCol", 2.2f, 2.09f, 1.94f);
            p.vec4s("Eng", points);
        }));
    }

    private void worldPass(Frame frame, List<PostPass> out, float t) {
        // The world pass runs from one tick before the mark until LIFE.
        if (t < MARK - 1 || t > 1262) {
            return;
        }

        Vec3 sky = sky();
        double[] angles = spin(t);
        double spread = spread(t);
        // The lattice opens over the six ticks after the sever.
        float open = smooth((t - 426) / 6f);

        // The 16 lattice corners, camera-relative, with their fourth coordinate.
        float[] points = new float[16 * 4];
        // open is 0 before tick 426, the sever, so until then every corner sits on sky().
        for (int i = 0; i < 16; i++) {
            double[] p = TesseractPath.corner(i, angles);
            Vec3 at = frame.rel(sky.add(p[0] * spread * open, p[1] * spread * open, p[2] * spread * open));
            points[i * 4] = (float) at.x;
            points[i * 4 + 1] = (float) at.y;
            points[i * 4 + 2] = (float) at.z;
            points[i * 4 + 3] = (float) p[3];
        }

        // Per cell: seconds since lift (-1 before), bottom relative to the
        // camera, height, width.
        float[] cubes = new float[CELLS * 4];
        Vec3 cam = frame.camera();
        for (int i = 0; i < CELLS; i++) {
            float[] f = lifted[i];
            boolean up = f != null && t >= start[i];
            // A cell that has not lifted, or never does, gets age -1 and a full-cell width.
            // Bottoms are sent relative to the camera height.
            cubes[i * 4] = up ? (t - start[i]) / 20f : -1;
            cubes[i * 4 + 1] = up ? (float) (f[0] - cam.y) : 0;
            cubes[i * 4 + 2] = up ? f[1] : 0;
            cubes[i * 4 + 3] = up ? f[2] : SIDE_CELL;
        }

        Vec3 grid = frame.rel(new Vec3(originX, anchorY, originZ));

        float marked = window(t, MARK, MARK + 1.5f, LIFT + 500, LIFT + 700);
        float severed = smooth((t - SEVER) / 8f);
        float flash = smooth((t - SEVER + 1) / 2f);
        float sinceSever = t >= SEVER ? (t - SEVER) / 20f : -1;
        float sinceCut = t >= CUT ? (t - CUT) / 20f : -1;
        float sinceLift = t >= LIFT ? (t - LIFT) / 20f : -1;
        float sinceLattice = t >= LATTICE ? (t - LATTICE) / 20f : -1;
        float rift = window(t, SEVER + 2, CUT + 10, LATTICE, LATTICE + 20);

        float folding = smooth((t - LATTICE) / 24f);
        float linger = t < LATTICE ? 1
                : Mth.lerp(smooth((t - LATTICE) / 100f), 1, 0.4f)
                * (1 - smooth((t - LATTICE - 300) / 300f));

        // Heights go to the shader relative to the camera y.
        float floor = (float) (floorY - cam.y);
        float skyH = (float) (sky.y - cam.y);
        float seconds = t / 20f;
        float seed = seedF;
        float time = (float) clock(t);

        float charged = window(t, CHARGE + 24, CHARGE + 54, LATTICE + 160, LATTICE + 320);

        float aoScale = (float) AO;
        // The step is round(20 × AO) blocks, carried as a float.
        float step = Math.round(20 * AO);
        float bottom = (float) (minY + 4 - cam.y);

        out.add(new PostPass("tesseract_world", p -> {
            p.vec4s("Pts", points);
            p.vec4s("Cubes", cubes);
            p.v3("Grid", grid);
            p.f4("P0", seconds, seed, marked, severed);
            p.f4("P1", sinceCut, sinceLift, sinceLattice, time);
            p.f4("P2", floor, rift, folding, linger);
            p.f4("P3", skyH, SIDE, charged, aoScale);
            p.f4("P4", flash, sinceSever, step, bottom);
        }));
    }

    @Override public void screen(Frame frame, ScreenFx fx) {
        float t = ticks(frame);
        float ct = filmTime(frame.partial());
        float weight = CutsceneDirector.weight(subject());
        boolean film = !Float.isNaN(ct) && weight > 1e-3f;

        if (film) {
            filmScreen(fx, ct, weight);
        }

        // While the film mostly covers the screen, the world's effects stay off.
        if (film && TesseractPath.cover(ct) > 0.5f) {
            return;
        }

        Vec3 camera = frame.camera();
        // Strength is 1 at the cage and falls linearly to the 0.2 floor at 960 blocks; inside the
        // film it is always 1.
        float near = film ? 1f
                : (float) Mth.clamp(1 - camera.distanceTo(clampToCage(camera)) / 1200.0, 0.2, 1);

        // The mark: a faint flash.
        float mark = (t - MARK) / 20f;
        if (mark >= 0 && mark < 1) {
            fx.addFlash(0xE8F8FF, (float) Math.exp(-mark * 6) * 0.2f * near);
            fx.aberration = Math.max(fx.aberration, (float) Math.exp(-mark * 4) * 0.35f * near);
        }

        // The engine start.
        float engine = window(t, LATTICE - 282, LATTICE - 276, LATTICE - 270, LATTICE - 250);
        fx.aberration = Math.max(fx.aberration, engine * 0.7f * near);
        fx.shake = Math.max(fx.shake, engine * 0.25f * near);

        // The engine hum.
        float hum = window(t, 288f, 308f, CUT - 44, CUT - 40);
        fx.shake = Math.max(fx.shake, hum * 0.12f * near);

        // Charging up to the sever.
        float charge = Mth.clamp((t - CHARGE) / (SEVER - CHARGE), 0, 1);
        // charge ramps over the 28 ticks from CHARGE to SEVER.
        if (t >= CHARGE && t < SEVER) {
            fx.zoomBlur = Math.max(fx.zoomBlur, charge * charge * 0.8f * near);
            fx.aberration = Math.max(fx.aberration, charge * 1.2f * near);
            fx.shake = Math.max(fx.shake, (0.2f + charge * charge * 0.9f) * near);
        }

        // The hitstop before the sever.
        stoppedWorld(fx, window(t, CHARGE + 25, CHARGE + 26, SEVER - 1, SEVER) * 0.6f, 0f);

        // The sever: white flash, then an impact sequence at 12 fps.
        float sever = (t - SEVER) / 20f;
        if (sever >= 0 && sever < 2.5f) {
            // The first tick (0.05 s) is a plain white flash. The two drawings after it take 2 /
            // 12 s.
            if (sever < 0.05f) {
                fx.addFlash(0xFFFFFF, 5f * near);
            } else if (sever - 0.05f < SEVER_BURST.length * DRAWING) {
                impactSequence(fx, sever - 0.05f, ground().add(0, 40, 0),
                        near, DRAWING, SEVER_BURST);
                // This keeps the slowest step rate already asked for, or sets 12 if none was.
                fx.stepFps = fx.stepFps > 0 ? Math.min(fx.stepFps, 12) : 12;
            }
            // The flash cycles through the palette at 9 hues per second.
            fx.addFlash(PALETTE[(int) (sever * 9) % 7], (float) Math.exp(-sever * 5) * 0.7f * near);
            fx.shake = Math.max(fx.shake, window(sever, 0, 0.02f, 0.6f, 2) * 1.5f * near);
            fx.bloom = Math.max(fx.bloom, 0.8f * window(sever, 0, 0.1f, 0.8f, 2.5f));
        }

        // The cracks: shake growing towards the lift.
        float tearing = window(t, CUT, CUT + 4, LIFT - 2, LIFT);
        // The shake grows from 0.2 at CUT to 0.6 at LIFT.
        fx.shake = Math.max(fx.shake, tearing * (0.2f + 0.4f * (t - CUT) / (LIFT - CUT)) * near);
        fx.aberration = Math.max(fx.aberration, tearing * 0.5f * near);
        fx.zoomBlur = Math.max(fx.zoomBlur, tearing * tearing * 0.25f * near);

        // The hitstop before the lift.
        stoppedWorld(fx, window(t, LIFT - 5, LIFT - 3, LIFT - 1, LIFT) * 0.6f, 0f);

        // The lift burst, then four shockwaves one second apart.
        burst(fx, (t - LIFT) / 20f, LIFT_BURST, 0, ground().add(0, 10, 0), near, 1f);
        for (int k = 0; k < 4; k++) {
            burst(fx, (t - LIFT - 12 - k * 20) / 20f,
                    WAVE_BURST, k, ground().add(0, 60, 0), near, 0.7f * (0.9f + 0.1f * k));
        }

        // The climb.
        float climb = window(t, LIFT + 12, LIFT + 18, LATTICE - 10, LATTICE);
        fx.shake = Math.max(fx.shake, climb * 0.2f * near);
        fx.bloom = Math.max(fx.bloom, climb * 0.35f);

        // The hitstop before the fold.
        stoppedWorld(fx, window(t, LATTICE - 8, LATTICE - 5, LATTICE - 1, LATTICE) * 0.7f, 0f);

        // The fold: white flash, an impact sequence at 12 fps, and a long bloom.
        float fold = (t - LATTICE) / 20f;
        if (fold >= 0 && fold < 8) {
            // Nothing in the fold is scaled by near, so it shows at full strength from any
            // distance.
            if (fold < 0.06f) {
                fx.addFlash(0xFFFFFF, 6.5f);
            } else if (fold - 0.06f < FOLD_BURST.length * DRAWING) {
                // The ten drawings last 10 / 12 s.
                impactSequence(fx, fold - 0.06f, sky(), 1f, DRAWING, FOLD_BURST);
                float altitude = fold - 0.06f;
                int drawing = (int) (altitude / DRAWING);
                fx.stepFps = fx.stepFps > 0 ? Math.min(fx.stepFps, 12) : 12;
                // Alternate drawings trade strong zoom blur for strong aberration.
                fx.zoomBlur = Math.max(fx.zoomBlur, drawing % 2 == 0 ? 1f : 0.3f);
                fx.aberration = Math.max(fx.aberration, drawing % 2 == 0 ? 0.5f : 1.8f);
            }
            fx.addFlash(PALETTE[(int) (fold * 5) % 7], (float) Math.exp(-fold * 2.5) * 0.9f);
            fx.shake = Math.max(fx.shake, window(fold, 0, 0.02f, 1, 1.8f) * 1.9f);
            fx.bloom = Math.max(fx.bloom, 1.1f * window(fold, 0, 0.1f, 3, 8));
            fx.bloomRadius = Math.max(fx.bloomRadius, 1f + 1.2f * window(fold, 0, 0.1f, 2, 6));
            fx.grain = Math.max(fx.grain, 0.2f * window(fold, 0.5f, 1, 3, 6));
        }
    }

    /** A white flash followed by an impact sequence at 12 fps; {@code phase}
     *  rotates the drawing order and shifts the flash colour. */
    private static void burst(ScreenFx fx, float s, int[] steps, int phase, Vec3 where, float near, float scale) {
        // Outside 0 to 2.5 s the burst adds nothing.
        if (s < 0 || s >= 2.5f) {
            return;
        }
        if (s < 0.05f) {
            fx.addFlash(0xFFFFFF, 4.5f * near * scale);
        } else if (s - 0.05f < steps.length * DRAWING) {
            // phase rotates the steps: phase 1 turns {33, 27, 35, 31} into {27, 35, 31, 33}.
            int[] mine = new int[steps.length];
            for (int j = 0; j < mine.length; j++) {
                mine[j] = steps[(j + phase) % steps.length];
            }
            impactSequence(fx, s - 0.05f, where, near, DRAWING, mine);
            float altitude = s - 0.05f;
            int drawing = (int) (altitude / DRAWING);
            fx.stepFps = fx.stepFps > 0 ? Math.min(fx.stepFps, 12) : 12;
            fx.zoomBlur = Math.max(fx.zoomBlur, (drawing % 2 == 0 ? 0.9f : 0.25f) * near);
        }
        // phase × 2 moves each wave's flash two hues on.
        fx.addFlash(PALETTE[(int) (s * 9 + phase * 2) % 7], (float) Math.exp(-s * 5) * 0.8f * near);
        fx.shake = Math.max(fx.shake, window(s, 0, 0.02f, 0.5f, 2) * 1.2f * near * scale);
        fx.aberration = Math.max(fx.aberration, window(s, 0, 0.02f, 0.4f, 1.5f) * 1.2f * near);
        fx.bloom = Math.max(fx.bloom, 0.75f * window(s, 0, 0.1f, 1f, 2.5f));
    }

    /** Screen effects timed to the film, in film ticks. */
    private void filmScreen(ScreenFx fx, float ct, float weight) {
        float cover = TesseractPath.cover(ct) * weight;
        fx.synthetic = Math.max(fx.synthetic, cover);
        if (cover > 1e-3f) {
            fx.bloom = Math.max(fx.bloom, 0.6f);
        }
        float leave = window(ct, 62f, 72f, 108f, 118f);
        fx.zoomBlur = Math.max(fx.zoomBlur, leave * 0.25f);
        float jump = window(ct, 118f, 121f, 124f, 130f);
        fx.aberration = Math.max(fx.aberration, jump * 1.6f);
        fx.shake = Math.max(fx.shake, jump * 0.25f);
        fx.addFlash(0xF0E8FF, jump * 0.15f);
        float arrive = window(ct, 150f, 154f, 160f, 180f);
        fx.shake = Math.max(fx.shake, arrive * 0.2f);
        float build = window(ct, 210f, 230f, 256f, 262f);
        fx.zoomBlur = Math.max(fx.zoomBlur, build * 0.18f);
        fx.shake = Math.max(fx.shake, build * 0.15f);
        float spark = window(ct, 248f, 249f, 250f, 256f);
        fx.aberration = Math.max(fx.aberration, spark * 1.2f);
        fx.addFlash(0xFFFFFF, spark * 0.3f);
        float dive = window(ct, 262f, 270f, 288f, 290f);
        fx.zoomBlur = Math.max(fx.zoomBlur, dive * 0.7f);
        fx.shake = Math.max(fx.shake, dive * 0.35f);
        float land = window(ct, 288f, 290f, 291f, 296f);
        fx.aberration = Math.max(fx.aberration, land * 0.8f);
        float fall = Mth.clamp((ct - 336f) / 22f, 0f, 1f);
        if (ct >= 336f && ct < 358f) {
            fx.zoomBlur = Math.max(fx.zoomBlur, fall * fall * 0.6f);
        }
        float back = window(ct, 357f, 358f, 358.6f, 362f);
        fx.addFlash(0xFFFFFF, back * 1.2f);
    }

    @Override boolean silencing(Vec3 camera) {
        // The hitstops go silent: the five ticks before the lift and the eight before the fold,
        // within LOUD of the cage.
        return ((age >= LIFT - 5 && age < LIFT) || (age >= LATTICE - 8 && age < LATTICE))
                && camera.distanceTo(clampToCage(camera)) < LOUD;
    }

    // ── hud ──

    @Override public void hud(GuiGraphicsExtractor graphics, Frame frame) {
        float t = ticks(frame);
        Minecraft minecraft = frame.minecraft();
        if (minecraft.player == null || t < MARK || t >= LATTICE + 40) {
            return;
        }

        Vec3 me = minecraft.player.position();
        if (me.distanceTo(clampToCage(me)) > 300.0) {
            return;
        }

        Font font = minecraft.font;
        int w = Overlay.width(graphics);

        // The HUD fades in over 8 ticks after the mark and out between LATTICE + 30 and LATTICE +
        // 40, matching the early return above.
        float fade = Mth.clamp((t - MARK) / 8f, 0, 1)
                * (1 - Mth.clamp((t - LATTICE - 30) / 10f, 0, 1));
        if (fade <= 0.01f) {
            return;
        }

        String title;
        String sub;
        if (t < LIFT) {
            title = Component.translatable("hud.selvitec.tesseract.inbound").getString();
            // The countdown is zero-padded to five characters, so half a second left shows as
            // 00.50.
            sub = Component.translatable("hud.selvitec.tesseract.countdown",
                    String.format(Locale.ROOT, "%05.2f", (LIFT - t) / 20f)).getString();
        } else {
            int up = 0;
            // This counts cells whose start tick has passed, including those that stayed down for
            // want of ground.
            for (int s : start) {
                up += t >= s ? 1 : 0;
            }

            title = Component.translatable(t < LIFT + 12 ? "hud.selvitec.tesseract.severed"
                    : t < LATTICE ? "hud.selvitec.tesseract.ascension"
                    : "hud.selvitec.tesseract.folded").getString();
            sub = t < LATTICE
                    ? Component.translatable("hud.selvitec.tesseract.cells", String.format(Locale.ROOT, "%02d", up)).getString()
                    : Component.translatable("hud.selvitec.tesseract.locked").getString();
        }

        int a = (int) (255 * fade);
        // The colour moves 0.21 palette steps per tick, a full cycle in about 33 ticks.
        int c = PALETTE[(int) (t * 0.03f * 7) % 7];
        StarHud.bracketed(graphics, font, title, w / 2, 26, (a << 24) | (c & 0xFFFFFF), 1.5f);
        StarHud.centered(graphics, font, sub, w / 2, 44, (a << 24) | 0xF0F0FA, 1f);
    }

    @Override public void filmHud(GuiGraphicsExtractor graphics, Frame frame) {
        float ct = filmTime(frame.partial());
        if (!Float.isNaN(ct)) {
            TesseractHud.render(graphics, frame, this, ct,
                    CutsceneDirector.weight(subject()));
        }
    }

    // ── the caster's hand ──

    @Override CasterPose casterPose(float partial) {
        float t = age + partial;
        // Keyframes of the raised arm, eased between.
        float[][] keys = {{0, -0.35f}, {4, -1.4f}, {9, -1.4f}, {16, -2.7f}, {40, -2.7f},
                {60, -1.3f}, {LATTICE + 60, -1.3f}, {LATTICE + 90, -0.35f}};
        // Past the last key, and before the first, the arm holds the last value.
        float x = keys[keys.length - 1][1];
        for (int i = 0; i < keys.length - 1; i++) {
            if (t >= keys[i][0] && t < keys[i + 1][0]) {
                x = Mth.lerp(smooth((t - keys[i][0]) / (keys[i + 1][0] - keys[i][0])), keys[i][1], keys[i + 1][1]);
                break;
            }
        }
        return CasterPose.right(x, -0.12f, 0)
                .withWeight(window(t, 0, 3, LATTICE + 86, LATTICE + 94));
    }

    // ── accessors ──

    int pieceCount() {
        return pieceCount;
    }

    int liftedCells(float t) {
        // This counts start ticks reached, not cells that actually lifted.
        int n = 0;
        for (int s : start) {
            n += t >= s ? 1 : 0;
        }
        return n;
    }
}
