package com.selvitec.client.creature.colossus;

import com.selvitec.client.creature.model.AnimatedModel;
import com.selvitec.client.creature.model.AnimatedPart;
import com.selvitec.creature.colossus.GreataxeSwings;

import net.minecraft.util.Mth;

/**
 * The greataxe in its swinger's hands: raised and brought down overhead, or swept across from one
 * side to the other, over the swing's length.
 */
public class GreataxeSwingModel extends AnimatedModel {
    private final AnimatedPart grip;

    public GreataxeSwingModel() {
        textureWidth = 64;
        textureHeight = 64;
        grip = new AnimatedPart(this, 0, 0);
        grip.setRotationPoint(0, 0, 0);
        grip.addBox(-0.5F, -24, -0.5F, 1, 24, 1);
        AnimatedPart head = new AnimatedPart(this, 8, 0);
        head.setRotationPoint(0, -22, 0);
        head.addBox(-0.5F, -3, 0, 1, 8, 10);
        grip.addChild(head);
        setDefaultPose();
    }

    public void setupAnim(boolean vertical, boolean rightHanded, float frame) {
        resetToDefaultPose();
        float length = vertical ? GreataxeSwings.SWING_DURATION_VER : GreataxeSwings.SWING_DURATION_HOR;
        // Eases through the swing: slow wind-up, fast cut, slow follow-through.
        float t = Mth.clamp(frame / length, 0F, 1F);
        float eased = t * t * (3 - 2 * t);
        float side = rightHanded ? 1 : -1;
        if (vertical) {
            grip.rotateAngleX = Mth.lerp(eased, -2.6F, 1.4F);
        } else {
            grip.rotateAngleX = -1.4F;
            grip.rotateAngleY = side * Mth.lerp(eased, 1.8F, -1.8F);
        }
    }
}
