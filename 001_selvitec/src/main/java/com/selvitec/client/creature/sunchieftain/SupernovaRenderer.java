package com.selvitec.client.creature.sunchieftain;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.client.creature.particle.CreatureRenderTypes;
import com.selvitec.creature.sunchieftain.SupernovaEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

/**
 * Renders a {@link SupernovaEntity} as four nested, turned cubes through the custom-geometry path,
 * with an animated texture that cycles through {@code FRAMES} frames.
 *
 * <p>The cube tables (corner signs and winding per face) are built once at class init; the
 * per-frame inputs (cube sizes, rotation matrices, opacity, frame and light) are snapshotted into
 * the render state.
 */
public class SupernovaRenderer extends EntityRenderer<SupernovaEntity, SupernovaRenderer.State> {

    /**
     * Number of animation frames. It sizes the render-type cache and bounds the frame index, which
     * cycles 0 to 15 over super_nova_1 to super_nova_16.
     */
    private static final int FRAMES = 16;
    /**
     * FACE_UV is given in texels on a texture four faces wide and two tall, so texel u 64 becomes
     * UV 0.25 and texel v 64 becomes 0.5.
     */
    private static final float TEXTURE = 64.0F; // texels per face edge
    private static final float HALF = 2.0F; // cube: [-2, 2] on every axis before scaling
    private static final float CENTRE_Y = 0.5F; // height of the cubes' centre above the entity origin

    /** The radius multiples of the four cubes. */
    private static final float[] CUBE_SCALE = {0.4F, 0.6F, 0.8F, 1.0F};
    private static final float HALF_PI = (float) (Math.PI / 2.0);
    /** Per-cube turn angles around X, Y and Z — the last cube is never turned. */
    private static final float[][] CUBE_TURN = {
        {3 * HALF_PI, 3 * HALF_PI, 3 * HALF_PI},
        {(float) Math.PI, (float) Math.PI, (float) Math.PI},
        {HALF_PI, HALF_PI, HALF_PI},
        {0, 0, 0},
    };

    // -------------------------------------------------------------------- per-face tables

    /** Face f lies on the plane where axis {@code FACE_AXIS[f]} equals {@code FACE_SIDE[f]} * HALF. */
    private static final int[] FACE_AXIS = {0, 0, 1, 1, 2, 2};

    private static final int[] FACE_SIDE = {-1, 1, 1, -1, 1, -1};
    /** Each face's texel corners in the texture, as [u0, v0, u1, v1]. */
    private static final float[][] FACE_UV = {
        {0, 64, 64, 128},
        {128, 64, 192, 128},
        {64, 0, 128, 64},
        {128, 0, 192, 64},
        {192, 64, 256, 128},
        {64, 64, 128, 128},
    };

    /**
     * Whether a face's corners must be walked in reverse so that the quad winds towards the face's
     * outward side.
     */
    private static final boolean[] REVERSED = computeReversed();
    /** The four corners of each face as ±1 signs per axis, in winding order. */
    private static final int[][][] CORNER_SIGNS = computeCornerSigns();

    /**
     * The corners walked are p0 (-,-), p1 (+,-) and p2 (+,+) on the two other axes. The in-plane
     * cross product is therefore 4 * 4 - 0 * 4 = 16 for every face, so a face is reversed exactly
     * when FACE_SIDE is -1 (faces 0, 3 and 5).
     */
    private static boolean[] computeReversed() {
        boolean[] reversed = new boolean[6];
        for (int face = 0; face < 6; face++) {
            int a = FACE_AXIS[face];
            int b = (a + 1) % 3;
            int c = (a + 2) % 3;
            float[] p0 = corner(a, b, c, FACE_SIDE[face], -1, -1);
            float[] p1 = corner(a, b, c, FACE_SIDE[face], +1, -1);
            float[] p2 = corner(a, b, c, FACE_SIDE[face], +1, +1);
            float[] e1 = {p1[0] - p0[0], p1[1] - p0[1], p1[2] - p0[2]};
            float[] e2 = {p2[0] - p0[0], p2[1] - p0[1], p2[2] - p0[2]};
            // e1 × e2 along the face axis, with the face's own outward sign.
            float cross = e1[(a + 1) % 3] * e2[(a + 2) % 3] - e1[(a + 2) % 3] * e2[(a + 1) % 3];
            reversed[face] = cross * FACE_SIDE[face] < 0;
        }
        return reversed;
    }

