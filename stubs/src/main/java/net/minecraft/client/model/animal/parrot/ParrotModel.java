// Stand-in for Minecraft's ParrotModel: the parrot's model; its parts are the game's and are not rebuilt, so posing it changes nothing here.
package net.minecraft.client.model.animal.parrot;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.ParrotRenderState;

public class ParrotModel extends EntityModel<ParrotRenderState> {
    public ParrotModel(ModelPart root) {
        super(root);
    }

    /** How a parrot holds itself. */
    public enum Pose {
        FLYING, STANDING, SITTING, PARTY, ON_SHOULDER
    }
}
