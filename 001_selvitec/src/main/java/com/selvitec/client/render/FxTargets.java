package com.selvitec.client.render;

import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.api.GpuFormat;

/**
 * The render targets the effect passes use. Recreated only when the requested sizes change.
 *
 * <p>{@code snapshot} and {@code step} are at screen size; {@code ping}, {@code sceneLow} and
 * {@code hold} at the effect size. {@code bloomDown}/{@code bloomUp} are the bloom chain in
 * {@link FxPipelines#HDR}, each level half the size of the one before, starting at half the effect
 * size; the chain holds {@link #BLOOM_LEVELS} down levels and one fewer up levels.</p>
 */
final class FxTargets {
    static final int BLOOM_LEVELS = 5;
    TextureTarget snapshot, sceneLow, hold, step;
    final TextureTarget[] ping = new TextureTarget[2];
    final TextureTarget[] bloomDown = new TextureTarget[BLOOM_LEVELS];
    final TextureTarget[] bloomUp = new TextureTarget[BLOOM_LEVELS - 1];
    /** Dimensions of each {@link #bloomDown} level, so a pass's {@code texelSize} can't drift from
        the image it samples. */
    final int[][] bloomSize = new int[BLOOM_LEVELS][2];
    int width, height, fxWidth, fxHeight;
    /** 1x1 stand-ins to compile against, one per format. */
    private TextureTarget warmLdr, warmHdr;

    boolean ensure(int newWidth, int newHeight, int newFxWidth, int newFxHeight) {
        // A null snapshot means nothing has been created yet, or close() has run. Either way the
        // next call rebuilds.
        if (snapshot != null && newWidth == width && newHeight == height
                && newFxWidth == fxWidth && newFxHeight == fxHeight) return false;
        // Releases the old buffers before the fields are overwritten.
        close();
        width = newWidth;
        height = newHeight;
        fxWidth = newFxWidth;
        fxHeight = newFxHeight;
        snapshot = target("snapshot", newWidth, newHeight, FxPipelines.LDR);
        step = target("step", newWidth, newHeight, FxPipelines.LDR);
        ping[0] = target("ping 0", newFxWidth, newFxHeight, FxPipelines.LDR);
        ping[1] = target("ping 1", newFxWidth, newFxHeight, FxPipelines.LDR);
        sceneLow = target("scene low", newFxWidth, newFxHeight, FxPipelines.LDR);
        hold = target("hold", newFxWidth, newFxHeight, FxPipelines.LDR);
        for (int i = 0; i < BLOOM_LEVELS; i++) {
            // Each level halves again from the effect size, clamped to at least 1. A 1920x1080
            // effect size gives 960x540, 480x270, 240x135, 120x67 and 60x33.
            int w = Math.max(1, newFxWidth >> (i + 1));
            int h = Math.max(1, newFxHeight >> (i + 1));
            bloomSize[i][0] = w;
            bloomSize[i][1] = h;
            bloomDown[i] = target("bloom down " + i, w, h, FxPipelines.HDR);
            // Up level i has the same size as down level i. The smallest down level has no up
            // partner.
            if (i < BLOOM_LEVELS - 1) bloomUp[i] = target("bloom up " + i, w, h, FxPipelines.HDR);
        }
        return true;
    }

    /** True while the targets match the given screen size. */
    boolean matches(int screenWidth, int screenHeight) {
        // Only the screen size is compared; a changed effect size still needs ensure().
        return snapshot != null && width == screenWidth && height == screenHeight;
    }

    /** A 1x1 target of the given format to compile a pass against, created on first use. */
    TextureTarget warm(GpuFormat format) {
        if (format == FxPipelines.HDR) {
            // close() never touches these, so they survive resizes and are created at most once
            // per format.
            if (warmHdr == null) warmHdr = target("warm hdr", 1, 1, FxPipelines.HDR);
            return warmHdr;
        }
        if (warmLdr == null) warmLdr = target("warm", 1, 1, FxPipelines.LDR);
        return warmLdr;
    }

    private static TextureTarget target(String label, int w, int h, GpuFormat format) {
        // No depth attachment.
        return new TextureTarget("selvitec fx " + label, w, h, format, null);
    }

    void close() {
        snapshot = destroy(snapshot);
        step = destroy(step);
        sceneLow = destroy(sceneLow);
        hold = destroy(hold);
        for (int i = 0; i < ping.length; i++) ping[i] = destroy(ping[i]);
        for (int i = 0; i < bloomDown.length; i++) bloomDown[i] = destroy(bloomDown[i]);
        for (int i = 0; i < bloomUp.length; i++) bloomUp[i] = destroy(bloomUp[i]);
    }

    private static TextureTarget destroy(TextureTarget target) {
        // Returns null so callers can clear the field in the same assignment. A null target is
        // skipped, so close() works on a set that is new or already closed.
        if (target != null) target.destroyBuffers();
        return null;
    }

    @Override
    public String toString() {
        StringBuilder bloom = new StringBuilder();
        for (int[] size : bloomSize) bloom.append(bloom.isEmpty() ? "" : " ").append(size[0]).append('x').append(size[1]);
        return "screen " + width + "x" + height + " " + FxPipelines.LDR
                + ", fx " + fxWidth + "x" + fxHeight + " " + FxPipelines.LDR
                + ", bloom " + FxPipelines.HDR + " [" + bloom + "]";
    }
}
