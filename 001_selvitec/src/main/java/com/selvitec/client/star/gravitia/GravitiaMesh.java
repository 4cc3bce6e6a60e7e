/*
 * Renders a machine made of quantized mesh pieces, instanced rock chunks and textured quads into
 * an offscreen framebuffer. The framebuffer has three colour targets: half-float colour, a 32-bit
 * float distance, and an 8-bit gold layer, plus a 32-bit float depth renderbuffer. render captures
 * the caller's GL state in a Node, builds shaders and meshes on first use, sizes the targets, and
 * draws in a fixed order. That order is the Earth occluder sphere, the machine pieces, the rock
 * part, and then, only when timing is set, the gold rock parts and texture-sorted quads. All GL
 * objects live in static fields shared by every call. A runtime failure marks the renderer failed,
 * so later calls return false without drawing, and the saved state is always put back.
 */
package com.selvitec.client.star.gravitia;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.api.GpuFormat;
import com.mojang.blaze3d.api.device.GpuDevice;
import com.mojang.blaze3d.api.textures.GpuTexture;
import com.mojang.blaze3d.api.textures.GpuTextureView;
import com.mojang.blaze3d.backend.opengl.GlTexture;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL21;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL31;
import org.lwjgl.opengl.GL33;

public final class GravitiaMesh {

    /**
     * What one frame of the mesh pass looks at: camera axes, lights, piece transforms and the rock parts.
     */
    public static final class Vec {
        /**
         * Tangent of half the vertical field of view; render turns it back into the angle with
         * 2·atan, so 0.5 gives about 53.13 degrees. Like aspect, it is used only when viewOverride
         * is null.
         */
        public float tanHalfFov = 0.5f;
        public float aspect = 16f / 9f;
        /**
         * Camera basis vectors, placed as the rows right, up and −forward of the view rotation, so
         * a point straight along forward lands on −Z in view space. The up vector is also sent to
         * the rock shaders as UpDir for the hemispheric ambient term.
         */
        public final float[] right = new float[3];
        public final float[] up = new float[3];
        public final float[] forward = new float[3];

        /**
         * The part shader adds this to each camera-relative position and then treats the sum as a
         * point beside a unit sphere at the origin. It uses that sphere both for the sun-shadow
         * ray test and for the direction toward the Earth.
         */
        public final float[] camPos = new float[3];
        /**
         * Earth centre relative to the camera. It is the translation column of the machine's base
         * matrix, the centre of the occluder sphere, and the position of the core light in the
         * part shader (EarthRel − vRel).
         */
        public final float[] earthRel = new float[3];
        /**
         * Direction toward the sun, used as the light vector in lightOn. The shadow test b·b − c >
         * 0 solves a ray–sphere hit that assumes this is unit length.
         */
        public final float[] sunDir = new float[3];
        /**
         * Sun colour, multiplied by π in the part shader so the diffuse 1/π cancels and a white
         * albedo facing the sun returns about this colour.
         */
        public final float[] sunColor = {1.7f, 1.632f, 1.53f};

        /**
         * Turns on the depth-only Earth sphere. writeDistance also forces that sphere to be drawn
         * and lets it write its distance into target 1.
         */
        public boolean occluderEnabled = true;
        public boolean earthShade = true;
        public boolean writeDistance;
        /**
         * When set, this replaces the whole view-projection, so tanHalfFov, aspect and the axes no
         * longer shape the projection. up is still sent to the rock shaders.
         */
        public Matrix4f viewOverride;
        /**
         * Above 0.5, the rock shaders mirror their Earth texture lookup across the plane through
         * the Earth's centre whose normal is derived from pivot.
         */
        public float earthWrong;
        /**
         * Third column of the machine's base matrix, the pivot the Earth-skin mirror is built
         * from, and, negated, the Behind direction whose reflections pick up the violet glow.
         */
        public final float[] pivot = new float[3];

        /**
         * First two columns of the machine's base matrix; they are used as given, without
         * normalising.
         */
        public final float[] modelX = new float[3];
        public final float[] modelY = new float[3];
        public boolean machineVisible;
        /**
         * Per-piece local transforms, applied after the base matrix. The constructor fills every
         * slot with identity. Pieces past index 255 reuse the last slot, because render clamps the
         * index with Math.min.
         */
        public final Matrix4f[] pieceTransforms = new Matrix4f[256];
        /**
         * Per-piece factor on the emissive term albedo·m1.y in the part shader; 0 turns a piece's
         * glow off.
         */
        public final float[] pieceGlow = new float[256];
        /**
         * Fraction of each ring band's cross-section kept; render sends it as Thin.y. At 0.999 or
         * above the vertex shader leaves positions untouched. Example: with radius 10, keep 0.5
         * and a vertex at r = 12, the vertex moves to r = 10 + 2·0.5 = 11 and its z is halved.
         */
        public float ringKeep = 1.0f;
        /**
         * Per-piece ring radius sent as Thin.x; it is the line the thinning pulls vertices toward.
         */
        public final float[] ringRadius = new float[256];
        /**
         * Core light: rgb colour, and in w a radius. Intensity falls as 1/(1 + 2·(d/w)²), so at d
         * = w it is a third of the colour. w is clamped to at least 0.001 in the shader.
         */
        public final float[] coreGlow = new float[4];

        /**
         * rockPart is drawn with the plain rock program. goldPart and goldPartAlt go through the
         * gold program and are drawn only inside the timing block of render.
         */
        public final Part rockPart = new Part();
        public final Part goldPart = new Part();
        public final Part goldPartAlt = new Part();
        /**
         * Gates the GPU timer query in render, and with it the gold parts and the gold quads; the
         * plain rock part is drawn either way.
         */
        public boolean timing;
        /**
         * Strength of direct sunlight on the Earth skin of gold rocks; the gold shader scales it
         * by 1.15 and by the facing of the normal to SunDir.
         */
        public float skinSun;

        public Vec() {
            for (int i = 0; i < pieceTransforms.length; i++) {
                pieceTransforms[i] = new Matrix4f();
            }
        }
    }

    /**
     * Source of model files by relative path and of GL texture ids by path.
     */
    public interface Pose {
        InputStream open(String relativePath) throws IOException;

        int texture(String path);
    }

    /**
     * Slot 0 is colour, 1 is distance and 2 is gold. createTarget replaces a slot's texture and
     * view together, closing the old pair first.
     */
    private static final GpuTexture[] TEXTURES = new GpuTexture[3];
    private static final GpuTextureView[] VIEWS = new GpuTextureView[3];
    /**
     * Set once build has finished loading everything; build does not run again while this is true.
     */
    private static boolean built;
    /**
     * Set by render when a runtime exception escapes. It is never cleared here, so every later
     * render returns false at once.
     */
    private static boolean failed;
    /**
     * GL framebuffer name. 0 means ensureBuffers has not yet run, and it uses that to decide
     * whether to create the framebuffer and depth renderbuffer.
     */
    private static int framebuffer;
    private static int colorTex;
    private static int distTex;
    private static int goldTex;
    private static int depthBuffer;
    /**
     * Size the targets were last made at; ensureBuffers compares the requested size with these to
     * skip rebuilding.
     */
    private static int bufWidth;
    private static int bufHeight;

    private static int partProgram;
    private static int rockProgram;
    private static int goldRockProgram;
    private static int quadProgram;
    private static int occluderProgram;

    private static int rockVao;
    private static int rockVbo;
    private static int instanceVbo;
    private static int goldVao;
    private static int goldVbo;
    private static int quadIndexVbo;
    private static int sphereVao;
    private static int sphereVbo;
    private static int sphereVertexCount;

    /**
     * First vertex and vertex count in rockVbo for each of the 14 material slots that drawPart
     * loops over. A count of 0 makes drawPart skip that slot.
     */
    private static final int[] rockStart = new int[14];
    private static final int[] rockCount = new int[14];

    /**
     * Loaded machine pieces in file order. The array stays empty if machine.bin cannot be read,
     * which turns the machine pass off.
     */
    private static Piece[] pieces = new Piece[0];
    /**
     * Eight floats per material. The first six come from machine.bin and the last two stay 0. The
     * part shader reads each material as two vec4: albedo rgb and metal, then roughness in x and
     * glow strength in y.
     */
    private static float[] machineData = new float[0];
    /**
     * Two GL_TIME_ELAPSED queries used alternately by frame parity, so one slot's result is read
     * while the other is recorded.
     */
    private static final int[] timerQueries = new int[2];
    private static int frameCount;

    /**
     * Counting-sort tables for the gold quads. texCounts holds quads per texture, texOffsets the
     * first sorted quad slot of each texture, and texCursor how many quads of each texture have
     * been placed so far this frame.
     */
    private static final int[] texOffsets = new int[MeshTexture.values().length];

    private static final int[] texCounts = new int[MeshTexture.values().length];
    private static final int[] texCursor = new int[MeshTexture.values().length];
    /**
     * Made on first use with 48000 quads × 4 vertices × 24 bytes = 4,608,000 bytes, which matches
     * the 48000 quads the shared index buffer covers.
     */
    private static ByteBuffer instanceBuffer;
    /**
     * 131072 floats, which is 4096 instances of 32 floats: exactly the most a Part can hold.
     */
    private static final FloatBuffer instanceScratch = BufferUtils.createFloatBuffer(131072);
    private static final FloatBuffer matrixScratch = BufferUtils.createFloatBuffer(16);

    /**
     * These return 0 until ensureBuffers has made the targets.
     */
    public static int colorTextureId() {
        return colorTex;
    }

    public static int distTextureId() {
        return distTex;
    }

    public static int goldTextureId() {
        return goldTex;
    }

    public static int pieceCount() {
        return pieces.length;
    }

    /**
     * Throws ArrayIndexOutOfBoundsException for an index outside 0 to pieceCount() − 1.
     */
    public static String pieceName(int index) {
        return pieces[index].name;
    }

