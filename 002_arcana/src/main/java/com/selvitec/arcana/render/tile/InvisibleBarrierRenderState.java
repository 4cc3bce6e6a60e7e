/*
 * Per-face collision times, indexed north, east, west, south, up, down by
 * InvisibleBarrierBlockRenderer.
 */
package com.selvitec.arcana.render.tile;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

public class InvisibleBarrierRenderState extends BlockEntityRenderState {
	final public long[] times = new long[6];
}
