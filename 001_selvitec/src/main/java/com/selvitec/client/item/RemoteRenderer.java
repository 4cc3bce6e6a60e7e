package com.selvitec.client.item;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.client.fx.FxManager;
import com.selvitec.client.fx.SpellFx;
import com.selvitec.star.StarSkill;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.mojang.serialization.MapCodec;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.fabricmc.fabric.api.resource.v1.reloader.SimpleReloadListener;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderers;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Special item renderer for the Stellar Remote: a textured body, an emissive button, a shader-driven
 * screen, a hinged translucent battery cover and a glow pass, all animated by the local player's most
 * recent spell.
 */
public final class RemoteRenderer implements SpecialModelRenderer<RemoteRenderer.State> {

    public static final Identifier TYPE = SelvitecMaxMod.id("stellar_remote");

    private static final Identifier TEXTURE = SelvitecMaxMod.id("textures/item/stellar_remote.png");
    private static final RenderType BODY = RenderTypes.entityCutout(TEXTURE);
    private static final RenderType CLEAR = RenderTypes.entityTranslucent(TEXTURE);
    private static final RenderType LIT = RenderTypes.entityTranslucentEmissive(TEXTURE);

    private static final float SHEET = 128f;

    /* Sheet tiles as {u, v, w, h} in texels. */
    private static final float[] FRONT = {0, 0, 28, 74}, BACK = {28, 0, 28, 74}, SIDE = {56, 0, 13, 74};
    private static final float[] TOP = {69, 0, 28, 13};
    private static final float[] GRIP = {97, 0, 10, 40};
    private static final float[] BEZEL = {69, 13, 24, 24};
    private static final float[] HOUSING = {107, 0, 20, 20};
    private static final float[] BUTTON = {107, 20, 16, 16};

    private static final float[] COVER = {69, 37, 24, 24};
    private static final float[] ANTENNA = {93, 40, 6, 40};
    private static final float[] CLIP = {48, 74, 18, 34};
    private static final float[] METAL = {66, 74, 8, 8};
    private static final float[] DARK = {74, 74, 8, 8};
    private static final float[] HOOD = {82, 74, 24, 6};
    /**
     * Per-corner tile offsets for quad(). The first two corners take the tile's bottom row (v =
     * 1), so wall quads list their y0 edge first to keep tiles upright.
     */
    private static final float[][] CORNER_UV = {{0, 1}, {1, 1}, {1, 0}, {0, 0}};
    /**
     * Packed maximum block and sky light; the button uses it instead of the world light so it
     * stays lit in the dark.
     */
    private static final int FULL_BRIGHT = 15728880;
    private static final int WHITE = 0xFFFFFFFF;
    private static final int HALO = 0;
    private static final int STAR = 2;

    private static final float HINGE_Y = 5.15f;
    private static final float HINGE_Z = 1.12f;
    private static final float COVER_SWING = -118f;

    /**
     * The remote counts as live for remapped ticks 0 up to 486; the cover starts closing 10 ticks
     * later.
     */
    private static final float LIVE = 486f;
    private static final float MARK = 9f;
    private static final float CLOCK_IMPACT = 352f;

    private static long lastAge = Long.MIN_VALUE;
    private static long ageAt;

    /**
     * t is the remapped strike tick (-1 when idle) and seconds the wrapped wall clock, both
     * captured in extractArgument.
     */
    public record State(float t, float seconds) {
    }

    public record Unbaked() implements SpecialModelRenderer.Unbaked<State> {

        /**
         * Unbaked has no fields, so its codec always yields one shared instance.
         */
        public static final MapCodec<Unbaked> MAP_CODEC = MapCodec.unit(new Unbaked());

        @Override
        public SpecialModelRenderer<State> bake(BakingContext context) {
            // The renderer keeps no per-instance state; the animation clock lives in static
            // fields.
            return new RemoteRenderer();
        }

        @Override
        public MapCodec<Unbaked> type() {
            return MAP_CODEC;
        }
    }

