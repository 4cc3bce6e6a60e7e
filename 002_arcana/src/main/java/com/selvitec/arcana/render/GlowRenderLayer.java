/*
 * Produces glow variants of render types, caching one copy per delegate in a synchronized map with
 * weak keys.
 */
package com.selvitec.arcana.render;

import com.selvitec.arcana.platform.client.render.RenderTypeCopy;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.api.pipeline.BlendFunction;
import com.mojang.blaze3d.api.pipeline.ColorTargetState;
import com.mojang.blaze3d.api.pipeline.CompareOp;
import com.mojang.blaze3d.api.pipeline.DepthStencilState;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.rendertype.RenderType;

public class GlowRenderLayer {

    /**
     * Keys are held weakly, and all access goes through the synchronized wrapper.
     */
    private static final Map<RenderType, RenderType> WRAPPED_GLOW_TYPES =
            Collections.synchronizedMap(new WeakHashMap<>());

    public static RenderTarget fbo=null;

    private GlowRenderLayer() {}

    public static RenderType wrap(RenderType delegate, float[] colour, float falloff) {
        return wrap(delegate, colour, falloff, true);
    }

    public static RenderType wrap(RenderType delegate, float[] colour, float falloff, boolean spotlight) {
        // Built once per delegate, the copy uses translucent blending and a GREATER_THAN depth
        // test with depth writes disabled.
        return WRAPPED_GLOW_TYPES.computeIfAbsent(delegate, d -> RenderTypeCopy.wrap(
                d,
                getWouldBeName(d),
                b -> b
                        .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
                        .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN, false))
        ));
    }

    public static String getWouldBeName(RenderType delegate) {
        // Produces the copy's name, which is the delegate's name between selvitec and _with_glow.
        return "selvitec" + delegate.name + "_with_glow";
    }
}
