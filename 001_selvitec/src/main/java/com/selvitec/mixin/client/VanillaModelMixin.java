/*
 * Runs after the humanoid setupAnim and, only for the local player's render state, overwrites the
 * six limb parts by index from VanillaModelSettings, then calls resetApplied.
 */
package com.selvitec.mixin.client;

import com.selvitec.avatar.render.VanillaModelSettings;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Applies {@link VanillaModelSettings}' per-limb visibility and pose overrides at the very end of
 *  the humanoid setupAnim. Only the local player's model is affected; a part not in pose mode keeps
 *  its animated rotation. */
@Mixin(HumanoidModel.class)
abstract class VanillaModelMixin {

    /**
     * Parts are indexed 0 to 5 in this order: head, body, right arm, left arm, right leg, left
     * leg.
     */
    @Shadow @Final public ModelPart head;
    @Shadow @Final public ModelPart body;
    @Shadow @Final public ModelPart rightArm;
    @Shadow @Final public ModelPart leftArm;
    @Shadow @Final public ModelPart rightLeg;
    @Shadow @Final public ModelPart leftLeg;

    @Inject(method = "setupAnim(Lnet/minecraft/client/renderer/entity/state/HumanoidRenderState;)V",
            at = @At("TAIL"))
    private void selvitec$vanillaModel(HumanoidRenderState state, CallbackInfo ci) {
        // needsPass is checked first so nothing below runs when it is false; other humanoid render
        // states return here.
        if (!VanillaModelSettings.needsPass() || !((Object) state instanceof AvatarRenderState avatar)) return;
        Minecraft mc = Minecraft.getInstance();
        // Matching by entity id leaves other players' models unchanged; with no local player
        // nothing is applied.
        if (mc.player == null || avatar.id != mc.player.getId()) return;
        selvitec$part(0, head);
        selvitec$part(1, body);
        selvitec$part(2, rightArm);
        selvitec$part(3, leftArm);
        selvitec$part(4, rightLeg);
        selvitec$part(5, leftLeg);
        // resetApplied runs only after all six parts are set, and only on a pass that reached the
        // local player.
        VanillaModelSettings.resetApplied();
    }

    private static void selvitec$part(int i, ModelPart part) {
        // Visibility is written on every pass, whether or not the part is posed.
        part.visible = VanillaModelSettings.visible(i);
        if (VanillaModelSettings.posed(i)) {
            // Axes 0, 1 and 2 map to x, y and z rotation and replace the animated angles.
            part.xRot = VanillaModelSettings.poseRadians(i, 0);
            part.yRot = VanillaModelSettings.poseRadians(i, 1);
            part.zRot = VanillaModelSettings.poseRadians(i, 2);
        }
    }
}
