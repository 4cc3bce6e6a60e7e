/*
 * Public render-state fields for an arcane circle: a list of string entries, several flags, a
 * time, a cup height, a scry entity with its target position and block states, partial ticks and
 * display text. Lists start empty, references start null and numbers start at zero.
 */
package com.selvitec.arcana.render.tile;

import java.util.ArrayList;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class ArcaneCircleState extends BlockEntityRenderState {

	public ArrayList<String> order = new ArrayList<String>();
	public boolean fay = false;
	public boolean on = false;
	public boolean cloth = false;
	public boolean itemPreview = false;
	public long time = 0;
	public boolean cup = false;
	public float cupY = 0;
	public Entity scry = null;
	public Vec3 scryTargetPos = null;
	public float partialTicks = 0;
	public ArrayList<BlockState> scryBlocks = new ArrayList<BlockState>();
	public String display = null;
}
