/*
 * Builds a rifle model from code on every call and writes it to a VertexConsumer as textured,
 * coloured quads. There are three public entry points: renderRifle draws the lit solid body and
 * the animated bolt, renderMechanism draws full-bright glowing strips, rings and a core, and
 * renderRifleAnimated draws a faceted sphere and, in full detail, a reticle and two discs. Each
 * entry point creates one QuadEmitter holding the pose, consumer, light, current colour and
 * optional model and normal matrices. The static build methods call its shape helpers, and every
 * helper ends in emitQuad, which computes the normal and shade and then writes vertices directly
 * or through the plane clipper. Shape data comes from constant tables and from a Hermite spline
 * that is sampled into stations when the class loads. The static lowDetail flag is read at each
 * render call; it switches on clipping and skips some inner detail.
 */
package com.selvitec.client.rifle.item;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public final class RifleModel {

    private RifleModel() {
    }

    /**
     * Clamps to 0..1. It is used to limit the phase, spline interpolation factors and the input of
     * smoothStep.
     */
    private static float clamp01(float value) {
        if (value < 0.0F) return 0.0F;
        return Math.min(value, 1.0F);
    }

    private static float lerp(float from, float to, float t) {
        return from + (to - from) * t;
    }

    /**
     * Every UV rectangle below indexes into this texture. writeVertex divides texel coordinates by
     * TEX_WIDTH and TEX_HEIGHT, so the texture's texel size has to match those two values or every
     * rectangle shifts.
     */
    public static final Identifier TEXTURE =
            Identifier.fromNamespaceAndPath("selvitec", "textures/item/ultrafast/bolt_rifle_model.png");

    /**
     * writeVertex divides by these to turn texel coordinates into the 0..1 range the consumer
     * takes; for example u 96 becomes 0.75 and v 16 becomes 0.25.
     */
    private static final float TEX_WIDTH = 128.0F;
    private static final float TEX_HEIGHT = 64.0F;

    /**
     * Each UV_ array is a texture rectangle {u, v, width, height} in texels. Helpers add offsets
     * to the first two entries and wrap or clamp against the last two, so UV_BARREL covers u 0..32
     * and v 0..8.
     */
    private static final float[] UV_BARREL = {0, 0, 32, 8};
    private static final float[] UV_STOCK = {32, 0, 16, 8};
    private static final float[] UV_TRIM_SMALL = {48, 0, 16, 8};
    private static final float[] UV_GRIP = {64, 0, 16, 8};
    private static final float[] UV_CHAMBER = {80, 0, 8, 8};
    private static final float[] UV_TINY = {88, 0, 4, 4};
    private static final float[] UV_BODY = {96, 0, 16, 16};
    private static final float[] UV_BODY_LOWER = {96, 16, 16, 16};
    private static final float[] UV_SCOPE = {112, 0, 16, 16};

    private static final float[] UV_RAIL = {0, 8, 32, 8};
    private static final float[] UV_BAND = {0, 16, 64, 4};
    private static final float[] UV_STRIP = {0, 20, 64, 4};
    private static final float[] UV_SHELL = {0, 32, 64, 16};
    private static final float[] UV_CAP = {0, 48, 64, 8};
    private static final float[] UV_PLATE = {64, 48, 8, 8};

    /**
     * Texels per model unit whenever a length becomes a texture span. A 0.18-unit box edge takes
     * 0.72 texels, and a 2.9-unit pipe takes 11.6.
     */
    private static final float PIXEL_UNIT = 4.0F;

    /**
     * Texel margin that clampUv and buildQuadStrip keep inside every rectangle, so sampling stays
     * off its border. A rectangle 8 texels wide is used only from 0.04 to 7.96.
     */
    private static final float EDGE_INSET = 0.04F;

    /**
     * Packed light value that renderMechanism gives to every vertex in place of the caller's
     * light.
     */
    private static final int FULL_BRIGHT_LIGHT = 15728880;

    private static final float TWO_PI = (float) (Math.PI * 2);

    /**
     * barrelProgress uses the same two z values, mapping 6.5 to 0 and -14.5 to 1. sweepProfile and
     * buildSplineSegment measure u backwards from BARREL_BASE_Z, so every loft and strip shares
     * one u origin.
     */
    private static final float MUZZLE_Z = -14.5F;
    private static final float BARREL_BASE_Z = 6.5F;
    private static final float SIGHT_Y = 1.5F;

    private static final float BASE_X = -0.18F;
    private static final float BASE_Y = 3.0F;
    private static final float STOCK_Z = -4.85F;
    private static final float STOCK_Y = 0.85F;
    private static final float GRIP_OFFSET = 0.44F;
    private static final float[] BOLT_OFFSETS = {-3.05F, -0.6F};
    private static final float RAIL_HALF_HEIGHT = 0.42F;
    private static final float RAIL_WIDTH = 0.30F;
    private static final float SIDE_RADIUS = 0.37F;

    private static final float BOLT_HEAD_Z = -4.76F;
    private static final float BOLT_HEAD_Y = 0.79F;
    private static final float BOLT_PLANE_Z = -4.748F;
    private static final float GAP_OFFSET = 0.11F;
    private static final float THIN_HALF = 0.018F;
    private static final float HAIR = 0.010F;
    private static final float HAIRLINE = 0.0035F;

    private static final float SCOPE_X = -1.5F;
    private static final float SCOPE_Y = 1.52F;
    private static final float SCOPE_Z = -1.7F;
    private static final float BOLT_SCALE = 0.72F;
    private static final float LENS_OFFSET = -0.15F;
    private static final float BOLT_ANGLE_MAX = (float) Math.toRadians(80);
    private static final float BOLT_SWING = 2.5F;

    private static final float UNIT = 1.0F;
    private static final float BOLT_Y_HI = 0.78F;
    private static final float BOLT_Z_BASE = 0.13F;

    /**
     * Dim and glow tints for the mechanism strips, rings and core. setGlowColor and
     * buildGlowSphere choose between them by the glowing flag.
     */
    private static final float COLOR_DIM_R = 0.36078432F, COLOR_DIM_G = 0.9490196F, COLOR_DIM_B = 0.8392157F;
    private static final float COLOR_GLOW_R = 0.95686275F, COLOR_GLOW_G = 0.7882353F, COLOR_GLOW_B = 0.3647059F;

    /**
     * Control points sorted by their first column, which is z. Columns 1, 2 and 3 are read through
     * curveY, curveZ and curveX, and buildReceiver uses them as the top y, bottom y and half width
     * of the shell. The search in sampleSpline and the division in splineSlope both depend on z
     * strictly increasing down the table.
     */
    private static final float[][] SPLINE_POINTS = {
            {-12.20F, 1.45F, 0.62F, 0.40F},
            {-11.00F, 1.45F, 0.57F, 0.44F},
            {-8.00F, 1.45F, 0.50F, 0.47F},
            {-4.80F, 1.45F, 0.42F, 0.50F},
            {-3.80F, 1.30F, 0.20F, 0.56F},
            {-3.50F, 1.25F, 0.12F, 0.58F},
            {-1.90F, 1.25F, 0.10F, 0.58F},
            {-0.60F, 1.20F, 0.05F, 0.56F},
            {-0.30F, 1.12F, -0.15F, 0.52F},
            {0.00F, 1.05F, -0.70F, 0.48F},
            {0.30F, 1.00F, -1.10F, 0.46F},
            {0.60F, 0.98F, -1.30F, 0.46F},
            {0.90F, 0.98F, -1.30F, 0.46F},
            {1.20F, 1.00F, -1.02F, 0.46F},
            {1.60F, 1.04F, -0.84F, 0.47F},
            {2.50F, 1.10F, -1.05F, 0.49F},
            {4.50F, 1.08F, -1.60F, 0.51F},
            {6.40F, 0.98F, -2.10F, 0.53F},
    };
    /**
     * Top and bottom chamfer sizes of the shell loft. applyFrame subtracts and adds the same two
     * values to find the flat side face of that loft.
     */
    private static final float PLATE_HALF = 0.15F;
    private static final float PLATE_THICK = 0.17F;
    /**
     * Static initializers run in declaration order. This one has to stay below SPLINE_POINTS, and
     * SHADE_LEVELS below SPHERE_COARSE, or their builders would read null arrays.
     */
    private static final float[] CURVE_SAMPLES = buildSampleTable();
    /**
     * One v offset per octagon edge in sweepProfile, indexed by edge number, so it needs eight
     * entries. sweepProfile clamps each offset to the room the edge leaves in its texture
     * rectangle.
     */
    private static final float[] SMOOTH_WEIGHTS = {1, 3, 2, 5, 3, 2, 4, 1};

    /**
     * Unit-sphere triangles, nine floats each. With no subdivision there are 20 faces, used for
     * the glow core; with one pass there are 80, used for the faceted sphere in
     * renderRifleAnimated.
     */
    private static final float[][] SPHERE_FINE = buildIcosphere(0);
    private static final float[][] SPHERE_COARSE = buildIcosphere(1);
    /**
     * One texture-cell index per SPHERE_COARSE face, matched by index.
     */
    private static final int[] SHADE_LEVELS = buildShadeLevels();
    private static final float[][] BIPYRAMID_FACES = buildBipyramid();
    /**
     * Read at the start of each render call. When true, clipping is switched on and the rail
     * lining, reticle and discs are skipped.
     */
    public static boolean lowDetail;

    /**
     * Thirteen planes, each stored as {nx, ny, nz, d}. planeDot is negative inside all of them.
     * They are built once, when the class loads.
     */
    private static final float[][] CLIP_PLANES = buildClipPlanes();

    /**
     * These mode values select the strip path inside applyFrame.
     */
    private static final int MODE_BODY = 0;
    private static final int MODE_STOCK = 1;
    private static final int MODE_BARREL = 2;
    private static final int MODE_SCOPE = 3;
    private static final int MODE_BOLT = 4;

    /**
     * Tolerance for plane tests. A point within 1e-4 of a plane counts as lying on it, so it goes
     * into both the kept list and the carried list.
     */
    private static final float EPSILON = 1.0E-4F;

    /**
     * Per-call emitter that holds the output target and mutable drawing state: colour, flat
     * shading, clipping, and optional model and normal matrices. Shape helpers build positions in
     * model space and call emitQuad. Any state set before a helper runs applies to every quad that
     * helper emits, so callers set colour and matrices first and reset the matrices afterwards.
     */
    private static final class QuadEmitter {
        private final PoseStack.Pose pose;
        private final VertexConsumer consumer;
        private final int light;
        private final int overlay;

        /**
         * Null means identity. When set, positions are transformed before writing and normals are
         * transformed by normalMatrix. renderBolt sets both and puts null back at its end.
         */
        private Matrix4f modelMatrix;
        private Matrix3f normalMatrix;
        /**
         * flatShading keeps the full colour instead of applying luminance. clipping sends each
         * quad through emitPolygon.
         */
        private boolean flatShading;
        private boolean clipping;

        /**
         * Every vertex colour is multiplied by these values. They stay in place until setColor is
         * called again, so a colour carries over between helpers.
         */
        private float red = 1.0F;
        private float green = 1.0F;
        private float blue = 1.0F;
        private float alpha = 1.0F;

        /**
         * Reused by emitVertex for the transformed position. This works because each vertex is
         * written out before the next call overwrites the vector.
         */
        private final Vector3f scratch = new Vector3f();

        private QuadEmitter(PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay) {
            this.pose = pose;
            this.consumer = consumer;
            this.light = light;
            this.overlay = overlay;
        }

        private void setColor(float r, float g, float b, float a) {
            this.red = r;
            this.green = g;
            this.blue = b;
            this.alpha = a;
        }

        /**
         * Directional shading computed from the unit normal: the squared components are weighted
         * 0.8 for x, 1.0 for up or 0.5 for down, and 0.6 for z. So (0,1,0) gives 1.0, (0,-1,0)
         * gives 0.5 and (1,0,0) gives 0.8, and any unit normal lands between 0.5 and 1.0.
         */
        private static float luminance(Vector3f n) {
            return n.x * n.x * 0.8F + n.y * n.y * (n.y > 0.0F ? 1.0F : 0.5F) + n.z * n.z * 0.6F;
        }

        // The normal is flipped (and the winding reversed) when it points towards the facing point.
        private void emitQuad(Vector3fc p0, Vector3fc p1, Vector3fc p2, Vector3fc p3,
                              float u0, float v0, float u1, float v1, float u2, float v2, float u3, float v3,
                              Vector3fc facing) {
            // The normal is the cross product of the two diagonals, which still works when p2
            // equals p3, as it does for every triangle passed in. If that product is degenerate,
            // the code falls back to two edges from p0; a quad with no area at all is dropped.
            Vector3f normal = new Vector3f(p2).sub(p0).cross(new Vector3f(p3).sub(p1));
            if (normal.lengthSquared() < 1.0E-14F) {
                normal = new Vector3f(p1).sub(p0).cross(new Vector3f(p2).sub(p0));
                if (normal.lengthSquared() < 1.0E-14F) {
                    return;
                }
            }
            normal.normalize();
            // The facing point acts as an interior reference: the normal is compared with the
            // direction from that point to the quad centre. Flipping also reverses the vertex
            // order, so the winding agrees with the normal. With a null facing point, the vertex
            // order alone decides the direction.
            boolean flip = false;
            if (facing != null) {
                float cx = (p0.x() + p1.x() + p2.x() + p3.x()) * 0.25F - facing.x();
                float cy = (p0.y() + p1.y() + p2.y() + p3.y()) * 0.25F - facing.y();
                float cz = (p0.z() + p1.z() + p2.z() + p3.z()) * 0.25F - facing.z();
                if (normal.x * cx + normal.y * cy + normal.z * cz < 0.0F) {
                    normal.negate();
                    flip = true;
                }
            }
            // The flip test runs in model space before this rotation, so it stays valid for the
            // rotated bolt parts.
            if (normalMatrix != null) {
                normalMatrix.transform(normal);
            }
            float shade = flatShading ? 1.0F : luminance(normal);
            // Both paths use the same corner order, so a flipped quad keeps the same winding after
            // it is split.
            if (clipping) {
                if (flip) {
                    emitPolygon(new Vector3fc[]{p0, p3, p2, p1}, new float[]{u0, u3, u2, u1},
                            new float[]{v0, v3, v2, v1}, normal, shade);
                } else {
                    emitPolygon(new Vector3fc[]{p0, p1, p2, p3}, new float[]{u0, u1, u2, u3},
                            new float[]{v0, v1, v2, v3}, normal, shade);
                }
                return;
            }
            if (flip) {
                emitVertex(p0, normal, u0, v0, shade);
                emitVertex(p3, normal, u3, v3, shade);
                emitVertex(p2, normal, u2, v2, shade);
                emitVertex(p1, normal, u1, v1, shade);
            } else {
                emitVertex(p0, normal, u0, v0, shade);
                emitVertex(p1, normal, u1, v1, shade);
                emitVertex(p2, normal, u2, v2, shade);
                emitVertex(p3, normal, u3, v3, shade);
            }
        }

        /**
         * Applies modelMatrix when set. The pose is applied later, inside the consumer call in
         * writeVertex.
         */
        private void emitVertex(Vector3fc p, Vector3f normal, float u, float v, float shade) {
            Vector3f world = scratch.set(p);
            if (modelMatrix != null) {
                modelMatrix.transformPosition(world);
            }
            writeVertex(world.x, world.y, world.z, normal, u, v, shade);
        }

        // Emits the parts of the quad lying outside the clip volume, splitting it plane by plane.
        private void emitPolygon(Vector3fc[] pts, float[] us, float[] vs, Vector3f normal, float shade) {
            // The four corners are transformed first, so the clip planes are tested in
            // post-modelMatrix space. Each entry is {x, y, z, u, v}, so interpolating an entry
            // carries the UVs along.
            ArrayList<float[]> poly = new ArrayList<>(6);
            for (int i = 0; i < 4; i++) {
                Vector3f world = new Vector3f(pts[i]);
                if (modelMatrix != null) modelMatrix.transformPosition(world);
                poly.add(new float[]{world.x, world.y, world.z, us[i], vs[i]});
            }
            // Fast path: if every corner is on or outside one plane, the quad cannot reach the
            // clip volume and is written whole.
            for (float[] plane : CLIP_PLANES) {
                boolean all = true;
                for (float[] p : poly) {
                    if (planeDot(plane, p) < -EPSILON) {
                        all = false;
                        break;
                    }
                }
                if (all) {
                    emitFan(poly, normal, shade);
                    return;
                }
            }
            // Otherwise each plane splits the polygon: the outside part is written at once, and
            // only the inside part moves on to the next plane. Whatever is still inside after all
            // thirteen planes lies within the volume and is never written.
            for (float[] plane : CLIP_PLANES) {
                ArrayList<float[]> kept = new ArrayList<>(6);
                ArrayList<float[]> clipped = new ArrayList<>(6);
                int n = poly.size();
                for (int i = 0; i < n; i++) {
                    float[] a = poly.get(i);
                    float[] b = poly.get((i + 1) % n);
                    float da = planeDot(plane, a);
                    float db = planeDot(plane, b);
                    if (da >= -EPSILON) kept.add(a);
                    if (da <= EPSILON) clipped.add(a);
                    // A crossing point is added only when the edge crosses the plane strictly. For
                    // example, da = -1 and db = 3 give t = 0.25, a point a quarter of the way from
                    // a to b, and that point goes into both lists.
                    if ((da < -EPSILON && db > EPSILON) || (da > EPSILON && db < -EPSILON)) {
                        float t = da / (da - db);
                        float[] mid = new float[5];
                        for (int k = 0; k < 5; k++) {
                            mid[k] = a[k] + (b[k] - a[k]) * t;
                        }
                        kept.add(mid);
                        clipped.add(mid);
                    }
                }
                emitFan(kept, normal, shade);
                poly = clipped;
                // Fewer than three points means nothing is left inside, so the remaining planes
                // are skipped.
                if (poly.size() < 3) return;
            }
        }

        /**
         * Signed distance in the form n·p + d. Because buildClipPlanes stores d as -n·origin, the
         * result equals n·(p - origin).
         */
        private static float planeDot(float[] plane, float[] p) {
            return plane[0] * p[0] + plane[1] * p[1] + plane[2] * p[2] + plane[3];
        }

        /**
         * The consumer takes quads, so the fan is written as quads (first, i, i+1, i+2), with the
         * last vertex repeated when one triangle is left over. Three points give one degenerate
         * quad (0,1,2,2); five give (0,1,2,3) and (0,3,4,4); six give (0,1,2,3) and (0,3,4,5).
         */
        private void emitFan(List<float[]> verts, Vector3f normal, float shade) {
            int count = verts.size();
            if (count < 3) return;
            float[] first = verts.get(0);
            for (int index = 1; index + 1 < count; index += 2) {
                float[] q1 = verts.get(index);
                float[] q2 = verts.get(index + 1);
                float[] q3 = verts.get(Math.min(index + 2, count - 1));
                writeVertex(first[0], first[1], first[2], normal, first[3], first[4], shade);
                writeVertex(q1[0], q1[1], q1[2], normal, q1[3], q1[4], shade);
                writeVertex(q2[0], q2[1], q2[2], normal, q2[3], q2[4], shade);
                writeVertex(q3[0], q3[1], q3[2], normal, q3[3], q3[4], shade);
            }
        }

        // Splits the band wherever the u coordinate crosses a texture tile edge so each piece stays in one tile.
        private void emitBand(Vector3fc p0, Vector3fc p1, Vector3fc p2, Vector3fc p3,
                              float from, float to, float aStart, float bStart, float aEnd, float bEnd,
                              float[] uv, Vector3fc facing) {
            // from and to are u positions in texels that may run past the rectangle width. cuts
            // holds fractions along p0→p2 where u crosses a multiple of that width. Sixteen slots
            // leave room for 0, 1 and at most 14 interior cuts.
            float step = uv[2];
            float[] cuts = new float[16];
            int n = 0;
            cuts[n++] = 0.0F;
            if (Math.abs(to - from) > 1.0E-5F) {
                // Example with from 0, to 40 and width 32: first = 1 and last = 1, so there is one
                // cut at 32/40 = 0.8, giving pieces for u 0..32 and 32..40.
                int first = (int) Math.floor(Math.min(from, to) / step) + 1;
                int last = (int) Math.ceil(Math.max(from, to) / step) - 1;
                for (int k = 0; k <= last - first && n < 15; k++) {
                    // When the band runs backwards, ticks are taken from last downwards so the
                    // cuts stay in increasing order.
                    int tick = from <= to ? first + k : last - k;
                    float frac = (tick * step - from) / (to - from);
                    if (frac > 1.0E-4F && frac < 0.9999F) {
                        cuts[n++] = frac;
                    }
                }
            }
            cuts[n++] = 1.0F;
            for (int i = 0; i + 1 < n; i++) {
                float t0 = cuts[i];
                float t1 = cuts[i + 1];
                float x0 = lerp(from, to, t0);
                float x1 = lerp(from, to, t1);
                // Each piece is shifted back into the rectangle by the tile start below its
                // midpoint. For the 32..40 piece, mid = 32, so u becomes 0..8; the 0..32 piece
                // keeps 0..32 and is clamped to 0.04..31.96.
                float mid = (float) Math.floor((x0 + x1) * 0.5F / step) * step;
                x0 = uv[0] + clampUv(x0 - mid, step);
                x1 = uv[0] + clampUv(x1 - mid, step);

                // The edges p0→p2 and p1→p3 run along the band. The a values give v on the first
                // edge and the b values give v on the second.
                Vector3f q0 = new Vector3f(p0).lerp(p2, t0);
                Vector3f q1 = new Vector3f(p0).lerp(p2, t1);
                Vector3f q2 = new Vector3f(p1).lerp(p3, t1);
                Vector3f q3 = new Vector3f(p1).lerp(p3, t0);
                float limit = uv[3];
                emitQuad(q0, q1, q2, q3,
                        x0, uv[1] + clampUv(lerp(aStart, aEnd, t0), limit),
                        x1, uv[1] + clampUv(lerp(aStart, aEnd, t1), limit),
                        x1, uv[1] + clampUv(lerp(bStart, bEnd, t1), limit),
                        x0, uv[1] + clampUv(lerp(bStart, bEnd, t0), limit), facing);
            }
        }

        /**
         * Writes the eight bipyramid triangles scaled by radius around center, forming an
         * octahedron. Every vertex uses one texel: the middle column of the rectangle, one row
         * down. Since center is the facing point, the normals point outward.
         */
        private void buildDisc(Vector3fc center, float radius, float[] uv) {
            float cu = uv[0] + uv[2] * 0.5F;
            float cv = uv[1] + 1.0F;
            Vector3f[] tri = {new Vector3f(), new Vector3f(), new Vector3f()};
            for (float[] face : BIPYRAMID_FACES) {
                for (int k = 0; k < 3; k++) {
                    tri[k].set(face[k * 3], face[k * 3 + 1], face[k * 3 + 2]).mul(radius).add(center);
                }
                emitQuad(tri[0], tri[1], tri[2], tri[2], cu, cv, cu, cv, cu, cv, cu, cv, center);
            }
        }

        /**
         * Builds six faces, each through buildQuadStrip with its two edge lengths and the box
         * centre as the facing point, so every face's normal points away from the centre.
         */
        private void buildBox(float x0, float y0, float z0, float x1, float y1, float z1, float[] uv) {
            Vector3f center = new Vector3f((x0 + x1) * 0.5F, (y0 + y1) * 0.5F, (z0 + z1) * 0.5F);
            float dx = x1 - x0;
            float dy = y1 - y0;
            float dz = z1 - z0;
            buildQuadStrip(new Vector3f(x0, y0, z0), new Vector3f(x0, y0, z1), new Vector3f(x0, y1, z1), new Vector3f(x0, y1, z0), dz, dy, uv, center);
            buildQuadStrip(new Vector3f(x1, y0, z1), new Vector3f(x1, y0, z0), new Vector3f(x1, y1, z0), new Vector3f(x1, y1, z1), dz, dy, uv, center);
            buildQuadStrip(new Vector3f(x1, y0, z0), new Vector3f(x0, y0, z0), new Vector3f(x0, y1, z0), new Vector3f(x1, y1, z0), dx, dy, uv, center);
            buildQuadStrip(new Vector3f(x0, y0, z1), new Vector3f(x1, y0, z1), new Vector3f(x1, y1, z1), new Vector3f(x0, y1, z1), dx, dy, uv, center);
            buildQuadStrip(new Vector3f(x0, y1, z1), new Vector3f(x1, y1, z1), new Vector3f(x1, y1, z0), new Vector3f(x0, y1, z0), dx, dz, uv, center);
            buildQuadStrip(new Vector3f(x0, y0, z0), new Vector3f(x1, y0, z0), new Vector3f(x1, y0, z1), new Vector3f(x0, y0, z1), dx, dz, uv, center);
        }

        // An octagonal prism along x with chamfered corners, capped at the x1 end.
        private void buildBevelFace(float x0, float x1, float cy, float cz, float halfY, float halfZ, float inset, float[] uv) {
            // Each point is stored in (z, y) order, and inset cuts the corners. An inset of 0
            // would give doubled points and zero-area side quads, which emitQuad drops.
            float[][] octagon = {
                    {cz - halfZ + inset, cy + halfY},
                    {cz + halfZ - inset, cy + halfY},
                    {cz + halfZ, cy + halfY - inset},
                    {cz + halfZ, cy - halfY + inset},
                    {cz + halfZ - inset, cy - halfY},
                    {cz - halfZ + inset, cy - halfY},
                    {cz - halfZ, cy - halfY + inset},
                    {cz - halfZ, cy + halfY - inset},
            };
            Vector3f center = new Vector3f((x0 + x1) * 0.5F, cy, cz);
            Vector3f[] rim = new Vector3f[8];
            for (int i = 0; i < 8; i++) {
                float[] o0 = octagon[i];
                float[] o1 = octagon[(i + 1) % 8];
                rim[i] = new Vector3f(x1, o0[1], o0[0]);
                // Each side takes its own one-texel-wide column, u + 1 + i, with v running from 1
                // to 1.5.
                float u = uv[0] + 1.0F + i;
                emitQuad(new Vector3f(x0, o0[1], o0[0]), new Vector3f(x0, o1[1], o1[0]),
                        new Vector3f(x1, o1[1], o1[0]), new Vector3f(x1, o0[1], o0[0]),
                        u, uv[1] + 1.0F, u + 1.0F, uv[1] + 1.0F, u + 1.0F, uv[1] + 1.5F, u, uv[1] + 1.5F, center);
            }
            Vector3f apex1 = new Vector3f(x1, cy, cz);
            Vector3f apex0 = new Vector3f(x0, cy, cz);
            // The x1 cap is four quads fanned from apex1 over rim points (i, i+1, i+2), which
            // together cover all eight. apex0 lies at the x0 end, so the cap normals point away
            // from x0. Cap UVs place the octagon around (u + 8, v + 4) at 4 texels per unit of z
            // and y.
            for (int i = 0; i < 8; i += 2) {
                Vector3f r0 = rim[i];
                Vector3f r1 = rim[i + 1];
                Vector3f r2 = rim[(i + 2) % 8];
                emitQuad(apex1, r0, r1, r2,
                        uv[0] + 8.0F, uv[1] + 4.0F,
                        uv[0] + 8.0F + (r0.z - cz) * 4.0F, uv[1] + 4.0F - (r0.y - cy) * 4.0F,
                        uv[0] + 8.0F + (r1.z - cz) * 4.0F, uv[1] + 4.0F - (r1.y - cy) * 4.0F,
                        uv[0] + 8.0F + (r2.z - cz) * 4.0F, uv[1] + 4.0F - (r2.y - cy) * 4.0F, apex0);
            }
        }

        // The u start is derived from the position so neighbouring boxes do not share the same texels.
        private void buildQuadStrip(Vector3f p0, Vector3f p1, Vector3f p2, Vector3f p3, float width, float height,
                                    float[] uv, Vector3fc facing) {
            // The texture span is the edge length times PIXEL_UNIT, capped to the rectangle minus
            // its insets, and u0 is a position hash modulo the room left over. Example for
            // UV_BARREL, edge 0.18, p0 (-0.09, 0.36, -12.28): du = 0.72, room = 31.92 - 0.72 =
            // 31.2, hash = |-0.63 - 36.84 + 1.8| × 4 = 142.68, and 142.68 mod 31.2 = 17.88, so u0
            // = 17.92.
            float maxU = uv[2] - EDGE_INSET * 2.0F;
            float du = Math.min(width * PIXEL_UNIT, maxU);
            float dv = Math.min(height * PIXEL_UNIT, uv[3] - EDGE_INSET * 2.0F);
            // Multiplication and modulus bind left to right, so the hash is scaled before the
            // modulus. Math.max keeps the divisor above zero when du fills the whole rectangle.
            float u0 = uv[0] + EDGE_INSET + Math.abs(p0.x * 7.0F + p0.z * 3.0F + p0.y * 5.0F) * PIXEL_UNIT % Math.max(0.001F, maxU - du);
            float u1 = u0 + du;
            float v0 = uv[1] + EDGE_INSET;
            float v1 = v0 + dv;
            // Width runs along p0→p1 and height along p1→p2, matching the order of the width and
            // height arguments.
            emitQuad(p0, p1, p2, p3, u0, v1, u1, v1, u1, v0, u0, v0, facing);
        }

        /**
         * Builds an arc of a thick ring around the z axis through (cx, cy), from startAngle to
         * endAngle in equal segments, extruded from z0 to z1. Each segment writes outer and inner
         * walls and both flat ends; the first and last segments also close the cut faces. In
         * buildGrip, -15° to 195° with 7 segments gives 30° steps.
         */
        private void buildCapsule(float cx, float cy, float z0, float z1, float innerR, float outerR,
                                  float startAngle, float endAngle, int segments, float[] uv) {
            float mx = (z0 + z1) * 0.5F;
            float my = (innerR + outerR) * 0.5F;
            for (int i = 0; i < segments; i++) {
                float a0 = startAngle + (endAngle - startAngle) * i / segments;
                float a1 = startAngle + (endAngle - startAngle) * (i + 1) / segments;
                float c0 = (float) Math.cos(a0);
                float s0 = (float) Math.sin(a0);
                float c1 = (float) Math.cos(a1);
                float s1 = (float) Math.sin(a1);
                float mid = (a0 + a1) * 0.5F;
                // This value is a point on the mid-radius circle at mid z; emitQuad uses it only
                // as the facing reference, so normals point away from the arc's own core.
                Vector3f normal = new Vector3f(cx + my * (float) Math.cos(mid), cy + my * (float) Math.sin(mid), mx);
                Vector3f o0z0 = new Vector3f(cx + outerR * c0, cy + outerR * s0, z0);
                Vector3f o1z0 = new Vector3f(cx + outerR * c1, cy + outerR * s1, z0);
                Vector3f o0z1 = new Vector3f(cx + outerR * c0, cy + outerR * s0, z1);
                Vector3f o1z1 = new Vector3f(cx + outerR * c1, cy + outerR * s1, z1);
                Vector3f i0z0 = new Vector3f(cx + innerR * c0, cy + innerR * s0, z0);
                Vector3f i1z0 = new Vector3f(cx + innerR * c1, cy + innerR * s1, z0);
                Vector3f i0z1 = new Vector3f(cx + innerR * c0, cy + innerR * s0, z1);
                Vector3f i1z1 = new Vector3f(cx + innerR * c1, cy + innerR * s1, z1);
                float u = uv[0] + 1.0F + i;
                float u2 = u + 1.0F;
                float vLo = uv[1] + 1.0F;
                float vHi = uv[1] + 2.5F;
                emitQuad(o0z0, o1z0, o1z1, o0z1, u, vLo, u2, vLo, u2, vHi, u, vHi, normal);
                emitQuad(i0z0, i0z1, i1z1, i1z0, u, vLo, u, vHi, u2, vHi, u2, vLo, normal);
                emitQuad(i0z0, i1z0, o1z0, o0z0, u, vLo, u2, vLo, u2, vHi, u, vHi, normal);
                emitQuad(i0z1, o0z1, o1z1, i1z1, u, vLo, u, vHi, u2, vHi, u2, vLo, normal);
                // The cut faces take a point 0.2 rad inside the arc as their reference, so their
                // normals point out of the open ends.
                if (i == 0) {
                    emitQuad(i0z0, o0z0, o0z1, i0z1, u, vLo, u2, vLo, u2, vHi, u, vHi,
                            new Vector3f(cx + my * (float) Math.cos(a0 + 0.2F), cy + my * (float) Math.sin(a0 + 0.2F), mx));
                }
                if (i == segments - 1) {
                    emitQuad(i1z0, i1z1, o1z1, o1z0, u, vLo, u2, vLo, u2, vHi, u, vHi,
                            new Vector3f(cx + my * (float) Math.cos(a1 - 0.2F), cy + my * (float) Math.sin(a1 - 0.2F), mx));
                }
            }
        }

        /**
         * Builds a straight pipe along z at (x, y) with unit radii scaled by r0 and r1, so the
         * radius tapers linearly from end to end. The ends are sorted so the pipe always runs
         * towards +z, and the radii are swapped along with them. No end caps are drawn; callers
         * add ring bands or filled circles. uOffset shifts where along the texture the pipe
         * starts.
         */
        private void buildRoundedBar(float x, float y, float z0, float z1, float r0, float r1, int segments,
                                     float[] uv, float uOffset) {
            buildPipe(new Vector3f[]{new Vector3f(x, y, Math.min(z0, z1)), new Vector3f(x, y, Math.max(z0, z1))},
                    z0 <= z1 ? new float[]{r0, r1} : new float[]{r1, r0}, 1.0F, 1.0F, segments, new Vector3f(0.0F, 1.0F, 0.0F), uv, uOffset);
        }

        /**
         * Builds the inner lining of a hollow tube around the z axis; the stations give z and
         * radius. For each face, the facing point sits one unit beyond the larger radius at that
         * face's angle, outside the wall, so normals point towards the axis. u follows z across
         * the whole length, and v goes around.
         */
        private void buildTube(float cx, float cy, float[] zs, float[] radii, int segments, float[] uv) {
            int stations = zs.length;
            Vector3f[][] rings = new Vector3f[stations][segments];
            for (int s = 0; s < stations; s++) {
                for (int k = 0; k < segments; k++) {
                    // Angle 0 is +y and increases towards -x, and the half-step offset centres
                    // face k on angle k·360/segments. buildRing and buildClipPlanes use the same
                    // layout.
                    double ang = (k - 0.5) * Math.PI * 2.0 / segments;
                    rings[s][k] = new Vector3f(cx - (float) Math.sin(ang) * radii[s], cy + (float) Math.cos(ang) * radii[s], zs[s]);
                }
            }
            // Math.max guards the division when every station has the same z.
            float zSpan = Math.max(0.0001F, zs[stations - 1] - zs[0]);
            float uSpan = uv[2] - EDGE_INSET * 2.0F;
            Vector3f center = new Vector3f();
            for (int s = 0; s + 1 < stations; s++) {
                float u0 = uv[0] + EDGE_INSET + (zs[s] - zs[0]) / zSpan * uSpan;
                float u1 = uv[0] + EDGE_INSET + (zs[s + 1] - zs[0]) / zSpan * uSpan;
                float outer = Math.max(radii[s], radii[s + 1]) + 1.0F;
                for (int k = 0; k < segments; k++) {
                    int k2 = (k + 1) % segments;
                    double ang = k * Math.PI * 2.0 / segments;
                    center.set(cx - (float) Math.sin(ang) * outer, cy + (float) Math.cos(ang) * outer, (zs[s] + zs[s + 1]) * 0.5F);
                    float v0 = uv[1] + clampUv(k * uv[3] / segments, uv[3]);
                    float v1 = uv[1] + clampUv((k + 1) * uv[3] / segments, uv[3]);
                    emitQuad(rings[s][k], rings[s + 1][k], rings[s + 1][k2], rings[s][k2], u0, v0, u1, v0, u1, v1, u0, v1, center);
                }
            }
        }

        // Sweeps a ring (square when it has four segments) along a polyline.
        private void buildPipe(Vector3f[] pts, float[] scales, float radiusX, float radiusY, int segments,
                               Vector3fc axis, float[] uv, float uOffset) {
            // Each point gets a ring in the plane perpendicular to the local tangent. Tangents use
            // the neighbours on both sides, or one side at the ends. The reference axis, projected
            // off the tangent, gives the first ring direction, falling back to x when it is
            // parallel to the tangent; tangent × side gives the second direction.
            int count = pts.length;
            Vector3f[][] rings = new Vector3f[count][segments];
            float[] lengths = new float[count];
            for (int s = 0; s < count; s++) {
                Vector3f tangent = new Vector3f(pts[Math.min(count - 1, s + 1)]).sub(pts[Math.max(0, s - 1)]).normalize();
                Vector3f side = new Vector3f(axis).sub(new Vector3f(tangent).mul(tangent.dot(axis)));
                if (side.lengthSquared() < 1.0E-6F) {
                    side.set(1.0F, 0.0F, 0.0F).sub(new Vector3f(tangent).mul(tangent.x));
                }
                side.normalize();
                Vector3f binormal = new Vector3f(tangent).cross(side);
                float scale = scales == null ? 1.0F : scales[s];
                for (int k = 0; k < segments; k++) {
                    double ang = (k - 0.5) * Math.PI * 2.0 / segments;
                    float cs = (float) Math.cos(ang);
                    float sn = (float) Math.sin(ang);
                    // With four segments, signum snaps the ring to corners (±radiusX, ±radiusY)
                    // along the side and binormal directions, a rectangle with those half sizes.
                    // For example, k = 0 at -45° becomes (+1, -1).
                    if (segments == 4) {
                        cs = Math.signum(cs);
                        sn = Math.signum(sn);
                    }
                    rings[s][k] = new Vector3f(side).mul(cs * radiusX * scale).add(new Vector3f(binormal).mul(sn * radiusY * scale)).add(pts[s]);
                }
                // Cumulative length along the polyline makes u advance by 4 texels per unit, so
                // the bands continue without a jump across bends.
                lengths[s] = s == 0 ? 0.0F : lengths[s - 1] + pts[s].distance(pts[s - 1]);
            }
            Vector3f center = new Vector3f();
            for (int s = 0; s + 1 < count; s++) {
                // The facing point is the midpoint between consecutive stations, on the axis, so
                // normals point outward. Ring index k spans v from k·h/segments to
                // (k+1)·h/segments; with 12 segments on UV_BARREL, each face gets 8/12 of a texel
                // of v.
                center.set(pts[s]).add(pts[s + 1]).mul(0.5F);
                for (int k = 0; k < segments; k++) {
                    int k2 = (k + 1) % segments;
                    float v0 = k * uv[3] / segments;
                    float v1 = (k + 1) * uv[3] / segments;
                    emitBand(rings[s][k], rings[s][k2], rings[s + 1][k], rings[s + 1][k2],
                            uOffset + lengths[s] * PIXEL_UNIT, uOffset + lengths[s + 1] * PIXEL_UNIT,
                            v0, v1, v0, v1, uv, center);
                }
            }
        }

        /**
         * Builds a flat annulus at p0 in the plane of axisA and axisB, between radius and
         * innerRadius, with faces centred as in buildTube. The direction for angle a is axisA·sin
         * a + axisB·cos a. center serves only as the facing point, so the annulus faces away from
         * it. u goes around the ring, and v covers (innerRadius - radius) × 4 texels from row 1,
         * clamped.
         */
        private void buildRingBand(Vector3fc p0, Vector3fc axisA, Vector3fc axisB, float radius,
                                   float innerRadius, int segments, float[] uv, Vector3fc center) {
            for (int seg = 0; seg < segments; seg++) {
                double a0 = (seg - 0.5) * Math.PI * 2.0 / segments;
                double a1 = (seg + 0.5) * Math.PI * 2.0 / segments;
                Vector3f r0 = new Vector3f(axisA).mul((float) Math.sin(a0)).add(new Vector3f(axisB).mul((float) Math.cos(a0)));
                Vector3f r1 = new Vector3f(axisA).mul((float) Math.sin(a1)).add(new Vector3f(axisB).mul((float) Math.cos(a1)));
                Vector3f q0 = new Vector3f(r0).mul(radius).add(p0);
                Vector3f q1 = new Vector3f(r0).mul(innerRadius).add(p0);
                Vector3f q2 = new Vector3f(r1).mul(innerRadius).add(p0);
                Vector3f q3 = new Vector3f(r1).mul(radius).add(p0);
                float u0 = uv[0] + clampUv(seg * uv[2] / segments, uv[2]);
                float u1 = uv[0] + clampUv((seg + 1) * uv[2] / segments, uv[2]);
                float v0 = uv[1] + clampUv(1.0F, uv[3]);
                float v1 = uv[1] + clampUv(1.0F + (innerRadius - radius) * PIXEL_UNIT, uv[3]);
                emitQuad(q0, q1, q2, q3, u0, v0, u0, v1, u1, v1, u1, v0, center);
            }
        }

        /**
         * Fills a flat circle in the axisA/axisB plane with quads (center, k, k+1, k+2), stepping
         * by two. With an even count such as 8, the quads (0,1,2), (2,3,4), (4,5,6) and (6,7,0)
         * cover the circle once, and every call here passes an even count. UVs map the circle onto
         * a texel circle of radius uvRadius around (uCenter, vCenter), with v flipped. hint is the
         * facing point.
         */
        private void buildCurvedTube(Vector3fc center, Vector3fc axisA, Vector3fc axisB, float radius, int segments, float[] uv,
                                     float uCenter, float vCenter, float uvRadius, Vector3fc hint) {
            Vector3f[] pts = new Vector3f[segments];
            float[] us = new float[segments];
            float[] vs = new float[segments];
            for (int k = 0; k < segments; k++) {
                double ang = (k + 0.5) * Math.PI * 2.0 / segments;
                float c = (float) Math.cos(ang);
                float s = (float) Math.sin(ang);
                pts[k] = new Vector3f(axisA).mul(c * radius).add(new Vector3f(axisB).mul(s * radius)).add(center);
                us[k] = uv[0] + clampUv(uCenter + c * uvRadius, uv[2]);
                vs[k] = uv[1] + clampUv(vCenter - s * uvRadius, uv[3]);
            }
            float cu = uv[0] + clampUv(uCenter, uv[2]);
            float cv = uv[1] + clampUv(vCenter, uv[3]);
            for (int k = 0; k < segments; k += 2) {
                int k0 = k;
                int k1 = (k + 1) % segments;
                int k2 = (k + 2) % segments;
                emitQuad(center, pts[k0], pts[k1], pts[k2], cu, cv, us[k0], vs[k0], us[k1], vs[k1], us[k2], vs[k2], hint);
            }
        }

        /**
         * Builds a latitude-longitude sphere whose latitude runs from -90° at st = 0 up to +90°.
         * Corners go (st,sl), (st,sl+1), (st+1,sl+1), (st+1,sl), so quads touching a pole have two
         * coincident corners and are drawn as triangles. v is flipped, so the lowest stack takes
         * the highest v row.
         */
        private void buildSphere(Vector3fc center, float radius, int slices, int stacks, float[] uv) {
            Vector3f[] corner = new Vector3f[4];
            for (int st = 0; st < stacks; st++) {
                for (int sl = 0; sl < slices; sl++) {
                    for (int c = 0; c < 4; c++) {
                        int lat = st + (c >= 2 ? 1 : 0);
                        int lon = sl + (c == 1 || c == 2 ? 1 : 0);
                        double phi = -Math.PI * 0.5 + Math.PI * lat / stacks;
                        double theta = Math.PI * 2.0 * lon / slices;
                        corner[c] = new Vector3f(
                                (float) (Math.cos(phi) * Math.cos(theta)),
                                (float) Math.sin(phi),
                                (float) (Math.cos(phi) * Math.sin(theta))
                        ).mul(radius).add(center);
                    }
                    float u0 = uv[0] + clampUv(sl * uv[2] / slices, uv[2]);
                    float u1 = uv[0] + clampUv((sl + 1) * uv[2] / slices, uv[2]);
                    float v0 = uv[1] + clampUv((stacks - st) * uv[3] / stacks, uv[3]);
                    float v1 = uv[1] + clampUv((stacks - st - 1) * uv[3] / stacks, uv[3]);
                    emitQuad(corner[0], corner[1], corner[2], corner[3], u0, v0, u1, v0, u1, v1, u0, v1, center);
                }
            }
        }

        // Lofts octagonal cross-sections (z, top y, bottom y, half width, top chamfer, bottom chamfer).
        private void sweepProfile(float x, float[][] profiles, float uBase, float[] uvAlt, float[] uvSide,
                                  float[] startCapUv, float[] endCapUv) {
            // Lofts the rings built by profileRing, writing one band per edge between consecutive
            // rings. Edges 2 and 6 are the flat vertical sides between the chamfers and take
            // uvAlt; the top, bottom and four chamfers take uvSide.
            int count = profiles.length;
            Vector3f[][] pts = new Vector3f[count][];
            for (int p = 0; p < count; p++) {
                pts[p] = profileRing(x, profiles[p]);
            }
            Vector3f normal = new Vector3f();
            for (int k = 0; k < 8; k++) {
                int k2 = (k + 1) % 8;
                float[] uv = (k == 2 || k == 6) ? uvAlt : uvSide;
                // For each edge, the longest ring sets the v scale: PIXEL_UNIT, unless that would
                // overflow the rectangle height. Example with UV_CAP height 8: span is 7.92; if
                // maxLen is 0.6, 0.6 × 4 = 2.4 fits, so scale is 4 and the offset for edge 0 is
                // min(1, 7.92 - 2.4) = 1.
                float maxLen = 0.0001F;
                for (Vector3f[] ring : pts) {
                    maxLen = Math.max(maxLen, ring[k].distance(ring[k2]));
                }
                float span = uv[3] - EDGE_INSET * 2.0F;
                float scale = Math.min(PIXEL_UNIT, span / maxLen);
                float offset = Math.max(0.0F, Math.min(SMOOTH_WEIGHTS[k], span - maxLen * scale));
                for (int p = 0; p + 1 < count; p++) {
                    float[] pa = profiles[p];
                    float[] pb = profiles[p + 1];
                    // The facing point lies on the loft centreline (x, mean of the four y values,
                    // mean z), so each band faces away from it. u counts texels back from
                    // BARREL_BASE_Z, so consecutive profiles continue the same u run, and v covers
                    // each ring's own scaled edge length, so chamfers narrow with the ring.
                    normal.set(x, (pa[1] + pa[2] + pb[1] + pb[2]) * 0.25F, (pa[0] + pb[0]) * 0.5F);
                    float lenA = pts[p][k].distance(pts[p][k2]) * scale;
                    float lenB = pts[p + 1][k].distance(pts[p + 1][k2]) * scale;
                    emitBand(pts[p][k], pts[p][k2], pts[p + 1][k], pts[p + 1][k2],
                            (BARREL_BASE_Z - pa[0]) * PIXEL_UNIT + uBase, (BARREL_BASE_Z - pb[0]) * PIXEL_UNIT + uBase,
                            offset, offset + lenA, offset, offset + lenB, uv, normal);
                }
            }
            // The start cap's apex lies one unit towards +z and the end cap's towards -z. Because
            // normals point away from the apex, both caps face outward only when z increases from
            // the first profile to the last, which holds in every call here.
            if (startCapUv != null) capProfile(x, profiles[0], pts[0], startCapUv, 1.0F);
            if (endCapUv != null) capProfile(x, profiles[count - 1], pts[count - 1], endCapUv, -1.0F);
        }

        /**
         * Points 0 and 1 lie on the top, 2 and 3 on the +x side, 4 and 5 on the bottom, and 6 and
         * 7 on the -x side. cornerA cuts the top corners and cornerB the bottom ones. Profile
         * entry 0 is z, not x; the x argument gives the centre across.
         */
        private static Vector3f[] profileRing(float x, float[] profile) {
            float z = profile[0];
            float yTop = profile[1];
            float yBottom = profile[2];
            float halfW = profile[3];
            float cornerA = profile[4];
            float cornerB = profile[5];
            return new Vector3f[]{
                    new Vector3f(x - halfW + cornerA, yTop, z),
                    new Vector3f(x + halfW - cornerA, yTop, z),
                    new Vector3f(x + halfW, yTop - cornerA, z),
                    new Vector3f(x + halfW, yBottom + cornerB, z),
                    new Vector3f(x + halfW - cornerB, yBottom, z),
                    new Vector3f(x - halfW + cornerB, yBottom, z),
                    new Vector3f(x - halfW, yBottom + cornerB, z),
                    new Vector3f(x - halfW, yTop - cornerA, z)
            };
        }

        /**
         * Fills a ring with four quads fanned from its centre, each covering three consecutive
         * ring points. UVs map the ring's x across the full rectangle width and its y from the top
         * edge (v 0) to the bottom (v full height), then inset. max guards a profile whose top and
         * bottom y are equal.
         */
        private void capProfile(float x, float[] profile, Vector3f[] ring, float[] uv, float sign) {
            Vector3f center = new Vector3f(x, (profile[1] + profile[2]) * 0.5F, profile[0]);
            Vector3f apex = new Vector3f(center).add(0.0F, 0.0F, sign);
            float radius = profile[3];
            float[] uvs = new float[16];
            for (int k = 0; k < 8; k++) {
                uvs[k * 2] = uv[0] + clampUv((ring[k].x - (x - radius)) / (radius * 2.0F) * uv[2], uv[2]);
                uvs[k * 2 + 1] = uv[1] + clampUv((profile[1] - ring[k].y) / Math.max(0.0001F, profile[1] - profile[2]) * uv[3], uv[3]);
            }
            float cu = uv[0] + uv[2] * 0.5F;
            float cv = uv[1] + uv[3] * 0.5F;
            for (int k = 0; k < 8; k += 2) {
                int k0 = k;
                int k1 = k + 1;
                int k2 = (k + 2) % 8;
                emitQuad(center, ring[k0], ring[k1], ring[k2], cu, cv,
                        uvs[k0 * 2], uvs[k0 * 2 + 1], uvs[k1 * 2], uvs[k1 * 2 + 1],
                        uvs[k2 * 2], uvs[k2 * 2 + 1], apex);
            }
        }

        /**
         * Builds a full torus. rings steps around the major circle in the axisB/axisC plane, and
         * sides steps around the tube cross-section, whose out-of-plane direction is axisA. The
         * facing point lies on the major circle at each ring's mid-angle, so normals point out of
         * the tube. The half-step offset on b puts corners at 45°, so four sides give a square
         * section with flat faces along the radial and axisA directions.
         */
        private void buildTorusPatch(Vector3fc center, Vector3fc axisA, Vector3fc axisB, Vector3fc axisC,
                                     float major, float minor, int rings, int sides, float[] uv) {
            Vector3f[] corner = new Vector3f[4];
            for (int r = 0; r < rings; r++) {
                for (int s = 0; s < sides; s++) {
                    for (int c = 0; c < 4; c++) {
                        int ri = r + ((c == 1 || c == 2) ? 1 : 0);
                        int si = s + (c >= 2 ? 1 : 0);
                        double a = ri * Math.PI * 2.0 / rings;
                        double b = (si + 0.5) * Math.PI * 2.0 / sides;
                        Vector3f dir = new Vector3f(axisB).mul((float) Math.cos(a)).add(new Vector3f(axisC).mul((float) Math.sin(a)));
                        corner[c] = new Vector3f(dir).mul(major + minor * (float) Math.cos(b))
                                .add(new Vector3f(axisA).mul(minor * (float) Math.sin(b)))
                                .add(center);
                    }
                    double mid = (r + 0.5) * Math.PI * 2.0 / rings;
                    Vector3f normal = new Vector3f(axisB).mul((float) Math.cos(mid)).add(new Vector3f(axisC).mul((float) Math.sin(mid))).mul(major).add(center);
                    float u0 = uv[0] + clampUv(r * uv[2] / rings, uv[2]);
                    float u1 = uv[0] + clampUv((r + 1) * uv[2] / rings, uv[2]);
                    float v0 = uv[1] + clampUv(s * uv[3] / sides, uv[3]);
                    float v1 = uv[1] + clampUv((s + 1) * uv[3] / sides, uv[3]);
                    emitQuad(corner[0], corner[1], corner[2], corner[3], u0, v0, u1, v0, u1, v1, u0, v1, normal);
                }
            }
        }

        /**
         * Keeps an offset inside [EDGE_INSET, limit - EDGE_INSET]; with limit 8, an input of 8
         * becomes 7.96 and -1 becomes 0.04. Callers add the rectangle origin afterwards.
         */
        private static float clampUv(float value, float limit) {
            return Math.max(EDGE_INSET, Math.min(limit - EDGE_INSET, value));
        }

        /**
         * Position and normal pass through the consumer's pose after any model matrix has been
         * applied. RGB is scaled by shade but alpha is not, and UVs are divided by the texture
         * size into 0..1.
         */
        private void writeVertex(float x, float y, float z, Vector3f n, float u, float v, float shade) {
            consumer.addVertex(pose, x, y, z)
                    .setColor(red * shade, green * shade, blue * shade, alpha)
                    .setUv(u / TEX_WIDTH, v / TEX_HEIGHT)
                    .setOverlay(overlay)
                    .setLight(light)
                    .setNormal(pose, n.x, n.y, n.z);
        }
    }

    /**
     * Builds the solid parts with luminance shading, and clipping follows lowDetail. boltProgress
     * is passed through unclamped; boltAngle and boltRecoil return 0 outside 0..1. renderBolt puts
     * the matrices back to null at its end, so the emitter finishes in its starting state.
     */
    public static void renderRifle(PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay, float boltProgress) {
        QuadEmitter emitter = new QuadEmitter(pose, consumer, light, overlay);
        emitter.clipping = lowDetail;
        buildReceiver(emitter);
        buildStock(emitter);
        buildBarrel(emitter);
        buildSight(emitter);
        buildGrip(emitter);
        buildMagazine(emitter);
        buildScope(emitter);
        renderBolt(emitter, boltProgress);
    }

    /**
     * Lofts the main shell through every CURVE_SAMPLES station. Each profile reads top y, bottom y
     * and half width from the spline at that z and uses the fixed PLATE_ chamfers. UV_SHELL goes
     * on the flat sides and UV_CAP on the other edges, and neither end is capped.
     */
    private static void buildReceiver(QuadEmitter emitter) {
        float[][] profiles = new float[CURVE_SAMPLES.length][];
        for (int i = 0; i < CURVE_SAMPLES.length; i++) {
            float x = CURVE_SAMPLES[i];
            profiles[i] = new float[]{x, curveY(x), curveZ(x), curveX(x), PLATE_HALF, PLATE_THICK};
        }
        emitter.sweepProfile(0.0F, profiles, 0.0F, UV_SHELL, UV_CAP, null, null);

        float[][] slices = new float[8][];
        // Places eight slices evenly from z -11.9 to -4.75, 7.15/7 apart, with the bottom fixed at
        // 1.4. Height and half width grow linearly through ringHeight and ringRadius: 1.93 and
        // 0.37 at the first slice, 1.98 and 0.40 at the last. Only the -4.75 end is capped, using
        // UV_PLATE.
        for (int s = 0; s < 8; s++) {
            float x = -11.9F + s * 7.15F / 7.0F;
            slices[s] = new float[]{x, ringHeight(x), 1.4F, ringRadius(x), 0.16F, 0.04F};
        }
        emitter.sweepProfile(0.0F, slices, 23.0F, UV_SHELL, UV_CAP, null, UV_PLATE);

        // 6.4 is the last spline z, so these values are the last control point plus 0.03 outward:
        // top 1.01, bottom -2.13, half width 0.56. The short piece spans z 6.36..6.50 and is
        // capped at its far end.
        float tipY = curveY(6.4F) + 0.03F;
        float tipZ = curveZ(6.4F) - 0.03F;
        float tipX = curveX(6.4F) + 0.03F;
        emitter.sweepProfile(0.0F, new float[][]{
                {6.36F, tipY, tipZ, tipX, 0.17F, 0.19F},
                {6.50F, tipY, tipZ, tipX, 0.17F, 0.19F}},
                0.0F, UV_TRIM_SMALL, UV_TRIM_SMALL, null, UV_TRIM_SMALL);

        float capZ = 3.3F;
        // This uses the same formula as MODE_BARREL in applyFrame, which gives the middle of the
        // shell's flat side face at z 3.3; the result is then raised by 0.10. The two filled
        // circles sit just outside that face, with the smaller one 0.012 further out.
        float capY = (curveY(capZ) - PLATE_HALF + curveZ(capZ) + PLATE_THICK) * 0.5F + 0.10F;
        float capX = curveX(capZ) + 0.015F;
        emitter.buildCurvedTube(new Vector3f(capX, capY, capZ), new Vector3f(0, 0, -1), new Vector3f(0, 1, 0),
                0.27F, 8, UV_BARREL, 4.0F, 4.0F, 3.5F, new Vector3f(0.0F, capY, capZ));
        emitter.buildCurvedTube(new Vector3f(capX + 0.012F, capY, capZ), new Vector3f(0, 0, -1), new Vector3f(0, 1, 0),
                0.08F, 4, UV_CHAMBER, 4.0F, 4.0F, 3.0F, new Vector3f(0.0F, capY, capZ));

        float zNear = 4.45F;
        float zFar = 4.85F;
        // Builds a rectangular-section U shape in the x = 0 plane, hanging 0.36 below the shell
        // bottom between z 4.45 and 4.85. Four segments with half sizes 0.055 and 0.04 give a 0.11
        // by 0.08 section, and the x reference axis keeps the 0.11 side along x.
        emitter.buildPipe(new Vector3f[]{
                new Vector3f(0.0F, curveZ(zNear) + 0.06F, zNear),
                new Vector3f(0.0F, curveZ(zNear) - 0.30F, zNear),
                new Vector3f(0.0F, curveZ(zFar) - 0.30F, zFar),
                new Vector3f(0.0F, curveZ(zFar) + 0.06F, zFar),
        }, null, 0.055F, 0.04F, 4, new Vector3f(1, 0, 0), UV_BARREL, 0.0F);
    }

    /**
     * Builds two octagonal collars capped at both ends, with fixed z ranges. The first collar
     * carries a small box, two short bars of radius 0.07 and 0.10 reaching back to z -12.78, and a
     * filled circle closing that end. The second collar carries a U bracket like the one in
     * buildReceiver.
     */
    private static void buildStock(QuadEmitter emitter) {
        emitter.sweepProfile(0.0F, new float[][]{
                {-12.30F, 2.0F, 0.56F, 0.46F, 0.20F, 0.16F},
                {-11.75F, 2.0F, 0.56F, 0.46F, 0.20F, 0.16F}},
                5.0F, UV_BARREL, UV_BARREL, UV_BARREL, UV_BARREL);
        emitter.buildBox(-0.09F, 0.36F, -12.28F, 0.09F, 0.58F, -11.45F, UV_TRIM_SMALL);
        emitter.buildRoundedBar(0.0F, 0.9F, -12.66F, -12.25F, 0.07F, 0.07F, 6, UV_STOCK, 0.0F);
        emitter.buildRoundedBar(0.0F, 0.9F, -12.78F, -12.66F, 0.10F, 0.10F, 6, UV_STOCK, 2.0F);
        emitter.buildCurvedTube(new Vector3f(0.0F, 0.9F, -12.78F), new Vector3f(1, 0, 0), new Vector3f(0, 1, 0),
                0.10F, 6, UV_STOCK, 8.0F, 4.0F, 3.0F, new Vector3f(0.0F, 0.9F, -12.50F));

        emitter.sweepProfile(0.0F, new float[][]{
                {-8.95F, 2.0F, 0.46F, 0.51F, 0.20F, 0.17F},
                {-8.55F, 2.0F, 0.46F, 0.51F, 0.20F, 0.17F}},
                9.0F, UV_BARREL, UV_BARREL, UV_BARREL, UV_BARREL);
        emitter.buildPipe(new Vector3f[]{
                new Vector3f(0.0F, 0.50F, -8.88F),
                new Vector3f(0.0F, 0.14F, -8.88F),
                new Vector3f(0.0F, 0.14F, -8.62F),
                new Vector3f(0.0F, 0.50F, -8.62F),
        }, null, 0.05F, 0.04F, 4, new Vector3f(1, 0, 0), UV_BARREL, 0.0F);
    }

    /**
     * The main tube runs from z -14.5 to -11.6, tapering from radius 0.30 to 0.315. Its front face
     * is an annulus from 0.30 in to 0.12, behind which sit a 0.1-long inner wall and a filled
     * circle. Both front pieces use a point behind them at -13.5 as the facing reference, so they
     * face -z. The later bar at -4.95..-3.5 starts 6 texels into UV_BARREL.
     */
    private static void buildBarrel(QuadEmitter emitter) {
        emitter.buildRoundedBar(0.0F, 1.5F, -14.5F, -11.6F, 0.30F, 0.315F, 12, UV_BARREL, 0.0F);
        Vector3f ringCenter = new Vector3f(0.0F, 1.5F, -14.5F);
        emitter.buildRingBand(ringCenter, new Vector3f(1, 0, 0), new Vector3f(0, 1, 0),
                0.12F, 0.30F, 12, UV_TRIM_SMALL, new Vector3f(0.0F, 1.5F, -13.5F));
        emitter.buildRoundedBar(0.0F, 1.5F, -14.5F, -14.4F, 0.12F, 0.12F, 6, UV_CHAMBER, 0.0F);
        emitter.buildCurvedTube(new Vector3f(0.0F, 1.5F, -14.4F), new Vector3f(1, 0, 0), new Vector3f(0, 1, 0),
                0.12F, 6, UV_CHAMBER, 4.0F, 4.0F, 3.0F, new Vector3f(0.0F, 1.5F, -13.5F));
        emitter.buildRoundedBar(0.0F, 1.5F, -4.95F, -3.5F, 0.375F, 0.38F, 12, UV_BARREL, 6.0F);
    }

    private static void buildSight(QuadEmitter emitter) {
        Vector3f axisX = new Vector3f(1, 0, 0);
        Vector3f axisY = new Vector3f(0, 1, 0);

        // A short tube of radius 0.56 is closed at both ends by annuli down to 0.375 and 0.29,
        // with a filled circle of radius 0.30 in between.
        emitter.buildRoundedBar(0.0F, 1.5F, -3.6F, -2.5F, 0.56F, 0.56F, 12, UV_BARREL, 2.0F);
        emitter.buildRingBand(new Vector3f(0, 1.5F, -3.6F), axisX, axisY, 0.375F, 0.56F, 12, UV_BARREL, new Vector3f(0, 1.5F, -3.0F));
        emitter.buildRingBand(new Vector3f(0, 1.5F, -2.5F), axisX, axisY, 0.29F, 0.56F, 12, UV_BARREL, new Vector3f(0, 1.5F, -3.0F));
        emitter.buildCurvedTube(new Vector3f(0, 1.5F, -3.0F), axisX, axisY, 0.30F, 8, UV_CHAMBER, 4.0F, 4.0F, 3.0F, new Vector3f(0, 1.5F, -3.5F));
        // Three boxes form a channel between x -0.56 and 0.56 from z -2.55 to -0.85. The left wall
        // rises to 1.80, the right wall to 1.42, and the floor spans 0.95..1.16.
        emitter.buildBox(-0.56F, 0.95F, -2.55F, -0.40F, 1.80F, -0.85F, UV_BARREL);
        emitter.buildBox(0.40F, 0.95F, -2.55F, 0.56F, 1.42F, -0.85F, UV_BARREL);
        emitter.buildBox(-0.40F, 0.95F, -2.55F, 0.40F, 1.16F, -0.85F, UV_CHAMBER);

        emitter.buildRoundedBar(0.0F, 1.5F, -0.9F, -0.3F, 0.54F, 0.54F, 12, UV_BARREL, 9.0F);
        emitter.buildRingBand(new Vector3f(0, 1.5F, -0.9F), axisX, axisY, 0.29F, 0.54F, 12, UV_BARREL, new Vector3f(0, 1.5F, -0.6F));
        emitter.buildRingBand(new Vector3f(0, 1.5F, -0.3F), axisX, axisY, 0.30F, 0.54F, 12, UV_BARREL, new Vector3f(0, 1.5F, -0.6F));

        // Six profiles 0.37 apart, from z -0.35 to 1.5, follow the spline top at 0.05 above and
        // 0.03 below it, 0.08 tall in total. Only the last profile is capped.
        float[][] profiles = new float[6][];
        for (int i = 0; i < 6; i++) {
            float x = -0.35F + i * 0.37F;
            float y = curveY(x);
            profiles[i] = new float[]{x, y + 0.05F, y - 0.03F, 0.17F, 0.04F, 0.0F};
        }
        emitter.sweepProfile(0.0F, profiles, 3.0F, UV_BARREL, UV_BARREL, null, UV_BARREL);
        emitter.buildBox(-0.30F, 0.03F, -3.55F, 0.30F, 0.13F, -1.92F, UV_BARREL);
        // Both paths lie in the x = 0 plane with x as the reference axis, so their flat section
        // keeps its 2 × radiusX width along x while the path bends through y and z.
        emitter.buildPipe(new Vector3f[]{
                new Vector3f(0.0F, 0.12F, -1.95F),
                new Vector3f(0.0F, -0.35F, -1.85F),
                new Vector3f(0.0F, -0.68F, -1.60F),
                new Vector3f(0.0F, -0.82F, -1.20F),
                new Vector3f(0.0F, -0.80F, -0.65F),
                new Vector3f(0.0F, -0.60F, -0.32F),
                new Vector3f(0.0F, -0.25F, -0.16F),
                new Vector3f(0.0F, 0.02F, -0.12F),
        }, null, 0.11F, 0.045F, 4, axisX, UV_BARREL, 0.0F);
        emitter.buildPipe(new Vector3f[]{
                new Vector3f(0.0F, 0.08F, -1.0F),
                new Vector3f(0.0F, -0.25F, -0.98F),
                new Vector3f(0.0F, -0.48F, -0.88F),
                new Vector3f(0.0F, -0.58F, -0.72F),
        }, null, 0.06F, 0.035F, 4, axisX, UV_STOCK, 0.0F);
    }

    private static void buildGrip(QuadEmitter emitter) {
        Vector3f axisX = new Vector3f(1, 0, 0);
        Vector3f axisY = new Vector3f(0, 1, 0);

        // A front collar of radius 0.36 is closed by annuli down to 0.30, topped by a thin box,
        // and wrapped by a 210° arc centred 0.3 higher at y 1.80.
        emitter.buildRoundedBar(0.0F, 1.5F, -14.32F, -13.78F, 0.36F, 0.36F, 12, UV_BARREL, 4.0F);
        emitter.buildRingBand(new Vector3f(0, 1.5F, -14.32F), axisX, axisY, 0.30F, 0.36F, 12, UV_BARREL, new Vector3f(0, 1.5F, -14.0F));
        emitter.buildRingBand(new Vector3f(0, 1.5F, -13.78F), axisX, axisY, 0.30F, 0.36F, 12, UV_BARREL, new Vector3f(0, 1.5F, -14.0F));
        emitter.buildBox(-0.045F, 1.78F, -14.12F, 0.045F, 2.04F, -13.96F, UV_TRIM_SMALL);
        emitter.buildCapsule(0.0F, 1.80F, -14.28F, -13.82F, 0.28F, 0.34F, (float) Math.toRadians(-15), (float) Math.toRadians(195), 7, UV_BARREL);

        // Three stacked boxes on top of the shell at z -4.62..-3.86, each narrower or shorter than
        // the one below.
        emitter.buildBox(-0.25F, 1.78F, -4.62F, 0.25F, 1.98F, -3.86F, UV_BARREL);
        emitter.buildBox(-0.20F, 1.98F, -4.50F, 0.20F, 2.10F, -3.92F, UV_TRIM_SMALL);
        emitter.buildBox(-0.23F, 1.98F, -4.22F, 0.23F, 2.15F, -4.08F, UV_BARREL);
    }

    private static void buildMagazine(QuadEmitter emitter) {
        // These equal BASE_X and BASE_Y, the axis shared by the mechanism rings, the reticle, the
        // renderRifleAnimated discs and the clip cone.
        float baseX = -0.18F;
        float baseY = 3.00F;
        Vector3f axisX = new Vector3f(1, 0, 0);
        Vector3f axisY = new Vector3f(0, 1, 0);

        // Five sections with tapering radii. Each uOffset continues the previous section's u: a
        // 0.3-long section uses 1.2 texels, so the next starts at 1.2, then 1.2 + 2.4 = 3.6, 3.6 +
        // 15.2 = 18.8, and 18.8 + 1.6 = 20.4.
        emitter.buildRoundedBar(baseX, baseY, -4.85F, -4.55F, 0.50F, 0.50F, 12, UV_RAIL, 0.0F);
        emitter.buildRoundedBar(baseX, baseY, -4.55F, -3.95F, 0.50F, 0.36F, 12, UV_RAIL, 1.2F);
        emitter.buildRoundedBar(baseX, baseY, -3.95F, -0.15F, 0.36F, 0.36F, 12, UV_RAIL, 3.6F);
        emitter.buildRoundedBar(baseX, baseY, -0.15F, 0.25F, 0.36F, 0.46F, 12, UV_RAIL, 18.8F);
        emitter.buildRoundedBar(baseX, baseY, 0.25F, 0.85F, 0.46F, 0.46F, 12, UV_RAIL, 20.4F);
        emitter.buildRoundedBar(baseX, baseY, 0.36F, 0.58F, 0.48F, 0.48F, 12, UV_TRIM_SMALL, 0.0F);
        emitter.buildRingBand(new Vector3f(baseX, baseY, 0.36F), axisX, axisY, 0.46F, 0.48F, 12, UV_TRIM_SMALL, new Vector3f(baseX, baseY, 0.47F));
        emitter.buildRingBand(new Vector3f(baseX, baseY, 0.58F), axisX, axisY, 0.46F, 0.48F, 12, UV_TRIM_SMALL, new Vector3f(baseX, baseY, 0.47F));
        emitter.buildRingBand(new Vector3f(baseX, baseY, -4.85F), axisX, axisY, 0.42F, 0.50F, 12, UV_RAIL, new Vector3f(baseX, baseY, -4.00F));
        emitter.buildRingBand(new Vector3f(baseX, baseY, 0.85F), axisX, axisY, 0.37F, 0.46F, 12, UV_RAIL, new Vector3f(baseX, baseY, 0.00F));

        // The lining radii at z -4.85 and 0.85, 0.42 and 0.37, equal the inner radii of the end
        // annuli there, so the lining meets their inner edges.
        if (!lowDetail) {
            emitter.buildTube(baseX, baseY,
                    new float[]{-4.85F, -4.55F, -3.95F, -0.15F, 0.25F, 0.85F},
                    new float[]{0.42F, 0.42F, 0.30F, 0.30F, 0.37F, 0.37F}, 12, UV_CHAMBER);
        }

        // A box on top at y 3.30..3.43 carries a ten-sided post up to y 3.68 with a filled circle
        // on its top. A second post sticks out sideways along +x and has a filled circle at its
        // end.
        emitter.buildBox(baseX - 0.19F, baseY + 0.30F, -2.36F, baseX + 0.19F, baseY + 0.43F, -1.84F, UV_RAIL);
        emitter.buildPipe(new Vector3f[]{new Vector3f(baseX, baseY + 0.40F, -2.10F), new Vector3f(baseX, baseY + 0.68F, -2.10F)},
                null, 0.21F, 0.21F, 10, new Vector3f(0, 0, -1), UV_TRIM_SMALL, 0.0F);
        emitter.buildCurvedTube(new Vector3f(baseX, baseY + 0.68F, -2.10F), axisX, new Vector3f(0, 0, -1),
                0.21F, 10, UV_RAIL, 16.0F, 4.0F, 3.5F, new Vector3f(baseX, baseY, -2.10F));
        emitter.buildPipe(new Vector3f[]{new Vector3f(baseX + 0.30F, baseY, -2.10F), new Vector3f(baseX + 0.56F, baseY, -2.10F)},
                null, 0.17F, 0.17F, 10, axisY, UV_TRIM_SMALL, 0.0F);
        emitter.buildCurvedTube(new Vector3f(baseX + 0.56F, baseY, -2.10F), new Vector3f(0, 0, 1), axisY,
                0.17F, 10, UV_RAIL, 16.0F, 4.0F, 3.5F, new Vector3f(baseX, baseY, -2.10F));

        // For each BOLT_OFFSETS position, builds a 0.34-long collar with annular ends plus three
        // boxes. The uOffset offset × 3 + 12 gives each collar its own texture start: 2.85 for
        // -3.05 and 10.2 for -0.6. renderMechanism puts its open rings at the same positions.
        for (float offset : BOLT_OFFSETS) {
            emitter.buildRoundedBar(baseX, baseY, offset - 0.17F, offset + 0.17F, 0.44F, 0.44F, 12, UV_BARREL, offset * 3.0F + 12.0F);
            emitter.buildRingBand(new Vector3f(baseX, baseY, offset - 0.17F), axisX, axisY, 0.36F, 0.44F, 12, UV_BARREL, new Vector3f(baseX, baseY, offset));
            emitter.buildRingBand(new Vector3f(baseX, baseY, offset + 0.17F), axisX, axisY, 0.36F, 0.44F, 12, UV_BARREL, new Vector3f(baseX, baseY, offset));
            emitter.buildBox(baseX - 0.16F, 2.08F, offset - 0.14F, baseX + 0.16F, baseY - 0.38F, offset + 0.14F, UV_BARREL);
            emitter.buildBox(baseX - 0.22F, 1.88F, offset - 0.28F, baseX + 0.22F, 2.12F, offset + 0.28F, UV_TRIM_SMALL);
            emitter.buildBox(baseX - 0.56F, baseY - 0.11F, offset - 0.10F, baseX - 0.40F, baseY + 0.11F, offset + 0.10F, UV_TRIM_SMALL);
        }
    }

    private static void buildScope(QuadEmitter emitter) {
        Vector3f scopeCenter = new Vector3f(SCOPE_X, SCOPE_Y, SCOPE_Z);
        // A chamfered octagonal plate spans x -0.555 to -0.65 around (SCOPE_Y, SCOPE_Z). Because
        // x1 is the more negative end, its cap faces -x.
        emitter.buildBevelFace(-0.555F, -0.65F, SCOPE_Y, SCOPE_Z, 0.40F, 0.62F, 0.18F, UV_GRIP);

        // Four small square studs sit at the corners, ±0.26 in y and ±0.44 in z from the centre.
        for (int index = 0; index < 4; index++) {
            float bandY = SCOPE_Y + (index < 2 ? 0.26F : -0.26F);
            float bandZ = SCOPE_Z + (index % 2 == 0 ? 0.44F : -0.44F);
            emitter.buildBox(-0.69F, bandY - 0.05F, bandZ - 0.05F, -0.64F, bandY + 0.05F, bandZ + 0.05F, UV_GRIP);
        }

        // A round pipe runs along -x, widening through the radius scales 0.24, 0.27 and 0.37.
        emitter.buildPipe(new Vector3f[]{
                new Vector3f(-0.6F, SCOPE_Y, SCOPE_Z),
                new Vector3f(-0.74F, SCOPE_Y, SCOPE_Z),
                new Vector3f(-0.88F, SCOPE_Y, SCOPE_Z),
        }, new float[]{0.24F, 0.27F, 0.37F}, 1.0F, 1.0F, 8, new Vector3f(0, 1, 0), UV_GRIP, 0.0F);

        // Builds a thin square-section hoop of major radius 0.735 around the x axis through the
        // centre.
        emitter.buildTorusPatch(scopeCenter, new Vector3f(-1, 0, 0), new Vector3f(0, 1, 0), new Vector3f(0, 0, 1),
                0.735F, 0.06F, 16, 4, UV_GRIP);
        Vector3f axisX = new Vector3f(-1, 0, 0);
        // Four petal arcs at 45°, 135°, 225° and 315° around x. Each is a seven-point arc of
        // radius 0.765 about the centre, running from -60° to +42°, with positive angles towards
        // -x. Each arc is swept as a flat four-sided pipe and tipped with a 0.09 octahedron.
        for (int petal = 0; petal < 4; petal++) {
            float petalAngle = (float) Math.toRadians(45.0 + petal * 90.0);
            Vector3f petalAxis = new Vector3f(0.0F, (float) Math.cos(petalAngle), (float) Math.sin(petalAngle));
            Vector3f[] ring = new Vector3f[7];
            for (int step = 0; step < 7; step++) {
                float angle = (float) Math.toRadians(-60 + step * 102.0 / 6.0);
                float scale = 0.76500005F;
                ring[step] = new Vector3f(petalAxis).mul((float) Math.cos(angle) * scale)
                        .add(new Vector3f(axisX).mul((float) Math.sin(angle) * scale))
                        .add(scopeCenter);
            }
            emitter.buildPipe(ring, null, 0.05F, 0.065F, 4, new Vector3f(petalAxis), UV_GRIP, 0.0F);
            emitter.buildDisc(ring[6], 0.09F, UV_GRIP);
        }
    }

    /**
     * The first group of parts only slides along z by recoil. The second group also turns by angle
     * about the line x = 0, y = 1.5, using a translate–rotate–translate sandwich. The knob sphere
     * sits at (1, 0.78, 0.13), which is exactly where boltPosition starts at t = 0.
     */
    private static void renderBolt(QuadEmitter emitter, float progress) {
        float angle = boltAngle(progress);
        float recoil = boltRecoil(progress);
        Vector3f axisX = new Vector3f(1, 0, 0);
        Vector3f axisY = new Vector3f(0, 1, 0);

        // normalMatrix is null here because a pure translation does not change directions.
        emitter.modelMatrix = new Matrix4f().translation(0.0F, 0.0F, recoil);
        emitter.normalMatrix = null;
        emitter.buildRoundedBar(0, 1.5F, -0.05F, 0.55F, 0.30F, 0.27F, 10, UV_BARREL, 0.0F);
        emitter.buildCurvedTube(new Vector3f(0, 1.5F, 0.55F), axisX, axisY, 0.27F, 10, UV_BARREL, 16.0F, 4.0F, 3.5F, new Vector3f(0, 1.5F, 0.0F));
        emitter.buildBox(-0.05F, 1.74F, 0.20F, 0.05F, 2.00F, 0.34F, UV_TRIM_SMALL);
        emitter.buildBox(0.05F, 1.88F, 0.20F, 0.24F, 1.99F, 0.34F, UV_TRIM_SMALL);
        emitter.buildBox(-0.15F, 1.22F, 0.55F, 0.15F, 1.70F, 0.86F, UV_TRIM_SMALL);
        emitter.buildRoundedBar(0, 1.5F, 0.86F, 1.00F, 0.13F, 0.13F, 8, UV_STOCK, 0.0F);
        emitter.buildCurvedTube(new Vector3f(0, 1.5F, 1.00F), axisX, axisY, 0.13F, 8, UV_STOCK, 8.0F, 4.0F, 3.5F, new Vector3f(0, 1.5F, 0.90F));
        emitter.buildBox(0.25F, 1.40F, -2.90F, 0.33F, 1.60F, -1.25F, UV_STOCK);

        // The bolt body and handle rotate about the barrel axis while sliding back.
        emitter.modelMatrix = new Matrix4f().translation(0, 1.5F, recoil).rotateZ(angle).translate(0, -1.5F, 0);
        // Normals need only the rotation; the translations in the model matrix do not affect
        // directions.
        emitter.normalMatrix = new Matrix3f().rotationZ(angle);
        emitter.buildRoundedBar(0, 1.5F, -2.95F, -0.05F, 0.29F, 0.29F, 10, UV_STOCK, 0.0F);
        emitter.buildCurvedTube(new Vector3f(0, 1.5F, -2.95F), axisX, axisY, 0.29F, 10, UV_STOCK, 8.0F, 4.0F, 3.5F, new Vector3f(0, 1.5F, -2.00F));
        emitter.buildRoundedBar(0, 1.5F, -0.28F, -0.02000001F, 0.33F, 0.33F, 10, UV_STOCK, 3.0F);
        emitter.buildRingBand(new Vector3f(0, 1.5F, -0.28F), axisX, axisY, 0.29F, 0.33F, 10, UV_STOCK, new Vector3f(0, 1.5F, -0.15F));
        emitter.buildRingBand(new Vector3f(0, 1.5F, -0.02000001F), axisX, axisY, 0.27F, 0.33F, 10, UV_STOCK, new Vector3f(0, 1.5F, -0.15F));
        emitter.buildPipe(new Vector3f[]{
                new Vector3f(0.18F, 1.50F, -0.15F),
                new Vector3f(0.58F, 1.48F, -0.120000005F),
                new Vector3f(0.84F, 1.36F, -0.050000004F),
                new Vector3f(0.97F, 1.10F, 0.03999999F),
                new Vector3f(1.00F, 0.88F, 0.109999985F),
        }, new float[]{1.20F, 1.00F, 0.95F, 0.90F, 0.90F}, 0.085F, 0.085F, 6, new Vector3f(0, 0, 1), UV_STOCK, 0.0F);
        emitter.buildSphere(new Vector3f(1, BOLT_Y_HI, BOLT_Z_BASE), 0.21F, 8, 4, UV_STOCK);

        // Resets both matrices so nothing drawn afterwards with this emitter inherits the bolt
        // transform.
        emitter.modelMatrix = null;
        emitter.normalMatrix = null;
    }

    /**
     * Handle turn over progress t: it eases up to 80° during 0..0.2, holds until 0.8, and eases
     * back down by 1.0, and it is zero outside (0, 1). Example: t = 0.1 gives smoothStep(0.5) =
     * 0.5, so 40°.
     */
    private static float boltAngle(float t) {
        if (t <= 0.0F || t >= 1.0F) return 0.0F;
        if (t < 0.2F) return BOLT_ANGLE_MAX * smoothStep(t / 0.2F);
        if (t < 0.8F) return BOLT_ANGLE_MAX;
        return BOLT_ANGLE_MAX * (1.0F - smoothStep((t - 0.8F) / 0.2F));
    }

    /**
     * Slide distance: zero up to 0.2 and from 0.8 on, rising to 2.5 at 0.5 and falling back. The
     * slide therefore happens only while the turn is held at its maximum. Example: t = 0.35 gives
     * smoothStep(0.5) = 0.5, so 1.25.
     */
    private static float boltRecoil(float t) {
        if (t <= 0.2F || t >= 0.8F) return 0.0F;
        if (t < 0.5F) return BOLT_SWING * smoothStep((t - 0.2F) / 0.3F);
        return BOLT_SWING * (1.0F - smoothStep((t - 0.5F) / 0.3F));
    }

    // Position of the bolt handle knob for the given animation progress.
    public static Vector3f boltPosition(float t, Vector3f out) {
        // Applies the same transform renderBolt applies to the knob sphere: the offset (1, -0.72)
        // from the pivot (0, 1.5) is rotated by angle, and z is shifted by recoil. At t = 0 the
        // result is (1, 0.78, 0.13). The result is written into out, which is returned.
        float angle = boltAngle(t);
        float radius = UNIT;
        float shift = -0.72F;
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        return out.set(
                radius * cos - shift * sin,
                SIGHT_Y + radius * sin + shift * cos,
                BOLT_Z_BASE + boltRecoil(t));
    }

    /**
     * Computes 3t² - 2t³ after clamping, so 0 maps to 0, 0.5 to 0.5 and 1 to 1, with zero slope at
     * both ends.
     */
    private static float smoothStep(float t) {
        t = clamp01(t);
        return t * t * (3.0F - 2.0F * t);
    }

    /**
     * Draws an emissive overlay: full-bright light, flat shading, and a colour per piece from
     * setGlowColor. phase is progress clamped to 0..1, and time drives the pulses while glowing.
     */
    public static void renderMechanism(PoseStack.Pose pose, VertexConsumer consumer, int overlay, float progress, boolean glowing, float time, boolean singleSide) {
        QuadEmitter emitter = new QuadEmitter(pose, consumer, FULL_BRIGHT_LIGHT, overlay);
        emitter.flatShading = true;
        emitter.clipping = lowDetail;
        float phase = clamp01(progress);

        // Three strips run along the top. Each call, here and below, has its own uOffset, so the
        // strips sample different parts of the texture.
        buildSplineSegment(emitter, -4.85F, -8.98F, 0.22F, UV_STRIP, MODE_BODY, 0, 0.0F, phase, glowing, time);
        buildSplineSegment(emitter, -8.52F, -11.70F, 0.22F, UV_STRIP, MODE_BODY, 0, 21.0F, phase, glowing, time);
        buildSplineSegment(emitter, -12.38F, -13.72F, 0.13F, UV_STRIP, MODE_STOCK, 0, 40.0F, phase, glowing, time);

        // side takes -1 and then +1, mirroring the side strips across x = 0.
        for (byte side = -1; side <= 1; side += 2) {
            float angle = side < 0 ? 0.0F : 31.0F;
            buildSplineSegment(emitter, -5.00F, -8.98F, 0.34F, UV_BAND, MODE_BARREL, side, angle, phase, glowing, time);
            buildSplineSegment(emitter, -8.52F, -11.60F, 0.34F, UV_BAND, MODE_BARREL, side, angle + 13.0F, phase, glowing, time);
            // singleSide drops only the lower strips on side -1; the upper side strips are always
            // drawn on both sides.
            if (!singleSide || side >= 0) {
                buildSplineSegment(emitter, 1.75F, 6.15F, 0.34F, UV_BAND, MODE_SCOPE, side, angle + 7.0F, phase, glowing, time);
                buildSplineSegment(emitter, 2.30F, 5.95F, 0.16F, UV_STRIP, MODE_BOLT, side, angle + 3.0F, phase, glowing, time);
            }
        }
        // One open ring per BOLT_OFFSETS position, then the core.
        for (float offset : BOLT_OFFSETS)
            buildRing(emitter, offset, phase, glowing, time);
        buildGlowSphere(emitter, phase, glowing, time);
    }

    /**
     * Draws a dark, partly transparent crosshair on the plane z = BOLT_PLANE_Z around (BASE_X,
     * BASE_Y). It has two horizontal arms beside a central gap, a lower arm and a small tapered
     * wedge under the gap, then finer hairlines at lower alpha. Every quad samples one texel of
     * UV_TINY, so only the vertex colour shows. It leaves the emitter colour dark, so the caller
     * resets it.
     */
    private static void buildReticle(QuadEmitter emitter) {
        float half = RAIL_HALF_HEIGHT;
        emitter.setColor(0.03F, 0.035F, 0.04F, 0.60F);
        buildBoltSegment(emitter, -half, -THIN_HALF, -GAP_OFFSET, THIN_HALF);
        buildBoltSegment(emitter, GAP_OFFSET, -THIN_HALF, half, THIN_HALF);
        buildBoltSegment(emitter, -THIN_HALF, -half, THIN_HALF, -GAP_OFFSET);
        buildBoltSegmentFull(emitter, -HAIR, -GAP_OFFSET, HAIR, -GAP_OFFSET, 0.0F, -HAIRLINE, 0.0F, -HAIRLINE);
        emitter.setColor(0.03F, 0.035F, 0.04F, 0.50F);
        buildBoltSegment(emitter, -GAP_OFFSET, -HAIRLINE, GAP_OFFSET, HAIRLINE);
        buildBoltSegment(emitter, -HAIRLINE, HAIRLINE, HAIRLINE, half);
    }

    /**
     * Axis-aligned rectangle from (x0, y0) to (x1, y1), given as offsets in the plane.
     */
    private static void buildBoltSegment(QuadEmitter emitter, float x0, float y0, float x1, float y1) {
        buildBoltSegmentFull(emitter, x0, y0, x1, y0, x1, y1, x0, y1);
    }

    /**
     * Corners are offsets from (BASE_X, BASE_Y) on the plane z = BOLT_PLANE_Z and are passed to
     * emitQuad in the order 0, 3, 2, 1. The facing point one unit towards +z makes the normal
     * point -z. Passing the same point twice gives a triangle.
     */
    private static void buildBoltSegmentFull(QuadEmitter emitter, float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3) {
        float u = UV_TINY[0] + 2.0F;
        float v = UV_TINY[1] + 2.0F;
        Vector3f normal = new Vector3f(BASE_X, BASE_Y, BOLT_PLANE_Z + 1.0F);
        emitter.emitQuad(
                new Vector3f(BASE_X + x0, BASE_Y + y0, BOLT_PLANE_Z), new Vector3f(BASE_X + x3, BASE_Y + y3, BOLT_PLANE_Z),
                new Vector3f(BASE_X + x2, BASE_Y + y2, BOLT_PLANE_Z), new Vector3f(BASE_X + x1, BASE_Y + y1, BOLT_PLANE_Z),
                u, v, u, v, u, v, u, v, normal);
    }

    // A ring band around the rail with one segment left open.
    private static void buildRing(QuadEmitter emitter, float position, float phase, boolean glowing, float time) {
        // The whole ring gets one colour, taken from its z through barrelProgress.
        setGlowColor(emitter, barrelProgress(position), phase, glowing, time);
        float radius = 0.46F;
        float halfWidth = 0.075F;
        // Both u and v use this density: 4 / 0.15 ≈ 26.7 texels per unit.
        float uvScale = UV_BAND[3] / (2.0F * halfWidth);
        Vector3f center = new Vector3f(BASE_X, BASE_Y, position);
        for (int seg = 0; seg < 12; seg++) {
            // Segment 6 is centred on -y, so skipping it leaves the gap at the bottom.
            if (seg == 6) {
                continue;
            }
            float startAngle = ((float) seg - 0.5f) * TWO_PI / 12;
            float endAngle = ((float) seg + 0.5f) * TWO_PI / 12;
            Vector3f p0 = new Vector3f(BASE_X - (float) Math.sin(startAngle) * radius, BASE_Y + (float) Math.cos(startAngle) * radius, position - halfWidth);
            Vector3f p1 = new Vector3f(p0.x, p0.y, position + halfWidth);
            Vector3f p2 = new Vector3f(BASE_X - (float) Math.sin(endAngle) * radius, BASE_Y + (float) Math.cos(endAngle) * radius, position - halfWidth);
            Vector3f p3 = new Vector3f(p2.x, p2.y, position + halfWidth);
            // u is arc length plus a shift based on z. For position -3.05, segment 0 runs u from
            // -4.56 to 1.86, and emitBand cuts it at u = 0 into two pieces. The centre point makes
            // the normals point outward.
            emitter.emitBand(p0, p1, p2, p3,
                    startAngle * radius * uvScale + position * 7.0F + 20.0F, endAngle * radius * uvScale + position * 7.0F + 20.0F,
                    0.0F, UV_BAND[3], 0.0F, UV_BAND[3], UV_BAND, center);
        }
    }

    private static void buildGlowSphere(QuadEmitter emitter, float phase, boolean glowing, float time) {
        // While glowing, alpha pulses between 0.76 and 1.0 and radius between 0.45 and 0.49 at
        // time × 6. Otherwise both grow with phase: alpha from 0.3 to 1.0 and radius from 0.32 to
        // 0.45.
        float alpha = glowing ? 0.88F + 0.12F * (float) Math.sin(time * 6.0F) : 0.30F + 0.70F * phase;
        float radius = glowing ? 0.47F + 0.02F * (float) Math.sin(time * 6.0F) : 0.32F + 0.13F * phase;
        float cr = glowing ? COLOR_GLOW_R : COLOR_DIM_R;
        float cg = glowing ? COLOR_GLOW_G : COLOR_DIM_G;
        float cb = glowing ? COLOR_GLOW_B : COLOR_DIM_B;
        Vector3f center = new Vector3f(SCOPE_X, SCOPE_Y, SCOPE_Z);
        // The icosahedron spins with time. Because flat shading skips luminance, each face is
        // shaded here against a fixed light as 0.72 + 0.28·dot, which lies between 0.44 and 1.0.
        Matrix3f rotation = new Matrix3f().rotationX(time * 0.7f).rotateY(0.6F);
        Vector3f lightDir = new Vector3f(-0.45F, 0.75F, 0.50F).normalize();
        Vector3f[] tri = {new Vector3f(), new Vector3f(), new Vector3f()};
        float uvU = UV_TINY[0] + 2.0F;
        float uvV = UV_TINY[1] + 2.0F;
        for (float[] face : SPHERE_FINE) {
            for (int k = 0; k < 3; k++) {
                rotation.transform(tri[k].set(face[k * 3], face[k * 3 + 1], face[k * 3 + 2]));
            }
            // The face normal is the normalized sum of the unit corners, taken before the corners
            // are scaled and moved.
            Vector3f normal = new Vector3f(tri[0]).add(tri[1]).add(tri[2]).normalize();
            float shade = 0.72F + 0.28F * normal.dot(lightDir);
            for (Vector3f corner : tri) {
                corner.mul(radius).add(center);
            }
            emitter.setColor(cr * shade, cg * shade, cb * shade, alpha);
            emitter.emitQuad(tri[0], tri[1], tri[2], tri[2], uvU, uvV, uvU, uvV, uvU, uvV, uvU, uvV, center);
        }
        // A smaller octahedron at 0.48 × radius spins the other way inside. Its colour is 60%
        // closer to white, and its alpha is 1.15 times larger, capped at 1.
        Matrix3f rotation2 = new Matrix3f().rotationY(-time * 1.1F).rotateZ(0.40F);
        emitter.setColor(lerp(cr, 1.0F, 0.60F), lerp(cg, 1.0F, 0.60F), lerp(cb, 1.0F, 0.60F), Math.min(1.0F, alpha * 1.15F));
        for (float[] face : BIPYRAMID_FACES) {
            for (int k = 0; k < 3; k++) {
                rotation2.transform(tri[k].set(face[k * 3], face[k * 3 + 1], face[k * 3 + 2])).mul(radius * 0.48F).add(center);
            }
            emitter.emitQuad(tri[0], tri[1], tri[2], tri[2], uvU, uvV, uvU, uvV, uvU, uvV, uvU, uvV, center);
        }
    }

    // While charging, a bright front travels along the barrel as the phase grows.
    private static void setGlowColor(QuadEmitter emitter, float position, float phase, boolean glowing, float time) {
        // position is a 0..1 progress along the barrel. While glowing, the colour is the glow
        // tint, and its alpha moves between 0.6 and 1.0 in a wave along position.
        if (glowing) {
            float glow = 0.80F + 0.20F * (float) Math.sin(time * 5.0F - position * 9.0F);
            emitter.setColor(COLOR_GLOW_R, COLOR_GLOW_G, COLOR_GLOW_B, glow);
            return;
        }
        // peak = 1.2 × phase. Positions up to peak - 0.15 are fully opaque, and alpha fades to
        // 0.15 ahead of that. A gaussian bloom centred at peak - 0.06 adds alpha and blends up to
        // 60% towards white. Example at phase 0.5: position 0.3 gives 1.0, position 0.54 gives
        // 0.15 + 0.34 + 0.45 = 0.94 at full tint, and position 0.8 gives about 0.15. At phase 0
        // the bloom is off and every position sits at 0.15.
        float peak = phase * 1.20F;
        float falloff = clamp01((peak - position) / 0.15F);
        float offset = (position - peak + 0.06F) / 0.06F;
        float bloom = phase > 0 ? (float) Math.exp(-offset * offset) : 0;
        float alpha = Math.min(1.0F, 0.15F + 0.85F * falloff + 0.45F * bloom);
        float tint = 0.60F * bloom;
        emitter.setColor(lerp(COLOR_DIM_R, 1.0F, tint), lerp(COLOR_DIM_G, 1.0F, tint), lerp(COLOR_DIM_B, 1.0F, tint), alpha);
    }

    /**
     * z 6.5 maps to 0 and -14.5 maps to 1, clamped; for example, -4.85 gives 11.35 / 21 ≈ 0.54.
     */
    private static float barrelProgress(float t) {
        return clamp01((6.5F - t) / 21.0F);
    }

    private static float curveY(float t) {
        return sampleSpline(t, 1);
    }

    private static float curveZ(float t) {
        return sampleSpline(t, 2);
    }

    private static float curveX(float t) {
        return sampleSpline(t, 3);
    }

    /**
     * Linear across the receiver slices, 1.93 at z -11.9 and 1.98 at -4.75. It is not clamped, so
     * z values outside that range extrapolate.
     */
    private static float ringHeight(float t) {
        return 1.93F + 0.05F * (t + 11.9F) / 7.15F;
    }

    /**
     * Linear in the same way, 0.37 at -11.9 and 0.40 at -4.75.
     */
    private static float ringRadius(float t) {
        return 0.37F + 0.03F * (t + 11.9F) / 7.15F;
    }

    // Cubic Hermite interpolation of one channel of the spline table.
    private static float sampleSpline(float t, int channel) {
        int count = SPLINE_POINTS.length;
        // Outside the table, the end values are held. Inside it, t is below the last z, so the
        // linear search stops before running past the end.
        if (t <= SPLINE_POINTS[0][0]) return SPLINE_POINTS[0][channel];
        if (t >= SPLINE_POINTS[count - 1][0]) return SPLINE_POINTS[count - 1][channel];
        int seg = 0;
        while (t > SPLINE_POINTS[seg + 1][0]) seg++;
        float x0 = SPLINE_POINTS[seg][0];
        float span = SPLINE_POINTS[seg + 1][0] - x0;
        float u = (t - x0) / span;
        // Tangents come from splineSlope scaled by the span. Example for t = -4.3 in channel 1:
        // segment -4.8..-3.8, u = 0.5, slopes -0.036 and -0.154, value 0.5·1.45 + 0.125·(-0.036) +
        // 0.5·1.30 - 0.125·(-0.154) ≈ 1.39.
        float m0 = splineSlope(seg, channel) * span;
        float m1 = splineSlope(seg + 1, channel) * span;
        float u2 = u * u;
        float u3 = u2 * u;
        return (2 * u3 - 3 * u2 + 1) * SPLINE_POINTS[seg][channel] + (u3 - 2 * u2 + u) * m0
                + (-2 * u3 + 3 * u2) * SPLINE_POINTS[seg + 1][channel] + (u3 - u2) * m1;
    }

    /**
     * Central difference over the two neighbours, one-sided at the ends of the table.
     */
    private static float splineSlope(int index, int channel) {
        int prev = Math.max(0, index - 1);
        int next = Math.min(SPLINE_POINTS.length - 1, index + 1);
        return (SPLINE_POINTS[next][channel] - SPLINE_POINTS[prev][channel]) / (SPLINE_POINTS[next][0] - SPLINE_POINTS[prev][0]);
    }

    /**
     * Straight-line interpolation between adjacent CURVE_SAMPLES stations, using spline values at
     * the stations. This matches the flat bands buildReceiver lofts between the same stations, so
     * strips placed with it sit on the faceted shell. Beyond either end, u clamps and the end
     * station value is held.
     */
    private static float sampleLinear(float t, int channel) {
        int index = 0;
        while (index + 2 < CURVE_SAMPLES.length && t > CURVE_SAMPLES[index + 1]) index++;
        float x0 = CURVE_SAMPLES[index];
        float x1 = CURVE_SAMPLES[index + 1];
        float u = clamp01((t - x0) / (x1 - x0));
        return lerp(sampleSpline(x0, channel), sampleSpline(x1, channel), u);
    }

    private static void buildSplineSegment(QuadEmitter emitter, float start, float end, float radius, float[] uv, int mode, int side, float uOffset, float phase, boolean glowing, float time) {
        // Splits start..end into steps at most 0.35 long; -4.85 to -8.98 is 4.13, which gives 12
        // steps. start may be greater than end, and emitBand handles the decreasing u.
        int steps = Math.max(1, (int) Math.ceil(Math.abs(end - start) / 0.35F));
        // u runs along the path at uv height / radius texels per unit, the same density as v
        // across the strip's full width radius. UV_STRIP height 4 on a 0.22 strip gives about
        // 18.2.
        float vScale = uv[3] / radius;
        Vector3f pos0 = new Vector3f(), pos1 = new Vector3f(), tan0 = new Vector3f(), tan1 = new Vector3f(), nrm0 = new Vector3f(), nrm1 = new Vector3f();
        for (int step = 0; step < steps; step++) {
            float s0 = start + (end - start) * step / steps;
            float s1 = start + (end - start) * (step + 1) / steps;
            applyFrame(mode, side, s0, pos0, tan0, nrm0);
            applyFrame(mode, side, s1, pos1, tan1, nrm1);
            setGlowColor(emitter, barrelProgress((s0 + s1) * 0.5F), phase, glowing, time);
            float half = radius * 0.5F;
            Vector3f a0 = new Vector3f(tan0).mul(-half).add(pos0), a1 = new Vector3f(tan0).mul(half).add(pos0);
            Vector3f b0 = new Vector3f(tan1).mul(-half).add(pos1), b1 = new Vector3f(tan1).mul(half).add(pos1);
            // The facing point is the average of the two frame points. nrm0 is changed in place,
            // but applyFrame sets it again on the next step.
            emitter.emitBand(a0, a1, b0, b1, (BARREL_BASE_Z - s0) * vScale + uOffset, (BARREL_BASE_Z - s1) * vScale + uOffset,
                    0.0F, uv[3], 0.0F, uv[3], uv, nrm0.add(nrm1).mul(0.5F));
        }
    }

    // Position, strip direction and facing reference for a point along the given strip path.
    private static void applyFrame(int mode, int side, float t, Vector3f pos, Vector3f tan, Vector3f nrm) {
        switch (mode) {
            case MODE_BODY -> {
                // The strip lies flat, with its width along x, 0.02 above the receiver slice top.
                // Its facing point at SIGHT_Y lies below, so the strip faces up.
                pos.set(0.0F, ringHeight(t) + 0.02F, t);
                tan.set(1, 0, 0);
                nrm.set(0, SIGHT_Y, t);
            }
            case MODE_STOCK -> {
                float lift = 0.3F + 0.015F * (t - MUZZLE_Z) / 2.8999996F;
                pos.set(0.0F, SIGHT_Y + lift * (float) Math.cos(0.2617993877991494) + 0.02F, t);
                tan.set(1, 0, 0);
                nrm.set(0, SIGHT_Y, t);
            }
            case MODE_BARREL -> {
                // The strip stands vertically, 0.02 outside the shell's flat side on the given
                // side. Its height is the middle of that face, because profileRing runs the face
                // from top - PLATE_HALF down to bottom + PLATE_THICK. A facing point at x = 0
                // makes it face outward.
                float height = (sampleLinear(t, 1) - PLATE_HALF + sampleLinear(t, 2) + PLATE_THICK) * 0.5F;
                pos.set(side * (sampleLinear(t, 3) + 0.02F), height, t);
                tan.set(0, -1, 0);
                nrm.set(0, height, t);
            }
            case MODE_SCOPE, MODE_BOLT -> {
                // Uses the same side placement, dropped 0.27 or 0.62 below the top edge of the
                // side face.
                float height = sampleLinear(t, 1) - PLATE_HALF - (mode == MODE_SCOPE ? 0.27F : 0.62F);
                pos.set(side * (sampleLinear(t, 3) + 0.02F), height, t);
                tan.set(0, -1, 0);
                nrm.set(0, height, t);
            }
            // Other modes leave the output vectors unchanged.
            default -> {
            }
        }
    }

    public static void renderRifleAnimated(PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay, float progress, boolean charged) {
        QuadEmitter emitter = new QuadEmitter(pose, consumer, light, overlay);
        emitter.flatShading = true;
        emitter.clipping = lowDetail;
        float phase = clamp01(progress);

        // Full detail draws the reticle and two textured discs first. The colour is reset to white
        // after the reticle because the reticle leaves it dark.
        if (!lowDetail) {
            buildReticle(emitter);
            emitter.setColor(1, 1, 1, 1);
            emitter.buildCurvedTube(new Vector3f(BASE_X, BASE_Y, BOLT_HEAD_Z), new Vector3f(-1, 0, 0), new Vector3f(0, 1, 0), 0.42999998F, 12, UV_BODY, 8.0F, 8.0F, 7.6F, new Vector3f(BASE_X, BASE_Y, -4.0F));
            emitter.buildCurvedTube(new Vector3f(BASE_X, BASE_Y, BOLT_HEAD_Y), new Vector3f(1, 0, 0), new Vector3f(0, 1, 0), 0.38F, 12, UV_BODY_LOWER, 8.0F, 8.0F, 7.6F, new Vector3f(BASE_X, BASE_Y, 0.0F));
        }

        // When not charged, levels below 12 move up by round(phase × 4), which is 0..4, and alpha
        // falls from 0.9 to 0.6. When charged, the shift is 6 and the colour is a warm tint at
        // half alpha.
        int shift;
        if (charged) {
            emitter.setColor(1.0F, 0.9F, 0.66F, 0.5F);
            shift = 6;
        } else {
            emitter.setColor(1, 1, 1, 0.90F - 0.30F * phase);
            shift = Math.round(phase * 4.0F);
        }

        Vector3f scopeCenter = new Vector3f(SCOPE_X, SCOPE_Y, SCOPE_Z);
        Vector3f[] tri = {new Vector3f(), new Vector3f(), new Vector3f()};
        // Draws the 80 faces of the once-subdivided icosphere at radius BOLT_SCALE. Each face is a
        // triangle with its last corner repeated and a single UV.
        for (int faceIndex = 0; faceIndex < SPHERE_COARSE.length; faceIndex++) {
            float[] face = SPHERE_COARSE[faceIndex];
            for (int corner = 0; corner < 3; corner++) {
                tri[corner].set(face[corner * 3], face[corner * 3 + 1], face[corner * 3 + 2]).mul(BOLT_SCALE).add(scopeCenter);
            }
            int level = SHADE_LEVELS[faceIndex];
            // Levels 12 to 15 never move, and shifted levels stop at 12.
            if (level < 12) level = Math.min(12, level + shift);
            // Maps a cell index to its texel centre: column level % 4 and row level / 4, each 4
            // texels wide, plus 2 to reach the middle. Example: level 9 gives u = 112 + 4 + 2 =
            // 118 and v = 0 + 8 + 2 = 10.
            float u = UV_SCOPE[0] + (level % 4) * 4 + 2.0F;
            float v = UV_SCOPE[1] + (level / 4) * 4 + 2.0F;
            emitter.emitQuad(tri[0], tri[1], tri[2], tri[2], u, v, u, v, u, v, u, v, scopeCenter);
        }
    }

    // Stations along the spline; the range -0.7..2.6 is sampled more finely than the rest.
    private static float[] buildSampleTable() {
        // For each spline segment, adds evenly spaced stations no more than 0.3 apart in the dense
        // range and 1.0 apart elsewhere, starting at the segment's start. Example: -3.5..-1.9
        // gives ceil(1.6) = 2 steps, at -3.5 and -2.7. The final spline z is appended once, and
        // the buffer is trimmed to the count used.
        float[] samples = new float[128];
        int count = 0;
        for (int i = 0; i + 1 < SPLINE_POINTS.length; i++) {
            float z0 = SPLINE_POINTS[i][0];
            float z1 = SPLINE_POINTS[i + 1][0];
            boolean dense = z0 >= -0.7F && z1 <= 2.6F;
            int steps = Math.max(1, (int) Math.ceil((z1 - z0) / (dense ? 0.3F : 1.0F)));
            for (int k = 0; k < steps; k++) {
                samples[count++] = z0 + (z1 - z0) * k / steps;
            }
        }
        samples[count++] = SPLINE_POINTS[SPLINE_POINTS.length - 1][0];
        float[] result = new float[count];
        System.arraycopy(samples, 0, result, 0, count);
        return result;
    }

    private static float[] triangleVertices(Vector3f v0, Vector3f v1, Vector3f v2) {
        return new float[]{v0.x, v0.y, v0.z, v1.x, v1.y, v1.z, v2.x, v2.y, v2.z};
    }

    /**
     * Twelve golden-ratio corners and 20 faces, each corner pushed onto the unit sphere. Each pass
     * replaces every triangle with four, using edge midpoints pushed back onto the sphere, so the
     * face count is 20 × 4^subdivisions: 20 for 0 and 80 for 1.
     */
    private static float[][] buildIcosphere(int subdivisions) {
        float phi = (float) ((1.0 + Math.sqrt(5.0)) / 2.0);
        float[][] corners = {
                {-1, phi, 0}, {1, phi, 0}, {-1, -phi, 0}, {1, -phi, 0},
                {0, -1, phi}, {0, 1, phi}, {0, -1, -phi}, {0, 1, -phi},
                {phi, 0, -1}, {phi, 0, 1}, {-phi, 0, -1}, {-phi, 0, 1}
        };
        int[][] faces = {
                {0, 11, 5}, {0, 5, 1}, {0, 1, 7}, {0, 7, 10}, {0, 10, 11},
                {1, 5, 9}, {5, 11, 4}, {11, 10, 2}, {10, 7, 6}, {7, 1, 8},
                {3, 9, 4}, {3, 4, 2}, {3, 2, 6}, {3, 6, 8}, {3, 8, 9},
                {4, 9, 5}, {2, 4, 11}, {6, 2, 10}, {8, 6, 7}, {9, 8, 1}
        };
        float[][] tris = new float[20][];
        for (int t = 0; t < 20; t++) {
            tris[t] = new float[9];
            for (int c = 0; c < 3; c++) {
                Vector3f p = new Vector3f(corners[faces[t][c]][0], corners[faces[t][c]][1], corners[faces[t][c]][2]).normalize();
                tris[t][c * 3] = p.x;
                tris[t][c * 3 + 1] = p.y;
                tris[t][c * 3 + 2] = p.z;
            }
        }
        for (int pass = 0; pass < subdivisions; pass++) {
            float[][] next = new float[tris.length * 4][];
            int n = 0;
            for (float[] tri : tris) {
                Vector3f a = new Vector3f(tri[0], tri[1], tri[2]);
                Vector3f b = new Vector3f(tri[3], tri[4], tri[5]);
                Vector3f c = new Vector3f(tri[6], tri[7], tri[8]);
                Vector3f ab = new Vector3f(a).add(b).normalize();
                Vector3f bc = new Vector3f(b).add(c).normalize();
                Vector3f ca = new Vector3f(c).add(a).normalize();
                next[n++] = triangleVertices(a, ab, ca);
                next[n++] = triangleVertices(b, bc, ab);
                next[n++] = triangleVertices(c, ca, bc);
                next[n++] = triangleVertices(ab, bc, ca);
            }
            tris = next;
        }
        return tris;
    }

    /**
     * Unit octahedron: four triangles from +z and four from -z. The lower triangles list the ring
     * in reverse, so both halves wind the same way as seen from outside.
     */
    private static float[][] buildBipyramid() {
        Vector3f[] ring = {
                new Vector3f(1, 0, 0), new Vector3f(0, 1, 0),
                new Vector3f(-1, 0, 0), new Vector3f(0, -1, 0)
        };
        Vector3f top = new Vector3f(0, 0, 1);
        Vector3f bottom = new Vector3f(0, 0, -1);
        float[][] faces = new float[8][];
        for (int i = 0; i < 4; i++) {
            faces[i] = triangleVertices(top, ring[i], ring[(i + 1) % 4]);
            faces[i + 4] = triangleVertices(bottom, ring[(i + 1) % 4], ring[i]);
        }
        return faces;
    }

    // Picks a texture cell per face from its lighting, with hash-based variation and three highlight faces.
    private static int[] buildShadeLevels() {
        // Uses the same light direction as buildGlowSphere.
        Vector3f light = new Vector3f(-0.45F, 0.75F, 0.50F).normalize();
        int count = SPHERE_COARSE.length;
        int[] levels = new int[count];
        float[] facing = new float[count];
        for (int i = 0; i < count; i++) {
            float[] face = SPHERE_COARSE[i];
            Vector3f normal = new Vector3f(face[0] + face[3] + face[6], face[1] + face[4] + face[7], face[2] + face[5] + face[8]).normalize();
            facing[i] = normal.dot(light);
            // Multiplicative hash of the face index. The int multiplication wraps, and >>> 28
            // keeps the top four bits, so hash is 0..15.
            int hash = i * 0x9E3779B1 >>> 28;
            // The base level round((dot + 1) × 5) spans 0..10, from facing away from the light to
            // facing it. It is raised by 1 when hash is a multiple of 3, otherwise lowered by 1
            // when hash is a multiple of 5, then clamped to 0..11. Example: dot 0.2 with hash 0
            // gives 6 + 1 = 7.
            int level = Math.round((facing[i] + 1.0F) * 0.5F * 10.0F) + (hash % 3 == 0 ? 1 : hash % 5 == 0 ? -1 : 0);
            levels[i] = Math.max(0, Math.min(11, level));
            // Hash values 3 and 10 leave remainder 3 mod 7; they turn faces at levels 4..8 into
            // cell 14 (hash 3) or cell 13 (hash 10).
            if (hash % 7 == 3 && levels[i] >= 4 && levels[i] <= 8) {
                levels[i] = hash % 2 == 0 ? 13 : 14;
            }
        }
        // Three passes each take the face turned most towards the light among those still below
        // 12. The first becomes 15 and the next two become 12, so these faces are never shifted in
        // renderRifleAnimated.
        for (int pick = 0; pick < 3; pick++) {
            int best = -1;
            for (int i = 0; i < count; i++) {
                if (levels[i] >= 12) continue;
                if (best < 0 || facing[i] > facing[best]) best = i;
            }
            levels[best] = pick == 0 ? 15 : 12;
        }
        return levels;
    }

    // Planes of a twelve-sided cone from the view origin through the rear rail opening, plus its back plane.
    private static float[][] buildClipPlanes() {
        // origin is the cone's apex, taken from RifleItemOffsets. Each plane passes through it and
        // one edge of a twelve-sided polygon of radius SIDE_RADIUS at z 0.85 around (BASE_X,
        // BASE_Y), laid out like buildRing's segments.
        Vector3fc origin = RifleItemOffsets.THIRD_PERSON_RIGHT;
        Vector3f inside = new Vector3f(BASE_X, BASE_Y, -0.14999998F).sub(origin);
        float[][] planes = new float[13][];
        for (int i = 0; i < 12; i++) {
            double a0 = ((double) i - 0.5) * Math.PI * 2.0 / 12;
            double a1 = ((double) i + 0.5) * Math.PI * 2.0 / 12;
            Vector3f p0 = new Vector3f(BASE_X - (float) Math.sin(a0) * SIDE_RADIUS, BASE_Y + (float) Math.cos(a0) * SIDE_RADIUS, 0.85F).sub(origin);
            Vector3f p1 = new Vector3f(BASE_X - (float) Math.sin(a1) * SIDE_RADIUS, BASE_Y + (float) Math.cos(a1) * SIDE_RADIUS, 0.85F).sub(origin);
            Vector3f normal = p0.cross(p1).normalize();
            // Normals are flipped so the reference point (BASE_X, BASE_Y, -0.15) gives a negative
            // planeDot, and d = -n·origin puts each plane through the apex.
            if (normal.dot(inside) > 0) normal.negate();
            planes[i] = new float[]{normal.x, normal.y, normal.z, -normal.dot(origin)};
        }
        // The back plane is z = 0.85 and is negative for smaller z. emitPolygon therefore drops
        // only geometry that is inside all twelve cone planes and below z 0.85.
        planes[12] = new float[]{0, 0, 1, -0.85F};
        return planes;
    }
}
