/*
 * Draws the local player's own arm in first person while they hold a ScrollCase. renderHand checks
 * each hand against the event's hand and hands the event's pose stack, collector, light and swing
 * to renderArmFirstPerson. That method adds swing-driven offsets to fixed per-side offsets,
 * rotations and a 0.8 scale, then has the player's renderer draw the bare right or left arm with
 * the skin texture. Invisible or absent players get nothing.
 */
package com.selvitec.arcana.client;

import com.selvitec.arcana.item.scroll_case.ScrollCase;
import com.selvitec.arcana.platform.event.RenderHandEvent;
import com.selvitec.arcana.render.RenderUtils;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.PlayerModelPart;

public class ScrollCaseClientEffect {

    public static void renderHand(RenderHandEvent event) {
        if (Minecraft.getInstance().player == null) return;
        if (Minecraft.getInstance().player.isInvisible()) {
            return;
        }
        if (Minecraft.getInstance().player.getMainHandItem().getItem() instanceof ScrollCase && event.getHand() == InteractionHand.MAIN_HAND) {
            // The default hand render is cancelled only while the equip progress is positive, but
            // the arm is still drawn here with equip progress 0.
            if (event.getEquipProgress() > 0) event.setCanceled(true);
            renderArmFirstPerson(event.getPoseStack(), event.getSubmitNodeCollector(), event.getPackedLight(), 0.0F, event.getSwingProgress(),
                    Minecraft.getInstance().player.getMainArm());
        }
        if (Minecraft.getInstance().player.getOffhandItem().getItem() instanceof ScrollCase && event.getHand() == InteractionHand.OFF_HAND) {
            // The off-hand arm is the one opposite the main arm, and a swing of 0 keeps it still.
            renderArmFirstPerson(event.getPoseStack(), event.getSubmitNodeCollector(), event.getPackedLight(), 0.0F, 0.0F,
                    Minecraft.getInstance().player.getMainArm().getOpposite());
        }
    }

    public static void renderArmFirstPerson(PoseStack matrixStackIn, SubmitNodeCollector submitNodeCollector, int combinedLightIn, float equippedProgress, float swingProgress, HumanoidArm side) {

        matrixStackIn.pushPose();
        // flag is true for the right arm, and f (1 right, -1 left) mirrors the x offsets and the
        // rotations.
        boolean flag = side != HumanoidArm.LEFT;
        float f = flag ? 1.0F : -1.0F;
        // With swingProgress 0.25, f1 is 0.5, so f2 = -0.3, f3 = 0.4·sin(π) = 0 and f4 =
        // -0.4·sin(π/4) ≈ -0.283. At swing 0 all three are 0.
        float f1 = Mth.sqrt(swingProgress);
        float f2 = -0.3F * Mth.sin(f1 * (float) Math.PI);
        float f3 = 0.4F * Mth.sin(f1 * ((float) Math.PI * 2F));
        float f4 = -0.4F * Mth.sin(swingProgress * (float) Math.PI);
        // The passed equip progress is discarded, so the -0.6 equip term in the next translate is
        // always zero.
        equippedProgress = 0.0F;
        matrixStackIn.translate(f * (f2 + 0.64000005F), f3 + -0.6F + equippedProgress * -0.6F, f4 + -0.71999997F);
        LocalPlayer localplayer = Minecraft.getInstance().player;
        // The renderer is cast through Object to the player avatar type so its renderRightHand and
        // renderLeftHand can be called.
        AvatarRenderer<AbstractClientPlayer> playerrenderer = (AvatarRenderer<AbstractClientPlayer>) (Object) Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(localplayer);
        if (flag) {
            matrixStackIn.translate(0 - 0.175, 0.275, 0.170625);
            RenderUtils.rotateQ(2.0F, 0.0F, 1.0F, 0.0F, matrixStackIn);
            RenderUtils.rotateQ(26.0F, 0.0F, 0.0F, 1.0F, matrixStackIn);
            RenderUtils.rotateQ(-9.0F, 1.0F, 0.0F, 0.0F, matrixStackIn);
            matrixStackIn.scale(0.8F, 0.8F, 0.8F);
        } else {
            matrixStackIn.translate(0.175, 0.275, 0.170625);
            RenderUtils.rotateQ(-1.0F, 0.0F, 1.0F, 0.0F, matrixStackIn);
            RenderUtils.rotateQ(-26.0F, 0.0F, 0.0F, 1.0F, matrixStackIn);
            RenderUtils.rotateQ(-9.0F, 1.0F, 0.0F, 0.0F, matrixStackIn);
            matrixStackIn.scale(0.8F, 0.8F, 0.8F);
        }
        matrixStackIn.rotate(Axis.YP.rotationDegrees(f * 45.0F));
        // f5 uses the squared swing and so rises later than f6, which uses its square root. At
        // swing 0.5, f5 = sin(0.25π) ≈ 0.707 and f6 = sin(0.707π) ≈ 0.80.
        float f5 = Mth.sin(swingProgress * swingProgress * (float) Math.PI);
        float f6 = Mth.sin(f1 * (float) Math.PI);
        matrixStackIn.rotate(Axis.YP.rotationDegrees(f * f6 * 70.0F));
        matrixStackIn.rotate(Axis.ZP.rotationDegrees(f * f5 * -20.0F));
        RenderUtils.bindTexture(localplayer.getSkin().body().texturePath());
        matrixStackIn.translate(f * -1.0F, 3.6F, 3.5);
        matrixStackIn.rotate(Axis.ZP.rotationDegrees(f * 120.0F));
        matrixStackIn.rotate(Axis.XP.rotationDegrees(200.0F));
        matrixStackIn.rotate(Axis.YP.rotationDegrees(f * -135.0F));
        matrixStackIn.translate(f * 5.6F, 0.0, 0.0);
        // The sleeve layer is drawn only if the player's skin settings show that sleeve.
        if (flag) {
            playerrenderer.renderRightHand(matrixStackIn, submitNodeCollector, combinedLightIn, localplayer.getSkin().body().texturePath(), localplayer.isModelPartShown(PlayerModelPart.RIGHT_SLEEVE));
        } else {
            playerrenderer.renderLeftHand(matrixStackIn, submitNodeCollector, combinedLightIn, localplayer.getSkin().body().texturePath(), localplayer.isModelPartShown(PlayerModelPart.LEFT_SLEEVE));
        }

        // Popping the pose undoes every transform above, so later hand rendering starts from the
        // caller's pose.
        matrixStackIn.popPose();
    }
}
