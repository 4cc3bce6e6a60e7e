/*
 * Draws a gate chain in world space: a flat glowing arcane circle at the entity with a
 * counter-spinning rune ring on top, and a chain of rune-ring links hanging from it down to a
 * pyramid tip. renderCircle builds the pose from position, size, interpolated yaw, pitch and
 * interpolated length, then hands it to renderChain, which calls renderPyramid for the tip. Both
 * helpers apply their own transforms and undo them in reverse order, so each returns the pose
 * stack as it found it. Every shape is flushed with endBatch right after its vertices are added.
 */
package com.selvitec.arcana.render.entity;

import com.selvitec.arcana.client.ClientHandler;
import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.entity.arcane_circle.GateChainEntity;
import com.selvitec.arcana.platform.client.render.ArcanaRenderBuffers;
import com.selvitec.arcana.platform.client.render.MultiBufferSource;
import com.selvitec.arcana.render.ArcaneCircleRenderType;
import com.selvitec.arcana.render.DummyEntityRenderState;
import com.selvitec.arcana.render.RenderUtils;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;

import org.joml.Matrix4f;

public class RenderGateChainEntity extends EntityRenderer<GateChainEntity, DummyEntityRenderState> {
	
	private static final Identifier beam = Identifier.fromNamespaceAndPath("selvitec", "textures/block/white.png");
	/**
	 * Texture for the two circle quads; BUILTIN_TEXT_SCOPE is the key passed with it when building
	 * their render type.
	 */
	private static final Identifier arcane_circle = Identifier.fromNamespaceAndPath("selvitec", "textures/block/arcane_circle_casting.png");
	private static final String BUILTIN_TEXT_SCOPE = "gate_chain_arcane_circle_builtin_text";
	public RenderGateChainEntity(EntityRendererProvider.Context renderManager) {
		super(renderManager);
	}
	
	@Override
	public DummyEntityRenderState createRenderState() {
		return new DummyEntityRenderState();
	}

	@Override
	public void submit(DummyEntityRenderState state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState camera) {
		super.submit(state, poseStack, submitNodeCollector, camera);
	}

