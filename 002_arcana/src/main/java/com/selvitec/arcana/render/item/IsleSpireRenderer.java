/*
 * Draws the IsleSpire item as its standalone model plus four rune spirals that turn about the
 * vertical axis as client ticks pass. extractArgument runs first and fills a
 * MagicalItemRenderState with the render flag, the tick count and the looked-up model. submit
 * reads only that state, so what it draws depends on those three values and fixed constants. The
 * spin speed is the Kingsbrand ring-speed config value times eight. The spiral texture offset
 * follows the same angle, so the runes scroll in step with the turn.
 */
package com.selvitec.arcana.render.item;

import com.selvitec.arcana.SelvitecArcanaMod;
import com.selvitec.arcana.client.ClientHandler;
import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.item.lance.IsleSpire;
import com.selvitec.arcana.platform.client.model.StandaloneModelKey;
import com.selvitec.arcana.render.ArcaneCircleRenderType;
import com.selvitec.arcana.render.RenderBaseItem;
import com.selvitec.arcana.render.RenderUtils;
import com.selvitec.arcana.render.geometry.SpiralGeometry;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

public class IsleSpireRenderer implements SpecialModelRenderer<MagicalItemRenderState> {
    /**
     * Each spiral gets its own scope string for createScopedRunesRenderType, one per spiral.
     */
    private static final String RUNE_SCOPE_1 = "isle_spire_renderer_1";
    private static final String RUNE_SCOPE_2 = "isle_spire_renderer_2";
    private static final String RUNE_SCOPE_3 = "isle_spire_renderer_3";
    private static final String RUNE_SCOPE_4 = "isle_spire_renderer_4";
    public IsleSpireRenderer(){}


    public IsleSpireRenderer(BlockEntityRenderDispatcher blockEntityRenderDispatcher, EntityModelSet entityModelSet) {

    }

    @Override
    public void getExtents(Consumer<Vector3fc> output) {

    }

    @Override
    public @Nullable MagicalItemRenderState extractArgument(ItemStack stack) {
        MagicalItemRenderState state = new MagicalItemRenderState();
        // The stack must hold an IsleSpire, and SelvitecArcanaMod.jousting.shouldRender must also
        // accept it.
        state.render = stack.getItem() instanceof IsleSpire && SelvitecArcanaMod.jousting.shouldRender(stack);
        // Without a loaded level the time is 0, so the spirals stay at their starting angle and
        // texture offset.
        state.time = Minecraft.getInstance().level != null ? ClientHandler.clientTickCounter : 0;
        state.model = StandaloneModelKey.lookup(RenderBaseItem.isle_spire.key);
        return state;
    }

