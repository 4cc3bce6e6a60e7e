package com.selvitec.arcana.platform.client.extensions;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

/** Client-side fluid type hooks. */
public interface IClientFluidTypeExtensions {
    /** Null means no overlay texture. */
    default Identifier getRenderOverlayTexture(Minecraft minecraft) {
        // Overrides return a texture id. The default supplies none.
        return null;
    }
}
