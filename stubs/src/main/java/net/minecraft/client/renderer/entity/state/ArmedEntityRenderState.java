// Stand-in for Minecraft's ArmedEntityRenderState: a living entity's state with its main arm and held items.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.HumanoidArm;

public class ArmedEntityRenderState extends LivingEntityRenderState {
    public HumanoidArm mainArm = HumanoidArm.RIGHT;
    /** Ticks the entity has been using the item in its right and its left hand. */
    public float rightHandItemUseTicks;
    public float leftHandItemUseTicks;

    public float ticksUsingItem(HumanoidArm arm) {
        return arm == HumanoidArm.RIGHT ? rightHandItemUseTicks : leftHandItemUseTicks;
    }

    /** Progress (0..1) of the arm's swing this frame. */
    public float swingAnimation;
}
