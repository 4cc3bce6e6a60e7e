/*
 * Snapshot for FogProjectorRenderer: the box flag, the item-form flag and the block position.
 */
package com.selvitec.arcana.render.tile;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.core.BlockPos;

public class FogProjectorRenderState extends BlockEntityRenderState {
	public boolean showBox = false;
	public boolean itemRender = false;
	public BlockPos blockPos = null;
}
