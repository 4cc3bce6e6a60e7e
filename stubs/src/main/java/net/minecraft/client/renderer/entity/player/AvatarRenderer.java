// Stand-in for Minecraft's AvatarRenderer: draws players with the player model and its layers.
package net.minecraft.client.renderer.entity.player;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;

public class AvatarRenderer<AvatarlikeEntity extends Player> extends LivingEntityRenderer<AvatarlikeEntity, AvatarRenderState, PlayerModel> {
    private static final Identifier SKIN = Identifier.withDefaultNamespace("textures/entity/player/wide/steve.png");

    public AvatarRenderer(EntityRendererProvider.Context context, boolean slim) {
        super(context, new PlayerModel(root(), slim), 0.5F);
    }

    /** The humanoid parts, without cubes: the stand-in has no vanilla model geometry. */
    private static ModelPart root() {
        Map<String, ModelPart> parts = new HashMap<>();
        for (String name : List.of("head", "body", "right_arm", "left_arm", "right_leg", "left_leg")) {
            parts.put(name, new ModelPart(List.of(), new HashMap<>()));
        }
        return new ModelPart(List.of(), parts);
    }

    /** The right arm alone, as the first-person view shows it. */
    public void renderRightHand(com.mojang.blaze3d.vertex.PoseStack poseStack, net.minecraft.client.renderer.SubmitNodeCollector collector,
                                int light, Identifier skin, boolean sleeve) {
        collector.submitModelPart(getModel().rightArm, poseStack, net.minecraft.client.renderer.rendertype.RenderTypes.entityTranslucent(skin),
                light, net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, null);
    }

    /** The left arm alone, as the first-person view shows it. */
    public void renderLeftHand(com.mojang.blaze3d.vertex.PoseStack poseStack, net.minecraft.client.renderer.SubmitNodeCollector collector,
                               int light, Identifier skin, boolean sleeve) {
        collector.submitModelPart(getModel().leftArm, poseStack, net.minecraft.client.renderer.rendertype.RenderTypes.entityTranslucent(skin),
                light, net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, null);
    }

    @Override
    public AvatarRenderState createRenderState() {
        return new AvatarRenderState();
    }

    @Override
    public void extractRenderState(AvatarlikeEntity player, AvatarRenderState state, float partialTick) {
        super.extractRenderState(player, state, partialTick);
        state.id = player.getId();
        state.nameTag = player.getName();
    }

    @Override
    public Identifier getTextureLocation(AvatarRenderState state) {
        return SKIN;
    }

    /** A crouching player is drawn an eighth of a block lower, as the game does. */
    @Override
    public net.minecraft.world.phys.Vec3 getRenderOffset(AvatarRenderState state) {
        return state.isCrouching ? new net.minecraft.world.phys.Vec3(0.0, state.scale * -2.0F / 16.0, 0.0) : super.getRenderOffset(state);
    }
}
