/*
 * Draws a projector block entity in two steps. extractRenderState copies the tile's projection
 * data, its redstone state and whether the player holds a projector into a ProjectorRenderState.
 * submit then draws only from that snapshot. While the projector is on, submit can add a yellow
 * locator box, drawn directly for the item form or queued to ProjectorLocatorOverlay in the world,
 * and then hands the projection to ProjectorRenderer.
 */
package com.selvitec.arcana.render.tile;

import com.selvitec.arcana.block.ArcaneCircleProjector;
import com.selvitec.arcana.render.ProjectorRenderer;
import com.selvitec.arcana.render.overlay.ProjectorLocatorOverlay;
import com.selvitec.arcana.render.overlay.RenderInterestingBlock;
import com.selvitec.arcana.tile.ArcaneCircleProjectorTileEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class ArcaneCircleProjectorRenderer implements BlockEntityRenderer<ArcaneCircleProjectorTileEntity, ProjectorRenderState> {

	public ArcaneCircleProjectorRenderer(BlockEntityRendererProvider.Context rendererDispatcherIn) {

	}

	@Override
	public ProjectorRenderState createRenderState() {
		return new ProjectorRenderState();
	}

	@Override
	public void extractRenderState(ArcaneCircleProjectorTileEntity blockEntity, ProjectorRenderState state,
			float partialTicks, Vec3 cameraPosition, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
		BlockEntityRenderer.super.extractRenderState(blockEntity, state, partialTicks, cameraPosition, breakProgress);
		// Having no level is treated as item rendering.
		state.itemRender = blockEntity.getLevel() == null;
		state.blockPos = blockEntity.getBlockPos();
		// A redstone signal at the block turns the projector off; item forms have no level and
		// always count as on.
		state.on = blockEntity.getLevel() == null || !blockEntity.getLevel().hasNeighborSignal(blockEntity.getBlockPos());
		state.pv = blockEntity.pv;
		state.partialTicks = partialTicks;
		if (Minecraft.getInstance().player != null) {
			ItemStack stack = Minecraft.getInstance().player.getMainHandItem();
			// The locator shows only while the main hand holds a block item whose block is an
			// ArcaneCircleProjector; with no player it stays off.
			state.locator = stack.getItem() instanceof BlockItem && ((BlockItem) stack.getItem()).getBlock() instanceof ArcaneCircleProjector;
		} else
			state.locator = false;
	}
	
	@Override
	public void submit(ProjectorRenderState state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector,
			CameraRenderState camera) {
		if (state.on) {
			if (state.locator) {
				if (state.itemRender) {
		            RenderInterestingBlock.renderBoxQuads(poseStack, submitNodeCollector, 0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 220, 220, 10, 255, true, 0.0025F, 0.02F);
				} else if (state.blockPos != null) {
					ProjectorLocatorOverlay.queueBox(state.blockPos.getX(), state.blockPos.getY(), state.blockPos.getZ(), 220, 220, 10);
				}
			}
			
			// Runs whenever the projector is on, whether or not a locator box was drawn.
			ProjectorRenderer.render(state.pv, state.partialTicks, poseStack, submitNodeCollector);
		}
    }
	
	public boolean shouldRenderOffScreen() {
		return true;
	}
	
	/**
	 * Returns 250000, the product 500 * 500.
	 */
	public int getViewDistance() {
		return 500 * 500;
	}
}
