/*
 * Renders a greataxe swing effect, but only on the client whose local player cast it.
 * extractRenderState interpolates both the axe and the player positions and stores an offset that
 * moves the drawing from the axe entity onto the player, along with player yaw, orientation flags
 * and a fractional frame. submit translates by that offset, turns by the yaw and queues a solid
 * model posed from those values. Other viewers get visible false and only the base-class
 * submission.
 */
package com.selvitec.client.creature.colossus;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.creature.colossus.GreataxeSwingEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.phys.Vec3;

import org.joml.AxisAngle4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class GreataxeSwingRenderer extends EntityRenderer<GreataxeSwingEntity, GreataxeSwingRenderer.State> {
    private static final Identifier TEXTURE = SelvitecMaxMod.id("textures/entity/creature/forgebound_colossus.png");
    private final GreataxeSwingModel model = new GreataxeSwingModel();

    public GreataxeSwingRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    public static class State extends EntityRenderState {
        public boolean visible;
        public boolean vertical;
        public boolean rightHanded;
        public float frame;
        public Vec3 offset = Vec3.ZERO;
        public float yaw;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(GreataxeSwingEntity axe, State state, float delta) {
        super.extractRenderState(axe, state, delta);
        LocalPlayer player = Minecraft.getInstance().player;
        // False when there is no local player or it is not the caster, and then no other field is
        // updated.
        state.visible = player != null && player == axe.getCaster();
        if (state.visible) {
            Vec3 prevAxePos = new Vec3(axe.xOld, axe.yOld, axe.zOld);
            Vec3 prevPlayerPos = new Vec3(player.xOld, player.yOld, player.zOld);
            // A manual lerp, previous plus (current minus previous) times delta: previous x 10,
            // current 12, delta 0.25 gives 10.5.
            Vec3 axePos = prevAxePos.add(axe.position().subtract(prevAxePos).scale(delta));
            Vec3 playerPos = prevPlayerPos.add(player.position().subtract(prevPlayerPos).scale(delta));
            // Moves the swing from the axe entity's position onto the casting player
            state.offset = axePos.subtract(playerPos).scale(-1);
            // Offset equals player position minus axe position, for example axe x 5 and player x 3
            // gives -2, which shifts the render origin from x 5 to x 3.
            state.yaw = player.getYRot();
            state.vertical = axe.getVertical();
            state.rightHanded = player.getMainArm() == HumanoidArm.RIGHT;
            // Tick count plus the partial tick gives a fractional frame, so the swing animates
            // smoothly between ticks.
            state.frame = axe.tickCount + delta;
        }
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        if (state.visible) {
            poseStack.pushPose();
            poseStack.translate(state.offset.x(), state.offset.y(), state.offset.z());
            // Converts yaw from degrees to radians and rotates about negative Y, for example yaw
            // 90 turns π/2 about -Y.
            poseStack.rotate(new Quaternionf(new AxisAngle4f((float) Math.PI * state.yaw / 180, new Vector3f(0, -1, 0))));
            int light = state.lightCoords;
            GreataxeSwingModel model = this.model;
            collector.submitCustomGeometry(poseStack, RenderTypes.entitySolid(TEXTURE), (pose, buffer) -> {
                // Posed inside the callback because it runs later, reading the State values
                // captured for this frame.
                model.setupAnim(state.vertical, state.rightHanded, state.frame);
                // Seeds a fresh PoseStack with the callback's matrices because renderToBuffer
                // takes a stack.
                PoseStack stack = new PoseStack();
                stack.last().pose().set(pose.pose());
                stack.last().normal().set(pose.normal());

                model.renderToBuffer(stack, buffer, light, OverlayTexture.NO_OVERLAY, -1);
            });
            poseStack.popPose();
        }
        // Called even when the swing is not visible to this player.
        super.submit(state, poseStack, collector, camera);
    }
}