    public static void register() {
        // Pipelines are set up before the model type is registered and before any reload can call
        // forget().
        RemotePipelines.init();
        try {
            SpecialModelRenderers.ID_MAPPER.put(TYPE, Unbaked.MAP_CODEC);
        } catch (LinkageError | RuntimeException error) {
            // The mod must still boot if registration fails; the item then shows the missing model.
            SelvitecMaxMod.LOGGER.error("SELVITEC REMOTE special model type '{}' could not be registered: the item "
                            + "will show the missing model ({})",
                    TYPE, error.toString());
        }
        ResourceLoader.get(PackType.CLIENT_RESOURCES).registerReloadListener(SelvitecMaxMod.id("remote"),
                new SimpleReloadListener<Boolean>() {
                    @Override
                    protected Boolean prepare(PreparableReloadListener.SharedState state) {
                        // There is nothing to load here; all the work happens in apply.
                        return Boolean.TRUE;
                    }

                    @Override
                    protected void apply(Boolean prepared, PreparableReloadListener.SharedState state) {
                        // Drop the cached pipelines on every client resource reload.
                        RemotePipelines.forget();
                    }
                });
    }

    @Override
    public State extractArgument(ItemStack stack) {
        // Wall-clock seconds wrap every hour (3,600,000 ms), which keeps the float small enough to
        // hold millisecond detail. Time-driven effects jump once at each wrap.
        return new State(strikeTime(), Util.getMillis() % 3_600_000L / 1000f);
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector,
                       int light, int overlay, boolean foil, int outline) {
        if (state == null) {
            return;
        }
        float t = state.t();
        float seconds = state.seconds();
        /* The cover eases open over the first 5 ticks and closes over 10 ticks, starting 10 ticks
         * after LIVE. */
        float phase = t < 0f ? 0f : 1f - Mth.clamp((t - LIVE - 10f) / 10f, 0f, 1f);
        // phase is 1 until tick LIVE + 10 = 496, falls to 0 by tick 506, and is 0 when idle (t =
        // -1).
        float open = phase * easeOut(Mth.clamp(t / 5f, 0f, 1f));

        // Pressed from tick 7 up to, but not including, tick 12.
        boolean mash = t >= 7f && t < 12f;

        pose.pushPose();
        // Centres X and Z in the item's unit cube, then scales so all geometry below is in
        // sixteenths.
        pose.translate(0.5f, 0f, 0.5f);
        pose.scale(1f / 16f, 1f / 16f, 1f / 16f);

        collector.submitCustomGeometry(pose, BODY, (p, vc) -> body(p, vc, light, overlay));
        collector.submitCustomGeometry(pose, LIT, (p, vc) -> button(p, vc, overlay, mash, t));
        if (RemotePipelines.screenUsable()) {
            collector.submitCustomGeometry(pose, RemotePipelines.SCREEN, (p, vc) -> screen(p, vc, seconds, t));
        }

        /* The battery cover swings about its hinge. */
        pose.pushPose();
        // Translate, rotate, translate back: the cover turns about an X-parallel axis through y
        // HINGE_Y, z HINGE_Z, reaching -118 degrees when fully open.
        pose.translate(0f, HINGE_Y, HINGE_Z);
        pose.rotate(Axis.XP.rotationDegrees(COVER_SWING * open));
        pose.translate(0f, -HINGE_Y, -HINGE_Z);
        collector.order(1).submitCustomGeometry(pose, CLEAR, (p, vc) -> cover(p, vc, light, overlay));
        pose.popPose();

        /* Glow planes are submitted last. */
        if (RemotePipelines.glowUsable()) {
            collector.order(2).submitCustomGeometry(pose, RemotePipelines.GLOW,
                    (p, vc) -> glow(p, vc, seconds, t, open));
        }

        pose.popPose();
    }

