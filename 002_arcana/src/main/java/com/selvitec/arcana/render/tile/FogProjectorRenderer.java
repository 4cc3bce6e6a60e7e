/*
 * Shows a green locator box for a fog projector and draws nothing else. extractRenderState records
 * whether the tile asks for the box, and also turns it on when the player holds a fog projector
 * block item. submit reads that snapshot: item forms get the box drawn directly, and placed blocks
 * have it queued to ProjectorLocatorOverlay.
 */
package com.selvitec.arcana.render.tile;

import com.selvitec.arcana.block.FogProjector;
import com.selvitec.arcana.render.overlay.ProjectorLocatorOverlay;
import com.selvitec.arcana.render.overlay.RenderInterestingBlock;
import com.selvitec.arcana.tile.FogProjectorTileEntity;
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

public class FogProjectorRenderer implements BlockEntityRenderer<FogProjectorTileEntity, FogProjectorRenderState> {

	public FogProjectorRenderer(BlockEntityRendererProvider.Context rendererDispatcherIn) {

	}

	@Override
	public FogProjectorRenderState createRenderState() {
		return new FogProjectorRenderState();
	}

	@Override
	public void extractRenderState(FogProjectorTileEntity blockEntity, FogProjectorRenderState state,
			float partialTicks, Vec3 cameraPosition, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
		BlockEntityRenderer.super.extractRenderState(blockEntity, state, partialTicks, cameraPosition, breakProgress);
		// Having no level is treated as item rendering, which selects the direct-draw path in
		// submit.
		state.itemRender = blockEntity.getLevel() == null;
		state.blockPos = blockEntity.getBlockPos();
		state.showBox = blockEntity.showBox;
		if (Minecraft.getInstance().player != null) {
			ItemStack stack = Minecraft.getInstance().player.getMainHandItem();
			// The OR keeps a box the tile already asked for; with no player, the tile's own value
			// stands.
			state.showBox = state.showBox || (stack.getItem() instanceof BlockItem && ((BlockItem) stack.getItem()).getBlock() instanceof FogProjector);
		}
	}
	
	@Override
	public void submit(FogProjectorRenderState state, PoseStack matrix, SubmitNodeCollector submitter,
			CameraRenderState camera) {
		if (state.showBox) {
			if (state.itemRender) {
	            // Draws a box over the unit cube from 0 to 1 in colour 10, 220, 10 at alpha 255,
	            // the same shape the arcane circle projector draws in yellow.
	            RenderInterestingBlock.renderBoxQuads(matrix, submitter, 0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 10, 220, 10, 255, true, 0.0025F, 0.02F);
			} else if (state.blockPos != null) {
				ProjectorLocatorOverlay.queueBox(state.blockPos.getX(), state.blockPos.getY(), state.blockPos.getZ(), 10, 220, 10);
			}
		}
    }
}
