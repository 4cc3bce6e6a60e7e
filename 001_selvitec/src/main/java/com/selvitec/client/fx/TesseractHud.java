/*
 * Draws a time-driven HUD overlay whose state is the tick value tt passed to render. render remaps
 * the overall alpha and computes two cover factors: coverIn from a fixed time window, and tagCover
 * from how much the tesseract's projected box fills the screen. It draws the chrome dimmed by the
 * larger cover, then hands off to world for tt below 44 or from 358 on, and to space otherwise.
 * space places tags and star markers through the path camera basis (project, at, boxCover), while
 * world draws ground-anchored markers, title cards and the cell grid. All text goes through label,
 * and colours come from tone's palette gradient and the fade, mix, smooth and window helpers.
 */
package com.selvitec.client.fx;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.star.TesseractMath;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/**
 * SS-05 TESSERACT HUD laid over the scene: mission chrome with phase name and live
 * readouts, tag and star symbology projected from the path camera in the space
 * shots (faded by {@link #boxCover} once the tesseract fills the view), and
 * world-anchored title cards and the cell grid in the block shots.
 */
final class TesseractHud {
    private TesseractHud() {}

    /**
     * RGB only; every caller adds its own alpha in the top byte.
     */
    private static final int INK = 0xf2f5fa;
    private static final int WHITE = 0xffffff;
    /**
     * Divisor for the clock readouts. At 1.0, tt is shown divided by 20, so tt 100 reads T+05.00.
     */
    private static final float TIME_SCALE = 1.0f;
    /**
     * label multiplies sizes of 2 or more by TITLE_PX and smaller sizes by LABEL_PX.
     */
    private static final float TITLE_PX = 0.9f;
    private static final float LABEL_PX = 1.05f;

    /**
     * NAMES, CLASSES and TINTS are indexed by the star slot i (0 to 7) in stars, so all three must
     * keep the same order and length.
     */
    private static final String[] NAMES    = {"BETELGEUSE", "ANTARES", "ALDEBARAN", "ARCTURUS", "POLARIS",
        "SIRIUS A", "VEGA", "RIGEL"};
    private static final String[] CLASSES  = {"M1 IA", "M1.5 IAB", "K5 III", "K1.5 III", "F7 IB",
        "A1 V", "A0 V", "B8 IA"};
    // Per-star tint, same order as NAMES.
    private static final int[] TINTS = {0xff6a3a, 0xff7840, 0xff9a55, 0xffb070, 0xfff0da,
        0xdce6ff, 0xd2deff, 0xb4c8ff};

    /** Phase boundaries on the sequence clock, paired with PHASE_NAME. */
    private static final float[] PHASE_START = {
        9f, 52f, 118f, 134f, 210f, 248f, 262f, 290f,
        336f, 358f, 398f, 426f, 438f, 462f, 474f, 562f
    };
    /**
     * phaseIndex picks the last PHASE_START entry not after tt, so PHASE_START must stay ascending
     * and both arrays must keep the same length.
     */
    private static final String[] PHASE_NAME = {
        "TARGET MARKED", "LEAVING EARTH", "THE BRANE", "THE BULK", "THE FOLD",
        "THE THROAT", "TRANSIT", "ON STATION",
        "DESCENT", "OVERHEAD", "W-FOLD", "CAGE LOCKED",
        "SHEAR LINES", "SEVERED", "ASCENSION", "FOLDED"
    };

    /**
     * Maps a normalised position, u along a text run or strip and v across its height, to an ARGB
     * colour.
     */
    @FunctionalInterface
    interface Tint { int at(float u, float v); }

    /**
     * Example of the alpha remap: a=0.5 gives 0.5*1.6-0.3 = 0.5. Inputs at or below 0.1875 give 0,
     * and inputs from 0.8125 up are clamped to 1.
     */
    static void render(GuiGraphicsExtractor g, Frame f, TesseractFx fx, float tt, float a) {
        Font font = f.minecraft().font;
        int w = Overlay.width(g), h = Overlay.height(g);
        a = Mth.clamp((a * 1.6f) - 0.3f, 0f, 1f);
        if (a <= 0.01f) return;
        // Rises over 146 to 152 and falls over 208 to 216. It both dims the tags and chrome and
        // drives engineDial.
        float coverIn = window(tt, 146f, 152f, 208f, 216f);
        // Tags and star labels fade out as the tesseract fills the view.
        float tagCover = 0f;
        // The smooth gate is (tt-294)/6, so tagCover stays 0 until tt 294 and can reach full
        // strength at 300, whatever boxCover returns.
        if (tt >= 290 && tt < 358) {
            TesseractPath.Cam cb = TesseractPath.camera(tt);
            tagCover = boxCover(cb, tt, w, h) * smooth((tt - 298f + 4f) / 6f);
        }
        // The chrome is drawn first so the space or world layers paint over it. Either cover
        // reaching 1 hides it fully.
        chrome(g, font, fx, tt, w, h, a * (1f - Math.max(coverIn, tagCover)));
        // From tt 40 to 44 world draws nothing: its target marker ends at 40 and its first card
        // starts at 462.
        if (tt < 44f || tt >= 358) world(g, font, fx, tt, w, h, a);
        else space(g, font, fx, tt, w, h, a, coverIn, tagCover);
    }

