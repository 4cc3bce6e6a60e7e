/*
 * Derives a variant of a render type through ArcanaWrappedRenderTypes.wrapCull, which turns
 * culling off, naming it after the delegate.
 */
package com.selvitec.arcana.render;

import net.minecraft.client.renderer.rendertype.RenderType;

public final class BrightWrappedRenderLayer {
    private BrightWrappedRenderLayer() {
    }

    public static RenderType wrap(final RenderType delegate) {
        return ArcanaWrappedRenderTypes.wrapCull(delegate, getWouldBeName(delegate));
    }

    /**
     * Example: a delegate named "solid" gives "selvitecsolid_with_bright".
     */
    public static String getWouldBeName(final RenderType delegate) {
        return "selvitec" + delegate.name + "_with_bright";
    }
}