    /**
     * Returns true after drawing the frame and false, without touching GL, once an earlier call
     * has failed. A GL context must be current on the calling thread.
     */
    public static boolean render(MeshTextures pose, Vec view, int outWidth, int outHeight) {
        if (failed) return false;
        // Captured before anything else changes, so the finally block restores the caller's state
        // even when build or ensureBuffers throws.
        Node saved = Node.capture();
        try {
            if (!built) build(pose);
            // Recreates the targets when outWidth or outHeight differ from the last frame; the
            // framebuffer is then bound here again.
            ensureBuffers(outWidth, outHeight);
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, framebuffer);
            GL11.glViewport(0, 0, bufWidth, bufHeight);
            GL11.glDisable(GL11.GL_SCISSOR_TEST);
            GL11.glColorMask(true, true, true, true);
            // glClear obeys the colour write masks, so attachments 1 and 2 are opened here too.
            // All three targets then clear to zero: colour and gold to transparent black, distance
            // to 0.
            GL30.glColorMaski(1, true, true, true, true);
            GL30.glColorMaski(2, true, true, true, true);
            GL11.glDepthMask(true);
            GL11.glClearColor(0f, 0f, 0f, 0f);
            GL11.glClearDepth(1.0d);
            GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
            GL11.glEnable(GL11.GL_DEPTH_TEST);
            // LEQUAL lets a later fragment at exactly the depth already stored pass the test.
            GL11.glDepthFunc(GL11.GL_LEQUAL);
            GL11.glDisable(GL11.GL_BLEND);
            GL11.glEnable(GL11.GL_CULL_FACE);
            GL11.glCullFace(GL11.GL_BACK);
            GL11.glFrontFace(GL11.GL_CCW);
            // Unbinds samplers on units 0 to 3 so each texture's own filtering applies. restore
            // puts the caller's samplers back.
            for (int img = 0; img < 4; img++) GL33.glBindSampler(img, 0);

            // Projection with near 0.01 and far 6000, multiplied by a rotation with no
            // translation. Every position given to the shaders is therefore relative to the
            // camera, and the shaders use length(vRel) directly as distance.
            Matrix4f viewProj = view.viewOverride != null ? view.viewOverride
                    : new Matrix4f().perspective((float) (2.0d * Math.atan(view.tanHalfFov)), view.aspect, 0.01f, 6000f).mul(new Matrix4f(
                    view.right[0], view.up[0], -view.forward[0], 0f,
                    view.right[1], view.up[1], -view.forward[1], 0f,
                    view.right[2], view.up[2], -view.forward[2], 0f,
                    0f, 0f, 0f, 1f
            ));

            // The occluder and part programs declare no outGold, so the gold target is closed to
            // keep their draws from writing undefined values into it.
            GL30.glColorMaski(2, false, false, false, false);
            // the Earth as a depth-only sphere so the mesh hides behind it
            if (view.occluderEnabled || view.writeDistance) {
                // Only depth is written, plus the red channel of the R32F distance target when
                // writeDistance is set. The sphere's depth then hides the machine and rocks behind
                // the Earth through the depth test.
                GL11.glColorMask(false, false, false, false);
                GL30.glColorMaski(1, view.writeDistance, false, false, false);
                GL30.glColorMaski(2, false, false, false, false);
                GL20.glUseProgram(occluderProgram);
                setMatrix(occluderProgram, "ViewProj", viewProj);
                GL20.glUniform3f(GL20.glGetUniformLocation(occluderProgram, "Centre"), view.earthRel[0], view.earthRel[1], view.earthRel[2]);
                GL30.glBindVertexArray(sphereVao);
                GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, sphereVertexCount);
                // Colour and distance are reopened for the machine pass; gold stays closed.
                GL11.glColorMask(true, true, true, true);
                GL30.glColorMaski(1, true, true, true, true);
                GL30.glColorMaski(2, false, false, false, false);
            }

            // Skipped when the machine is hidden or machine.bin gave no pieces.
            if (view.machineVisible && pieces.length > 0) {
                int prog = partProgram;
                GL20.glUseProgram(prog);
                setMatrix(prog, "ViewProj", viewProj);
                // All material data goes up as one vec4 array; a vertex's material byte indexes
                // pairs of entries in it.
                GL20.glUniform4fv(GL20.glGetUniformLocation(prog, "Mat"), machineData);
                GL20.glUniform3f(GL20.glGetUniformLocation(prog, "CamPos"), view.camPos[0], view.camPos[1], view.camPos[2]);
                GL20.glUniform3f(GL20.glGetUniformLocation(prog, "SunDir"), view.sunDir[0], view.sunDir[1], view.sunDir[2]);
                GL20.glUniform3f(GL20.glGetUniformLocation(prog, "SunCol"), view.sunColor[0], view.sunColor[1], view.sunColor[2]);
                GL20.glUniform1f(GL20.glGetUniformLocation(prog, "EarthShade"), view.earthShade ? 1f : 0f);
                GL20.glUniform3f(GL20.glGetUniformLocation(prog, "EarthRel"), view.earthRel[0], view.earthRel[1], view.earthRel[2]);
                GL20.glUniform4f(GL20.glGetUniformLocation(prog, "Core"), view.coreGlow[0], view.coreGlow[1], view.coreGlow[2], view.coreGlow[3]);
                GL20.glUniform3f(GL20.glGetUniformLocation(prog, "Behind"), -view.pivot[0], -view.pivot[1], -view.pivot[2]);

                // Base matrix with columns modelX, modelY, pivot and earthRel, so the machine is
                // built around the Earth centre in camera-relative space.
                Matrix4f base = new Matrix4f(
                        view.modelX[0], view.modelX[1], view.modelX[2], 0f,
                        view.modelY[0], view.modelY[1], view.modelY[2], 0f,
                        view.pivot[0], view.pivot[1], view.pivot[2], 0f,
                        view.earthRel[0], view.earthRel[1], view.earthRel[2], 1f
                );
                // m is reused for every piece so no matrix is allocated per draw.
                Matrix4f m = new Matrix4f();
                // Uniform locations are looked up once before the loop rather than per piece.
                int uModel = GL20.glGetUniformLocation(prog, "Model");
                int uQMin = GL20.glGetUniformLocation(prog, "QMin");
                int uQExt = GL20.glGetUniformLocation(prog, "QExt");
                int uGlow = GL20.glGetUniformLocation(prog, "Glow");
                int uThin = GL20.glGetUniformLocation(prog, "Thin");
                for (int i = 0; i < pieces.length; i++) {
                    Piece p = pieces[i];
                    // m = base × pieceTransforms[i], with i clamped to the last slot so an
                    // oversized piece list still finds a transform.
                    base.mul(view.pieceTransforms[Math.min(i, view.pieceTransforms.length - 1)], m);
                    uploadMatrix(uModel, m);
                    // Positions are stored as normalized shorts in 0 to 1, and the shader rebuilds
                    // them as QMin + aPos·QExt. Example: QMin −2 and QExt 4 turn a stored 32768
                    // into about 0.
                    GL20.glUniform3f(uQMin, p.minCorner[0], p.minCorner[1], p.minCorner[2]);
                    GL20.glUniform3f(uQExt, p.extent[0], p.extent[1], p.extent[2]);
                    GL20.glUniform1f(uGlow, view.pieceGlow[Math.min(i, view.pieceGlow.length - 1)]);
                    GL20.glUniform2f(uThin, view.ringRadius[Math.min(i, view.ringRadius.length - 1)], view.ringKeep);
                    GL30.glBindVertexArray(p.vao);
                    // Indices are 32-bit for pieces with more than 65535 vertices and 16-bit
                    // otherwise, matching how build packed them.
                    GL11.glDrawElements(GL11.GL_TRIANGLES, p.indexCount, p.wideIndices ? GL11.GL_UNSIGNED_INT : GL11.GL_UNSIGNED_SHORT, 0);
                }
            }

            // Culling is off for rocks and quads; the rock shaders flip the normal toward the
            // viewer, so both sides of a face light alike.
            GL11.glDisable(GL11.GL_CULL_FACE);
            drawPart(pose, view, view.rockPart, viewProj, false);