    // ---- screen-space chrome + star symbology (space shots) ----

    private static void chrome(GuiGraphicsExtractor g, Font f, TesseractFx fx, float tt, int w, int h, float a) {
        if (a <= 0.01f) return;
        // The gradient walks the palette with time; at tt 100 its base position is 3.
        Tint grad = gradient(tt * 0.03f, 1.6f, 0.22f);
        label(g, f, "SS-05", 26, 32, 0, 0.80f, 2.4f, ink(0.75f), a);
        wordmark(g, 79.009995f, 38f, 9f, 0f, grad, a, 1f);
        hline(g, 26, 132.01999f, 53f, 0.75f, grad.at(0.5f, 0.5f), a * 0.7f);
        // Example: tt 123.4 becomes T+06.17.
        label(g, f, String.format(Locale.ROOT, "T+%05.2f", tt / 20f / TIME_SCALE), 26, 67, 0, 0.85f, 0.4f, ink(0.80f), a);
        String name = phaseName(tt);
        // The name is null before tick 9, and from 40 until 52 once the first phase is cut short.
        if (name != null) {
            // Eases in over 8 ticks from the current phase's start, so the name and detail fade in
            // again at each phase change.
            float in = smooth((tt - phaseStart(tt)) / 8f);
            label(g, f, name, w - 26, 32, 1, 0.90f, 2.2f, ink(0.95f), a * in);
            String tag = detail(fx, tt);
            if (tag != null) label(g, f, tag, w - 26, 47, 1, 0.85f, 0.4f, ink(0.80f), a * in);
        }
    }

    /**
     * Tags share one alpha ta, so either cover also hides the tag boxes and both text lines.
     */
    private static void space(GuiGraphicsExtractor g, Font f, TesseractFx fx, float tt, int w, int h, float a, float coverIn, float tagCover) {
        TesseractPath.Cam cam = TesseractPath.camera(tt);
        float ta = a * (1f - Math.max(coverIn, tagCover));
        if (ta > 0.01f) for (TesseractPath.Tag t : TesseractPath.tags(tt)) {
            StarPath.V rel = t.rel();
            // project expects a camera-relative vector, so rel is passed as is. Tags behind the
            // camera or well off screen come back null and are skipped.
            float[] s = project(cam, rel.x(), rel.y(), rel.z(), w, h);
            if (s == null) continue;
            // Box alpha peaks at 90%, which is 229 at full ta.
            int fa = (int) (ta * 0.90f * 255);
            box(g, (int) s[0], (int) s[1], 9, (fa << 24) | 0xf2f5fa);
            label(g, f, t.name(), s[0] + 16, s[1] - 1, 0, 0.80f, 1.8f, ink(0.95f), ta);
            label(g, f, t.detail(), s[0] + 16, s[1] + 10, 0, 0.78f, 0.3f, ink(0.80f), ta);
        }
        // The dial and the star markers draw only while their own cover factor is non-zero.
        if (coverIn > 0.01f) engineDial(g, tt, w, h, a * coverIn);
        if (tagCover > 0.01f) stars(g, f, cam, tt, w, h, a * tagCover);
    }

    private static void stars(GuiGraphicsExtractor g, Font f, TesseractPath.Cam cam, float tt, int w, int h, float a) {
        // o is the engine-local origin projected to the screen; below, it decides on which side
        // each star's label sits.
        double[] src = at(cam, tt, 0, 0, 0);
        float[] o = src == null ? null : project(cam, src[0], src[1], src[2], w, h);
        for (int i = 0; i < 8; i++) {
            // Staggered reveal, one star every 3 ticks.
            float k = (tt - 298f - i * 3f) / 7f;
            if (k <= 0f) continue;
            double[] s = TesseractEngine.starRecord(TesseractEngine.starIndex(i), tt);
            // starRecord is read by position: entries 0 to 2 are the engine-local position passed
            // to at, and entry 3 feeds the radius below.
            if (s[3] <= 0 || s[12] > 0.6) continue;
            double[] st = at(cam, tt, s[0], s[1], s[2]);
            float[] p = st == null ? null : project(cam, st[0], st[1], st[2], w, h);
            if (p == null) continue;
            // Apparent radius from the engine sphere scale and projection, with a floor.
            float r = Math.max(7f, (float) (s[3] * TesseractEngine.STAR_CODE_FRACTION[i] * st[3] * p[2]) * 1.3f + 5f);
            // k reaches 1 seven ticks after a star's reveal, so the box shrinks from r+46 down to
            // r over that span.
            float e = smooth(k), radius = Mth.lerp(e, r + 46f, r);
            // The box reaches full alpha at k=0.5, 3.5 ticks after the reveal.
            float ka = a * Mth.clamp(k * 2f, 0f, 1f);
            // Box shrinks onto the star while its colour moves from white to the star tint.
            int col = mix(WHITE, TINTS[i], e);
            box(g, (int) p[0], (int) p[1], (int) radius, (int) (ka * 255) << 24 | col);
            // Labels fade in over k 0.7 to 1.3, once the box has mostly settled.
            float lk = a * smooth((k - 0.7f) / 0.6f);
            if (lk > 0.01f) {
                // The label goes on the side away from the engine origin; if the origin has no
                // projection it goes right.
                boolean right = o == null || p[0] >= o[0];
                float lx = right ? p[0] + radius + 7f : p[0] - radius - 7f;
                float anchor = right ? 0f : 1f; // text grows AWAY from the star
                // The name tint sits 35% of the way toward the star tint and is made opaque, so
                // label's fade alone sets its alpha.
                int tint = 0xff000000 | mix(INK, TINTS[i], 0.35f);
                label(g, f, NAMES[i], lx, p[1] - 1, anchor, 0.80f, 1.8f, solid(tint), lk);
                label(g, f, CLASSES[i], lx, p[1] + 10, anchor, 0.78f, 0.3f, ink(0.80f), lk);
            }
        }
    }

