package com.selvitec.arcana.render;

import net.minecraft.client.renderer.rendertype.RenderType;

public final class ColorWrappedRenderLayer {
    private ColorWrappedRenderLayer() {}

    public static RenderType wrap(RenderType delegate, float r, float g, float b, float a) {
        // Vertex tint is applied in ColorSubmitNodeCollector/ColorRenderTypeBuffer; the render type is returned unchanged.
		return delegate;
    }

    /**
     * Name given to the blended types that ColorSubmitNodeCollector creates.
     */
    public static String getWouldBeName(RenderType delegate) {
        return "selvitec" + delegate.name + "_with_color0";
    }
}
