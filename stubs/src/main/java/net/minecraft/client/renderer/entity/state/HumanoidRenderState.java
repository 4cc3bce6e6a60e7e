// Stand-in for Minecraft's HumanoidRenderState: an armed entity's state as a humanoid model poses it.
package net.minecraft.client.renderer.entity.state;

public class HumanoidRenderState extends ArmedEntityRenderState {
    public float swimAmount;
    public float attackTime;
    public boolean isCrouching;
    /** How each arm holds its item. */
    public net.minecraft.client.model.HumanoidModel.ArmPose rightArmPose = net.minecraft.client.model.HumanoidModel.ArmPose.EMPTY;
    public net.minecraft.client.model.HumanoidModel.ArmPose leftArmPose = net.minecraft.client.model.HumanoidModel.ArmPose.EMPTY;
}
