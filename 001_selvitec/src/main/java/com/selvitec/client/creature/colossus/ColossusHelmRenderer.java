package com.selvitec.client.creature.colossus;

import com.mojang.blaze3d.vertex.PoseStack;
import com.selvitec.SelvitecMaxMod;
import com.selvitec.client.creature.model.AnimatedModel;
import com.selvitec.client.creature.model.AnimatedPart;
import com.selvitec.registry.SelvitecItems;

import net.fabricmc.fabric.api.client.rendering.v1.ArmorRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;

/**
 * Draws the colossus helm on the wearer's head: the colossus's own helmet, scaled to a player.
 */
public final class ColossusHelmRenderer {
    private static final RenderType TYPE = RenderTypes.armorCutoutNoCull(SelvitecMaxMod.id("textures/entity/creature/colossus_helm.png"));

    private ColossusHelmRenderer() {}

    /** The helmet as a box model: a crown over the head with a visor in front. */
    static final class HelmModel extends AnimatedModel {
        HelmModel() {
            textureWidth = 64;
            textureHeight = 32;
            AnimatedPart helm = new AnimatedPart(this, 0, 0);
            helm.addBox(-4.5F, -9, -4.5F, 9, 9, 9);
            AnimatedPart crest = new AnimatedPart(this, 36, 0);
            crest.addBox(-1, -12, -3, 2, 3, 8);
            helm.addChild(crest);
        }
    }

    private static final HelmModel MODEL = new HelmModel();

    /** Hooks the helm's drawing to the head slot of every humanoid wearing it. */
    public static void register() {
        ArmorRenderer.register((poseStack, collector, stack, state, slot, light, contextModel) -> {
            poseStack.pushPose();
            contextModel.head.translateAndRotate(poseStack);
            collector.submitCustomGeometry(poseStack, TYPE, (pose, buffer) -> {
                PoseStack local = new PoseStack();
                local.last().pose().set(pose.pose());
                local.last().normal().set(pose.normal());
                MODEL.renderToBuffer(local, buffer, light, OverlayTexture.NO_OVERLAY, -1);
            });
            poseStack.popPose();
        }, SelvitecItems.COLOSSUS_HELM);
    }
}