	/**
	 * x, y, z is the offset in the current pose; partialTicks (0 to 1) blends the previous and
	 * current tick for yaw and chain length. Everything between pushPose and the final popPose
	 * must leave the stack balanced.
	 */
	public static void renderCircle(GateChainEntity entity, double x, double y, double z, PoseStack matrix, float partialTicks)
    {
		matrix.pushPose();
		matrix.translate(x, y, z);
		float size = entity.getCircleSize();
		// Yaw is shifted by 180 and wrapped into [0, 360); pitch is only shifted by 90, so a
		// negative pitch stays negative.
		float yaw = ((entity.yRot + 180F) % 360F);
		float pitch = ((entity.xRot + 90F) % 360F);
		if(yaw < 0F){
			yaw += 360F;
		}
		float prevYaw = ((entity.yRotO + 180F) % 360F);
		if(prevYaw < 0F){
			prevYaw += 360F;
		}
		// Handles crossing 0/360: prevYaw 350, yaw 10 gives yaw 370, so the blend runs 350 to 370
		// instead of sweeping back through 180.
		if(((prevYaw - yaw) > 300)){
			yaw += 360;
		}
		else if(((yaw - prevYaw) > 300)){
			yaw -= 360;
		}
		// When yaw went down, prevYaw is set to yaw and the blend returns yaw itself; e.g. prevYaw
		// 10, yaw 350 becomes yaw -10, then prevYaw -10.
		if(((prevYaw - yaw) < 300) && ((prevYaw - yaw) > 0)){
			prevYaw = yaw;
		}
		yaw = prevYaw + (partialTicks * (yaw - prevYaw));
		// Chain length is blended the same way: lastlen 1, length 2, partialTicks 0.5 gives 1.5.
		float len = entity.lastlen + (entity.getLength()-entity.lastlen)*partialTicks;

        matrix.scale(size, size, size);
		RenderUtils.rotateQ(yaw, 0, 1, 0, matrix);
        RenderUtils.rotateQ(pitch, 1, 0, 0, matrix);
        RenderType type = ArcaneCircleRenderType.wrapCullLayer(ArcaneCircleRenderType.createBuiltInTextArcaneCircleRenderType(
                BUILTIN_TEXT_SCOPE, arcane_circle, 0, false));
		// 15 << 4 = 240 on both lightmap axes, the full-bright value, so the circle ignores world
		// light.
		int lx = 15<<4;
        int ly = 15<<4;
        float[] colors = entity.getColors();
        float r = colors[0];
        float g = colors[1];
        float b = colors[2];
		float a = 1f;

        MultiBufferSource.BufferSource buf = ArcanaRenderBuffers.bufferSource();
        VertexConsumer bb = buf.getBuffer(type);
		Matrix4f m = matrix.last().pose();
        // The spin by the client tick counter is only applied when the entity has a level.
        if(entity.level() != null)
            RenderUtils.rotateQ(ClientHandler.clientTickCounter, 0, 1, 0, matrix);
        // Outer quad: a unit square in the local XZ plane at y = 0, with UV corners on the texture
        // corners.
        bb.addVertex(m, -0.5f, 0, -0.5f).setColor(r, g, b, a).setUv(0, 0).setUv2(lx, ly);
        bb.addVertex(m, -0.5f, 0, 0.5f).setColor(r, g, b, a).setUv(0, 1).setUv2(lx, ly);
        bb.addVertex(m, 0.5f, 0, 0.5f).setColor(r, g, b, a).setUv(1, 1).setUv2(lx, ly);
        bb.addVertex(m, 0.5f, 0, -0.5f).setColor(r, g, b, a).setUv(1, 0).setUv2(lx, ly);
        buf.endBatch(type);

        // A second, smaller quad (0.8 wide) lifted 0.08 so it sits above the first.
        matrix.translate(0, 0.08,0);
        bb = buf.getBuffer(type);
        bb.addVertex(m, -0.4f, 0, -0.4f).setColor(r, g, b, a).setUv(0, 0).setUv2(lx, ly);
        bb.addVertex(m, -0.4f, 0, 0.4f).setColor(r, g, b, a).setUv(0, 1).setUv2(lx, ly);
        bb.addVertex(m, 0.4f, 0, 0.4f).setColor(r, g, b, a).setUv(1, 1).setUv2(lx, ly);
        bb.addVertex(m, 0.4f, 0, -0.4f).setColor(r, g, b, a).setUv(1, 0).setUv2(lx, ly);
        buf.endBatch(type);

		// With the next line this turns back by twice the tick counter, so the rune ring spins
		// opposite to the quads when a level is present.
		RenderUtils.rotateQ(-ClientHandler.clientTickCounter, 0, 1, 0, matrix);

		RenderUtils.rotateQ(-ClientHandler.clientTickCounter, 0, 1, 0, matrix);
        RenderType type2 = ArcaneCircleRenderType.wrapCullLayer(ArcaneCircleRenderType.createScopedRunesRenderType(
                "gate_chain_head", RenderUtils.runes, 0));
		RenderUtils.renderRing(matrix, buf, 0, 45, 0.4f, 0.06f, 17, lx, ly, r, g, b, a, type2);
        buf.endBatch(type2);
		// Cancels the remaining turn; with a level present the net tick rotation is zero before
		// the chain is drawn.
		RenderUtils.rotateQ(ClientHandler.clientTickCounter, 0, 1, 0, matrix);

		// Removes the 0.08 lift so the chain hangs from the circle's base plane.
		matrix.translate(0, -0.08,0);

		renderChain(matrix, buf, r, g, b, a, len);
		matrix.popPose();
	}

	/**
	 * Draws the tip pyramid at len + radius below the current origin, then links from len - radius
	 * upward; each link translates down, rotates and scales, then undoes those steps in reverse
	 * order.
	 */
	public static void renderChain(PoseStack m, MultiBufferSource.BufferSource buf, float r, float g, float b, float a, float len){
		float radius = 0.1f;
		float linkdist = 0.04f;
		float height = 0.1f;
		float overallscale = 0.9f;
		//first, shift down by Len + radius
		m.translate(0, -len - radius,0);

		renderPyramid(m, buf, r, g, b, a);

		m.translate(0,len + radius,0);

		int k = 0;

		// Step is 2 * 0.1 * 0.9 - 0.04 = 0.14, so links overlap. For len 0.5: i = 0.4, 0.26, 0.12,
		// then -0.02 ends the loop, giving 3 links. With len at most 0.1 no link is drawn.
		for(float i = len - radius; i>0; i-=(2*radius*overallscale)-linkdist){
			m.translate(0,-i,0);

			// Each link turns 90 degrees more about Y than the last, so neighbours interlock; the
			// X turn stands the ring upright.
			RenderUtils.rotateQ(90*k,0,1,0,m);
			RenderUtils.rotateQ(90,1,0,0,m);

			// Squashes the ring to 0.55 on X so it reads as an oval link.
			scaleM(m, (float) 0.55, overallscale, overallscale, false);

			//draw chain link
			m.translate(0,height/2,0);

            // k gives each link its own scoped render type, and each is flushed straight after its
            // ring.
            RenderType type = ArcaneCircleRenderType.wrapCullLayer(ArcaneCircleRenderType.createScopedRunesRenderType(
                    "gate_chain_link", RenderUtils.runes, k));
			RenderUtils.renderRing(m, buf, 0, 90, radius, height, MTConfig.CHAIN_QUALITY, 240, 240, r, g, b, a, type);
            buf.endBatch(type);

			//end draw chain link



			//undo
			m.translate(0,-height/2,0);

			// Undo runs in exact reverse order (scale, then X, then Y, then translate) so the next
			// link starts from the same origin.
			scaleM(m, (float) 0.55, overallscale, overallscale, true);

			RenderUtils.rotateQ(-90,1,0,0,m);
			RenderUtils.rotateQ(-90*k,0,1,0,m);

			m.translate(0,i,0);

			k++;
		}
	}

