/*
 * Places the arm holding the blade at a fixed pivot and rotation, overwriting earlier values
 * rather than adding to them; the left arm gets the right arm's pose mirrored.
 */
package com.selvitec.arcana.render.pose;

import com.selvitec.arcana.platform.client.IArmPoseTransformer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.world.entity.HumanoidArm;

public class UsurpersEdgePose implements IArmPoseTransformer {
	
	private static final float RIGHT_X = -8.0F;
	private static final float ARM_Y = 2.0F;
	private static final float ARM_Z = 0.0F;

	private static final float X_ROT = (float) Math.toRadians(150);
	private static final float Y_ROT = (float) Math.toRadians(180);
	private static final float Z_ROT = (float) Math.toRadians(-20);
	
	
	@Override
	public void applyTransform(HumanoidModel<?> model, HumanoidRenderState state, HumanoidArm hand)
	{
			// Any hand other than RIGHT, null included, takes the mirrored branch: x becomes 8,
			// yRot -180° and zRot +20°, while y, z and xRot stay as they are.
			if(hand == HumanoidArm.RIGHT)
{
				poseArm(model.rightArm, RIGHT_X, ARM_Y, ARM_Z, X_ROT, Y_ROT, Z_ROT);
			}
			else
{
				poseArm(model.leftArm, -RIGHT_X, ARM_Y, ARM_Z, X_ROT, -Y_ROT, -Z_ROT);
			}

	}
	private static void poseArm(ModelPart arm, float x, float y, float z, float xRot, float yRot, float zRot)
{
		arm.x = x;
		arm.y = y;
		arm.z = z;
		arm.xRot = xRot;
		arm.yRot = yRot;
		arm.zRot = zRot;
	}
}
