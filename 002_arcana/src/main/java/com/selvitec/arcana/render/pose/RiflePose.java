/*
 * Points both arms forward along the head's pitch and yaw, then, only for the right arm, removes a
 * time-based sway from both arms with opposite signs.
 */
package com.selvitec.arcana.render.pose;

import com.selvitec.arcana.platform.client.IArmPoseTransformer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;

public class RiflePose implements IArmPoseTransformer {

	@Override
	public void applyTransform(HumanoidModel<?> model, HumanoidRenderState entity, HumanoidArm leftOrRight)
	{
		float bob = entity.ageInTicks;
		model.rightArm.yRot = -0.1F + model.head.yRot;
		// The left arm yaws 0.5 rad past the head (0.1 + 0.4); the right arm yaws -0.1.
		model.leftArm.yRot = 0.1F + model.head.yRot + 0.4F;
		model.rightArm.xRot = (-(float)Math.PI / 2F) + model.head.xRot;
		model.leftArm.xRot = (-(float)Math.PI / 2F) + model.head.xRot;

		if(leftOrRight == HumanoidArm.RIGHT) {
			unbobModelPart(model.rightArm, bob, 1.0F);
			unbobModelPart(model.leftArm, bob, -1.0F);
		}
	}
	
	public static void unbobModelPart(ModelPart pModelPart, float pAgeInTicks, float pMultiplier) {
		// At ageInTicks 0, cos is 1 and sin is 0, so zRot drops by 0.1 times the multiplier and
		// xRot is unchanged.
		pModelPart.zRot -= pMultiplier * (Mth.cos(pAgeInTicks * 0.09F) * 0.05F + 0.05F);
		pModelPart.xRot -= pMultiplier * Mth.sin(pAgeInTicks * 0.067F) * 0.05F;
	}
}