    @Override
    public void submit(@Nullable MagicalItemRenderState state, PoseStack matrix, SubmitNodeCollector submitNodeCollector, int lightCoords, int overlayCoords, boolean hasFoil, int outlineColor) {
        // A null state, or one whose render flag is false, draws nothing at all, not even the base
        // model.
        if(state != null && state.render) {
            // The push and pop around the base model keep any transform applied while drawing it
            // from reaching the spirals.
            matrix.pushPose();
            RenderBaseItem.render(state.model, matrix, submitNodeCollector, null, true);
            matrix.popPose();
            float x = 0;
            float y = 0;
            float translateX = 0.53f;
            float translateY = 0.5f;
            float translateZ = 0.52f;
            float alpha = 1;
            // With the config value at 1 this is 8 degrees per tick, one full turn every 45 ticks.
            double ringSpeed = MTConfig.POWER_CONSOLIDATION_KINGSBRAND_RING_SPEED * 8;
            float ringDistance = 90;
            float scale = 1;
            // Time is wrapped after scaling, so the spin stays continuous for any speed. With
            // ringSpeed 2 and time 200, x = 400 % 360 = 40.
            x += (float) (state.time * ringSpeed % 360);
            x %= 360;
            matrix.pushPose();
            matrix.translate(translateX, translateY, translateZ);
            // The order matters. After moving to the spiral centre, the stack is turned by y (zero
            // here), then flipped 180 degrees about X, then spun by -x about the flipped Y axis.
            RenderUtils.rotateQ(y, 0.0F, 1.0F, 0.0F, matrix);
            RenderUtils.rotateQ(180, 1.0F, 0.0F, 0.0F, matrix);
            RenderUtils.rotateQ(-x, 0.0F, 1.0F, 0.0F, matrix);
            // 240 for both light coordinates is the top of Minecraft's light-map range, and
            // lightCoords is not passed on, so the spirals are drawn at that fixed brightness.
            int lx = 240;
            int ly = 240;
            float r = 191;
            float g = 241;
            float b = 251;
            // The 0–255 channels become 0–1 fractions: 191, 241 and 251 give about 0.749, 0.945
            // and 0.984.
            r /= 255.0F;
            g /= 255.0F;
            b /= 255.0F;
            RenderType runes1 = ArcaneCircleRenderType.wrapCullLayer(ArcaneCircleRenderType.createScopedRunesRenderType(RUNE_SCOPE_1, RenderUtils.runes, 0));
            RenderType runes2 = ArcaneCircleRenderType.wrapCullLayer(ArcaneCircleRenderType.createScopedRunesRenderType(RUNE_SCOPE_2, RenderUtils.runes, 0));
            RenderType runes3 = ArcaneCircleRenderType.wrapCullLayer(ArcaneCircleRenderType.createScopedRunesRenderType(RUNE_SCOPE_3, RenderUtils.runes, 0));
            RenderType runes4 = ArcaneCircleRenderType.wrapCullLayer(ArcaneCircleRenderType.createScopedRunesRenderType(RUNE_SCOPE_4, RenderUtils.runes, 0));
            // The spin angle maps onto a 0–1 texture offset. At x = 90, texs is 0.25.
            float texs = (x % 360) / 360;
            texs %= 1;
            // The first spiral uses flatness 90 and the other three use 70. Each later call
            // follows a further 90-degree turn about Y, so the four spirals sit a quarter turn
            // apart and share one spin and texture offset.
            renderSpiral(matrix, submitNodeCollector, 0.907f, ringDistance, scale/3, 0.2f, 48, lx, ly, r, g, b, alpha, runes1,-0.052f, 0.03f, texs);
            RenderUtils.rotateQ(90.0f, 0.0F, 1.0F, 0.0F, matrix);
            renderSpiral(matrix, submitNodeCollector, 0.907f, ringDistance - 20, scale/3, 0.2f, 48, lx, ly, r, g, b, alpha, runes2,-0.052f, 0.03f, texs);
            RenderUtils.rotateQ(90.0f, 0.0F, 1.0F, 0.0F, matrix);
            renderSpiral(matrix, submitNodeCollector, 0.907f, ringDistance - 20, scale/3, 0.2f, 48, lx, ly, r, g, b, alpha, runes3,-0.052f, 0.03f, texs);
            RenderUtils.rotateQ(90.0f, 0.0F, 1.0F, 0.0F, matrix);
            renderSpiral(matrix, submitNodeCollector, 0.907f, ringDistance - 20, scale/3, 0.2f, 48, lx, ly, r, g, b, alpha, runes4,-0.052f, 0.03f, texs);
            matrix.popPose();


        }
    }

    /**
     * Builds a new SpiralGeometry on every call from the given shape, colour, light and texture
     * values, then submits it at the current pose. Nothing is kept between frames.
     */
    private static void renderSpiral(PoseStack matrix, SubmitNodeCollector submitNodeCollector, double cy, float flatness, float size, float height, int steps, int lx, int ly, float r, float g, float b, float a, RenderType type, float lengthen, float innerRadius, float texs){
        SpiralGeometry spiral = new SpiralGeometry(flatness, size, height);
        spiral.setStartingY(cy);
        spiral.setNumSegments(steps);
        spiral.setLengthen(lengthen);
        spiral.setInnerRadius(innerRadius);
        spiral.setTexs(texs);
        spiral.setColor(new float[]{r, g, b, a});
        spiral.setLx(lx);
        spiral.setLy(ly);
        spiral.setType(type);
        spiral.render(matrix, submitNodeCollector);
    }

}
