// Stand-in for Minecraft's PlayerItemInHandLayer: the held-item layer of a player-shaped entity.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

public class PlayerItemInHandLayer<S extends AvatarRenderState, M extends EntityModel<S>> extends ItemInHandLayer<S, M> {
    public PlayerItemInHandLayer(RenderLayerParent<S, M> renderer) {
        super(renderer);
    }

    @Override
    protected void submitArmWithItem(S state, ItemStackRenderState item, ItemStack itemStack, HumanoidArm arm,
                                     PoseStack poseStack, SubmitNodeCollector collector, int lightCoords) {
        // Only delegates, whereas Minecraft's player layer draws a spyglass in use at the eye
        // instead.
        super.submitArmWithItem(state, item, itemStack, arm, poseStack, collector, lightCoords);
    }
}
