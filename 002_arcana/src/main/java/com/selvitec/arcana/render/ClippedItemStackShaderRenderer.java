/*
 * Draws the baked quads of an item's render state straight into Arcana's buffer source, optionally
 * clipped by a plane. render and renderUnclipped both go to draw, which walks the active layers,
 * gives each one a fresh pose stack from the caller's PoseStackProvider and hands its quads to
 * drawLayer. drawLayer groups the quads by texture atlas and builds one render type per atlas,
 * wrapped with the clip plane when there is one. It then writes each vertex already transformed by
 * the layer pose, with its tint colour, UV and light.
 */
package com.selvitec.arcana.render;

import com.selvitec.arcana.mixin.AccessorItemStackRenderState;
import com.selvitec.arcana.mixin.AccessorItemStackRenderStateLayer;
import com.selvitec.arcana.platform.client.render.ArcanaRenderBuffers;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemDisplayContext;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.joml.Vector4f;

public final class ClippedItemStackShaderRenderer {

	private ClippedItemStackShaderRenderer() {
	}

	public static void endFrame() {
	}

	/**
	 * Passing null for both clip arguments leaves worldPlane null in drawLayer, so the render
	 * types are used unwrapped.
	 */
	public static void renderUnclipped(ItemStackRenderState renderState, PoseStackProvider poseStackProvider, int packedLight) {
		draw(renderState, null, null, poseStackProvider, packedLight);
	}

	public static void render(ItemStackRenderState renderState, Matrix4f clipMatrix, Vector4f clipPlane, PoseStackProvider poseStackProvider, int packedLight) {
		draw(renderState, clipMatrix, clipPlane, poseStackProvider, packedLight);
	}

	private static void draw(ItemStackRenderState renderState, Matrix4f clipMatrix, Vector4f clipPlane, PoseStackProvider poseStackProvider, int packedLight) {
		AccessorItemStackRenderState access = (AccessorItemStackRenderState) renderState;
		ItemStackRenderState.LayerRenderState[] layers = access.arcana$getLayers();
		for (int i = 0; i < access.arcana$getActiveLayerCount(); i++) {
			ItemStackRenderState.LayerRenderState layer = layers[i];
			AccessorItemStackRenderStateLayer layerAccess = (AccessorItemStackRenderStateLayer) layer;
			// Layers with a special renderer are skipped entirely; only plain quad layers are
			// emitted here.
			if (layerAccess.arcana$getSpecialRenderer() != null) {
				continue;
			}

			// A new pose stack per layer keeps one layer's transform from carrying into the next.
			PoseStack poseStack = poseStackProvider.create();
			layerAccess.arcana$applyTransform(poseStack.last());
			// A missing tint list falls back to EMPTY_TINTS rather than null, so layerColor can
			// index the array without a null check.
			int[] tintLayers = layerAccess.arcana$getTintLayers() != null ? layerAccess.arcana$getTintLayers().toIntArray() : ItemStackRenderState.LayerRenderState.EMPTY_TINTS;
			drawLayer(poseStack.last().pose(), clipMatrix, clipPlane, layerAccess.arcana$getQuads().all(), tintLayers, access.arcana$getDisplayContext(), packedLight);
		}
	}

	private static void drawLayer(Matrix4f pose, Matrix4f clipMatrix, Vector4f clipPlane, List<BakedQuad> quads, int[] tintLayers, ItemDisplayContext displayContext, int packedLight) {
		// The LinkedHashMap keeps atlases in first-seen order, so draw order follows the quad
		// list; each atlas needs its own render type.
		Map<Identifier, List<BakedQuad>> quadsByTexture = new LinkedHashMap<>();
		for (BakedQuad quad : quads) {
			quadsByTexture.computeIfAbsent(quad.materialInfo().sprite().atlasLocation(), ignored -> new ArrayList<>()).add(quad);
		}

		Vector4f worldPlane = null;
		if (clipPlane != null) {
			// Planes transform by the inverse transpose of the point transform, so clipPlane is
			// taken in the layer's local space and worldPlane is in the space the pose maps
			// vertices into, matching the positions written below.
			Matrix4f localToWorld = new Matrix4f(pose).invert().transpose();
			worldPlane = localToWorld.transform(new Vector4f(clipPlane));
		}

		for (Map.Entry<Identifier, List<BakedQuad>> entry : quadsByTexture.entrySet()) {
			RenderType renderType = ArcaneCircleRenderType.createArcaneCircleRenderType(entry.getKey(), 0, false);
			if (worldPlane != null) {
				renderType = ClipWrappedRenderLayer.wrapPlane(renderType, clipMatrix, worldPlane);
			}

			VertexConsumer consumer = ArcanaRenderBuffers.bufferSource().getBuffer(renderType);
			Vector3f tmp = new Vector3f();
			for (BakedQuad quad : entry.getValue()) {
				int color = layerColor(tintLayers, quad.materialInfo());
				// Each baked quad has four vertices, and each is transformed on the CPU into tmp,
				// which is reused across quads.
				for (int i = 0; i < 4; i++) {
					Vector3fc position = quad.position(i);
					long quadUv = quad.packedUV(i);
					pose.transformPosition(position.x(), position.y(), position.z(), tmp);
					consumer.addVertex(tmp.x(), tmp.y(), tmp.z())
							.setColor(color)
							.setUv(UVPair.unpackU(quadUv), UVPair.unpackV(quadUv))
							.setLight(packedLight);
				}
			}
		}
	}

	private static int layerColor(int[] tintLayers, BakedQuad.MaterialInfo material) {
		// Untinted quads, and tint indices outside tintLayers (for example index 2 with a
		// two-entry array), get opaque white 0xFFFFFFFF.
		if (material.isTinted()) {
			int tintIndex = material.tintIndex();
			if (tintIndex >= 0 && tintIndex < tintLayers.length) {
				return tintLayers[tintIndex];
			}
		}

		return 0xFFFFFFFF;
	}

	@FunctionalInterface
	public interface PoseStackProvider {
		PoseStack create();
	}
}
