/*
 * Renders a weapon projectile coming out of a gate: a flat arcane circle, shown while progress is
 * below its cap, and the projectile's item drawn through a clipped item render. extractRenderState
 * runs first and copies all that submit needs into the render state, blending the entity's angles
 * with partialTicks, so submit reads only the state. submit nests two poses: the inner one places
 * the circle and is popped, then the outer one places the item, whose batch is flushed before it
 * is popped.
 */
package com.selvitec.arcana.render.entity;

import com.selvitec.arcana.SelvitecArcanaMod;
import com.selvitec.arcana.entity.arcane_circle.GateWeaponProjectileEntity;
import com.selvitec.arcana.platform.client.render.ArcanaRenderBuffers;
import com.selvitec.arcana.platform.client.render.MultiBufferSource;
import com.selvitec.arcana.render.ArcaneCircleRenderType;
import com.selvitec.arcana.render.DummyEntityRenderState;
import com.selvitec.arcana.render.RenderBufferWrapper;
import com.selvitec.arcana.render.RenderUtils;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class RenderGateWeaponProjectile extends EntityRenderer<GateWeaponProjectileEntity, RenderGateWeaponProjectile.GateWeaponProjectileRenderState> {
	private static final Identifier LOCATION_BLOCKS = Identifier.fromNamespaceAndPath("minecraft", "textures/atlas/blocks.png");
	private static final String HOARD_CIRCLE_SCOPE = "hoard_gate_circle";
	private static final float HOARD_ITEM_LATERAL_OFFSET = -0.3F;
	private static final float HOARD_ITEM_DEPTH_OFFSET = 0.0F;

	/**
	 * Set in the constructor; each extract uses it to fill the state's item render state from the
	 * copied stack.
	 */
	private final ItemModelResolver itemModelResolver;

	public RenderGateWeaponProjectile(EntityRendererProvider.Context renderManager) {
		super(renderManager);
		this.itemModelResolver = renderManager.getItemModelResolver();
	}

	@Override
	public GateWeaponProjectileRenderState createRenderState() {
		return new GateWeaponProjectileRenderState();
	}

	@Override
	public void extractRenderState(GateWeaponProjectileEntity weapon, GateWeaponProjectileRenderState state, float partialTicks) {
		super.extractRenderState(weapon, state, partialTicks);
		// A copy, so the state does not share the entity's stack.
		state.stack = weapon.getStack().copy();
		// Each angle is the previous value plus partialTicks times the change since then, plus a
		// fixed offset; e.g. yRotO 10, yRot 20, partialTicks 0.5 gives ryaw 105 and yRotate -75.
		state.ryaw = 90 + weapon.yRotO + ((weapon.yRot-weapon.yRotO)*partialTicks);
		state.rpitch = 135 - weapon.xRotO - ((weapon.xRot-weapon.xRotO)*partialTicks);
		state.yRotate = -90 + weapon.yRotO + ((weapon.yRot-weapon.yRotO)*partialTicks);
		state.pRotate = 90 + weapon.xRotO + ((weapon.xRot-weapon.xRotO)*partialTicks);
		state.progress = weapon.getProgress();
		state.progressCap = weapon.getProgressCap();
		// The circle shows only while progress is below the cap; once they are equal it is hidden.
		state.showCircle = state.progress < state.progressCap;
		// Progress plus the last step's change times partialTicks, minus 2; e.g. progress 3,
		// lastProgress 2, partialTicks 0.5 gives 1.5.
		state.yTranslate = state.progress + (state.progress-weapon.lastProgress)*partialTicks-2.0F;
		state.colors = weapon.getColors();
		state.itemRotation = SelvitecArcanaMod.jousting.hoardGateRotation(state.stack.getItem());
		this.itemModelResolver.updateForNonLiving(state.item, state.stack, ItemDisplayContext.GROUND, weapon);
	}

	@Override
	public void submit(GateWeaponProjectileRenderState state, PoseStack matrix, SubmitNodeCollector submitNodeCollector, CameraRenderState camera) {
		float scale = 2.5F;
		MultiBufferSource.BufferSource buffer = ArcanaRenderBuffers.bufferSource();

		matrix.pushPose();
		// The second push belongs to the circle and is popped before the item is placed, so the
		// item does not inherit the circle's slide along Y.
		matrix.pushPose();

		RenderUtils.rotateQ(state.yRotate, 0, 1, 0, matrix);
		RenderUtils.rotateQ(state.pRotate, 0, 0, 1, matrix);

		// Slides the circle along the rotated Y axis by the progress-based offset.
		matrix.translate(0.0F, state.yTranslate, 0.0F);
		matrix.scale(scale, scale, scale);
		if (state.showCircle) {
			drawCircle(new RenderBufferWrapper.SubmitNodeCollectorWrapper(submitNodeCollector), matrix, state.colors);
		}

		matrix.popPose();
		matrix.rotate(RenderUtils.getQuaternion(new Vector3f(0, 1, 0), state.ryaw, true));
		matrix.rotate(RenderUtils.getQuaternion(new Vector3f(0, 0, 1), state.rpitch, true));
		matrix.translate(0.25, 0.0, 0.0);
		matrix.scale(scale, scale, scale);
		// Snapshot taken before the item's own adjustments, so the clip stays in the gate's frame
		// rather than the turned item's.
		Matrix4f clipMatrix = new org.joml.Matrix4f(matrix.last().pose());
		// A rotation of 0 skips the adjustment; otherwise the item is lifted, turned about Z,
		// halved in size and shifted down before drawing.
		if (state.itemRotation != 0.0F) {
			matrix.translate(0.0F, 0.1875F, 0.0F);
			matrix.rotate(RenderUtils.getQuaternion(new Vector3f(0, 0, 1), state.itemRotation, true));
			matrix.scale(0.5F, 0.5F, 0.5F);
			matrix.translate(0.0F, -1.5625F, 0.0F);
		}
		RenderUtils.renderClippedItem(state.stack, state.item, ItemDisplayContext.GROUND, false, matrix, clipMatrix,
				buffer, submitNodeCollector, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, state.yTranslate,
				state.x, state.y, state.z, state.ryaw - 90, 135 - state.rpitch, scale, state.showCircle);
		// Flushes the item's batch before the outer pose is popped.
		buffer.endBatch();
		matrix.popPose();

		super.submit(state, matrix, submitNodeCollector, camera);
	}

	@Override
	protected boolean affectedByCulling(GateWeaponProjectileEntity entity) {
		return false;
	}

	public Identifier getTextureLocation(GateWeaponProjectileEntity entity) {
		return LOCATION_BLOCKS;
	}

	private void drawCircle(RenderBufferWrapper buffer, PoseStack matrix, float[] colors) {
		int lightmapX = 15 << 4;
		int lightmapY = 15 << 4;
		float r = colors[0];
		float g = colors[1];
		float b = colors[2];
		// Alpha comes from a fourth colour entry if present, otherwise 1.
		float a = colors.length > 3 ? colors[3] : 1F;

		RenderType type = ArcaneCircleRenderType.createBuiltInTextArcaneCircleRenderType(
				HOARD_CIRCLE_SCOPE,
				RenderUtils.arcane_circle,
				0,
				false
		);

		// Submits a unit quad in the XZ plane through the wrapper; at the 2.5 scale set in submit
		// it is 2.5 blocks wide.
		buffer.submit(matrix, type, (pose, vertexConsumer) -> {
			Matrix4f positionMatrix = pose.pose();
			vertexConsumer.addVertex(positionMatrix, -0.5f, 0, -0.5f)
					.setColor(r, g, b, a)
					.setUv(0, 0)
					.setUv2(lightmapX, lightmapY);
			vertexConsumer.addVertex(positionMatrix, -0.5f, 0, 0.5f)
					.setColor(r, g, b, a)
					.setUv(0, 1)
					.setUv2(lightmapX, lightmapY);
			vertexConsumer.addVertex(positionMatrix, 0.5f, 0, 0.5f)
					.setColor(r, g, b, a)
					.setUv(1, 1)
					.setUv2(lightmapX, lightmapY);
			vertexConsumer.addVertex(positionMatrix, 0.5f, 0, -0.5f)
					.setColor(r, g, b, a)
					.setUv(1, 0)
					.setUv2(lightmapX, lightmapY);
		});
	}

	/**
	 * Holds the values copied per frame by extractRenderState; stack starts as ItemStack.EMPTY
	 * until the first extract.
	 */
	public static class GateWeaponProjectileRenderState extends DummyEntityRenderState {
		public ItemStack stack = ItemStack.EMPTY;
		public final ItemStackRenderState item = new ItemStackRenderState();
		public float ryaw;
		public float rpitch;
		public float yRotate;
		public float pRotate;
		public float progress;
		public float progressCap;
		public float yTranslate;
		public float itemRotation;
		public boolean showCircle;
		public float[] colors;
	}
}
