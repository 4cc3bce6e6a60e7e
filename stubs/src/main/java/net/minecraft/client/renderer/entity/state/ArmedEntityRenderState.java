// Stand-in for Minecraft's ArmedEntityRenderState: a living entity's state with its main arm and held items.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.HumanoidArm;

public class ArmedEntityRenderState extends LivingEntityRenderState {
    public HumanoidArm mainArm = HumanoidArm.RIGHT;
}
