package com.selvitec.client.render;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.render.FxFrameBlock;
import com.selvitec.render.Std140Layout;
import com.mojang.blaze3d.api.textures.GpuTextureView;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

/** One pass's CPU-side copy of the {@code FxPass} uniform block. Built from the pass's own
    shader source, so it matches the file it was loaded from; a name the effect sets that the
    shader does not declare is reported, not uploaded. */
final class FxBlockLayout implements Uniforms {
    /**
     * Field order and names are only for messages; the layout decides where every value lands.
     */
    private final String shader;
    private final Std140Layout layout;
    private final ByteBuffer data;
    private final Map<String, String> textures = new LinkedHashMap<>();
    private final Map<String, GpuTextureView> views = new LinkedHashMap<>();
    /**
     * Sorted sets so complaints() reports each name once, in a stable order; begin() leaves them
     * alone, so a name keeps being reported after the frame that set it.
     */
    private final TreeSet<String> unknown = new TreeSet<>();
    private final TreeSet<String> truncated = new TreeSet<>();

    private FxBlockLayout(String shader, Std140Layout layout) {
        this.shader = shader;
        this.layout = layout;
        // Never zero-sized: at least 16 bytes, even for a shader without an FxPass block.
        this.data = ByteBuffer.allocateDirect(layout == null ? 16 : Math.max(16, layout.size())).order(ByteOrder.nativeOrder());
    }

    static FxBlockLayout load(ResourceManager resources, String shader) throws IOException {
        Identifier file = SelvitecMaxMod.id("shaders/fx/" + shader + ".fsh");
        String source = resources.getResourceOrThrow(file).readAllAsString();
        Std140Layout layout = Std140Layout.parse(source, "FxPass");
        // A declared block that fails to parse stops the load, so a misaligned buffer is never
        // uploaded.
        if (layout != null && !layout.problem().isEmpty()) throw new IllegalStateException(layout.problem());
        // The frame block is written at fixed offsets, so a shader that lays it out otherwise is refused.
        String frame = FxFrameBlock.problem(Std140Layout.parse(source, FxFrameBlock.NAME));
        if (!frame.isEmpty()) throw new IllegalStateException(frame);
        // No FxPass block is not an error: a pass with nothing to tune doesn't need one.
        return new FxBlockLayout(shader, layout);
    }

    void begin() {
        // Every byte is zeroed each time, so a member the effect skips this pass reads 0 rather
        // than the previous pass's value.
        for (int i = 0; i < data.capacity(); i++) data.put(i, (byte) 0);
        textures.clear();
        views.clear();
    }

    /**
     * Position and limit are reset on each call, so a consumer that advanced the buffer still gets
     * all of it next time.
     */
    ByteBuffer bytes() { return data.position(0).limit(data.capacity()); }

    Map<String, String> textures() { return textures; }

    Map<String, GpuTextureView> views() { return views; }

    int size() { return data.capacity(); }

    String complaints() {
        StringBuilder out = new StringBuilder();
        if (!unknown.isEmpty()) out.append("set but not declared in FxPass (ignored): ").append(unknown);
        // The separator is added only when both lists are present.
        if (!truncated.isEmpty()) out.append(out.isEmpty() ? "" : "; ").append("set with more values than the member holds (cut): ").append(truncated);
        return out.toString();
    }

    /**
     * With no FxPass block, every name counts as unknown and nothing is written.
     */
    private void put(String name, float... values) {
        Std140Layout.Member member = layout == null ? null : layout.member(name);
        if (member == null) { unknown.add(name); return; }
        int capacity = member.capacity();
        if (values.length > capacity) truncated.add(name);
        int count = Math.min(values.length, capacity);
        for (int i = 0; i < count; i++) {
            int offset = member.offsetOf(i);
            // Integer members take Math.round of the float, so 2.5 gives 3 and -2.5 gives -2.
            if (member.integer()) data.putInt(offset, Math.round(values[i]));
            else data.putFloat(offset, values[i]);
        }
    }

    @Override public void f1(String name, float x) { put(name, x); }
    @Override public void f2(String name, float x, float y) { put(name, x, y); }
    @Override public void f3(String name, float x, float y, float z) { put(name, x, y, z); }
    @Override public void f4(String name, float x, float y, float z, float w) { put(name, x, y, z, w); }
    @Override public void vec4s(String name, float[] values) { put(name, values); }

    @Override public void texture(String sampler, String spec) { textures.put(sampler, spec); }

    @Override public void view(String sampler, GpuTextureView view) { views.put(sampler, view); }

    @Override
    public String toString() {
        return shader + " " + (layout == null ? "(no FxPass)" : layout.toString());
    }
}