    @Override
    public void getExtents(Consumer<Vector3fc> output) {
        /* Fixed bounds of the remote with the cover closed. */
        for (int i = 0; i < 8; i++) {
            // X ±1.88 is the grips' outer faces, Y -0.89 the loop's bottom and 13.92 the antenna
            // cap, and Z -0.96 the clip's back and 1.84 the cover's front. These must grow with
            // any geometry that reaches further.
            float ox = (i & 1) == 0 ? -1.88f : 1.88f;
            float oy = (i & 2) == 0 ? -0.89f : 13.92f;
            float oz = (i & 4) == 0 ? -0.96f : 1.84f;
            // Same transform as submit: sixteenths, offset by 0.5 in X and Z.
            output.accept(new Vector3f(0.5f + ox / 16f, oy / 16f, 0.5f + oz / 16f));
        }
    }

    /** Animation clock from the local player's most recent spell FX, remapped so the skill's impact
     * lands on CLOCK_IMPACT; -1 when there is nothing to animate. */
    private static float strikeTime() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            return -1f;
        }
        SpellFx fx = null;
        int hold = 352;
        // Picks the local player's youngest FX across all skills; hold follows the skill of the FX
        // picked.
        for (StarSkill skill : StarSkill.values()) {
            SpellFx candidate = FxManager.latest(skill);
            if (candidate != null && candidate.casterId() == minecraft.player.getId()
                    && (fx == null || candidate.age() < fx.age())) {
                fx = candidate;
                hold = switch (skill) {
                    case GUNGNIR -> 322;
                    case SEVEN_STARS -> 290;
                    default -> 352;
                };
            }
        }
        if (fx == null) {
            return -1f;
        }
        long now = Util.getMillis();
        // A new age value means a tick has passed, so the time is recorded and the sub-tick
        // fraction restarts at 0. lastAge and ageAt are static, shared by every renderer instance.
        if (fx.age() != lastAge) {
            lastAge = fx.age();
            ageAt = now;
        }
        // Adds the fraction of the current 50 ms tick elapsed since the age last changed. The
        // fraction is clamped to 1 so a stalled age never runs ahead into the next tick.
        float t = fx.age() + Mth.clamp((now - ageAt) / 50f, 0f, 1f);
        // Piecewise remap: ticks below MARK pass through unchanged. Ticks from 9 to hold are
        // stretched onto 9..352, so every skill's impact lands on CLOCK_IMPACT, and later ticks
        // run 1:1 after it. With GUNGNIR (hold 322), tick 165.5 becomes 9 + 156.5 * 343 / 313 =
        // 180.5. With the default hold of 352 the stretch is the identity.
        float cont = t < MARK ? t
                : t < hold ? 9f + (t - 9f) * 343f / (hold - 9f)
                : CLOCK_IMPACT + (t - hold);
        /* Past tick 526 the remote is idle again. */
        return cont > 526f ? -1f : cont;
    }

    private static float easeOut(float k) {
        return 1f - (1f - k) * (1f - k) * (1f - k);
    }
    private static void body(PoseStack.Pose pose, VertexConsumer vc, int light, int overlay) {
        int hidden = -1; /* white vertex colour: the sheet's own colours show */
        /* Chassis, hood and base as octagonal prisms. */
        prism(pose, vc, light, overlay, 1.75f, 0.80f, 0.20f, 0.0f, 9.20f, FRONT, BACK, SIDE, TOP);
        prism(pose, vc, light, overlay, 1.50f, 0.62f, 0.18f, 9.20f, 9.599999f, HOOD, HOOD, HOOD, TOP);
        prism(pose, vc, light, overlay, 1.55f, 0.66f, 0.18f, -0.30f, 0.00f, DARK, DARK, DARK, DARK);

        /* Side grips. */
        box(pose, vc, light, overlay, 1.73f, 0.70f, -0.52f, 1.88f, 5.5f, 0.52f, GRIP, GRIP, GRIP, DARK, hidden);
        box(pose, vc, light, overlay, -1.88f, 0.70f, -0.52f, -1.73f, 5.5f, 0.52f, GRIP, GRIP, GRIP, DARK, hidden);

        /* Screen bezel and the hood band above it. */
        box(pose, vc, light, overlay, -1.40f, 5.95f, 0.78000003f, 1.40f, 8.75f, 0.93f, BEZEL, DARK, DARK, DARK, hidden);
        box(pose, vc, light, overlay, -1.46f, 8.72f, 0.78000003f, 1.46f, 8.92f, 1.1600001f, HOOD, HOOD, HOOD, HOOD, hidden);

        /* Button housing and the metal hinge rail above it. */
        box(pose, vc, light, overlay, -1.08f, 2.75f, 0.78000003f, 1.08f, 5.15f, 1.12f, HOUSING, DARK, DARK, DARK, hidden);
        box(pose, vc, light, overlay, -1.16f, 5.09f, 1.04f, 1.16f, 5.29f, 1.24f, METAL, METAL, METAL, METAL, hidden);

        /* 3x2 keypad. */
        for (int i = 0; i < 6; i++) {
            float kx = (i % 3 - 1) * 0.98f, row = i < 3 ? 1.30f : 0.50f;
            box(pose, vc, light, overlay, kx - 0.40f, row, 0.78000003f, kx + 0.40f, row + 0.58f, 0.94f,
                    KEYS[i], DARK, DARK, DARK, hidden);
        }

        /* Corner screws on the front panel. */
        for (int i = 0; i < 4; i++) {
            float sx = (i % 2 == 0 ? -1f : 1f) * 1.4f, sy = i < 2 ? 0.25f : 9.0f;
            box(pose, vc, light, overlay, sx - 0.08f, sy - 0.08f, 0.79f, sx + 0.08f, sy + 0.08f, 0.84000003f,
                    METAL, METAL, METAL, METAL, hidden);
        }

        /* Clip on the back, then the antenna. */
        box(pose, vc, light, overlay, -0.85f, 3.20f, -0.96000004f, 0.85f, 8.20f, -0.78000003f, CLIP, CLIP, DARK, DARK, hidden);
        box(pose, vc, light, overlay, -0.85f, 8.20f, -0.96000004f, 0.85f, 8.45f, -0.70f, DARK, DARK, DARK, DARK, hidden);
        box(pose, vc, light, overlay, -1.46f, 9.599999f, -0.26f, -0.94f, 10.30f, 0.26f, DARK, DARK, DARK, DARK, hidden);
        box(pose, vc, light, overlay, -1.34f, 10.30f, -0.14f, -1.06f, 12.00f, 0.14f, ANTENNA, ANTENNA, ANTENNA, DARK, hidden);
        box(pose, vc, light, overlay, -1.28f, 12.00f, -0.08f, -1.12f, 13.60f, 0.08f, METAL, METAL, METAL, METAL, hidden);
        box(pose, vc, light, overlay, -1.36f, 13.60f, -0.16f, -1.04f, 13.92f, 0.16f, DARK, DARK, DARK, DARK, hidden);

        /* Metal loop under the base. */
        box(pose, vc, light, overlay, -0.34f, -0.75f, -0.08f, -0.20f, -0.30f, 0.08f, METAL, METAL, METAL, METAL, hidden);
        box(pose, vc, light, overlay, 0.20f, -0.75f, -0.08f, 0.34f, -0.30f, 0.08f, METAL, METAL, METAL, METAL, hidden);
        box(pose, vc, light, overlay, -0.34f, -0.89f, -0.08f, 0.34f, -0.75f, 0.08f, METAL, METAL, METAL, METAL, hidden);
    }

    private static final float[][] KEYS = new float[6][];

    static {
        /* Sheet tiles of the six keys as {u, v, w, h}, side by side in one row. */
        for (int i = 0; i < KEYS.length; i++) {
            // Keys sit at u 0, 8, ..., 40 on row 74, ending at u 48 where CLIP begins.
            KEYS[i] = new float[] {i * 8f, 74f, 8f, 8f};
        }
    }

    /** The emissive strike button; it sinks while pressed and dims when the remote is idle. */
    private static void button(PoseStack.Pose pose, VertexConsumer vc, int overlay, boolean mash, float t) {
        // Face depth is 0.46 at rest and 0.14 while pressed.
        float depth = 0.46f - 0.32f * (mash ? 1f : 0f);
        // Full white while live; grey when idle or before any spell.
        int lit = t >= 0f && t < LIVE ? WHITE : 0xFFD0D0D0;
        float cy = 3.95f;
        /* Three overlapping boxes approximate a round button. */
        box(pose, vc, FULL_BRIGHT, overlay,
                -0.74f, cy - 0.50f, 1.12f, 0.74f, cy + 0.50f, 1.12f + depth, BUTTON, BUTTON, BUTTON, BUTTON, lit);
        box(pose, vc, FULL_BRIGHT, overlay,
                -0.52f, cy - 0.72f, 1.12f, 0.52f, cy + 0.72f, 1.12f + depth, BUTTON, BUTTON, BUTTON, BUTTON, lit);
        box(pose, vc, FULL_BRIGHT, overlay,
                -0.60f, cy - 0.60f, 1.12f, 0.60f, cy + 0.60f, 1.12f + depth + 0.06f,
                BUTTON, BUTTON, BUTTON, BUTTON, lit);
    }

    /** The translucent battery cover: a front plate, two side walls and a bottom lip, swung about the
     * hinge by {@link #submit}. */
    private static void cover(PoseStack.Pose pose, VertexConsumer vc, int light, int overlay) {
        // The cover's top edge (HINGE_Y) and side walls' back (HINGE_Z) lie on the hinge line, so
        // the swing pivots along its top-back edge.
        float skirt = 2.7f, front = 1.84f, back = HINGE_Z, depth = 0.12f;
        float ext = 1.14f, clear = 1.0f;
        box(pose, vc, light, overlay, -ext, skirt, front - depth, ext, HINGE_Y, front, COVER, COVER, COVER, COVER, WHITE);
        box(pose, vc, light, overlay, -ext, skirt, back, -clear, HINGE_Y, front - depth, COVER, COVER, COVER, COVER, WHITE);
        box(pose, vc, light, overlay, clear, skirt, back, ext, HINGE_Y, front - depth, COVER, COVER, COVER, COVER, WHITE);
        box(pose, vc, light, overlay, -clear, skirt, back, clear, skirt + 0.14f, front - depth, COVER, COVER, COVER, COVER, WHITE);
    }

    /** The screen quad; its vertex colour carries the SCREEN shader's parameters (R spin, G lock,
     * B beat, A impact flash) and its U offset selects the progress frame. */
    private static void screen(PoseStack.Pose pose, VertexConsumer vc, float s, float t) {
        boolean live = t >= 0f && t < LIVE;
        // Lock ramps from 0 at tick 9 to 1 at tick 21.
        float lock = live ? Mth.clamp((t - 9f) / 12f, 0f, 1f) : 0f;
        // Smoothstep, so the lock eases in and out instead of starting and stopping abruptly.
        lock = lock * lock * (3f - 2f * lock);
        // Only the fractional part of the phase is sent, so the beat channel wraps within 0..1.
        float beat = live && t >= 9f ? (float) (pulse(t) % 1.0) : 0f;
        // Impact flash: 1 at tick 352, gone by tick 360.
        float white = live && t >= 352f ? Math.max(0f, 1f - (t - 352f) / 8f) : 0f;
        /* Progress from tick 9 to 352 is rounded to one of 21 frames. */
        float beats = 20f, clunk = live ? Math.round(Mth.clamp((t - 9f) / 343f, 0f, 1f) * beats) * 4f : 0f;
        // The progress frame index 0..20, times 4, is the U offset, and the quad spans unit ± 1
        // around it. At t = 180.5, (171.5 / 343) * 20 = 10, so the offset is 40. Idle always shows
        // frame 0.
        float unit = clunk;
        // One full spin cycle every 2 seconds of wall time.
        float spin = s * 0.5f % 1f;
        float x0 = -1.12f, x1 = 1.12f, y0 = 6.18f, y1 = 8.52f;
        float z = 0.935f;
        // These U and V values are not divided by SHEET; they are in the screen shader's own -1..1
        // space plus the frame offset.
        vc.addVertex(pose, x0, y0, z).setUv(unit - 1f, -1f).setColor(spin, lock, beat, white);
        vc.addVertex(pose, x1, y0, z).setUv(unit + 1f, -1f).setColor(spin, lock, beat, white);
        vc.addVertex(pose, x1, y1, z).setUv(unit + 1f, 1f).setColor(spin, lock, beat, white);
        vc.addVertex(pose, x0, y1, z).setUv(unit - 1f, 1f).setColor(spin, lock, beat, white);
    }

    /** Beat phase by tick: linear from tick 9 to 29, then accelerating up to tick 352. */
    private static double pulse(double t) {
        int ramp = 29;
        if (t < ramp) {
            return (t - 9.0) / 20.0 * 0.6;
        }
        double span = (352 - ramp) / 20.0;
        // Capped at tick 352, so the beat phase stops advancing after impact.
        double s = Math.min(t - ramp, 352 - ramp) / 20.0;
        double k = s / span;
        // Per 20 ticks the phase advances at 0.6 + 3.4 k², rising from 0.6 at tick 29 to 4.0 at
        // tick 352.
        return 0.6 + 0.6 * s + (3.4 * span * k * k * k) / 3.0;
    }

    /** An octagonal prism with chamfered corners from {@code y0} to {@code y1}: the two long faces use
     * {@code front}/{@code back}, the short sides {@code side}, the chamfers a one-texel strip of
     * {@code side}, and both ends {@code cap}. */
    private static void prism(PoseStack.Pose pose, VertexConsumer vc, int light, int overlay,
                              float hx, float hz, float c, float y0, float y1,
                              float[] front, float[] back, float[] side, float[] cap) {
        int hidden = -1;
        // Eight corners in order around Y, each corner cut back by c. Each consecutive pair forms
        // one wall.
        float[][] ring = {{hx - c, hz}, {-hx + c, hz}, {-hx, hz - c}, {-hx, -hz + c},
                {-hx + c, -hz}, {hx - c, -hz}, {hx, -hz + c}, {hx, hz - c}};
        for (int i = 0; i < 8; i++) {
            float[] a = ring[i], b = ring[(i + 1) % 8];
            // Edge perpendicular in the XZ plane, pointing outward for this corner order; edge 0
            // gives +Z, the front.
            float nx = b[1] - a[1], nz = a[0] - b[0], len = (float) Math.sqrt(nx * nx + nz * nz);
            nx /= len;
            nz /= len;
            float[] tile = nz > 0.9f ? front : nz < -0.9f ? back : side;
            // Chamfer walls have both normal components near 0.71 and get only a one-texel column
            // of the side tile, so the tile is not squashed.
            if (Math.abs(nx) < 0.9f && Math.abs(nz) < 0.9f) {
                tile = new float[] {side[0], side[1], 1f, side[3]};
            }
            quad(pose, vc, light, overlay, hidden, nx, 0f, nz, tile,
                    b[0], y0, b[1], a[0], y0, a[1], a[0], y1, a[1], b[0], y1, b[1]);
        }
        // Three quads tile the octagonal cap as top band, middle and bottom band, sharing ring
        // corners.
        int[][] strips = {{0, 1, 2, 7}, {7, 2, 3, 6}, {6, 3, 4, 5}};
        for (int[] q : strips) {
            float[] pa = ring[q[0]], pb = ring[q[1]], pc = ring[q[2]], pd = ring[q[3]];
            quad(pose, vc, light, overlay, hidden, 0f, 1f, 0f, cap,
                    pa[0], y1, pa[1], pd[0], y1, pd[1], pc[0], y1, pc[1], pb[0], y1, pb[1]);
            // Same corners in reverse order so the bottom cap faces -Y.
            quad(pose, vc, light, overlay, hidden, 0f, -1f, 0f, cap,
                    pb[0], y0, pb[1], pc[0], y0, pc[1], pd[0], y0, pd[1], pa[0], y0, pa[1]);
        }
    }

    /** A sheet-textured box; {@code color} tints every face, {@code top} is used for both top and
     * bottom. */
    private static void box(PoseStack.Pose pose, VertexConsumer vc, int light, int overlay,
                            float x0, float y0, float z0, float x1, float y1, float z1,
                            float[] front, float[] back, float[] side, float[] top, int color) {
        quad(pose, vc, light, overlay, color, 0f, 0f, 1f, front,
                x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1);
        quad(pose, vc, light, overlay, color, 0f, 0f, -1f, back,
                x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0);
        quad(pose, vc, light, overlay, color, 1f, 0f, 0f, side,
                x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1);
        quad(pose, vc, light, overlay, color, -1f, 0f, 0f, side,
                x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0);
        quad(pose, vc, light, overlay, color, 0f, 1f, 0f, top,
                x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0);
        quad(pose, vc, light, overlay, color, 0f, -1f, 0f, top,
                x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1);
    }

    private static void quad(PoseStack.Pose pose, VertexConsumer vc, int light, int overlay, int color,
                             float nx, float ny, float nz, float[] uv, float... corners) {
        for (int i = 0; i < 4; i++) {
            // Texel offsets are divided by SHEET for 0..1 UVs; FRONT's right edge, 28 texels,
            // becomes 28 / 128 = 0.21875.
            vc.addVertex(pose, corners[i * 3], corners[i * 3 + 1], corners[i * 3 + 2])
                    .setColor(color)
                    .setUv((uv[0] + uv[2] * CORNER_UV[i][0]) / SHEET,
                            (uv[1] + uv[3] * CORNER_UV[i][1]) / SHEET)
                    .setOverlay(overlay)
                    .setLight(light)
                    .setNormal(pose, nx, ny, nz);
        }
    }

    /** The glow pass: planes at the screen glass, the button, the antenna tip and the status LEDs. */
    private static void glow(PoseStack.Pose pose, VertexConsumer vc, float s, float t, float open) {
        /* Camera right/up axes in model space, so the button and antenna planes face the viewer. */
        Matrix4f toView = RenderSystem.getModelViewMatrixCopy().mul(pose.pose());
        // Inverting model-view times pose maps the view's X and Y axes back into model space.
        Matrix3f back = new Matrix3f(toView).invert();
        // Normalized because the inverse also undoes the 1/16 scale; without it plane sizes would
        // grow by that factor.
        Vector3f right = back.transform(new Vector3f(1f, 0f, 0f)).normalize();
        Vector3f up = back.transform(new Vector3f(0f, 1f, 0f)).normalize();
        boolean live = t >= 0f && t < LIVE;

        // The screen halo stays at 35% strength before tick 9 and while idle.
        float tank = live && t >= 9f ? 1f : 0.35f;
        float victory = live && t >= 352f ? Math.max(0f, 1f - (t - 352f) / 8f) : 0f;

        /* Screen glass halo, flaring at impact. */
        plane(pose, vc, 0f, 7.35f, 1f, 1f, 0f, 0f, 0f, 1f, 0f, 1.9f, 1.7f, HALO,
                1.0f, 0.12f, 0.16f, 0.22f * tank + 0.9f * victory);
        // Halo throb between 0.5 and 1.0, at 9 rad/s while live and 2 rad/s otherwise.
        float pulse = 0.75f + 0.25f * Mth.sin(s * (live ? 9f : 2f));
        /* Button halo, growing as the cover opens. */
        float buttonSize = (1.4f + 1.2f * open), buttonGain = (0.12f + 0.4f * open) * pulse;
        plane(pose, vc, 0f, 3.95f, 1.6700001f, right.x, right.y, right.z, up.x, up.y, up.z, buttonSize, buttonSize, HALO,
                1.0f, 0.1f, 0.14f, buttonGain);
        /* Antenna tip: fast blink while live, a short flash every 1.4 s otherwise. */
        float flash = live ? Mth.sin(s * 18f) > 0f ? 1f : 0.25f : s % 1.4f < 0.12f ? 1f : 0.15f;
        // Tip half-size is 1.5 at full flash, 1.05 during a live dim phase and 0.99 when idle and
        // dim.
        float tip = 0.9f + 0.6f * flash;
        plane(pose, vc, -1.2f, 13.76f, 0f, right.x, right.y, right.z, up.x, up.y, up.z, tip, tip, HALO,
                1.0f, 0.12f, 0.15f, 0.8f * flash);
        plane(pose, vc, -1.2f, 13.76f, 0f, right.x, right.y, right.z, up.x, up.y, up.z, 0.45f, 0.45f, STAR,
                1.0f, 0.8f, 0.8f, 0.9f * flash);

        /* Status LEDs: the first always on, the second on while live, the third blinking. */
        for (int i = 0; i < LEDS.length; i++) {
            // Blinks at 11 rad/s while live; otherwise a 0.1 s flash every 2 s.
            float on = i == 0 ? 1f : i == 1 ? (live ? 1f : 0.12f)
                    : live ? Mth.sin(s * 11f) > 0f ? 1f : 0.2f : s % 2f < 0.1f ? 1f : 0.1f;
            plane(pose, vc, -0.5f + 0.5f * i, 5.68f, 0.83f, 1f, 0f, 0f, 0f, 1f, 0f,
                    0.24f, 0.24f, HALO, LEDS[i][0], LEDS[i][1], LEDS[i][2], 0.9f * on);
        }
    }

    private static final float[][] LEDS = {{0.3f, 1f, 0.45f}, {1f, 0.12f, 0.15f}, {1f, 0.65f, 0.15f}};

    /** A quad centred at ({@code cx}, {@code cy}, {@code cz}) spanning {@code sx} along axis {@code a}
     * and {@code sy} along axis {@code b} each way; the U offset {@code kind * 4} selects the shader's
     * shape. */
    private static void plane(PoseStack.Pose pose, VertexConsumer vc,
                              float cx, float cy, float cz,
                              float ax, float ay, float az,
                              float bx, float by, float bz,
                              float sx, float sy, int kind,
                              float r, float g, float b, float a) {
        if (a <= 0.004f) {
            return; /* faded planes are skipped */
        }
        // HALO (0) spans U -1..1 and STAR (2) spans U 7..9; the glow shader picks the plane's
        // shape from this offset.
        float u = kind * 4f;
        corner(pose, vc, cx, cy, cz, ax, ay, az, bx, by, bz, -sx, -sy, u - 1f, -1f, r, g, b, a);
        corner(pose, vc, cx, cy, cz, ax, ay, az, bx, by, bz, sx, -sy, u + 1f, -1f, r, g, b, a);
        corner(pose, vc, cx, cy, cz, ax, ay, az, bx, by, bz, sx, sy, u + 1f, 1f, r, g, b, a);
        corner(pose, vc, cx, cy, cz, ax, ay, az, bx, by, bz, -sx, sy, u - 1f, 1f, r, g, b, a);
    }

    private static void corner(PoseStack.Pose pose, VertexConsumer vc, float cx, float cy, float cz,
                               float ax, float ay, float az, float bx, float by, float bz,
                               float kx, float ky, float u, float v, float r, float g, float b, float a) {
        // The alpha can exceed 1, so it is capped here; at impact the screen halo asks for 0.22 +
        // 0.9 = 1.12.
        vc.addVertex(pose, cx + ax * kx + bx * ky, cy + ay * kx + by * ky, cz + az * kx + bz * ky)
                .setUv(u, v)
                .setColor(r, g, b, Math.min(1f, a));
    }
}