	/**
	 * Flips 180 about X so the apex at +1 points down, and shrinks the unit pyramid to 0.16 wide
	 * and 0.3 tall.
	 */
	public static void renderPyramid(PoseStack stack, MultiBufferSource.BufferSource buf, float r, float g, float b, float a){
		RenderUtils.rotateQ(180,1,0,0,stack);
		scaleM(stack, 0.08F, 0.15F, 0.08F, false);

        RenderType type = ArcaneCircleRenderType.wrapCullLayer(ArcaneCircleRenderType.createTriangleRenderType(RenderUtils.runes, 0));

		VertexConsumer bb = buf.getBuffer(type);
		Matrix4f m = stack.last().pose();

        int lx = 15<<4;
        int ly = 15<<4;


		// Four side triangles, each from the apex (0, 1, 0) to two neighbouring base corners at y
		// = -1.
		bb.addVertex(m, 0,1,0).setColor(r, g, b, a).setUv(0, 0).setUv2(lx, ly);
        bb.addVertex(m, -1,-1,1).setColor(r, g, b, a).setUv((float) 0.5, (float) 0.5).setUv2(lx, ly);
        bb.addVertex(m, 1,-1,1).setColor(r, g, b, a).setUv(1, 1).setUv2(lx, ly);

        bb.addVertex(m, 0,1,0).setColor(r, g, b, a).setUv(0, 0).setUv2(lx, ly);
        bb.addVertex(m, 1,-1,1).setColor(r, g, b, a).setUv((float) 0.5, (float) 0.5).setUv2(lx, ly);
        bb.addVertex(m, 1,-1,-1).setColor(r, g, b, a).setUv(1, 1).setUv2(lx, ly);

        bb.addVertex(m, 0 ,1,0).setColor(r, g, b, a).setUv(0, 0).setUv2(lx, ly);
        bb.addVertex(m, 1,-1,-1).setColor(r, g, b, a).setUv((float) 0.5, (float) 0.5).setUv2(lx, ly);
        bb.addVertex(m, -1,-1,-1).setColor(r, g, b, a).setUv(1, 1).setUv2(lx, ly);

        bb.addVertex(m, 0,1,0).setColor(r, g, b, a).setUv(0, 0).setUv2(lx, ly);
        bb.addVertex(m, -1,-1,-1).setColor(r, g, b, a).setUv((float) 0.5, (float) 0.5).setUv2(lx, ly);
        bb.addVertex(m, -1,-1,1).setColor(r, g, b, a).setUv(1, 1).setUv2(lx, ly);
        buf.endBatch(type);

        RenderType type2 = ArcaneCircleRenderType.wrapCullLayer(ArcaneCircleRenderType.createArcaneCircleRenderType(
                RenderUtils.runes, 0, false));
		bb = buf.getBuffer(type2);
		m = stack.last().pose();

		// Square base at y = -1, drawn with a different render type from the sides.
		bb.addVertex(m, 1,-1,1).setColor(r, g, b, a).setUv(0, 0).setUv2(lx, ly);
		bb.addVertex(m, 1,-1,-1).setColor(r, g, b, a).setUv(0, 1).setUv2(lx, ly);
		bb.addVertex(m, -1,-1,-1).setColor(r, g, b, a).setUv(1, 1).setUv2(lx, ly);
		bb.addVertex(m, -1,-1,1).setColor(r, g, b, a).setUv(1, 0).setUv2(lx, ly);
        buf.endBatch(type2);

		// Unscale first, then unrotate: the reverse of the setup order.
		scaleM(stack, 0.08F, 0.15F, 0.08F, true);
		RenderUtils.rotateQ(-180,1,0,0,stack);
	}

	/**
	 * Applies the scale, or with unscale true its reciprocal to undo it. No component may be 0, or
	 * the undo divides by zero.
	 */
	public static void scaleM(PoseStack m, float x, float y, float z, boolean unscale){
		if(!unscale){
			m.scale(x,y,z);
		}
		else{
			m.scale(1/x,1/y,1/z);
		}
	}
}