    // ---- world-anchored systems ----

    private static void world(GuiGraphicsExtractor g, Font f, TesseractFx fx, float tt, int w, int h, float a) {
        // Target marker for ticks 9 to 40. Its box shrinks from side 60 to 12 over the first 8
        // ticks.
        if (tt >= 9 && tt < 40) {
            // Projects the ground anchor. A null result skips the marker, but the method still
            // returns below.
            float[] p = FxManager.project(fx.ground(), g);
            if (p != null) {
                float side = Mth.lerp(smooth((tt - 9f) / 8f), 60f, 12f);
                box(g, (int) p[0], (int) p[1], (int) side, ((int) (a * 255) << 24) | 0xf2f5fa);
                // The text fades in over ticks 15 to 21, six ticks after the box starts.
                float k = a * smooth((tt - 9f - 6f) / 6f);
                label(g, f, "TARGET", p[0] + side + 8f, p[1] - 1, 0f, 0.85f, 2.0f, ink(0.95f), k);
                label(g, f, String.format(Locale.ROOT, "%d \u00d7 %d   8 \u00d7 8 CELLS",
                    TesseractFx.SIDE, TesseractFx.SIDE), p[0] + side + 8f, p[1] + 10, 0f, 0.80f, 0.3f, ink(0.80f), k);
            }
            // Returning here keeps the cards and grid out of the target window.
            return;
        }
        float cx = w * 0.5f, cy = h * 0.5f - 64f; // title cards sit above screen centre
        float dt;
        // The SEVERED card spans dt 0 to 16, which is tt 462 to 478.
        dt = tt - 462f;
        if (dt >= 0 && dt < 16) titleCard(g, f, "SEVERED", "64 CELLS RELEASED", cx, cy, tt, dt, 16f, a);
        // Four ASCENSION cards start 20 ticks apart from 474, so ring 3 runs 534 to 550. Cell
        // counts are 4, 12, 20 and 28, and at fx.scale() 2 the lift reads 180 to 500.
        for (int ring = 0; ring < 4; ring++) {
            dt = tt - (474 + ring * 20f);
            if (dt >= 0 && dt < 16) {
                titleCard(g, f, "ASCENSION",
                    String.format(Locale.ROOT, "RING %d / 4   %d CELLS   LIFT %d\u2013%d   FLOOR \u2212%d",
                        ring + 1, 8 * ring + 4,
                        Math.round(90.0 * fx.scale()), Math.round(250.0 * fx.scale()),
                        fx.ringDepth(ring)), cx, cy, tt, dt, 16f, a);
                // This extra line shows only when pieceCount is positive. It fades in over dt 2 to
                // 6 and out over 12 to 16 inside its card.
                if (fx.pieceCount() > 0)
                    label(g, f, String.format(Locale.ROOT, "CEILING EXCEEDED   W-WRAP %d SECTIONS", fx.pieceCount()),
                        cx, cy + 38, 0.5f, 0.75f, 0.3f, gradient(tt * 0.05f, 1.2f, 0.30f), a * window(dt, 2f, 6f, 12f, 16f));
            }
        }
        // The grid shows from 474 to 582 and fades to zero over 562 to 582.
        if (tt >= 474 && tt < 582) cellGrid(g, tt, w, h, a * (1f - smooth((tt - 562f) / 20f)));
        // dt is tt-592 and the span is 1e9, so the card fades in over 6 ticks and its fall-off
        // edge sits far beyond reachable tick values.
        if (tt >= 592)
            titleCard(g, f, "FOLDED", String.format(Locale.ROOT, "64 CELLS   %d BLOCKS   W-AXIS LOCKED",
                TesseractFx.SIDE * TesseractFx.SIDE), cx, h - 92f, tt, tt - 562f - 30f, 1e9f, a);
    }

    // ---- composites ----

