/*
 * Wraps a render type as a no-depth variant through ArcanaWrappedRenderTypes, naming it after the
 * delegate's name.
 */
package com.selvitec.arcana.render;

import net.minecraft.client.renderer.rendertype.RenderType;

public final class NoDepthWrappedRenderLayer {
    private NoDepthWrappedRenderLayer() {
    }

    public static RenderType wrap(RenderType delegate) {
        return ArcanaWrappedRenderTypes.wrapNoDepth(delegate, getWouldBeName(delegate));
    }

    /**
     * No separator follows the prefix, so a delegate named "x" yields "selvitecx_with_no_depth".
     */
    public static String getWouldBeName(RenderType delegate) {
        return "selvitec" + delegate.name + "_with_no_depth";
    }
}