    private static float[] corner(int a, int b, int c, int side, int db, int dc) {
        float[] p = new float[3];
        p[a] = side * HALF;
        p[b] = db * HALF;
        p[c] = dc * HALF;
        return p;
    }

    /**
     * The four corners of each face as ±1 signs, ordered by the winding that {@link #REVERSED}
     * picks for the face.
     */
    private static int[][][] computeCornerSigns() {
        // Reads REVERSED, which is already built because its field is declared above CORNER_SIGNS.
        // Swapping the two declarations would leave it null here during class init.
        int[][][] signs = new int[6][4][3];
        for (int face = 0; face < 6; face++) {
            int a = FACE_AXIS[face];
            int b = (a + 1) % 3;
            int c = (a + 2) % 3;
            for (int k = 0; k < 4; k++) {
                // Reversed faces walk orders 0, 3, 2, 1: the same first corner, but in the
                // opposite direction. render() recomputes this order for the UVs and must stay in
                // step.
                int order = REVERSED[face] ? (4 - k) % 4 : k;
                signs[face][k][a] = FACE_SIDE[face];
                // Order 0 is (-,-), 1 is (+,-), 2 is (+,+) and 3 is (-,+) on axes b and c. This
                // matches p0 to p2 in computeReversed.
                signs[face][k][b] = order == 0 || order == 3 ? -1 : +1;
                signs[face][k][c] = order == 0 || order == 1 ? -1 : +1;
            }
        }
        return signs;
    }

    /**
     * Filled lazily, one entry per frame index, and reused for the renderer's lifetime.
     */
    private final RenderType[] renderTypes = new RenderType[FRAMES];

    public SupernovaRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(SupernovaEntity nova, State state, float partialTicks) {
        super.extractRenderState(nova, state, partialTicks);
        // Must follow the super call, which fills in the lightCoords read here.
        state.extract(nova, partialTicks, state.lightCoords);
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        int frame = state.frame;
        if (this.renderTypes[frame] == null) {
            this.renderTypes[frame] = CreatureRenderTypes.additiveGlow(frameTexture(frame));
        }
        collector.submitCustomGeometry(poseStack, this.renderTypes[frame], state);
        super.submit(state, poseStack, collector, camera);
    }

    private static Identifier frameTexture(int frame) {
        // Frame 0 maps to super_nova_1.png and frame 15 to super_nova_16.png.
        return SelvitecMaxMod.id("textures/effects/super_nova_" + (frame + 1) + ".png");
    }

    // -------------------------------------------------------------------- state

    public static class State extends EntityRenderState implements SubmitNodeCollector.CustomGeometryRenderer {

        /** Row-major rotation matrix per cube, packed [cube][9]. */
        private final float[] matrix = new float[CUBE_SCALE.length * 9];
        /** The per-cube scale, flare radius included. */
        private final float[] scale = new float[CUBE_SCALE.length];

        private float opacity;
        private int frame;
        private int light;