    /** Title card: dark leader behind a gradient title whose tracking eases 9→5.5, a keyline
     *  drawn out from the centre, and a subline fading in after it. */
    private static void titleCard(GuiGraphicsExtractor g, Font f, String title, String sub,
                                  float cx, float y, float tt, float dt, float span, float a) {
        // Fades in over the first 6 ticks of the span and out over the last 5.
        float k = window(dt, 0f, 6f, span - 5f, span) * a;
        if (k <= 0.01f) return;
        Tint grad = gradient(tt * 0.03f, 2.2f, 0.72f);
        // The tracking eases from 9 to 5.5 over the first 10 ticks.
        float box = Mth.lerp(smooth(dt / 10f), 9f, 5.5f);
        // Estimates the title width at size 2.2 with TITLE_PX 0.9, used only to size the leader.
        // Example: glyph width 40 and 7 letters at tracking 9 give (40+54)*1.98 ≈ 186.
        float wr = (f.width(title) + (title.length() - 1) * box) * 2.2f * 0.9f;
        leader(g, cx, y + 4, wr * 0.5f + 160, 52, k * 0.40f);
        // The width that label actually draws sets the keyline length.
        float tw = label(g, f, title, cx, y, 0.5f, 2.2f, box, grad, k);
        float kw = tw * 0.5f * smooth((dt - 2f) / 10f); // keyline grows outward from the centre
        hline(g, cx - kw, cx + kw, y + 9, 0.75f, grad.at(0.5f, 0.5f), k * 0.8f);
        // The subline fades in over dt 4 to 10.
        label(g, f, sub, cx, y + 24, 0.5f, 0.85f, 0.4f, ink(0.85f), k * smooth((dt - 4f) / 6f));
    }

    /** Large centred mark with glow during the engine beat; its shear relaxes to zero. */
    private static void engineDial(GuiGraphicsExtractor g, float tt, int w, int h, float a) {
        // This window, 152 to 190, lies inside coverIn's, so the dial appears only within the
        // engine beat.
        a *= window(tt, 152, 160, 182, 190);
        if (a <= 0.01f) return;
        float size = 46f;
        // cy sits half the mark size above the screen centre.
        float cx = w * 0.5f, cy = h * 0.5f - size * 0.5f;
        Tint grad = gradient(tt * 0.025f, 2.4f, 0.16f);
        // warm goes 0 to 1 over ticks 152 to 168. Shear shrinks from 25.3 (46*0.55) to 0, and glow
        // alpha grows from 0.35a to 0.6a.
        float warm = smooth((tt - 152f) / 16f);
        glowmark(g, cx, cy, size, grad, a * 0.6f, a * (0.35f + 0.25f * warm));
        wordmark(g, cx, cy, size, size * 0.55f * (1f - warm), grad, a, 0.9f);
    }

    /** 8×8 grid of cells at the bottom centre; each lights up from its start tick. */
    private static void cellGrid(GuiGraphicsExtractor g, float tt, int w, int h, float a) {
        if (a <= 0.01f) return;
        // Indexed 0 to 63 below, so it needs at least 64 entries.
        int[] starts = TesseractMath.startTicks();
        float cell = 5f, gap = 2f, pitch = cell + gap;
        float slab = cell;
        float pw = 8 * cell + 7 * gap;
        // The panel is 54 px square (8*5 + 7*2), centred, with its bottom edge 26 px above the
        // screen bottom.
        float x0 = w * 0.5f - pw * 0.5f, y0 = h - 26f - pw;
        for (int i = 0; i < 64; i++) {
            // Row-major order: i=10 is column 2, row 1.
            int rx = i % 8, ry = i / 8;
            float k = smooth((tt - starts[i]) / 6f);
            // The base colour varies along the diagonal. Its alpha is stripped so the cell colour
            // can take its own alpha.
            int base = tone(tt * 0.03f + (rx + ry) * 2.2f / 14f, 0.20f) & WHITE;
            int col;
            // A lit cell goes from 20% to 95% alpha over 6 ticks while its colour moves from INK
            // toward the base colour.
            if (k > 0f) col = (int) (a * (0.20f + 0.75f * k) * 255) << 24 | mix(INK, base, k);
            else col = (int) (a * 0.20f * 255) << 24 | INK;
            int px = (int) (x0 + rx * pitch), py = (int) (y0 + ry * pitch);
            g.fill(px, py, px + (int) slab, py + (int) slab, col);
        }
    }

    // ---- projection (path camera basis) ----

    private static float[] project(TesseractPath.Cam cam, double wx, double wy, double wz, int w, int h) {
        StarPath.V rel = new StarPath.V(wx, wy, wz);
        // rel must already be relative to the camera position; d is its depth along the forward
        // axis.
        double d = rel.dot(cam.fwd());
        // Points at or behind the camera plane cannot be projected.
        if (d <= 1e-18) return null;
        double t = Math.tan(Math.toRadians(cam.fov()) * 0.5);
        // nx and ny are 1 at the edge of the vertical half field of view. Both are scaled by h, so
        // nx=1 lands at w/2 + h/2, keeping the aspect ratio.
        double nx = rel.dot(cam.right()) / (d * t);
        double ny = rel.dot(cam.up()) / (d * t);
        if (Math.abs(nx) > 1.9 || Math.abs(ny) > 1.05) return null;   // generous margin past the screen edges
        // The third value is pixels per world unit at this depth; stars uses it to turn a size
        // into a screen radius.
        return new float[]{(float) (w * 0.5 + nx * h * 0.5), (float) (h * 0.5 - ny * h * 0.5), (float) (h * 0.5 / (d * t))};
    }

