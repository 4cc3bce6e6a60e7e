/*
 * Draws a black fire effect for entities under the BLACK_BURNING effect, both around the entity in
 * the world and over the first-person view. registerBlackBurningRenderState copies each living
 * entity's effect status into its render state under a data key. renderEntityFire later reads only
 * that key, so the world fire shows only when the modifier is registered. renderEntityFire stacks
 * camera-facing quads textured from two block-atlas sprites. renderOverlayFire tilts the view for
 * hurt and death, then submits the screen fire through ScreenEffectRenderer with the second
 * sprite. atlasSize and uvShrinkRatio are standalone helpers for sprite UV math.
 */
package com.selvitec.arcana.render.overlay;

import com.google.common.reflect.TypeToken;
import com.selvitec.arcana.platform.event.RegisterRenderStateModifiersEvent;
import com.selvitec.arcana.platform.event.RenderLivingEvent;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.util.EffectUtil;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ScreenEffectRenderer;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.resources.Identifier;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Quaternionf;

public class RenderBlackBurning {
    static Identifier burn0 = Identifier.fromNamespaceAndPath("selvitec", "black_fire_layer_0");
    static Identifier burn1 = Identifier.fromNamespaceAndPath("selvitec", "black_fire_layer_1");
    /**
     * Both ids are mapped into the blocks atlas, so the two fire textures must be stitched there
     * for the lookups below to find them.
     */
    static SpriteId m0 = Sheets.BLOCKS_MAPPER.apply(burn0);
    static SpriteId m1 = Sheets.BLOCKS_MAPPER.apply(burn1);
    public static final RenderStateDataKey<Boolean> BLACK_BURNING_RENDER = RenderStateDataKey.create(() ->
        Identifier.fromNamespaceAndPath("selvitec", "black_burning_render").toString());

    public static void registerBlackBurningRenderState(RegisterRenderStateModifiersEvent event) {
        // Stores null rather than FALSE when the effect is absent, leaving the key unset on
        // entities that are not burning.
        event.registerEntityModifier(new TypeToken<LivingEntityRenderer<LivingEntity, LivingEntityRenderState, ?>>() {},
                (entity, renderState) -> renderState.setData(BLACK_BURNING_RENDER,
                        EffectUtil.hasBuff(entity, ModEffects.BLACK_BURNING.getDelegate()) ? Boolean.TRUE : null));
    }


    public static void renderEntityFire(RenderLivingEvent.Pre event) {
        // Comparing against Boolean.TRUE covers both the null stored for unaffected entities and
        // states the modifier never touched.
        if (!Boolean.TRUE.equals(event.getRenderState().getData(BLACK_BURNING_RENDER))) {
            return;
        }

        Quaternionf cameraRotation = new Quaternionf(Minecraft.getInstance().gameRenderer.mainCamera().rotation());
        TextureAtlasSprite fire0 = Minecraft.getInstance().getAtlasManager().get(m0);
        TextureAtlasSprite fire1 = Minecraft.getInstance().getAtlasManager().get(m1);
        event.getPoseStack().pushPose();
        // The whole stack is scaled by 1.4 times the bounding box width, and height is divided by
        // that scale so the loop counts in scaled units. Example: width 0.6 and height 1.8 give
        // scale 0.84 and height about 2.14; subtracting 0.45 per pass leaves 1.69, 1.24, 0.79,
        // 0.34, then a negative value, so five quads are drawn.
        float scale = event.getRenderState().boundingBoxWidth * 1.4F;
        event.getPoseStack().scale(scale, scale, scale);
        float radius = 0.5F;
        float height = event.getRenderState().boundingBoxHeight / scale;
        float yOffset = 0.0F;
        float zOffset = 0.0F;
        // Rotating by the camera orientation makes each flat quad face the viewer.
        event.getPoseStack().rotate(cameraRotation);
        // The (int) cast truncates the height, so the offset drops by 0.02 per whole scaled unit;
        // a height of 2.14 gives 0.3 - 2 * 0.02 = 0.26.
        event.getPoseStack().translate(0.0F, 0.0F, 0.3F - (int) height * 0.02F);

        int step = 0;
        // Block light is forced to the maximum of 15 so the fire looks self-lit; the entity's sky
        // light part is kept.
        int lightCoords = LightCoordsUtil.withBlock(event.getRenderState().lightCoords, 15);
        while (height > 0.0F) {
            // Even steps use the first sprite and odd steps the second. Because (step / 2) % 2
            // changes every two steps, U is mirrored on steps 0, 1, 4, 5 and so on, and left as is
            // on steps 2, 3, 6 and 7.
            TextureAtlasSprite sprite = (step % 2 == 0) ? fire0 : fire1;
            float u0 = sprite.getU0();
            float v0 = sprite.getV0();
            float u1 = sprite.getU1();
            float v1 = sprite.getV1();
            if ((step / 2) % 2 == 0) {
                float tmp = u1;
                u1 = u0;
                u0 = tmp;
            }

            // The lambda runs after the loop moves on, so it captures effectively final copies
            // rather than the loop variables, which keep changing.
            float quadRadius = radius;
            float quadYOffset = yOffset;
            float quadZOffset = zOffset;
            float quadU0 = u0;
            float quadV0 = v0;
            float quadU1 = u1;
            float quadV1 = v1;
            int quadLightCoords = lightCoords;

            event.getSubmitNodeCollector().submitCustomGeometry(
                    event.getPoseStack(),
                    RenderTypes.entityCutoutCull(fire0.atlasLocation()),
                    (pose, buffer) -> {
                        // Each quad spans -radius to +radius in x and is 1.4 units tall;
                        // subtracting the negative yOffset raises every later quad.
                        fireVertex(pose, buffer, -quadRadius, 0.0F - quadYOffset, quadZOffset, quadU1, quadV1, quadLightCoords);
                        fireVertex(pose, buffer, quadRadius, 0.0F - quadYOffset, quadZOffset, quadU0, quadV1, quadLightCoords);
                        fireVertex(pose, buffer, quadRadius, 1.4F - quadYOffset, quadZOffset, quadU0, quadV0, quadLightCoords);
                        fireVertex(pose, buffer, -quadRadius, 1.4F - quadYOffset, quadZOffset, quadU1, quadV0, quadLightCoords);
                    }
            );

            // Each next layer sits 0.45 higher, 10% narrower and 0.03 further along negative z, so
            // the flame tapers as it rises.
            height -= 0.45F;
            yOffset -= 0.45F;
            radius *= 0.9F;
            zOffset -= 0.03F;
            step++;
        }
        event.getPoseStack().popPose();
    }