        void extract(SupernovaEntity nova, float partialTicks, int lightCoords) {
            // Advances one frame per tick; partialTicks below 1 adds nothing after the int cast.
            // At tick 37 the frame is 37 % 16 = 5.
            this.frame = (nova.tickCount + (int) partialTicks) % FRAMES;
            this.light = lightCoords;

            float age = nova.tickCount + partialTicks;
            // alpha reaches 1 at age 40, where the radius base sqrt(alpha) * 3 is 3. At age 10 the
            // base is 1.5, with the ±0.05 pulse added on top.
            float alpha = age / 40.0F;

            // Growing radius with a small breathing pulse.
            float radius = (float) ((Math.pow(alpha, 0.5) * 3.0) + 0.05 * Math.cos(age * 3.0F));

            // Opacity fades from 0.4 at age 0 to 0.375 at age 20 and to 0 at age 40. The 1.0E-5
            // floor keeps it positive from then on, when the formula turns negative.
            this.opacity = (float) Math.max(
                    (1.0 - Math.pow(alpha, 4.0)) * 0.4F, 1.0E-5);

            for (int cube = 0; cube < CUBE_SCALE.length; cube++) {
                // At radius 3 the outer cube reaches ±6 blocks (HALF * 3) and the inner one ±2.4.
                this.scale[cube] = radius * CUBE_SCALE[cube];
                turn(
                        this.matrix, cube * 9,
                        CUBE_TURN[cube][0], CUBE_TURN[cube][1], CUBE_TURN[cube][2]);
            }
        }

        /** Writes {@code Rx(x) * Ry(y) * Rz(z)} into {@code out} at {@code at}. */
        private static void turn(float[] out, int at, float x, float y, float z) {
            // With all angles 0, as for the last cube, the cosines are 1 and the sines 0, giving
            // the identity matrix.
            float cx = (float) Math.cos(x), sx = (float) Math.sin(x);
            float cy = (float) Math.cos(y), sy = (float) Math.sin(y);
            float cz = (float) Math.cos(z), sz = (float) Math.sin(z);

            out[at] = cy * cz;
            out[at + 1] = -cy * sz;
            out[at + 2] = sy;
            out[at + 3] = cx * sz + sx * sy * cz;
            out[at + 4] = cx * cz - sx * sy * sz;
            out[at + 5] = -sx * cy;
            out[at + 6] = sx * sz - cx * sy * cz;
            out[at + 7] = sx * cz + cx * sy * sz;
            out[at + 8] = cx * cy;
        }

        @Override
        public void render(PoseStack.Pose pose, VertexConsumer buffer) {
            float o = this.opacity;

            for (int cube = 0; cube < CUBE_SCALE.length; cube++) {
                float size = this.scale[cube];
                int m = cube * 9;

                for (int face = 0; face < 6; face++) {
                    float[] uv = FACE_UV[face];

                    for (int k = 0; k < 4; k++) {
                        // Must match the order used in computeCornerSigns so that each corner gets
                        // its own UV.
                        int order = REVERSED[face] ? (4 - k) % 4 : k;
                        int[] sign = CORNER_SIGNS[face][k];

                        // Each vertex is the scaled corner, turned, then lifted to the centre.
                        float px = sign[0] * HALF * size;
                        float py = sign[1] * HALF * size;
                        float pz = sign[2] * HALF * size;

                        float x = matrix[m] * px + matrix[m + 1] * py + matrix[m + 2] * pz;
                        // CENTRE_Y is added after the rotation, so each cube turns about its own
                        // centre, 0.5 above the origin.
                        float y = matrix[m + 3] * px + matrix[m + 4] * py + matrix[m + 5] * pz + CENTRE_Y;
                        float z = matrix[m + 6] * px + matrix[m + 7] * py + matrix[m + 8] * pz;

                        // Corners at -1 on axis b take u0 and corners at -1 on axis c take v0. For
                        // example, face 0 at order 2 gets (64 / 256, 128 / 128) = (0.25, 1).
                        float u = (order == 0 || order == 3 ? uv[0] : uv[2]) / (TEXTURE * 4);
                        float v = (order == 0 || order == 1 ? uv[1] : uv[3]) / (TEXTURE * 2);

                        vertex(buffer, pose, x, y, z, u, v, o, this.light);
                    }
                }
            }
        }
    }

    /**
     * Every vertex is white, faded only through alpha, and every face gets the same upward normal.
     */
    private static void vertex(
            VertexConsumer buffer, PoseStack.Pose pose,
            float x, float y, float z, float u, float v, float opacity, int light) {
        buffer.addVertex(pose, x, y, z)
                .setColor(1.0F, 1.0F, 1.0F, opacity)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, 0.0F, 1.0F, 0.0F);
    }
}