    /** Engine-local offset → camera-relative position via the engine sphere's origin and
        scale; the basis depends on the camera kind (near vs far). Returns
        [relX,relY,relZ,scale]. */
    private static double[] at(TesseractPath.Cam cam, float tt, double wx, double wy, double wz) {
        // e holds the sphere origin in 0 to 2 and its scale in 3. A null sphere makes the whole
        // method return null.
        double[] e = TesseractPath.engineSphere(tt, cam);
        if (e == null) return null;
        // Camera kind 0 selects the near basis; any other kind uses the plane basis.
        boolean near = cam.kind() == 0;
        StarPath.V ex = near ? StarPath.ASIDE : TesseractPath.PLANE_X;
        StarPath.V ey = near ? StarPath.L : StarPath.GALAXY_N;
        StarPath.V ez = near ? TesseractPath.CROSS_AXIS : TesseractPath.PLANE_Z;
        double s = e[3];
        // The origin plus the scaled local axes, minus the camera position. at(cam, tt, 0, 0, 0)
        // therefore gives the sphere origin relative to the camera.
        StarPath.V rel = new StarPath.V(e[0], e[1], e[2]).add(ex.mul(wx * s)).add(ey.mul(wy * s)).add(ez.mul(wz * s))
            .sub(cam.pos());
        return new double[]{rel.x(), rel.y(), rel.z(), s};
    }

    /** How much the tesseract's projected bounding box fills the viewport, gated by its
        height — drives the symbology fade in space. */
    private static float boxCover(TesseractPath.Cam cam, float tt, int w, int h) {
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        double t = Math.tan(Math.toRadians(cam.fov()) * 0.5);
        // Any of the 16 corners that is unavailable or behind the camera makes the cover 0.
        for (int i = 0; i < 16; i++) {
            double[] c = TesseractEngine.corner(i, tt);
            double[] p = at(cam, tt, c[0], c[1], c[2]);
            if (p == null) return 0f;
            StarPath.V rel = new StarPath.V(p[0], p[1], p[2]);
            double d = rel.dot(cam.fwd());
            if (d <= 1e-18) return 0f;
            // Same math as project but without its off-screen cull, so corners past the edges
            // still widen the box.
            float px = (float) (w * 0.5 + rel.dot(cam.right()) / (d * t) * h * 0.5);
            float py = (float) (h * 0.5 - rel.dot(cam.up()) / (d * t) * h * 0.5);
            minX = Math.min(minX, px);
            minY = Math.min(minY, py);
            maxX = Math.max(maxX, px);
            maxY = Math.max(maxY, py);
        }
        // The area floor of 1 prevents a division by zero for a degenerate box.
        float area = Math.max((maxX - minX) * (maxY - minY), 1f);
        // inter is the part of the box clipped to the viewport.
        float inter = Math.max(0f, Math.min(maxX, w) - Math.max(minX, 0f))
                    * Math.max(0f, Math.min(maxY, h) - Math.max(minY, 0f));
        // The product of two ramps: visible fraction 0.55 to 0.65, and box height 0.20h to 0.28h.
        // A box 60% on screen gives smooth(0.5) = 0.5 for the first ramp.
        float filled = smooth((inter / area - 0.55f) / 0.10f) * smooth(((maxY - minY) / h - 0.20f) / 0.08f);
        return filled;
    }

    // ---- phase readouts ----

    private static int phaseIndex(float tt) {
        // idx stays -1 before tick 9, the first start.
        int idx = -1;
        for (int i = 0; i < PHASE_START.length; i++) {
            if (tt >= PHASE_START[i]) idx = i;
        }
        // The first phase is only shown until the deck shot ends.
        return idx == 0 && tt >= 40f ? -1 : idx;
    }

    private static String phaseName(float tt) {
        int idx = phaseIndex(tt);
        return idx < 0 ? null : PHASE_NAME[idx];
    }

    private static float phaseStart(float tt) {
        int idx = phaseIndex(tt);
        return idx < 0 ? tt : PHASE_START[idx];
    }

