/*
 * Records each vertex written for a render type into per-type arrays and later replays them
 * through the frame's collector as custom geometry. Recorders stay in an identity map across
 * frames and reuse their arrays; begin resets those used last frame, getBuffer lists each once per
 * frame, and submit hands each non-empty one to the collector. Replay reads the arrays when the
 * collector renders, so the next begin must not run before that render.
 */
package com.selvitec.cinematic.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;

/** Records vertices per render type and replays them as custom geometry submissions. */
public final class SubmitBuffers implements MultiBufferSource {
    /**
     * Identity keys: equal but distinct RenderType instances get separate recorders.
     */
    private final Map<RenderType, Recorder> recorders = new IdentityHashMap<>();
    /**
     * Recorders used since the last begin, in first-use order, which is also the submission order.
     */
    private final List<Recorder> active = new ArrayList<>();
    /**
     * Submitted as the pose, but render ignores it, so recorded positions are drawn as written.
     */
    private final PoseStack identity = new PoseStack();
    private SubmitNodeCollector collector;

    public void begin(SubmitNodeCollector frameCollector) {
        collector = frameCollector;
        // Only listed recorders can hold vertices, so resetting these clears the frame.
        for (Recorder recorder : active) { recorder.count = 0; recorder.listed = false; }
        active.clear();
    }

    @Override public SubmitNodeCollector collector() { return collector; }

    @Override
    public VertexConsumer getBuffer(RenderType type) {
        Recorder recorder = recorders.get(type);
        if (recorder == null) { recorder = new Recorder(type); recorders.put(type, recorder); }
        if (!recorder.listed) { recorder.listed = true; active.add(recorder); }
        return recorder;
    }

    public void submit(SubmitNodeCollector collector) {
        for (Recorder recorder : active) if (recorder.count > 0) collector.submitCustomGeometry(identity, recorder.type, recorder);
    }

    /**
     * Parallel arrays per vertex: three floats for position and normal, two entries per UV set,
     * one packed ARGB int for colour.
     */
    private static final class Recorder implements VertexConsumer, SubmitNodeCollector.CustomGeometryRenderer {
        private final RenderType type;
        private int count, capacity;
        private boolean listed;
        private float[] pos = new float[0];
        private int[] color = new int[0];
        private float[] uv = new float[0];
        private int[] uv1 = new int[0];
        private int[] uv2 = new int[0];
        private float[] normal = new float[0];
        Recorder(RenderType type) { this.type = type; grow(1024); }
        private void grow(int wanted) {
            // Doubles capacity, 1024 then 2048, starting from the constructor's 1024.
            int next = Math.max(wanted, capacity * 2);
            pos = java.util.Arrays.copyOf(pos, next * 3);
            color = java.util.Arrays.copyOf(color, next);
            uv = java.util.Arrays.copyOf(uv, next * 2);
            uv1 = java.util.Arrays.copyOf(uv1, next * 2);
            uv2 = java.util.Arrays.copyOf(uv2, next * 2);
            normal = java.util.Arrays.copyOf(normal, next * 3);
            capacity = next;
        }
        @Override public VertexConsumer addVertex(float x, float y, float z) {
            if (count == capacity) grow(capacity + 1);
            int i = count++;
            pos[i * 3] = x; pos[i * 3 + 1] = y; pos[i * 3 + 2] = z;
            // Opaque white, zero UVs and an upward normal fill attributes a caller never sets; the
            // setters below overwrite the newest vertex, so addVertex must come first.
            color[i] = 0xffffffff; uv[i * 2] = uv[i * 2 + 1] = 0; uv1[i * 2] = uv1[i * 2 + 1] = 0;
            uv2[i * 2] = uv2[i * 2 + 1] = 0;
            normal[i * 3] = 0; normal[i * 3 + 1] = 1; normal[i * 3 + 2] = 0;
            return this;
        }
        @Override public VertexConsumer setColor(int r, int g, int b, int a) {
            // Packs as ARGB, so r 255, g 0, b 0, a 128 gives 0x80ff0000.
            color[count - 1] = (a & 0xff) << 24 | (r & 0xff) << 16 | (g & 0xff) << 8 | b & 0xff;
            return this;
        }
        @Override public VertexConsumer setColor(int packed) { color[count - 1] = packed; return this; }
        @Override public VertexConsumer setUv(float u, float v) {
            uv[(count - 1) * 2] = u; uv[(count - 1) * 2 + 1] = v; return this;
        }
        @Override public VertexConsumer setUv1(int u, int v) {
            uv1[(count - 1) * 2] = u; uv1[(count - 1) * 2 + 1] = v; return this;
        }
        @Override public VertexConsumer setUv2(int u, int v) {
            uv2[(count - 1) * 2] = u; uv2[(count - 1) * 2 + 1] = v; return this;
        }
        /**
         * No third UV array; this overwrites the main UV.
         */
        @Override public VertexConsumer setUv3(float u, float v) { return setUv(u, v); }
        @Override public VertexConsumer setNormal(float x, float y, float z) {
            normal[(count - 1) * 3] = x; normal[(count - 1) * 3 + 1] = y;
            normal[(count - 1) * 3 + 2] = z; return this;
        }
        @Override public VertexConsumer setLineWidth(float width) { return this; }
        /**
         * Unpacks colour with >>> so alpha stays in 0 to 255.
         */
        @Override public void render(PoseStack.Pose pose, VertexConsumer out) {
            for (int i = 0; i < count; i++) {
                int c = color[i];
                out.addVertex(pos[i * 3], pos[i * 3 + 1], pos[i * 3 + 2])
                        .setColor(c >> 16 & 255, c >> 8 & 255, c & 255, c >>> 24)
                        .setUv(uv[i * 2], uv[i * 2 + 1]).setUv1(uv1[i * 2], uv1[i * 2 + 1])
                        .setUv2(uv2[i * 2], uv2[i * 2 + 1])
                        .setNormal(normal[i * 3], normal[i * 3 + 1], normal[i * 3 + 2]);
            }
        }
    }
}
