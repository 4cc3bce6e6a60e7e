// Stand-in for Minecraft's HumanoidModel: the head, body, arm and leg parts of a humanoid model, posed from its state.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

public class HumanoidModel<T extends HumanoidRenderState> extends EntityModel<T> {
    public final ModelPart head;
    public final ModelPart hat;
    public final ModelPart body;
    public final ModelPart rightArm;
    public final ModelPart leftArm;
    public final ModelPart rightLeg;
    public final ModelPart leftLeg;

    public HumanoidModel(ModelPart root) {
        super(root);
        this.head = root.getChild("head");
        this.hat = head.hasChild("hat") ? head.getChild("hat") : head;
        this.body = root.getChild("body");
        this.rightArm = root.getChild("right_arm");
        this.leftArm = root.getChild("left_arm");
        this.rightLeg = root.getChild("right_leg");
        this.leftLeg = root.getChild("left_leg");
    }

    /** The head follows the state's look; limbs keep their built pose in the stand-in. */
    @Override
    public void setupAnim(T state) {
        super.setupAnim(state);
        head.xRot = state.xRot * ((float) Math.PI / 180F);
        head.yRot = state.yRot * ((float) Math.PI / 180F);
    }

    /** How a humanoid holds what is in one hand. */
    public enum ArmPose {
        EMPTY, ITEM, BLOCK, BOW_AND_ARROW, THROW_SPEAR, CROSSBOW_CHARGE, CROSSBOW_HOLD, SPYGLASS, TOOT_HORN, BRUSH, SPEAR
    }
}
