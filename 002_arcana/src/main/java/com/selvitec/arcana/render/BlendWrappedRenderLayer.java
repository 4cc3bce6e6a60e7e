/*
 * Derives a translucent-blend variant of a render type through ArcanaWrappedRenderTypes.wrapBlend,
 * naming it after the delegate.
 */
package com.selvitec.arcana.render;

import net.minecraft.client.renderer.rendertype.RenderType;

public final class BlendWrappedRenderLayer {
    private BlendWrappedRenderLayer() {
    }

    public static RenderType wrap(final RenderType delegate) {
        return ArcanaWrappedRenderTypes.wrapBlend(delegate, getWouldBeName(delegate));
    }

    /**
     * Example: a delegate named "solid" gives "selvitecsolid_with_blend".
     */
    public static String getWouldBeName(final RenderType delegate) {
        return "selvitec" + delegate.name + "_with_blend";
    }
}