            if (view.timing) {
                System.nanoTime();
                // slot alternates 0, 1, 0, … The first frame creates both queries. From the third
                // frame on, a slot's result is read only when available; by then that slot has
                // been begun and ended once, two frames earlier.
                int slot = frameCount++ & 1;
                if (timerQueries[0] == 0) {
                    timerQueries[0] = GL15.glGenQueries();
                    timerQueries[1] = GL15.glGenQueries();
                } else if (frameCount > 2 && GL15.glGetQueryObjecti(timerQueries[slot], GL15.GL_QUERY_RESULT_AVAILABLE) != 0) {
                    GL33.glGetQueryObjecti64(timerQueries[slot], GL15.GL_QUERY_RESULT);
                }
                // The query covers the two gold parts and the gold quad draws.
                GL15.glBeginQuery(GL33.GL_TIME_ELAPSED, timerQueries[slot]);
                // Gold is opened so the gold programs' outGold lands in target 2.
                GL30.glColorMaski(2, true, true, true, true);
                drawPart(pose, view, view.goldPart, viewProj, true);
                drawPart(pose, view, view.goldPartAlt, viewProj, true);

                {
                    // Quads are gathered from MachineParts, which holds parallel arrays of
                    // positions, UVs, colours and a texture index per quad.
                    int quads = MachineParts.quadCount;
                    if (quads != 0) {
                        MeshTexture[] list = MeshTexture.values();
                        // Counting sort: count the quads of each texture, then turn the counts
                        // into running offsets. Example: counts 3, 0, 2 give offsets 0, 3, 3.
                        Arrays.fill(texCounts, 0);
                        for (int q = 0; q < quads; q++) texCounts[MachineParts.textureData[q]]++;
                        int off = 0;
                        for (int t = 0; t < list.length; t++) {
                            texOffsets[t] = off;
                            off += texCounts[t];
                        }
                        // The buffer is allocated once and reused; absolute puts below fill it
                        // without moving its position.
                        if (instanceBuffer == null) instanceBuffer = BufferUtils.createByteBuffer(48000 * 96);
                        ByteBuffer dst = instanceBuffer;
                        int[] run = texCursor;
                        Arrays.fill(run, 0);
                        // quads are sorted by texture so each texture is one draw call
                        for (int q = 0; q < quads; q++) {
                            int t = MachineParts.textureData[q];
                            // Sorted slot of this quad times 4, giving its first vertex. Example:
                            // the second quad of a texture whose offset is 3 lands in slot 4,
                            // starting at vertex 16.
                            int base2 = (texOffsets[t] + run[t]++) << 2;
                            for (int c = 0; c < 4; c++) {
                                // The source arrays hold 12 floats per quad for positions (3 per
                                // corner) and 8 floats per quad for UVs (2 per corner).
                                int v3 = q * 12 + c * 3;
                                int v2 = (q << 3) + (c << 1);
                                // Packed colour for this corner. Bits 16–23, 8–15 and 0–7 are
                                // written as the first three bytes and bits 24–31 last, so the
                                // shader's rgb comes from the low three bytes and alpha from the
                                // top byte.
                                int p = MachineParts.indexData[(q << 2) + c];
                                // Byte offset of the vertex at 24 bytes each: position at 0, UV at
                                // 12, colour bytes at 20, matching the gold vertex array layout.
                                int o = (base2 + c) * 24;
                                dst.putFloat(o, MachineParts.vertexData[v3]);
                                dst.putFloat(o + 4, MachineParts.vertexData[v3 + 1]);
                                dst.putFloat(o + 8, MachineParts.vertexData[v3 + 2]);
                                dst.putFloat(o + 12, MachineParts.colorData[v2]);
                                dst.putFloat(o + 16, MachineParts.colorData[v2 + 1]);
                                dst.put(o + 20, (byte) (p >> 16));
                                dst.put(o + 21, (byte) (p >> 8));
                                dst.put(o + 22, (byte) p);
                                dst.put(o + 23, (byte) (p >>> 24));
                            }
                        }
                        // Absolute puts leave the position at 0, so the limit is set by hand to
                        // the filled part: 96 bytes per quad.
                        dst.position(0).limit(quads * 96);
                        GL30.glBindVertexArray(goldVao);
                        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, goldVbo);
                        // The whole sorted set is re-uploaded each frame as stream data.
                        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, dst, GL15.GL_STREAM_DRAW);
                        // Resets position and limit so next frame's absolute writes can reach the
                        // full capacity.
                        dst.clear();
                        int qp = quadProgram;
                        GL20.glUseProgram(qp);
                        setMatrix(qp, "ViewProj", viewProj);
                        int uSolid = GL20.glGetUniformLocation(qp, "Solid");
                        int uShade = GL20.glGetUniformLocation(qp, "Shade");
                        // first the opaque textures, then the rest added on top without depth writes
                        for (int pass = 0; pass < 2; pass++) {
                            boolean opaque = pass == 0;
                            if (!opaque) {
                                // Additive blending with ONE, ONE, so the pre-multiplied outGold
                                // of the non-solid branch simply adds up.
                                GL11.glEnable(GL11.GL_BLEND);
                                GL14.glBlendEquation(GL14.GL_FUNC_ADD);
                                GL11.glBlendFunc(GL11.GL_ONE, GL11.GL_ONE);
                                GL11.glDepthMask(false);
                                // Colour and distance are closed so the additive pass changes only
                                // the gold target.
                                GL30.glColorMaski(0, false, false, false, false);
                                GL30.glColorMaski(1, false, false, false, false);
                            }
                            for (int t = 0; t < list.length; t++) {
                                MeshTexture tex = list[t];
                                // A texture drawn in the other pass, or one with no quads this
                                // frame, is skipped.
                                if (tex.opaque != opaque || texCounts[t] == 0) continue;
                                int texId = pose.texture(tex.texturePath);
                                // A texture the pose cannot supply returns 0, and its quads are
                                // left out of the frame.
                                if (texId == 0) continue;
                                bindTexture(0, texId, qp, "Tex");
                                GL20.glUniform1f(uSolid, opaque ? 1f : 0f);
                                GL20.glUniform1f(uShade, tex.intensity);
                                // Draws texCounts[t] quads from their sorted range. The byte
                                // offset is offset × 6 indices × 4 bytes. Example: offset 3 gives
                                // byte 72, which is index 18 and vertex 12, the first corner of
                                // quad 3.
                                GL11.glDrawElements(GL11.GL_TRIANGLES, texCounts[t] * 6, GL11.GL_UNSIGNED_INT, (long) texOffsets[t] * 6 * 4);
                            }
                        }
                        // Masks, depth writes and blending go back to the state the rest of the
                        // frame expects.
                        GL30.glColorMaski(0, true, true, true, true);
                        GL30.glColorMaski(1, true, true, true, true);
                        GL11.glDepthMask(true);
                        GL11.glDisable(GL11.GL_BLEND);
                    }
                }

                GL15.glEndQuery(GL33.GL_TIME_ELAPSED);
                System.nanoTime();
            }
            GL30.glColorMaski(2, true, true, true, true);

            return true;
        } catch (RuntimeException e) {
            failed = true;
            throw e;
        } finally {
            saved.restore();
        }
    }

    /**
     * Draws a part's rock quads as instances, one instanced draw per rock shape.
     */
    public static void drawPart(MeshTextures pose, Vec view, Part part, Matrix4f viewProj, boolean gold) {
        // An empty part binds and draws nothing.
        if (part.quadCount == 0) return;
        // The rock texture is required and the part is dropped without it. The Earth texture is
        // optional, and HasEarth = 0 turns the skin off.
        int texture = pose.texture("gravitia/rock_pale.png");
        int earth = pose.texture("moonfall/earth_day.jpg");
        if (texture == 0) return;
        int prog = gold ? goldRockProgram : rockProgram;
        GL20.glUseProgram(prog);
        setMatrix(prog, "ViewProj", viewProj);
        bindTexture(0, texture, prog, "RockTex");
        bindTexture(1, earth, prog, "EarthTex");
        // The shader tests these flags above 0.5, so 1 enables and 0 disables the texture's use.
        GL20.glUniform1f(GL20.glGetUniformLocation(prog, "HasEarth"), earth == 0 ? 0f : 1f);
        GL20.glUniform1f(GL20.glGetUniformLocation(prog, "EarthWrong"), view.earthWrong);
        GL20.glUniform3f(GL20.glGetUniformLocation(prog, "EarthPivot"), view.pivot[0], view.pivot[1], view.pivot[2]);
        GL20.glUniform3f(GL20.glGetUniformLocation(prog, "LightRel"), part.lightPos[0], part.lightPos[1], part.lightPos[2]);
        GL20.glUniform3f(GL20.glGetUniformLocation(prog, "LightCol"), part.lightColor[0], part.lightColor[1], part.lightColor[2]);
        // Reach is clamped to 0.001 so the shader's dl / Reach never divides by zero.
        GL20.glUniform1f(GL20.glGetUniformLocation(prog, "Reach"), Math.max(0.001f, part.reach));
        GL20.glUniform1f(GL20.glGetUniformLocation(prog, "GlowK"), part.glow);
        GL20.glUniform1f(GL20.glGetUniformLocation(prog, "Wrap"), part.wrap);
        GL20.glUniform3f(GL20.glGetUniformLocation(prog, "KeyDir"), part.keyDir[0], part.keyDir[1], part.keyDir[2]);
        GL20.glUniform3f(GL20.glGetUniformLocation(prog, "KeyCol"), part.keyColor[0], part.keyColor[1], part.keyColor[2]);
        // Ambient colour goes in rgb and strength in w. The shader scales it by 0.75 + 0.25·dot(n,
        // UpDir), so faces pointing down get half and faces pointing up get all.
        GL20.glUniform4f(GL20.glGetUniformLocation(prog, "Amb"), part.ambientColor[0], part.ambientColor[1], part.ambientColor[2], part.ambient);
        GL20.glUniform3f(GL20.glGetUniformLocation(prog, "UpDir"), view.up[0], view.up[1], view.up[2]);
        // Earth axes turn a camera-relative direction into the Earth's own frame before the
        // equirectangular lookup of the day texture.
        GL20.glUniform3f(GL20.glGetUniformLocation(prog, "EarthX"), Slots.earthX[0], Slots.earthX[1], Slots.earthX[2]);
        GL20.glUniform3f(GL20.glGetUniformLocation(prog, "EarthY"), Slots.earthY[0], Slots.earthY[1], Slots.earthY[2]);
        GL20.glUniform3f(GL20.glGetUniformLocation(prog, "EarthZ"), Slots.earthZ[0], Slots.earthZ[1], Slots.earthZ[2]);
        GL20.glUniform3f(GL20.glGetUniformLocation(prog, "SunDir"), view.sunDir[0], view.sunDir[1], view.sunDir[2]);
        // Gold-only uniforms. The aux texture's green channel whitens the ground by up to 75 %,
        // Ramp shifts weakly lit faces toward red, and SkinSun scales direct sun on the skin.
        if (gold) {
            int aux = pose.texture(GravitiaPath.texturePaths.get("EarthAux"));
            bindTexture(2, aux, prog, "EarthAux");
            GL20.glUniform1f(GL20.glGetUniformLocation(prog, "HasAux"), aux == 0 ? 0f : 1f);
            GL20.glUniform1f(GL20.glGetUniformLocation(prog, "Ramp"), part.ramp);
            GL20.glUniform1f(GL20.glGetUniformLocation(prog, "SkinSun"), view.skinSun);
        }
        GL30.glBindVertexArray(rockVao);
        FloatBuffer draws = instanceScratch;
        // One instanced draw per material slot, 0 to 13. addQuad gives slots 0–6 to face 0 and
        // 7–13 to the other faces.
        for (int mat = 0; mat < 14; mat++) {
            draws.clear();
            int count = 0;
            for (int q = 0; q < part.quadCount; q++) {
                if (part.materialIds[q] != mat) continue;
                // Copies the quad's 32 floats, starting at q·32, into the scratch buffer. Each
                // slot therefore scans every quad once, 14 scans per part.
                draws.put(part.vertexData, q << 5, 32);
                count++;
            }
            // Nothing is drawn for a slot with no quads or no rock shape loaded for it.
            if (count == 0 || rockCount[mat] == 0) continue;
            draws.flip();
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, instanceVbo);
            GL15.glBufferData(GL15.GL_ARRAY_BUFFER, draws, GL15.GL_STREAM_DRAW);
            // Eight vec4 per instance at a 128-byte stride. The rock program reads locations 3–7
            // (three matrix rows with translation in w, tint, and Earth anchor), and the gold
            // program reads 3–10.
            for (int i = 0; i < 8; i++) {
                GL20.glVertexAttribPointer(3 + i, 4, GL11.GL_FLOAT, false, 32 * 4, (long) i * 16);
            }
            // Draws the slot's rock shape once per gathered instance.
            GL31.glDrawArraysInstanced(GL11.GL_TRIANGLES, rockStart[mat], rockCount[mat], count);
        }
    }

    /**
     * (Re)creates one of the three render targets and returns its GL texture id.
     */
    public static int createTarget(int unit, GpuFormat format, int width, int height) {
        // The view is closed before the texture it was made from.
        if (VIEWS[unit] != null) {
            VIEWS[unit].close();
            TEXTURES[unit].close();
        }
        GpuDevice gpu = RenderSystem.getDevice();
        // A texture of one layer and one mip level, labelled with its slot number.
        TEXTURES[unit] = gpu.createTexture(() -> "selvitec gravitia mesh " + unit, 12, format, width, height, 1, 1);
        VIEWS[unit] = gpu.createTextureView(TEXTURES[unit]);
        // The cast needs the device to be the OpenGL backend; the raw GL name is what the
        // framebuffer attaches.
        return ((GlTexture) TEXTURES[unit]).glId();
    }

    public static GpuTextureView colorView() {
        return VIEWS[0];
    }

    public static GpuTextureView distView() {
        return VIEWS[1];
    }

    public static GpuTextureView goldView() {
        return VIEWS[2];
    }

    /**
     * Compiles the shaders and loads the rock, quad, sphere and machine meshes once.
     */
    static void build(MeshTextures pose) {
        // Part shaders. Positions are dequantized, and ring bands are thinned about their radius
        // when Thin.y < 0.999. Normals are decoded from two octahedral bytes, and material id and
        // occlusion come from two unsigned bytes: id byte 3 becomes 3/255·255 + 0.5, truncated to
        // 3. Lighting is GGX sun light, cut off when the ray toward the sun hits the unit sphere.
        // It also adds bluish earthshine scaled by how sunlit the Earth is, a core light at
        // EarthRel, a reflected dark-space, violet and Earth environment, occlusion scaling from
        // 0.35 to 1, and emission albedo·m1.y·Glow. outDist is the distance to the camera.
        partProgram = createProgram("gravitia part", """
                #version 330 core
                layout(location = 0) in vec3 aPos;
                layout(location = 1) in vec2 aOct;
                layout(location = 2) in vec2 aMat;
                uniform mat4 Model;
                uniform mat4 ViewProj;
                uniform vec3 QMin;
                uniform vec3 QExt;
                uniform vec2 Thin;
                out vec3 vRel;
                out vec3 vNrm;
                flat out int vMatId;
                out float vAo;
                vec3 octDecode(vec2 e) {
                    vec3 v = vec3(e, 1.0 - abs(e.x) - abs(e.y));
                    if (v.z < 0.0) {
                        vec2 s = vec2(v.x >= 0.0 ? 1.0 : -1.0, v.y >= 0.0 ? 1.0 : -1.0);
                        v.xy = (1.0 - abs(v.yx)) * s;
                    }
                    return normalize(v);
                }
                void main() {
                    vec3 p = QMin + aPos * QExt;
                    // in the sky a ring's band is drawn thinner round its own middle line (Thin = its radius and what is
                    // kept of its cross-section) so the rings read as far off round the whole world
                    if (Thin.y < 0.999) {
                        float r = length(p.xy);
                        if (r > 1.0e-4) {
                            p = vec3(p.xy * ((Thin.x + (r - Thin.x) * Thin.y) / r), p.z * Thin.y);
                        }
                    }
                    vec4 w = Model * vec4(p, 1.0);
                    vRel = w.xyz;
                    vNrm = mat3(Model) * octDecode(aOct);
                    vMatId = int(aMat.x * 255.0 + 0.5);
                    vAo = aMat.y;
                    gl_Position = ViewProj * w;
                }
                """, """
                #version 330 core
                in vec3 vRel;
                in vec3 vNrm;
                flat in int vMatId;
                in float vAo;
                layout(location = 0) out vec4 outColor;
                layout(location = 1) out float outDist;
                uniform vec4 Mat[64];
                uniform float Glow;
                uniform vec3 CamPos;
                uniform vec3 SunDir;
                uniform vec3 SunCol;
                uniform float EarthShade;
                uniform vec3 EarthRel;
                uniform vec4 Core;
                uniform vec3 Behind;
                float ggx(float nh, float a) {
                    float a2 = a * a;
                    float d = nh * nh * (a2 - 1.0) + 1.0;
                    return a2 / (3.14159 * d * d);
                }
                vec3 lightOn(vec3 n, vec3 v, vec3 l, vec3 col, vec3 albedo, float metal, float rough) {
                    float nl = max(dot(n, l), 0.0);
                    if (nl <= 0.0) {
                        return vec3(0.0);
                    }
                    vec3 h = normalize(l + v);
                    float nh = max(dot(n, h), 0.0);
                    vec3 f0 = mix(vec3(0.04), albedo, metal);
                    vec3 fr = f0 + (1.0 - f0) * pow(1.0 - max(dot(h, v), 0.0), 5.0);
                    float a = max(rough * rough, 0.02);
                    vec3 spec = fr * ggx(nh, a) * 0.25 / max(nl * max(dot(n, v), 0.05), 0.05) * nl;
                    vec3 diff = albedo * (1.0 - metal) * nl / 3.14159;
                    return (diff + spec) * col;
                }
                void main() {
                    vec4 m0 = Mat[vMatId * 2];
                    vec4 m1 = Mat[vMatId * 2 + 1];
                    vec3 albedo = m0.rgb;
                    float metal = m0.a;
                    float rough = clamp(m1.x, 0.04, 1.0);
                    vec3 n = normalize(vNrm);
                    vec3 v = normalize(-vRel);
                    if (dot(n, v) < 0.0) {
                        n = -n;
                    }
                    vec3 p = CamPos + vRel;
                    vec3 col = vec3(0.0);
                    // the Sun unless the Earth stands between
                    float b = dot(p, SunDir);
                    float c = dot(p, p) - 1.0;
                    bool shade = EarthShade > 0.5 && b < 0.0 && b * b - c > 0.0;
                    if (!shade) {
                        col += lightOn(n, v, SunDir, SunCol * 3.14159, albedo, metal, rough);
                    }
                    // the Earth's day side glowing blue on the faces turned to it
                    vec3 toE = normalize(-p);
                    float day = clamp(dot(-toE, SunDir) * 0.5 + 0.5, 0.0, 1.0);
                    col += albedo * (1.0 - metal * 0.6) * max(dot(n, toE), 0.0) * vec3(0.25, 0.42, 0.8) * 0.35 * day;
                    // the light at the core when it charges
                    vec3 dl = EarthRel - vRel;
                    float dd = length(dl);
                    vec3 lc = Core.rgb / (1.0 + (dd / max(Core.w, 1e-3)) * (dd / max(Core.w, 1e-3)) * 2.0);
                    col += lightOn(n, v, dl / dd, lc, albedo, metal, rough);
                    // what the metal mirrors is dark space a violet glow from the nebula behind and the Earth below
                    vec3 r = reflect(-v, n);
                    vec3 env = vec3(0.004, 0.004, 0.008) + vec3(0.12, 0.07, 0.25) * pow(max(dot(r, Behind), 0.0), 3.0)
                            + vec3(0.2, 0.35, 0.7) * 0.4 * day * pow(max(dot(r, toE), 0.0), 8.0);
                    vec3 f0 = mix(vec3(0.04), albedo, metal);
                    col += env * mix(f0, vec3(1.0), pow(1.0 - max(dot(n, v), 0.0), 5.0)) * (1.0 - rough * 0.7);
                    col += albedo * vec3(0.012, 0.012, 0.02);
                    col *= mix(0.35, 1.0, vAo);
                    col += albedo * m1.y * Glow;
                    outColor = vec4(col, 1.0);
                    outDist = length(vRel);
                }
                """);
        // Rock shaders. Each instance's three rows form a 3×3 matrix, with translation in the w
        // components, and normals use its inverse transpose. Outer faces, weighted by smoothstep
        // over the model normal's y, take the Earth texture at the patch around iEarth.xyz, scaled
        // by iEarth.w. Light is a point light with falloff 1/(1 + 2·(d/Reach)²), which is a third
        // at d = Reach. It also has a wrap term, a key light, hemispheric ambient, and a glow term
        // scaled by tint alpha.
        rockProgram = createProgram("gravitia rock", """
                #version 330 core
                layout(location = 0) in vec3 aPos;
                layout(location = 1) in vec3 aNrm;
                layout(location = 2) in vec2 aUv;
                layout(location = 3) in vec4 iRow0;
                layout(location = 4) in vec4 iRow1;
                layout(location = 5) in vec4 iRow2;
                layout(location = 6) in vec4 iTint;
                layout(location = 7) in vec4 iEarth;
                uniform mat4 ViewProj;
                out vec3 vRel;
                out vec3 vNrm;
                out vec2 vUv;
                out vec4 vTint;
                out vec3 vHome;
                out float vEarth;
                out float vOuter;
                void main() {
                    mat3 m = transpose(mat3(iRow0.xyz, iRow1.xyz, iRow2.xyz));
                    vec3 rel = m * aPos + vec3(iRow0.w, iRow1.w, iRow2.w);
                    vRel = rel;
                    vNrm = transpose(inverse(m)) * aNrm;
                    vUv = aUv;
                    vTint = iTint;
                    // a shell chunk keeps the patch of the Earth it came from on its outer face
                    vEarth = iEarth.w;
                    vec3 side = m * vec3(aPos.x, 0.0, aPos.z);
                    vHome = iEarth.xyz + side * 0.6;
                    vOuter = smoothstep(0.2, 0.75, aNrm.y);
                    gl_Position = ViewProj * vec4(rel, 1.0);
                }
                """, """
                #version 330 core
                in vec3 vRel;
                in vec3 vNrm;
                in vec2 vUv;
                in vec4 vTint;
                in vec3 vHome;
                in float vEarth;
                in float vOuter;
                layout(location = 0) out vec4 outColor;
                layout(location = 1) out float outDist;
                uniform sampler2D RockTex;
                uniform sampler2D EarthTex;
                uniform float HasEarth;
                uniform float EarthWrong;
                uniform vec3 EarthPivot;
                uniform vec3 LightRel;
                uniform vec3 LightCol;
                uniform float Reach;
                uniform float GlowK;
                uniform float Wrap;
                uniform vec3 KeyDir;
                uniform vec3 KeyCol;
                uniform vec4 Amb;
                uniform vec3 UpDir;
                uniform vec3 EarthX;
                uniform vec3 EarthY;
                uniform vec3 EarthZ;
                uniform vec3 SunDir;
                vec3 toLinear(vec3 c) { return pow(max(c, 0.0), vec3(2.2)); }
                void main() {
                    vec3 n = normalize(vNrm);
                    vec3 v = normalize(-vRel);
                    if (dot(n, v) < 0.0) {
                        n = -n;
                    }
                    vec3 d = LightRel - vRel;
                    float dl = max(length(d), 1e-5);
                    float ndl = dot(n, d) / dl;
                    float near = dl / Reach;
                    float fall = 1.0 / (1.0 + near * near * 2.0);
                    float direct = max(ndl, 0.0) * fall;
                    float wrap = max(ndl * 0.5 + 0.5, 0.0);
                    wrap = wrap * wrap * Wrap * fall;
                    float key = max(dot(n, KeyDir), 0.0);
                    float amb = Amb.w * (0.75 + 0.25 * dot(n, UpDir));
                    vec3 rock = toLinear(texture(RockTex, vUv).rgb) * vTint.rgb;
                    if (HasEarth > 0.5 && vEarth > 0.001) {
                        // the shell's outer face is still the ground it was a moment ago
                        vec3 h = normalize(vHome);
                        vec3 e = vec3(dot(h, EarthX), dot(h, EarthY), dot(h, EarthZ));
                        // flying home they already carry the Earth the wrong way round (mirrored about the target)
                        if (EarthWrong > 0.5) {
                            vec3 c = normalize(vec3(dot(EarthPivot, EarthX), dot(EarthPivot, EarthY), dot(EarthPivot, EarthZ)));
                            vec3 north = vec3(0.0, 1.0, 0.0) - c * c.y;
                            north = dot(north, north) > 1e-6 ? normalize(north) : vec3(1.0, 0.0, 0.0);
                            e = e - 2.0 * dot(e, north) * north;
                        }
                        vec2 uv = vec2(0.5 + atan(e.x, e.z) / 6.2831853, 0.5 - asin(clamp(e.y, -1.0, 1.0)) / 3.1415927);
                        vec3 ground = toLinear(texture(EarthTex, uv).rgb) * 1.6;
                        rock = mix(rock, ground, vOuter * vEarth);
                    }
                    vec3 col = rock * (Amb.rgb * amb + key * KeyCol + (direct + wrap) * LightCol);
                    col += LightCol * direct * direct * GlowK * vTint.a * rock * 1.4;
                    outColor = vec4(col, 1.0);
                    outDist = length(vRel);
                }
                """);
        // Gold rock shaders. The Earth patch for each face comes from iHome scaled by iHomeS.z
        // plus the face offset rotated by the quaternion iHomeQ. Heat is split into strength,
        // fill, edge hardness and rim. With Ramp 1 and burn 0.5, bg is 0.5 and the light is tinted
        // (1, 0.5, 0.25). Colour is cleared to zero, and the lit result goes to the gold output
        // with the distance.
        goldRockProgram = createProgram("gravitia gold rock", """
                #version 330 core
                layout(location = 0) in vec3 aPos;
                layout(location = 1) in vec3 aNrm;
                layout(location = 2) in vec2 aUv;
                layout(location = 3) in vec4 iRow0;
                layout(location = 4) in vec4 iRow1;
                layout(location = 5) in vec4 iRow2;
                layout(location = 6) in vec4 iTint;
                layout(location = 7) in vec4 iHome;
                layout(location = 8) in vec4 iHeat;
                layout(location = 9) in vec4 iHomeQ;
                layout(location = 10) in vec4 iHomeS;
                uniform mat4 ViewProj;
                out vec3 vRel;
                out vec3 vNrm;
                out vec2 vUv;
                out vec4 vTint;
                out vec4 vHeat;
                out vec3 vHome;
                out float vSkin;
                vec3 qrot(vec4 q, vec3 v) {
                    return v + 2.0 * cross(q.xyz, cross(q.xyz, v) + q.w * v);
                }
                void main() {
                    mat3 m = transpose(mat3(iRow0.xyz, iRow1.xyz, iRow2.xyz));
                    vec3 rel = m * aPos + vec3(iRow0.w, iRow1.w, iRow2.w);
                    vRel = rel;
                    vNrm = transpose(inverse(m)) * aNrm;
                    vUv = aUv;
                    vTint = iTint;
                    vHeat = iHeat;
                    // the patch of the Earth this face covers once the chunk is home so it stays put on the rock in flight
                    vHome = iHome.xyz * iHomeS.z + qrot(iHomeQ, vec3(aPos.x * iHomeS.x, 0.0, aPos.z * iHomeS.y));
                    vSkin = iHome.w * smoothstep(0.2, 0.75, aNrm.y);
                    gl_Position = ViewProj * vec4(rel, 1.0);
                }
                """, """
                #version 330 core
                in vec3 vRel;
                in vec3 vNrm;
                in vec2 vUv;
                in vec4 vTint;
                in vec4 vHeat;
                in vec3 vHome;
                in float vSkin;
                layout(location = 0) out vec4 outColor;
                layout(location = 1) out float outDist;
                layout(location = 2) out vec4 outGold;
                uniform sampler2D RockTex;
                uniform sampler2D EarthTex;
                uniform sampler2D EarthAux;
                uniform float HasEarth;
                uniform float HasAux;
                uniform float EarthWrong;
                uniform vec3 EarthPivot;
                uniform vec3 LightRel;
                uniform vec3 LightCol;
                uniform float Reach;
                uniform float GlowK;
                uniform vec3 KeyDir;
                uniform vec3 KeyCol;
                uniform vec4 Amb;
                uniform float Ramp;
                uniform vec3 UpDir;
                uniform vec3 EarthX;
                uniform vec3 EarthY;
                uniform vec3 EarthZ;
                uniform vec3 SunDir;
                uniform float SkinSun;
                void main() {
                    vec3 n = normalize(vNrm);
                    vec3 v = normalize(-vRel);
                    if (dot(n, v) < 0.0) {
                        n = -n;
                    }
                    vec3 d = LightRel - vRel;
                    float dl = max(length(d), 1e-5);
                    float ndl = dot(n, d) / dl;
                    float near = dl / Reach;
                    float fall = 1.0 / (1.0 + near * near * 2.0);
                    float key = max(dot(n, KeyDir), 0.0);
                    float amb = Amb.w * (0.75 + 0.25 * dot(n, UpDir));
                    float heat = vHeat.x;
                    float fill = vHeat.y;
                    float hard = max(vHeat.z, 1e-4);
                    float rimK = vHeat.w;
                    float edge = smoothstep(-hard, hard, ndl);
                    float sil = 1.0 - abs(dot(n, v));
                    sil = sil * sil * sil;
                    float rim = sil * sil * smoothstep(0.0, 0.35, ndl);
                    float face = smoothstep(0.25, 0.75, ndl);
                    float burn = heat * fall * (fill + (1.0 - fill) * edge * face + rim * rimK);
                    float bg = 1.0 - Ramp * (1.0 - min(1.0, burn));
                    vec3 terms = vec3(amb) + key * KeyCol + burn * LightCol * vec3(1.0, bg, bg * bg);
                    vec3 tex = texture(RockTex, vUv).rgb;
                    vec3 col = tex * clamp(vTint.rgb * terms, 0.0, 1.0);
                    if (HasEarth > 0.5 && vSkin > 0.001) {
                        // the ground it was a moment ago turned the wrong way round once the pieces head home
                        vec3 h = normalize(vHome);
                        vec3 e = vec3(dot(h, EarthX), dot(h, EarthY), dot(h, EarthZ));
                        if (EarthWrong > 0.5) {
                            vec3 c = normalize(vec3(dot(EarthPivot, EarthX), dot(EarthPivot, EarthY), dot(EarthPivot, EarthZ)));
                            vec3 north = vec3(0.0, 1.0, 0.0) - c * c.y;
                            north = dot(north, north) > 1e-6 ? normalize(north) : vec3(1.0, 0.0, 0.0);
                            e = e - 2.0 * dot(e, north) * north;
                        }
                        vec2 uv = vec2(0.5 + atan(e.x, e.z) / 6.2831853, 0.5 - asin(clamp(e.y, -1.0, 1.0)) / 3.1415927);
                        vec3 ground = texture(EarthTex, uv).rgb;
                        if (HasAux > 0.5) {
                            ground = mix(ground, vec3(0.95), texture(EarthAux, uv).g * 0.75);
                        }
                        float sun = max(dot(n, SunDir), 0.0) * SkinSun * 1.15;
                        vec3 skin = ground * clamp(terms + vec3(sun), 0.0, 1.2);
                        col = mix(col, skin, vSkin);
                    }
                    // the inner light added again as glow on the faces turned to it
                    if (vTint.a > 0.5) {
                        float g = burn * GlowK;
                        float gg = 1.0 - Ramp * (1.0 - min(1.0, g));
                        col += tex * clamp(vTint.rgb * LightCol * g * vec3(1.0, gg, gg * gg), 0.0, 1.0);
                    }
                    // the space pass leaves what lies behind so the real Earth can fade in under the chunks as they close
                    outColor = vec4(0.0);
                    outDist = length(vRel);
                    outGold = vec4(col, 1.0);
                }
                """);
        // Quad shaders. Solid quads write distance and opaque gold. The others write gold scaled
        // by vertex alpha with alpha 0, for additive blending.
        quadProgram = createProgram("gravitia gold quad", """
                #version 330 core
                layout(location = 0) in vec3 aPos;
                layout(location = 1) in vec2 aUv;
                layout(location = 2) in vec4 aCol;
                uniform mat4 ViewProj;
                out vec2 vUv;
                out vec4 vCol;
                out float vDist;
                void main() {
                    vUv = aUv;
                    vCol = aCol;
                    vDist = length(aPos);
                    gl_Position = ViewProj * vec4(aPos, 1.0);
                }
                """, """
                #version 330 core
                in vec2 vUv;
                in vec4 vCol;
                in float vDist;
                layout(location = 0) out vec4 outColor;
                layout(location = 1) out float outDist;
                layout(location = 2) out vec4 outGold;
                uniform sampler2D Tex;
                uniform float Solid;
                uniform float Shade;
                void main() {
                    vec3 t = texture(Tex, vUv).rgb * Shade;
                    if (Solid > 0.5) {
                        outColor = vec4(0.0);
                        outDist = vDist;
                        outGold = vec4(t * vCol.rgb, 1.0);
                    } else {
                        outColor = vec4(0.0);
                        outDist = 0.0;
                        outGold = vec4(t * vCol.rgb * vCol.a, 0.0);
                    }
                }
                """);
        // Occluder shaders: the sphere is placed at Centre without scaling and writes only its
        // distance to the camera.
        occluderProgram = createProgram("gravitia occluder", """
                #version 330 core
                layout(location = 0) in vec3 aPos;
                uniform mat4 ViewProj;
                uniform vec3 Centre;
                out vec3 vRel;
                void main() {
                    vRel = Centre + aPos;
                    gl_Position = ViewProj * vec4(vRel, 1.0);
                }
                """, """
                #version 330 core
                in vec3 vRel;
                layout(location = 0) out vec4 outColor;
                layout(location = 1) out float outDist;
                void main() {
                    outColor = vec4(0.0);
                    outDist = length(vRel);
                }
                """);

        // rocks.bin layout: a little-endian tag int, group and shape counts, then for each group
        // and shape a triangle count and that many triangles of eight-float vertices (position,
        // normal, UV). Slot g + s·7 is recorded only below 14; for example g = 2, s = 1 gives slot
        // 9.
        float[] verts;
        try (InputStream in = pose.open("models/gravitia/rocks.bin")) {
            ByteBuffer b = ByteBuffer.wrap(in.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
            // A file whose first int differs from the expected tag is rejected.
            if (b.getInt() != 827019842) throw new IOException("not a rock file");
            int groups = b.getInt(), shapes = b.getInt();
            // Remaining bytes / 4 bounds the float count, since the count ints are also included.
            FloatBuffer data = BufferUtils.createFloatBuffer(b.remaining() / 4);
            int offset = 0;
            for (int g = 0; g < groups; g++) for (int s = 0; s < shapes; s++) {
                int count = b.getInt();
                int material = g + s * 7;
                if (material < 14) {
                    rockStart[material] = offset;
                    rockCount[material] = count * 3;
                }
                for (int i = 0; i < count * 3 * 8; i++) data.put(b.getFloat());
                offset += count * 3;
            }
            data.flip();
            verts = new float[data.remaining()];
            data.get(verts);
        } catch (IOException e) {
            // Missing rocks escape as an IllegalStateException, which makes render mark the
            // renderer failed.
            throw new IllegalStateException("Gravitia rocks missing", e);
        }
        rockVao = GL30.glGenVertexArrays();
        GL30.glBindVertexArray(rockVao);
        rockVbo = GL15.glGenBuffers();
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, rockVbo);
        FloatBuffer buffer = BufferUtils.createFloatBuffer(verts.length);
        buffer.put(verts).flip();
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, buffer, GL15.GL_STATIC_DRAW);
        GL20.glEnableVertexAttribArray(0);
        // 32-byte stride: position at 0, normal at 12, UV at 24.
        GL20.glVertexAttribPointer(0, 3, GL11.GL_FLOAT, false, 32, 0L);
        GL20.glEnableVertexAttribArray(1);
        GL20.glVertexAttribPointer(1, 3, GL11.GL_FLOAT, false, 32, 12L);
        GL20.glEnableVertexAttribArray(2);
        GL20.glVertexAttribPointer(2, 2, GL11.GL_FLOAT, false, 32, 24L);
        // per-instance data: eight vec4 attributes starting at location 3
        instanceVbo = GL15.glGenBuffers();
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, instanceVbo);
        // Sized for one instance; drawPart re-specifies the data at each draw.
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, 8L * 16, GL15.GL_STREAM_DRAW);
        for (int i = 0; i < 8; i++) {
            GL20.glEnableVertexAttribArray(3 + i);
            GL20.glVertexAttribPointer(3 + i, 4, GL11.GL_FLOAT, false, 32 * 4, (long) i * 16);
            // Divisor 1 advances these attributes once per instance instead of once per vertex.
            GL33.glVertexAttribDivisor(3 + i, 1);
        }
        GL30.glBindVertexArray(0);

        goldVao = GL30.glGenVertexArrays();
        GL30.glBindVertexArray(goldVao);
        goldVbo = GL15.glGenBuffers();
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, goldVbo);
        // Sized for one quad; render replaces the data every frame.
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, 96L, GL15.GL_STREAM_DRAW);
        GL20.glEnableVertexAttribArray(0);
        GL20.glVertexAttribPointer(0, 3, GL11.GL_FLOAT, false, 24, 0L);
        GL20.glEnableVertexAttribArray(1);
        GL20.glVertexAttribPointer(1, 2, GL11.GL_FLOAT, false, 24, 12L);
        GL20.glEnableVertexAttribArray(2);
        GL20.glVertexAttribPointer(2, 4, GL11.GL_UNSIGNED_BYTE, true, 24, 20L);
        // two triangles per quad, shared by every quad draw
        IntBuffer indices = BufferUtils.createIntBuffer(48000 * 6);
        for (int q = 0; q < 48000; q++) {
            int b = q << 2;
            indices.put(b).put(b + 1).put(b + 2).put(b).put(b + 2).put(b + 3);
        }
        indices.flip();
        quadIndexVbo = GL15.glGenBuffers();
        GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, quadIndexVbo);
        GL15.glBufferData(GL15.GL_ELEMENT_ARRAY_BUFFER, indices, GL15.GL_STATIC_DRAW);
        GL30.glBindVertexArray(0);

        // 48 latitude bands by 96 longitude slices with two triangles each, giving 27648 vertices.
        int steps = 48, slices = 96;
        FloatBuffer cloud = BufferUtils.createFloatBuffer(steps * slices * 6 * 3);
        for (int la = 0; la < steps; la++) {
            double p0 = Math.PI * la / steps, p1 = Math.PI * (la + 1) / steps;
            for (int lo = 0; lo < slices; lo++) {
                double t0 = 2.0d * Math.PI * lo / slices, t1 = 2.0d * Math.PI * (lo + 1) / slices;
                float[] s00 = spherePoint(p0, t0), s10 = spherePoint(p1, t0);
                float[] s11 = spherePoint(p1, t1), s01 = spherePoint(p0, t1);
                cloud.put(s00).put(s10).put(s11).put(s00).put(s11).put(s01);
            }
        }
        cloud.flip();
        sphereVertexCount = cloud.remaining() / 3;
        sphereVao = GL30.glGenVertexArrays();
        GL30.glBindVertexArray(sphereVao);
        sphereVbo = GL15.glGenBuffers();
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, sphereVbo);
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, cloud, GL15.GL_STATIC_DRAW);
        GL20.glEnableVertexAttribArray(0);
        GL20.glVertexAttribPointer(0, 3, GL11.GL_FLOAT, false, 12, 0L);
        GL30.glBindVertexArray(0);

        // machine.bin layout: the tag "GRV1", a material count, and for each material a name
        // followed by six floats. Then come the piece count and, for each piece, a name, one int
        // and three floats that are read past, min and max corners, vertex and index counts,
        // vertices, and indices.
        try (InputStream in = pose.open("models/gravitia/machine.bin")) {
            ByteBuffer b = ByteBuffer.wrap(in.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
            byte[] tag = new byte[4];
            b.get(tag);
            if (!"GRV1".equals(new String(tag, StandardCharsets.US_ASCII))) throw new IOException("not a machine file");
            int count = b.getInt();
            // At least one material slot exists even when the count is 0.
            machineData = new float[Math.max(1, count) * 8];
            for (int i = 0; i < count; i++) {
                readString(b);
                machineData[i << 3] = b.getFloat();
                machineData[(i << 3) + 1] = b.getFloat();
                machineData[(i << 3) + 2] = b.getFloat();
                machineData[(i << 3) + 3] = b.getFloat();
                machineData[(i << 3) + 4] = b.getFloat();
                machineData[(i << 3) + 5] = b.getFloat();
            }
            Piece[] found = new Piece[b.getInt()];
            for (int p = 0; p < found.length; p++) {
                String name = readString(b);
                b.getInt();
                b.getFloat();
                b.getFloat();
                b.getFloat();
                float[] mn = new float[]{b.getFloat(), b.getFloat(), b.getFloat()};
                float[] mx = new float[]{b.getFloat(), b.getFloat(), b.getFloat()};
                float[] ext = new float[]{mx[0] - mn[0], mx[1] - mn[1], mx[2] - mn[2]};
                int vc = b.getInt(), ic = b.getInt();
                // Vertices are repacked into 12 bytes: three shorts of position, four bytes (two
                // normal, two material and occlusion), and two zero bytes of padding. BufferUtils
                // buffers use native byte order, which is what GL reads.
                ByteBuffer vb = BufferUtils.createByteBuffer(vc * 12);
                for (int i = 0; i < vc; i++) {
                    vb.putShort(b.getShort()).putShort(b.getShort()).putShort(b.getShort());
                    vb.put(b.get()).put(b.get()).put(b.get()).put(b.get()).putShort((short) 0);
                }
                vb.flip();
                // More than 65535 vertices means the file stores 4-byte indices; otherwise it
                // stores 2-byte ones.
                boolean wide = vc > 65535;
                ByteBuffer ib = BufferUtils.createByteBuffer(ic * (wide ? 4 : 2));
                for (int i = 0; i < ic; i++) {
                    if (wide) ib.putInt(b.getInt());
                    else ib.putShort(b.getShort());
                }
                ib.flip();
                int vao = GL30.glGenVertexArrays();
                GL30.glBindVertexArray(vao);
                int vbo = GL15.glGenBuffers();
                GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vbo);
                GL15.glBufferData(GL15.GL_ARRAY_BUFFER, vb, GL15.GL_STATIC_DRAW);
                GL20.glEnableVertexAttribArray(0);
                // Normalized unsigned shorts arrive in the shader as 0 to 1, ready for the
                // QMin/QExt rescale.
                GL20.glVertexAttribPointer(0, 3, GL11.GL_UNSIGNED_SHORT, true, 12, 0L);
                GL20.glEnableVertexAttribArray(1);
                GL20.glVertexAttribPointer(1, 2, GL11.GL_BYTE, true, 12, 6L);
                GL20.glEnableVertexAttribArray(2);
                GL20.glVertexAttribPointer(2, 2, GL11.GL_UNSIGNED_BYTE, true, 12, 8L);
                int ebo = GL15.glGenBuffers();
                GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, ebo);
                // Bound while the piece's VAO is bound, so the VAO records it for glDrawElements.
                GL15.glBufferData(GL15.GL_ELEMENT_ARRAY_BUFFER, ib, GL15.GL_STATIC_DRAW);
                GL30.glBindVertexArray(0);
                found[p] = new Piece(name, vao, vbo, ebo, ic, wide, mn, ext);
            }
            pieces = found;
        } catch (IOException e) {
            // A missing or malformed machine file leaves no pieces; the machine pass is skipped,
            // and the rest of the renderer still works.
            pieces = new Piece[0];
        }
        built = true;
    }

    /**
     * A point on a sphere just inside the unit radius.
     */
    public static float[] spherePoint(double lat, double lon) {
        // lat is measured from the +Y pole and lon around Y, so lat 0 gives (0, 0.996, 0).
        float r = 0.996f;
        return new float[]{(float) (Math.sin(lat) * Math.cos(lon)) * r, (float) Math.cos(lat) * r, (float) (Math.sin(lat) * Math.sin(lon)) * r};
    }

    /**
     * Reads a UTF-8 string prefixed by its length in one byte.
     */
    public static String readString(ByteBuffer b) {
        // Masking with 0xFF reads the length byte unsigned, allowing 0 to 255 bytes.
        byte[] data = new byte[b.get() & 0xFF];
        b.get(data);
        return new String(data, StandardCharsets.UTF_8);
    }

    /**
     * Compiles both stages and links them. outColor, outDist and outGold are bound to draw buffers
     * 0–2 before linking, since those bindings take effect at link. The shader objects are deleted
     * right after linking; GL frees them with the program. A failed link throws with the info log.
     */
    public static int createProgram(String name, String vertex, String fragment) {
        int vs = compileShader(GL20.GL_VERTEX_SHADER, vertex, name);
        int fs = compileShader(GL20.GL_FRAGMENT_SHADER, fragment, name);
        int program = GL20.glCreateProgram();
        GL20.glAttachShader(program, vs);
        GL20.glAttachShader(program, fs);
        GL30.glBindFragDataLocation(program, 0, "outColor");
        GL30.glBindFragDataLocation(program, 1, "outDist");
        GL30.glBindFragDataLocation(program, 2, "outGold");
        GL20.glLinkProgram(program);
        GL20.glDeleteShader(vs);
        GL20.glDeleteShader(fs);
        if (GL20.glGetProgrami(program, GL20.GL_LINK_STATUS) == 0)
            throw new IllegalStateException("Gravitia " + name + " link " + GL20.glGetProgramInfoLog(program));
        return program;
    }

    /**
     * A failed compile throws IllegalStateException carrying the shader's info log and the program
     * label.
     */
    public static int compileShader(int kind, String source, String name) {
        int shader = GL20.glCreateShader(kind);
        GL20.glShaderSource(shader, source);
        GL20.glCompileShader(shader);
        if (GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) == 0)
            throw new IllegalStateException("Gravitia " + name + " compile " + GL20.glGetShaderInfoLog(shader));
        return shader;
    }

    /**
     * Looks up the location by name on each call; the program must be in use.
     */
    public static void setMatrix(int program, String name, Matrix4f matrix) {
        uploadMatrix(GL20.glGetUniformLocation(program, name), matrix);
    }

    /**
     * Location −1, for an absent or unused uniform, is skipped. The matrix goes up column-major
     * without transposing.
     */
    public static void uploadMatrix(int location, Matrix4f matrix) {
        if (location < 0) return;
        matrixScratch.clear();
        matrix.get(matrixScratch);
        GL20.glUniformMatrix4fv(location, false, matrixScratch);
    }

    /**
     * Binds the texture to the given unit and points the sampler uniform of the current program at
     * it. It then leaves unit 0 active, which later binds rely on.
     */
    public static void bindTexture(int unit, int texture, int program, String uniform) {
        GL13.glActiveTexture(GL13.GL_TEXTURE0 + unit);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
        GL20.glUniform1i(GL20.glGetUniformLocation(program, uniform), unit);
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
    }

    /**
     * Creates the framebuffer on first use and resizes its targets when the output size changes.
     */
    static void ensureBuffers(int width, int height) {
        // Nothing changes while the framebuffer exists at the same size.
        if (framebuffer != 0 && width == bufWidth && height == bufHeight) return;
        if (framebuffer == 0) {
            framebuffer = GL30.glGenFramebuffers();
            depthBuffer = GL30.glGenRenderbuffers();
        }
        bufWidth = width;
        bufHeight = height;
        // GL reads texture uploads from a bound pixel unpack buffer, so any such buffer is set
        // aside while the targets are made and rebound afterwards.
        int pbo = GL11.glGetInteger(GL21.GL_PIXEL_UNPACK_BUFFER_BINDING);
        GL15.glBindBuffer(GL21.GL_PIXEL_UNPACK_BUFFER, 0);
        colorTex = createTarget(0, GpuFormat.RGBA16_FLOAT, width, height);
        distTex = createTarget(1, GpuFormat.R32_FLOAT, width, height);
        goldTex = createTarget(2, GpuFormat.RGBA8_UNORM, width, height);
        GL15.glBindBuffer(GL21.GL_PIXEL_UNPACK_BUFFER, pbo);
        GL30.glBindRenderbuffer(GL30.GL_RENDERBUFFER, depthBuffer);
        // The depth renderbuffer is resized along with the colour targets so all attachments keep
        // one size, which completeness requires.
        GL30.glRenderbufferStorage(GL30.GL_RENDERBUFFER, GL30.GL_DEPTH_COMPONENT32F, width, height);
        GL30.glBindRenderbuffer(GL30.GL_RENDERBUFFER, 0);
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, framebuffer);
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, colorTex, 0);
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT1, GL11.GL_TEXTURE_2D, distTex, 0);
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT2, GL11.GL_TEXTURE_2D, goldTex, 0);
        GL30.glFramebufferRenderbuffer(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, GL30.GL_RENDERBUFFER, depthBuffer);
        // Draw buffers 0–2 match the fragment outputs outColor, outDist and outGold; the
        // framebuffer object keeps this list.
        GL20.glDrawBuffers(new int[]{GL30.GL_COLOR_ATTACHMENT0, GL30.GL_COLOR_ATTACHMENT1, GL30.GL_COLOR_ATTACHMENT2});
        int status = GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER);
        // An incomplete framebuffer throws, which render turns into a permanent failure.
        if (status != GL30.GL_FRAMEBUFFER_COMPLETE)
            throw new IllegalStateException("Gravitia mesh buffer incomplete " + status);
    }

    /**
     * The GL state this renderer changes, captured before drawing and put back afterwards.
     */
    public static final class Node {
        public final int drawFramebuffer;
        public final int readFramebuffer;
        public final int program;
        public final int vertexArray;
        public final int arrayBuffer;
        public final int activeTexture;
        public final int[] boundTextures;
        public final int[] boundSamplers;
        public final int[] viewport;
        public final boolean depthTest;
        public final boolean blend;
        public final boolean cullFace;
        public final boolean scissor;
        public final boolean depthMask;
        public final boolean[] colorMask;
        public final int depthFunc;
        public final int[] blendFactors;
        public final int[] blendEquations;
        public final int cullFaceMode;
        public final int frontFace;
        public final float[] clearColor;
        public final float clearDepth;

        public Node(int drawFramebuffer, int readFramebuffer, int program, int vertexArray, int arrayBuffer, int activeTexture, int[] boundTextures, int[] boundSamplers, int[] viewport, boolean depthTest, boolean blend, boolean cullFace, boolean scissor, boolean depthMask, boolean[] colorMask, int depthFunc, int[] blendFactors, int[] blendEquations, int cullFaceMode, int frontFace, float[] clearColor, float clearDepth) {
            this.drawFramebuffer = drawFramebuffer;
            this.readFramebuffer = readFramebuffer;
            this.program = program;
            this.vertexArray = vertexArray;
            this.arrayBuffer = arrayBuffer;
            this.activeTexture = activeTexture;
            this.boundTextures = boundTextures;
            this.boundSamplers = boundSamplers;
            this.viewport = viewport;
            this.depthTest = depthTest;
            this.blend = blend;
            this.cullFace = cullFace;
            this.scissor = scissor;
            this.depthMask = depthMask;
            this.colorMask = colorMask;
            this.depthFunc = depthFunc;
            this.blendFactors = blendFactors;
            this.blendEquations = blendEquations;
            this.cullFaceMode = cullFaceMode;
            this.frontFace = frontFace;
            this.clearColor = clearColor;
            this.clearDepth = clearDepth;
        }

        public final int getDrawFramebuffer() {
            return this.drawFramebuffer;
        }

        public final int getReadFramebuffer() {
            return this.readFramebuffer;
        }

        public final int getProgram() {
            return this.program;
        }

        public final int getVertexArray() {
            return this.vertexArray;
        }

        public final int getArrayBuffer() {
            return this.arrayBuffer;
        }

        public final int getActiveTexture() {
            return this.activeTexture;
        }

        public final int[] getBoundTextures() {
            return this.boundTextures;
        }

        public final int[] getBoundSamplers() {
            return this.boundSamplers;
        }

        public final int[] getViewport() {
            return this.viewport;
        }

        public final boolean isDepthTest() {
            return this.depthTest;
        }

        public final boolean isBlend() {
            return this.blend;
        }

        public final boolean isCullFace() {
            return this.cullFace;
        }

        public final boolean isScissor() {
            return this.scissor;
        }

        public final boolean isDepthMask() {
            return this.depthMask;
        }

        public final boolean[] getColorMask() {
            return this.colorMask;
        }

        public final int getDepthFunc() {
            return this.depthFunc;
        }

        public final int[] getBlendFactors() {
            return this.blendFactors;
        }

        public final int[] getBlendEquations() {
            return this.blendEquations;
        }

        public final int getCullFaceMode() {
            return this.cullFaceMode;
        }

        public final int getFrontFace() {
            return this.frontFace;
        }

        public final float[] getClearColor() {
            return this.clearColor;
        }

        public final float getClearDepth() {
            return this.clearDepth;
        }


        public static Node capture() {
            IntBuffer viewport = BufferUtils.createIntBuffer(4);
            GL11.glGetIntegerv(GL11.GL_VIEWPORT, viewport);
            // The active unit is saved first because the loop switches units, and it is set back
            // right after.
            int activeTexture = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
            int[] textures = new int[4];
            int[] samplers = new int[4];
            for (int i = 0; i < 4; i++) {
                GL13.glActiveTexture(GL13.GL_TEXTURE0 + i);
                textures[i] = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
                samplers[i] = GL11.glGetInteger(GL33.GL_SAMPLER_BINDING);
            }
            GL13.glActiveTexture(activeTexture);
            // Reads the four colour write-mask channels as bytes, where non-zero means the channel
            // is writable.
            ByteBuffer mask = BufferUtils.createByteBuffer(16);
            GL11.glGetBooleanv(GL11.GL_COLOR_WRITEMASK, mask);
            FloatBuffer clear = BufferUtils.createFloatBuffer(16);
            GL11.glGetFloatv(GL11.GL_COLOR_CLEAR_VALUE, clear);
            return new Node(GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING),
                    GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING),
                    GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM),
                    GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING),
                    GL11.glGetInteger(GL15.GL_ARRAY_BUFFER_BINDING),
                    activeTexture, textures, samplers,
                    new int[]{viewport.get(0), viewport.get(1), viewport.get(2), viewport.get(3)},
                    GL11.glIsEnabled(GL11.GL_DEPTH_TEST),
                    GL11.glIsEnabled(GL11.GL_BLEND),
                    GL11.glIsEnabled(GL11.GL_CULL_FACE),
                    GL11.glIsEnabled(GL11.GL_SCISSOR_TEST),
                    GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK),
                    new boolean[]{mask.get(0) != 0, mask.get(1) != 0, mask.get(2) != 0, mask.get(3) != 0},
                    GL11.glGetInteger(GL11.GL_DEPTH_FUNC),
                    new int[]{GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB),
                            GL11.glGetInteger(GL14.GL_BLEND_DST_RGB),
                            GL11.glGetInteger(GL14.GL_BLEND_SRC_ALPHA),
                            GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA)},
                    new int[]{GL11.glGetInteger(GL20.GL_BLEND_EQUATION_RGB),
                            GL11.glGetInteger(GL20.GL_BLEND_EQUATION_ALPHA)},
                    GL11.glGetInteger(GL11.GL_CULL_FACE_MODE),
                    GL11.glGetInteger(GL11.GL_FRONT_FACE),
                    new float[]{clear.get(0), clear.get(1), clear.get(2), clear.get(3)},
                    GL11.glGetFloat(GL11.GL_DEPTH_CLEAR_VALUE));
        }

        /**
         * Puts every captured value back. Texture units are walked in order and the active unit is
         * set last, so the loop's own unit changes are undone. The separate blend calls restore
         * all four factors and both equations.
         */
        public final void restore() {
            setCapability(GL11.GL_DEPTH_TEST, depthTest);
            setCapability(GL11.GL_BLEND, blend);
            setCapability(GL11.GL_CULL_FACE, cullFace);
            setCapability(GL11.GL_SCISSOR_TEST, scissor);
            GL11.glDepthMask(depthMask);
            GL11.glColorMask(colorMask[0], colorMask[1], colorMask[2], colorMask[3]);
            GL11.glDepthFunc(depthFunc);
            GL14.glBlendFuncSeparate(blendFactors[0], blendFactors[1], blendFactors[2], blendFactors[3]);
            GL20.glBlendEquationSeparate(blendEquations[0], blendEquations[1]);
            GL11.glCullFace(cullFaceMode);
            GL11.glFrontFace(frontFace);
            GL11.glClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3]);
            GL11.glClearDepth(clearDepth);
            GL20.glUseProgram(program);
            GL30.glBindVertexArray(vertexArray);
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, arrayBuffer);
            for (int i = 0; i < 4; i++) {
                GL13.glActiveTexture(GL13.GL_TEXTURE0 + i);
                GL11.glBindTexture(GL11.GL_TEXTURE_2D, boundTextures[i]);
                GL33.glBindSampler(i, boundSamplers[i]);
            }
            GL13.glActiveTexture(activeTexture);
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, drawFramebuffer);
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, readFramebuffer);
            GL11.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
        }

        public static void setCapability(int cap, boolean on) {
            if (on) GL11.glEnable(cap);
            else GL11.glDisable(cap);
        }
    }

    /**
     * One loaded machine mesh with its buffers and quantization box.
     */
    public static final class Piece {
        public final String name;
        public final int vao;
        public final int vbo;
        public final int ebo;
        public final int indexCount;
        public final boolean wideIndices;
        public final float[] minCorner;
        public final float[] extent;

        public Piece(String name, int vao, int vbo, int ebo, int indexCount, boolean wideIndices, float[] minCorner, float[] extent) {
            this.name = name;
            this.vao = vao;
            this.vbo = vbo;
            this.ebo = ebo;
            this.indexCount = indexCount;
            this.wideIndices = wideIndices;
            this.minCorner = minCorner;
            this.extent = extent;
        }

        public final String getName() {
            return this.name;
        }

        public final int getVao() {
            return this.vao;
        }

        public final int getVbo() {
            return this.vbo;
        }

        public final int getEbo() {
            return this.ebo;
        }

        public final int getIndexCount() {
            return this.indexCount;
        }

        public final boolean isWideIndices() {
            return this.wideIndices;
        }

        public final float[] getMinCorner() {
            return this.minCorner;
        }

        public final float[] getExtent() {
            return this.extent;
        }

    }

    /**
     * A batch of rock instances (32 floats each) and the lights they are drawn with.
     */
    public static final class Part {
        /**
         * 32 floats × 4096 = 131072, the same size as the shared instance scratch buffer.
         */
        public final float[] vertexData = new float[8 * 4 * 4096];
        public final int[] materialIds = new int[4096];
        public int quadCount;
        public final float[] lightPos = new float[3];
        public final float[] lightColor = new float[3];
        /**
         * drawPart clamps this to at least 0.001 before use.
         */
        public float reach = 1.0f;
        public float glow;
        public final float[] keyDir = new float[3];
        public final float[] keyColor = new float[3];
        /**
         * Ambient strength, sent as Amb.w next to ambientColor.
         */
        public float ambient = 0.10f;
        public final float[] ambientColor = new float[]{1f, 1f, 1f};
        public float wrap = 0.22f;
        public float ramp;
        /** Which texture mapping the part's quads use; the sky machine sets 0, the plain one. */
        public int mapType;

        public final void addQuad(int matId, int face, float[] v, float u0, float v0, float u1, float v1, float u2, float v2, float u3, float v3) {
            // Quads past 4096 are dropped without notice.
            if (quadCount >= 4096) return;
            // Each quad takes 32 floats, so quad n starts at n·32.
            int o = quadCount << 5;
            // Copies the first 12 floats of v; a shorter array throws.
            System.arraycopy(v, 0, vertexData, o, 12);
            vertexData[o + 12] = u0;
            vertexData[o + 13] = v0;
            vertexData[o + 14] = u1;
            vertexData[o + 15] = v1;
            vertexData[o + 16] = u2;
            vertexData[o + 17] = v2;
            vertexData[o + 18] = u3;
            vertexData[o + 19] = v3;
            // The tail is zeroed so values left from an earlier quad in this slot do not carry
            // over.
            Arrays.fill(vertexData, o + 20, o + 32, 0f);
            // floorMod keeps negative ids in 0 to 6, so −1 becomes 6. Any face other than 0 adds
            // 7, giving slot 13 in that example.
            materialIds[quadCount] = Math.floorMod(matId, 7) + (face == 0 ? 0 : 7);
            quadCount++;
        }
    }

    /**
     * The Earth's three axes as float arrays, read once when the class is first used and sent to
     * the rock shaders as EarthX, EarthY and EarthZ.
     */
    static final class Slots {
        public static final float[] earthX = GravitiaPath.toFloatArray(SpaceBodies.earthAxes[0]);
        public static final float[] earthY = GravitiaPath.toFloatArray(SpaceBodies.earthAxes[1]);
        public static final float[] earthZ = GravitiaPath.toFloatArray(SpaceBodies.earthAxes[2]);
    }
}
