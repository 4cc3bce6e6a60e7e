/*
 * Holds one shared texture identifier in the selvitec namespace, read by FogShader.
 */
package com.selvitec.arcana.render.tile;

import net.minecraft.resources.Identifier;

public class ArcanaRenderRL {
	public static Identifier fog = Identifier.fromNamespaceAndPath("selvitec", "textures/particle/depth.png");
}
