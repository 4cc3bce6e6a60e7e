// Stand-in for Minecraft's HumanoidRenderState: an armed entity's state as a humanoid model poses it.
package net.minecraft.client.renderer.entity.state;

public class HumanoidRenderState extends ArmedEntityRenderState {
    public float swimAmount;
    public float attackTime;
    public boolean isCrouching;
}
