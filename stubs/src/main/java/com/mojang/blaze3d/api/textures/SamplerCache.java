// Stand-in for Blaze3D's SamplerCache: hands out one sampler per combination of settings.
package com.mojang.blaze3d.api.textures;

import java.util.HashMap;
import java.util.Map;

public class SamplerCache {
    private final Map<GpuSampler, GpuSampler> samplers = new HashMap<>();

    public GpuSampler getSampler(AddressMode u, AddressMode v, FilterMode min, FilterMode mag) {
        GpuSampler sampler = new GpuSampler(u, v, min, mag);
        return samplers.computeIfAbsent(sampler, s -> s);
    }

    public GpuSampler getClampToEdge(FilterMode filter) {
        return getSampler(AddressMode.CLAMP_TO_EDGE, AddressMode.CLAMP_TO_EDGE, filter, filter);
    }

    public GpuSampler getRepeat(FilterMode filter) {
        return getSampler(AddressMode.REPEAT, AddressMode.REPEAT, filter, filter);
    }

    /** The sampler; whether it uses mipmaps does not matter to the stand-in's textures. */
    public GpuSampler getSampler(AddressMode u, AddressMode v, FilterMode min, FilterMode mag, boolean useMipmaps) {
        return getSampler(u, v, min, mag);
    }
}
