/*
 * Carries one frame's projector data: a ProjectorValues instance, the on, locator and item-render
 * flags, the partial tick, and a block position that stays null until assigned.
 */
package com.selvitec.arcana.render.tile;

import com.selvitec.arcana.render.enchant.ProjectorValues;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.core.BlockPos;

public class ProjectorRenderState extends BlockEntityRenderState {
    public ProjectorValues pv = new ProjectorValues();
    public boolean on = true;
    public boolean locator = false;
    public boolean itemRender = false;
    public float partialTicks = 0.0f;
    public BlockPos blockPos = null;
}
