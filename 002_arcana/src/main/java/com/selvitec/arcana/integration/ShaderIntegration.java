/*
 * Pass-through render hook: both overloads return the given render type unchanged, and the display
 * context is ignored.
 */
package com.selvitec.arcana.integration;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.item.ItemDisplayContext;

public class ShaderIntegration {

	public static RenderType shaderify(RenderType pRenderTypeIn, ItemDisplayContext transformType) {
		return pRenderTypeIn;
	}

	public static RenderType shaderify(RenderType pRenderTypeIn) {
		return pRenderTypeIn;
	}
}
