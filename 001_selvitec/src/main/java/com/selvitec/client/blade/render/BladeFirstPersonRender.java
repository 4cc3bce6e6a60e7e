package com.selvitec.client.blade.render;

import com.selvitec.blade.state.BladeState;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.item.ItemStack;

/**
 * First-person in-hand blade rendering. The per-hand gate is a static context
 * set around each hand's draw.
 */
public final class BladeFirstPersonRender {
    /**
     * Shared static context: beginHand and endHand must bracket each hand's submitHeld call, or a
     * stale flag applies to the next draw.
     */
    private static boolean handBlade;
    private static boolean handMain;
    private BladeFirstPersonRender() {}

    /** Records which hand is being drawn and whether it holds a blade. */
    public static void beginHand(ItemStack stack, boolean mainHand) {
        handBlade = BladeState.has(stack);
        handMain = mainHand;
    }

    public static void endHand() {
        // Resetting both flags makes a submitHeld call outside a bracket render the stack
        // normally.
        handBlade = false;
        handMain = false;
    }

    /**
     * Draw the held stack: a blade stack renders only from the main hand and
     * is fully suppressed in the off hand; other stacks render normally.
     */
    public static void submitHeld(ItemStackRenderState item, PoseStack pose,
                                  SubmitNodeCollector collector,
                                  int light, int overlay, int outline) {
        // Non-blade stacks go through the vanilla item submission unchanged.
        if (!handBlade) {
            item.submit(pose, collector, light, overlay, outline);
            return;
        }
        // A blade in the off hand draws nothing at all.
        if (handMain) render(pose, collector, light);
    }

    /**
     * Renders the main-hand blade in first person, replacing the incoming hand
     * transform with one aimed along the player's pitch.
     */
    public static void render(PoseStack pose, SubmitNodeCollector collector, int light) {
        var mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // Third person, sleeping and spectator views draw no first-person blade.
        if (player == null || mc.options.getCameraType() != CameraType.FIRST_PERSON
                || player.isSleeping()) return;
        if (mc.gameMode == null || mc.gameMode.isSpectator()) return;

        ItemStack stack = player.getMainHandItem();
        // A no-scabbard blade draws nothing in first person.
        if (!BladeState.has(stack) || BladeState.of(stack).isNoScabbard()) return;

        BladeHoldState hold = BladeHoldState.capture(player, mc.getDeltaTracker().getGameTimeDeltaPartialTick(true));
        if (hold == null) return;
        // The push is paired with a pop in finally, so an exception in the draw cannot leave the
        // pose stack unbalanced.
        pose.pushPose();
        try {
            // Discard the incoming transform and rebuild it from scratch.
            pose.last().setIdentity();
            pose.translate(0f, 0f, -0.5f);
            pose.mulPose(Axis.ZP.rotationDegrees(180f));
            pose.scale(1.2f, 1f, 1f);
            // The last call applies to vertices first. The model is pitched, stretched 1.2× on x,
            // flipped 180° about z, then pushed 0.5 forward.
            pose.mulPose(Axis.XP.rotationDegrees(-player.getXRot()));
            LayerMainBlade.draw(pose, collector, light, hold);
        } finally {
            pose.popPose();
        }
    }
}
