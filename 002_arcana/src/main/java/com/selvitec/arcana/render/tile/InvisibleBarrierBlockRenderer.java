/*
 * Flashes the faces of an invisible barrier block after a collision on them. extractRenderState
 * reads each face's time since collision into state.times. submit walks the same six directions in
 * the same order, so an index means the same face in both loops. A face whose time is below 20 is
 * drawn as a textured quad whose colour fades from fullyLit towards zero as the time grows.
 * renderSide builds that quad on the unit cube and flushes it at once through ArcanaRenderBuffers.
 */
package com.selvitec.arcana.render.tile;

import com.selvitec.arcana.platform.client.render.ArcanaRenderBuffers;
import com.selvitec.arcana.platform.client.render.MultiBufferSource;
import com.selvitec.arcana.render.ArcaneCircleRenderType;
import com.selvitec.arcana.tile.boundary.InvisibleBarrierBlockTileEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.awt.Color;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

public class InvisibleBarrierBlockRenderer implements BlockEntityRenderer<InvisibleBarrierBlockTileEntity, InvisibleBarrierRenderState>{
	/**
	 * The colour at full strength; renderSide scales every channel, alpha included, by the fade
	 * fraction.
	 */
	public static Color fullyLit = new Color(25, 243, 255, 255);
	
	public InvisibleBarrierBlockRenderer(BlockEntityRendererProvider.Context rendererDispatcherIn) {
		
	}

	@Override
	public InvisibleBarrierRenderState createRenderState() {
		return new InvisibleBarrierRenderState();
	}

	@Override
	public void extractRenderState(InvisibleBarrierBlockTileEntity blockEntity, InvisibleBarrierRenderState state,
			float partialTicks, Vec3 cameraPosition, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
		BlockEntityRenderer.super.extractRenderState(blockEntity, state, partialTicks, cameraPosition, breakProgress);
		
		// This order must match the one in submit, because times is linked to faces only by
		// position.
		Direction[] facings = new Direction[] { Direction.NORTH, Direction.EAST, Direction.WEST, Direction.SOUTH, Direction.UP, Direction.DOWN };
		
		for (int i = 0; i < facings.length; i++)
			state.times[i] = blockEntity.getTimeSinceCollision(facings[i]);
	}
	
	@Override
	public void submit(InvisibleBarrierRenderState state, PoseStack matrixStack, SubmitNodeCollector submitter,
			CameraRenderState camera) {
		matrixStack.pushPose();
		
		Direction[] facings = new Direction[] { Direction.NORTH, Direction.EAST, Direction.WEST, Direction.SOUTH, Direction.UP, Direction.DOWN };
		
		int cmp = 20;
		
		for (int i = 0; i < facings.length; i++) {
			if (state.times[i] < cmp) {
				// The fade fraction is (20 - t) / 20: t = 0 gives 1, t = 5 gives 0.75 and t = 19
				// gives 0.05. A negative time would give more than 1 and is clamped.
				float percent = 1 * (float)(cmp - state.times[i]);
				percent /= (cmp * 1f);
				percent = Mth.clamp(percent, 0, 1);
				this.renderSide(matrixStack, percent, facings[i]);
			}
		}
		
		matrixStack.popPose();
	}
	
