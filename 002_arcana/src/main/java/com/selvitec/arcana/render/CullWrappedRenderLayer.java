/*
 * Derives a culling variant of a render type through ArcanaWrappedRenderTypes.wrapCull, named
 * after the original with a _with_cull suffix.
 */
package com.selvitec.arcana.render;

import net.minecraft.client.renderer.rendertype.RenderType;

public final class CullWrappedRenderLayer {
    private CullWrappedRenderLayer() {}

    public static RenderType wrap(RenderType delegate) {
        return ArcanaWrappedRenderTypes.wrapCull(delegate, getWouldBeName(delegate));
    }

    public static String getWouldBeName(RenderType delegate) {
        return "selvitec" + delegate.name + "_with_cull";
    }
}
