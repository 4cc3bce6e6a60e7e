/*
 * Holds the per-frame redstone flag and client tick count for both circuit renderers.
 */
package com.selvitec.arcana.render.tile;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

public class ManaCircuitRenderState extends BlockEntityRenderState {
    public boolean on = false;
    public long time = 0;
}