	public void renderSide(PoseStack matrix, float percent, Direction facing) {
		// Each scaled channel is floored, so at 0.75 the colour is (18, 182, 191, 191).
		Color c = new Color((int)Math.floor(fullyLit.getRed() * percent), (int)Math.floor(fullyLit.getGreen() * percent), (int)Math.floor(fullyLit.getBlue() * percent), (int)Math.floor(fullyLit.getAlpha() * percent));

		int r = c.getRed(), g = c.getGreen(), b = c.getBlue(), a = c.getAlpha();

		float z1 = 0, y1 = 0, x1 = 0,
				x2 = x1+1,
				y2 = y1+1,	z2 = z1+1,
				a1, b1, c1, d1,
				a2, b2, c2, d2,
				a3, b3, c3, d3;
		
		// A render type is built on every call, once for each face drawn.
		RenderType type = ArcaneCircleRenderType.createArcaneCircleRenderType(Identifier.fromNamespaceAndPath("selvitec", "textures/block/barrier_hit.png"), 0, false);

		// each side is a quad a-b-c-d; it is drawn once per winding order below so it shows from both sides
		switch (facing) {
		// For NORTH the face lies at z = 0 with corners a (1,1,0), b (1,0,0), c (0,0,0) and d
		// (0,1,0); the other cases fix a different coordinate the same way.
		case NORTH: {
			a1 = b1 = c1 = d1 = x1; a2 = b2 = c2 = d2 = y1; a3 = b3 = c3 = d3 = z1;
			
			a1 = b1 = x2;
			a2 = d2 = y2;
			break;
		}
		case SOUTH: {
			a1 = b1 = c1 = d1 = x1; a2 = b2 = c2 = d2 = y1; a3 = b3 = c3 = d3 = z2;
			
			d1 = c1 = x2;
			a2 = d2 = y2;
			
			break;
		}
		case EAST: {
			a1 = b1 = c1 = d1 = x2; a2 = b2 = c2 = d2 = y1; a3 = b3 = c3 = d3 = z1;
			
			a2 = d2 = y2;
			b3 = a3 = z2;			
			break;
		}
		case WEST: {
			a1 = b1 = c1 = d1 = x1; a2 = b2 = c2 = d2 = y1; a3 = b3 = c3 = d3 = z1;
			
			a2 = d2 = y2;
			c3 = d3 = z2;
			break;
		}
		case UP: {
			a1 = b1 = c1 = d1 = x1; a2 = b2 = c2 = d2 = y2; a3 = b3 = c3 = d3 = z1;
			
			b3 = c3 = z2;
			d1 = c1 = x2;
			break;
		}
		case DOWN: {
			a1 = b1 = c1 = d1 = x1; a2 = b2 = c2 = d2 = y1; a3 = b3 = c3 = d3 = z1;
			
			d1 = c1 = x2;
			a3 = d3 = z2;
			break;
		}
		default:
			throw new IllegalArgumentException(facing.toString());
		}

		Matrix4f positionMatrix = matrix.last().pose();
		
		MultiBufferSource.BufferSource buffer = ArcanaRenderBuffers.bufferSource();

		// A value of 240 in both light coordinates is the top of the packed light range, so the
		// flash ignores world lighting.
		int lx = 0xF0, ly = 0xF0;
		VertexConsumer buf;

		buf = buffer.getBuffer(type);
		// The UVs map corner a to the texture's (0,0) and corner c to (1,1).
		buf.addVertex(positionMatrix, a1, a2, a3).setColor(r, g, b, a).setUv(0f, 0f).setUv2(lx, ly);
		buf.addVertex(positionMatrix, b1, b2, b3).setColor(r, g, b, a).setUv(0f, 1f).setUv2(lx, ly);
		buf.addVertex(positionMatrix, c1, c2, c3).setColor(r, g, b, a).setUv(1f, 1f).setUv2(lx, ly);
		buf.addVertex(positionMatrix, d1, d2, d3).setColor(r, g, b, a).setUv(1f, 0f).setUv2(lx, ly);
		// Ending the batch draws this quad at once rather than through the SubmitNodeCollector,
		// which this method never uses.
		buffer.endBatch(type);
		
		buf = buffer.getBuffer(type);
		buf.addVertex(positionMatrix, a1, a2, a3).setColor(r, g, b, a).setUv(0f, 0f).setUv2(lx, ly);
		buf.addVertex(positionMatrix, d1, d2, d3).setColor(r, g, b, a).setUv(0f, 1f).setUv2(lx, ly);
		buf.addVertex(positionMatrix, c1, c2, c3).setColor(r, g, b, a).setUv(1f, 1f).setUv2(lx, ly);
		buf.addVertex(positionMatrix, b1, b2, b3).setColor(r, g, b, a).setUv(1f, 0f).setUv2(lx, ly);   
		buffer.endBatch(type);
	}
}