    /**
     * Secondary readout by time range. The ranges are tested in order, and the first match wins.
     */
    private static String detail(TesseractFx fx, float tt) {
        if (tt >= 52 && tt < 118) return rangeLabel(TesseractPath.rangeKm(tt));
        if (tt >= 210 && tt < 262) {
            double[] body = TesseractPath.bodyParams(tt);
            return String.format(Locale.ROOT, "R %.1f MLY   DEPTH %.1f MLY", body[0], body[2]);
        }
        if (tt >= 358 && tt < 398) {
            double[] e = TesseractPath.engine(tt, fx.scale());
            // Both values are divided by 1000 before printing, and span prints e[1] doubled. Comma
            // grouping comes from the %,.0f format.
            return String.format(Locale.ROOT, "ALT %,.0f KM   SPAN %,.0f KM", e[0] / 1000.0, e[1] * 2.0 / 1000.0);
        }
        if (tt >= 398 && tt < 426) {
            return String.format(Locale.ROOT, "ALT %,.0f M", TesseractPath.engine(tt, fx.scale())[0]);
        }
        if (tt >= 474 && tt < 562) {
            int up = 0;
            // Counts the cells whose start tick has passed.
            for (int s : TesseractMath.startTicks()) up += tt >= s ? 1 : 0;
            return String.format(Locale.ROOT, "%02d / 64 CELLS", up);
        }
        if (tt >= 562) {
            return String.format(Locale.ROOT, "%d \u00d7 %d BLOCKS", TesseractFx.SIDE, TesseractFx.SIDE);
        }
        // The shear countdown shows before 40 and from 358 to 462. Example: tt 362 gives
        // (462-362)/20 = 5, shown as SHEAR T−05.00.
        return tt < 462 && (tt < 40 || tt >= 358)
            ? String.format(Locale.ROOT, "SHEAR T\u2212%05.2f", (462f - tt) / 20f / TIME_SCALE) : null;
    }

    private static String rangeLabel(double km) {
        // A negative range prints a dash.
        if (km < 0) return "RANGE \u2014";
        double au = km / 1.496e8;
        double ly = km / 9.4607e12;
        // Units step up with distance: km below 2 au, AU below 0.5 ly, LY below 1000, KLY below
        // 1e6 ly, and MLY beyond. Example: 3e8 km gives au ≈ 2.005, so it prints RANGE 2.0 AU.
        if (au < 2) return String.format(Locale.ROOT, "RANGE %,.0f KM", km);
        if (ly < 0.5) return String.format(Locale.ROOT, "RANGE %,.1f AU", au);
        if (ly < 1000) return String.format(Locale.ROOT, "RANGE %,.1f LY", ly);
        return ly < 1e6 ? String.format(Locale.ROOT, "RANGE %,.1f KLY", ly / 1000.0)
            : String.format(Locale.ROOT, "RANGE %,.1f MLY", ly / 1e6);
    }

    // ---- text ----

    /** Per-character tracked text; the tint is sampled along the run. Returns the drawn width. */
    private static float label(GuiGraphicsExtractor g, Font f, String text, float x, float y, float anchor,
                               float size, float tracking, Tint tint, float a) {
        // Example: size 0.8 gives scale 0.84, and size 2.2 gives 1.98.
        float scale = size * (size >= 2f ? TITLE_PX : LABEL_PX);
        float gap = tracking * scale;
        float width = 0f;
        for (int i = 0; i < text.length(); i++) {
            // Sums each glyph's width plus one gap between glyphs, with no gap after the last one.
            width += f.width(text.substring(i, i + 1)) * scale + (i + 1 < text.length() ? gap : 0f);
        }
        // anchor 0 left-aligns at x, 0.5 centres on it, and 1 right-aligns.
        float left = x - width * anchor;
        // Centres the text on y, treating a glyph as 7 px tall before scaling.
        float top = y - 7f * scale * 0.5f;
        float at = left;
        for (int i = 0; i < text.length(); i++) {
            String c = text.substring(i, i + 1);
            // u is each glyph's left edge as a fraction of the total width; the width floor of 1
            // guards empty or zero-width text.
            int color = fade(tint.at((at - left) / Math.max(width, 1f), 0.5f), a);
            StarHud.text(g, f, c, (int) at, (int) top, color, scale);
            at += f.width(c) * scale + gap;
        }
        return width;
    }

    private static Tint solid(int argb) { return (u, v) -> argb; }
    /**
     * The alpha is clamped to 0 to 255 before it is shifted into the top byte.
     */
    private static Tint ink(float alpha) { return solid((Mth.clamp((int) (alpha * 255), 0, 255) << 24) | INK); }

    /** Time- and uv-driven gradient colour, sampled live. */
    private static Tint gradient(float t, float spread, float white) {
        // t is captured when the gradient is made, so every sample in one draw uses the same time.
        return (u, v) -> tone(t + u * spread + v * 0.35f, white);
    }

