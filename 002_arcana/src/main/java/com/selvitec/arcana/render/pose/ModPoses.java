/*
 * Holds two arm-pose proxies on HumanoidModel.ArmPose, each given an argument array ending in its
 * transformer: the rifle pose with both flags true, the Usurper's Edge pose with both false.
 */
package com.selvitec.arcana.render.pose;

import com.selvitec.arcana.platform.common.EnumProxy;

import net.minecraft.client.model.HumanoidModel;

public class ModPoses {

	public static final EnumProxy<HumanoidModel.ArmPose> SelvitecArcana_ARMPOSE_PROXY = new EnumProxy<HumanoidModel.ArmPose>(HumanoidModel.ArmPose.class, new Object[]{true, true, new RiflePose()});
	public static final EnumProxy<HumanoidModel.ArmPose> SelvitecArcana_USURPERS_EDGE_ARMPOSE_PROXY = new EnumProxy<HumanoidModel.ArmPose>(HumanoidModel.ArmPose.class, new Object[]{false, false, new UsurpersEdgePose()});
}