    private static void fireVertex(
            PoseStack.Pose pose,
            VertexConsumer buffer,
            float x,
            float y,
            float z,
            float u,
            float v,
            int lightCoords
    ) {
        // Color -1 is opaque white, so the sprite keeps its own colors; every vertex gets an
        // upward (+Y) normal.
        buffer.addVertex(pose, x, y, z)
                .setColor(-1)
                .setUv(u, v)
                .setUv1(0, 10)
                .setLight(lightCoords)
                .setNormal(pose, 0.0F, 1.0F, 0.0F);
    }

    public static void renderOverlayFire(PoseStack matrix, SubmitNodeCollector submitNodeCollector, float partialTicks) {
        Minecraft mc = Minecraft.getInstance();
        // The overlay is skipped outside first person or while the camera entity sleeps, and the
        // effect check is made on the local player, not on the camera entity.
        boolean flag = mc.getCameraEntity() instanceof LivingEntity && ((LivingEntity)mc.getCameraEntity()).isSleeping();
        if (mc.options.getCameraType().isFirstPerson() && !flag && EffectUtil.hasBuff(mc.player, ModEffects.BLACK_BURNING.getDelegate())) {
            matrix.pushPose();
            // The tilt is applied between push and pop, so it affects only this fire and not later
            // submissions.
            hurtCameraEffect(matrix, partialTicks);
            renderFire(mc, matrix, submitNodeCollector);
            matrix.popPose();
        }
    }
    private static void hurtCameraEffect(PoseStack matrixStackIn, float partialTicks) {
        if (Minecraft.getInstance().getCameraEntity() instanceof LivingEntity livingentity) {
            // f is the hurt ticks still left; it is negative when the entity is not hurt, and then
            // the method returns before any hurt roll.
            float f = livingentity.hurtTime - partialTicks;
            if (livingentity.getHealth() <= 0.0F) {
                // On death the roll grows with deathTime, capped at 20: 40 - 8000 / (f1 + 200) is
                // 0 degrees at f1 = 0 and about 3.6 degrees at f1 = 20.
                float f1 = Math.min(livingentity.deathTime + partialTicks, 20.0F);
                matrixStackIn.rotate(Axis.ZP.rotationDegrees(40.0F - 8000.0F / (f1 + 200.0F)));
            }

            if (f < 0.0F) {
                return;
            }

            // f is normalized over hurtDuration, then shaped by sin(f^4 * pi). This reaches its
            // 14-degree peak when f^4 = 0.5 (f about 0.84) and falls back to 0 at f = 1.
            f /= livingentity.hurtDuration;
            f = Mth.sin(f * f * f * f * (float) Math.PI);
            matrixStackIn.rotate(Axis.ZP.rotationDegrees(-f * 14.0F));
        }

    }
    private static void renderFire(Minecraft minecraftIn, PoseStack matrixStackIn, SubmitNodeCollector submitNodeCollector) {
        ScreenEffectRenderer.submitFire(matrixStackIn, submitNodeCollector, Minecraft.getInstance().getAtlasManager().get(m1));
    }
    /**
     * Recovers the atlas size from one sprite, because pixel size divided by UV span equals the
     * atlas size. Example: a 16-pixel-wide sprite spanning 0.015625 in U gives 1024. The larger of
     * the width and height estimates is returned.
     */
    public static float atlasSize(TextureAtlasSprite t) {
        float f = t.contents().width() / (t.getU1() - t.getU0());
        float f1 = t.contents().height() / (t.getV1() - t.getV0());
        return Math.max(f1, f);
    }

    /**
     * Gives the UV fraction that four pixels cover in the larger atlas dimension; a 1024 atlas
     * gives 0.00390625.
     */
    public static float uvShrinkRatio(TextureAtlasSprite t) {
        return 4.0F / atlasSize(t);
    }


}