    /** Palette gradient: TesseractFx.PALETTE interpolated in linear light,
        `white` lifting toward pure white. */
    static int tone(float t, float white) {
        int n = TesseractFx.PALETTE.length;
        // Wraps into [0, n), so negative positions work too: t=-0.5 becomes n-0.5 and blends the
        // last entry toward entry 0.
        t = t - (float) Math.floor(t / n) * n; // wrap [0,n)
        int i = (int) t;
        float fr = t - i;
        fr = fr * fr * (3 - 2 * fr);           // smoothstep blend
        // (i+1)%n makes the last entry blend into the first. i%n guards against t rounding to
        // exactly n.
        int c0 = TesseractFx.PALETTE[i % n], c1 = TesseractFx.PALETTE[(i + 1) % n];
        // lin masks the low byte after the shift and squares it as an approximation of linear
        // light.
        float r = lin(c0 >> 16) + (lin(c1 >> 16) - lin(c0 >> 16)) * fr;
        float gr = lin(c0 >> 8) + (lin(c1 >> 8) - lin(c0 >> 8)) * fr;
        float b = lin(c0) + (lin(c1) - lin(c0)) * fr;
        // white 0 keeps the colour, and 1 turns it fully white.
        r += (1 - r) * white; gr += (1 - gr) * white; b += (1 - b) * white; // white-lift
        return 0xff000000 | (srgb(r) << 16) | (srgb(gr) << 8) | srgb(b);
    }

    private static float lin(int c) {
        float s = (c & 0xff) / 255f;
        return s * s;
    }

    private static int srgb(float l) {
        // The square root undoes lin's squaring; +0.5 rounds to the nearest byte.
        return Mth.clamp((int) (Math.sqrt(Mth.clamp(l, 0f, 1f)) * 255 + 0.5), 0, 255);
    }

    // ---- the title mark ----

    // Pixel widths the mark texture is provided at.
    private static final int[] MARK_SIZES = {16, 24, 40, 60, 90, 135, 200};

    /**
     * Draws the title mark centred on {@code cx}, using the texture size closest to the
     * mark's physical pixel size. {@code shear} shifts the upper and lower bands in
     * opposite directions; {@code shadow} scales an 8-direction drop shadow.
     */
    private static void wordmark(GuiGraphicsExtractor g, float cx, float y, float pw,
                                 float shear, Tint grad, float a, float shadow) {
        if (a <= 0.004f) return;
        // Picks the texture nearest the physical size. Example: pw 9 at GUI scale 3 is 27, so 24
        // wins (3 away, against 13 for 40). Because of the strict comparison, a tie keeps the
        // smaller size.
        float physPw = pw * Minecraft.getInstance().getWindow().getGuiScale();
        int mi = 0;
        for (int i = 1; i < MARK_SIZES.length; i++)
            if (Math.abs(MARK_SIZES[i] - physPw) < Math.abs(MARK_SIZES[mi] - physPw)) mi = i;
        Identifier tex = SelvitecMaxMod.id(
            "textures/gui/tesseract_title_" + MARK_SIZES[mi] + ".png");
        // The mark is 12.18 pw wide and 1.40 pw tall, centred on cx, with its top 0.20 pw above y.
        float x = cx - 6.09f * pw;
        float top = y - 0.20f * pw;
        float width = 12.18f * pw;
        float height = 1.40f * pw;
        if (shadow > 0f) {
            // Eight black copies offset 1.1 px at 45° steps, each at 20% of a*shadow. They are
            // drawn before the main pass so it lands on top.
            for (int k = 0; k < 8; k++) {
                double ang = k * Math.PI / 4.0;
                markStrips(g, tex, x + (float) Math.cos(ang) * 1.1f, top + (float) Math.sin(ang) * 1.1f,
                    width, height, shear, solid(0xff000000), a * shadow * 0.2f);
            }
        }
        markStrips(g, tex, x, top, width, height, shear, grad, a);
    }

    /** Blits the mark in 24 vertical strips per band so the gradient varies across it;
        the upper and lower bands are offset by ±shear/2. */
    private static void markStrips(GuiGraphicsExtractor g, Identifier tex, float x, float y,
                                   float width, float height, float shear, Tint grad, float a) {
        // BODY_V1 is the fraction of the texture height where the upper band ends and the lower
        // band starts.
        final int TEX_W = 1024, TEX_H = 118;
        final float BODY_V1 = 0.64285713f;
        for (int r = 0; r < 2; r++) {
            float v0 = r == 0 ? 0f : BODY_V1;
            float v1 = r == 0 ? BODY_V1 : 1f;
            float dx = r == 0 ? shear * 0.5f : -shear * 0.5f;
            for (int c = 0; c < 24; c++) {
                float u0 = c / 24f, u1 = (c + 1) / 24f;
                // Both strip edges round from the same float positions, so neighbouring strips
                // meet without gaps.
                int ax = Math.round(x + dx + width * u0), bx = Math.round(x + dx + width * u1);
                int ay = Math.round(y + height * v0), by = Math.round(y + height * v1);
                // Strips that round to zero width or height are skipped.
                if (bx <= ax || by <= ay) continue;
                int color = fade(grad.at((u0 + u1) * 0.5f, (v0 + v1) * 0.5f), a);
                g.blit(RenderPipelines.GUI_TEXTURED, tex, ax, ay,
                    u0 * TEX_W, v0 * TEX_H, bx - ax, by - ay,
                    Math.round((u1 - u0) * TEX_W), Math.round((v1 - v0) * TEX_H),
                    TEX_W, TEX_H, color);
            }
        }
    }

