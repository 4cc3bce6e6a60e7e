package com.selvitec.cinematic.client;

import com.selvitec.cinematic.station.StationKind;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;

/** Draws the hammer in the right hand of a player working at an anvil, scaled by how far it is shown. */
public final class PropLayer extends RenderLayer<AvatarRenderState, PlayerModel> {
    public PropLayer (RenderLayerParent<AvatarRenderState, PlayerModel> parent) {
        super(parent);
    }

    /** How far the hammer is shown for a player, 0 when not at an anvil. */
    public static double hammer (Entity entity) {
        return hammer(entity.getId());
    }

    public static double hammer (int entityId) {
        // Non-zero only at an anvil, driven by the time since that player's last move.
        return ClientPayloads.atStation(entityId) == StationKind.ANVIL ? AnvilStation.hammerShown(ClientMenus.sinceMove(entityId)) : 0.0;
    }

    @Override
    public void submit (PoseStack pose, SubmitNodeCollector features, int light, AvatarRenderState player, float netHeadYaw, float headPitch) {
        double shown = hammer(player.id);
        // Skips the hand transform and draw when the hammer is practically hidden.
        if (shown <= 0.001) return;
        pose.pushPose();
        ((PlayerModel) this.getParentModel()).translateToHand(player, HumanoidArm.RIGHT, pose);
        HammerModel.renderInArm(pose, features, shown, light);
        pose.popPose();
    }
}
