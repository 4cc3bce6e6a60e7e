// Stand-in for Minecraft's PlayerModel: the humanoid model that players are drawn with.
package net.minecraft.client.model.player;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

public class PlayerModel extends HumanoidModel<AvatarRenderState> {
    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
    }

    /** Moves the pose to the given arm's shoulder, turned as the arm is, so a held thing follows the hand. */
    public void translateToHand(AvatarRenderState state, net.minecraft.world.entity.HumanoidArm arm,
                                com.mojang.blaze3d.vertex.PoseStack pose) {
        ModelPart part = arm == net.minecraft.world.entity.HumanoidArm.RIGHT ? rightArm : leftArm;
        pose.translate(part.x / 16.0F, part.y / 16.0F, part.z / 16.0F);
        if (part.zRot != 0.0F || part.yRot != 0.0F || part.xRot != 0.0F) {
            pose.mulPose(new org.joml.Quaternionf().rotationZYX(part.zRot, part.yRot, part.xRot));
        }
    }
}