    /** Dark leader band behind the mark plus a gradient-tinted glow texture over it. */
    private static void glowmark(GuiGraphicsExtractor g, float cx, float y, float pw,
                                 Tint grad, float band, float glow) {
        // The leader band is centred half a mark height below y.
        if (band > 0.004f) leader(g, cx, y + pw * 0.5f, 7.29f * pw, pw * 1.5f, band);
        if (glow <= 0.004f) return;
        Identifier tex = SelvitecMaxMod.id("textures/gui/tesseract_title_glow.png");
        float x = cx - 6.49f * pw;
        float width = 12.98f * pw;
        float top = y - 0.60f * pw;
        // The glow texture is 832 by 142 texels, blitted full height in 24 tinted strips.
        int height = Math.round(2.2f * pw);
        for (int i = 0; i < 24; i++) {
            float u0 = i / 24f, u1 = (i + 1) / 24f;
            int x0 = Math.round(x + width * u0);
            int x1 = Math.round(x + width * u1);
            int color = fade(grad.at((u0 + u1) * 0.5f, 0.5f), glow);
            g.blit(RenderPipelines.GUI_TEXTURED, tex, x0, Math.round(top), u0 * 832f, 0f, x1 - x0, height,
                Math.round((u1 - u0) * 832f), 142, 832, 142, color);
        }
    }

    // ---- primitives ----

    private static void hline(GuiGraphicsExtractor g, float x0, float x1, float y, float thick, int argb, float a) {
        // Fills a one-pixel-high line from x0 to x1 with argb's alpha scaled by a.
        g.fill((int) x0, (int) y, (int) x1, (int) y + 1, fade(argb, a));
    }

    /** Dark vignette patch: a grid of black cells whose alpha falls off toward the edges. */
    private static void leader(GuiGraphicsExtractor g, float x, float y, float halfWidth, float height, float a) {
        // The grid has at least 24 columns and 6 rows, roughly 2 px wide and 3 px tall per cell.
        // The patch covers x±halfWidth and y±height.
        int cols = Math.max(24, (int) (halfWidth / 2f));
        int rows = Math.max(6, (int) (height / 3f));
        for (int i = 0; i < cols; i++) {
            float u = 2f * (i + 0.5f) / cols - 1f;
            // 1-u² followed by fu*(2-fu) gives 1 at the centre and 0 at the edges. Example: u=0.5
            // gives 0.75, then 0.9375.
            float fu = 1f - u * u;
            fu *= 2f - fu;
            int x0 = (int) (x - halfWidth + 2f * halfWidth * i / cols);
            // Ceiling the far edge lets each cell overlap the next by up to a pixel, avoiding
            // seams.
            int x1 = (int) Math.ceil(x - halfWidth + 2f * halfWidth * (i + 1) / cols);
            for (int j = 0; j < rows; j++) {
                float v = 2f * (j + 0.5f) / rows - 1f;
                float fv = 1f - v * v;
                fv *= 2f - fv;
                int alpha = Mth.clamp((int) (255f * a * fu * fv), 0, 255);
                int y0 = (int) (y - height + 2f * height * j / rows);
                int y1 = (int) Math.ceil(y - height + 2f * height * (j + 1) / rows);
                g.fill(x0, y0, x1, y1, alpha << 24);
            }
        }
    }

    private static void box(GuiGraphicsExtractor g, int x, int y, int size, int argb) {
        StarHud.box(g, x, y, size, argb);
    }

    private static int rainbow(float t) {
        // Picks a palette entry by floorMod(t*7, 7) and forces it opaque. Example: t=0.3 gives
        // entry 2.
        return 0xff000000 | TesseractFx.PALETTE[Math.floorMod((int) (t * 7f), 7)] & 0xffffff;
    }

    private static int fade(int argb, float k) {
        // Scales only the alpha byte. Example: alpha 255 with k 0.5 becomes 127.
        return (int) ((argb >>> 24) * k) << 24 | argb & 0xffffff;
    }

    /**
     * Returns RGB with no alpha; callers OR in their own alpha.
     */
    private static int mix(int a, int b, float f) {
        int r = (int) Mth.lerp(f, a >> 16 & 0xff, b >> 16 & 0xff);
        int g = (int) Mth.lerp(f, a >> 8 & 0xff, b >> 8 & 0xff);
        int bl = (int) Mth.lerp(f, a & 0xff, b & 0xff);
        return r << 16 | g << 8 | bl;
    }

    private static float smooth(float x) {
        // Clamps to [0, 1] and then applies smoothstep. Example: 0.25 gives 0.15625.
        float c = Mth.clamp(x, 0f, 1f);
        return c * c * (3f - 2f * c);
    }

    /** Rises over e0..e1, holds, falls over e2..e3. */
    private static float window(float x, float e0, float e1, float e2, float e3) {
        // Example: window(3, 0, 6, 11, 16) gives smooth(0.5) * 1 = 0.5.
        return smooth((x - e0) / (e1 - e0)) * (1f - smooth((x - e2) / (e3 - e2)));
    }
}
