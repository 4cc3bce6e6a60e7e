// Stand-in for Minecraft's ParrotRenderState: a parrot's pose and wing swing.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.client.model.animal.parrot.ParrotModel;

public class ParrotRenderState extends LivingEntityRenderState {
    public ParrotModel.Pose pose = ParrotModel.Pose.FLYING;
    public float flapAngle;
}
