/*
 * Draws the Kingsbrand item as its standalone model with three gold rings above it, tilted and
 * turning as client ticks pass. extractArgument records whether the stack holds a Kingsbrand, the
 * tick count (0 with no level) and the model. submit then draws the model and the rings under one
 * pushed pose. The first and third rings turn one way at the configured ring speed, while the
 * middle ring turns the opposite way.
 */
package com.selvitec.arcana.render.item;

import com.selvitec.arcana.client.ClientHandler;
import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.item.kingsbrand.Kingsbrand;
import com.selvitec.arcana.platform.client.model.StandaloneModelKey;
import com.selvitec.arcana.render.ArcaneCircleRenderType;
import com.selvitec.arcana.render.RenderBaseItem;
import com.selvitec.arcana.render.RenderUtils;
import com.selvitec.arcana.render.geometry.ArcanaGeometry;
import com.selvitec.arcana.render.geometry.RingGeometry;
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

public class KingsbrandRenderer implements SpecialModelRenderer<MagicalItemRenderState> {
    private static final String RING_SCOPE_1 = "kingsbrand_renderer_1";
    private static final String RING_SCOPE_2 = "kingsbrand_renderer_2";
    private static final String RING_SCOPE_3 = "kingsbrand_renderer_3";
    public KingsbrandRenderer(){}


    public KingsbrandRenderer(BlockEntityRenderDispatcher blockEntityRenderDispatcher, EntityModelSet entityModelSet) {

    }

    @Override
    public void getExtents(Consumer<Vector3fc> output) {

    }

    @Override
    public @Nullable MagicalItemRenderState extractArgument(ItemStack stack) {
        MagicalItemRenderState state = new MagicalItemRenderState();
        state.render = stack.getItem() instanceof Kingsbrand;
        state.time = Minecraft.getInstance().level != null ? ClientHandler.clientTickCounter : 0;
        state.model = StandaloneModelKey.lookup(RenderBaseItem.kingsbrand.key);
        return state;
    }

    @Override
    public void submit(@Nullable MagicalItemRenderState state, PoseStack matrix, SubmitNodeCollector submitNodeCollector, int lightCoords, int overlayCoords, boolean hasFoil, int outlineColor) {
        if(state != null && state.render) {
            matrix.pushPose();

            RenderType type = null;

            RenderBaseItem.render(state.model, matrix, submitNodeCollector, type, true);
            float x = 0;
            float y = 0;
            float z = 0.5f;
            float rotation = 0;
            float rotation1 = 90f;
            float rotation2 = 45;
            double ringSpeed = MTConfig.POWER_CONSOLIDATION_KINGSBRAND_RING_SPEED;
            float ringDistance = 90;
            float scale = 1;
            double time = state.time;
            rotation += (float) ((time * ringSpeed) % 360);
            // % binds tighter than -, so this is 360 minus the wrapped angle. With time 100 and
            // speed 1, rotation is 100 and rotation3 is 260, the same turn reversed.
            float rotation3 = (float) ((360 - ((time * ringSpeed)) % 360));
            // When the wrapped angle is 0 the line above gives 360, and this brings it back to 0.
            rotation3 %= 360;
            rotation %= 360;
            // Moves 0.5 along Z, then turns 90 degrees about Y and tilts 45 degrees about X before
            // the spin, so the rings spin in a tilted plane. The base model was already drawn
            // before these transforms.
            matrix.translate(x, y, z);
            RenderUtils.rotateQ(rotation1, 0.0F, 1.0F, 0.0F, matrix);
            RenderUtils.rotateQ(rotation2, 1.0F, 0.0F, 0.0F, matrix);
            RenderUtils.rotateQ(rotation, 0.0F, 1.0F, 0.0F, matrix);
            // Gold-yellow: red 1, green 220/255, blue 0, fully opaque.
            float[] rings = new float[]{1.0F, 0.8627450980392157F, 0.0F, 1.0F};
            // The first constructor arguments come to about 0.112, 0.147 and 0.270 for scale 1.
            // Starting Y values are 0.907, 0.7 and 0.5, and flatness values are 70, 80 and 86.
            ArcanaGeometry ring1 = new RingGeometry(scale/8.9F, 0.05F)
                    .setStartingY(0.907f)
                    .setFlatness(ringDistance - 20)
                    .setColor(rings)
                    .setType(ArcaneCircleRenderType.createScopedRunesRenderType(RING_SCOPE_1, RenderUtils.runes, 0));
            ArcanaGeometry ring2 = new RingGeometry(scale/6.8f, 0.05F)
                    .setStartingY(0.7f)
                    .setFlatness(ringDistance - 10)
                    .setColor(rings)
                    .setType(ArcaneCircleRenderType.createScopedRunesRenderType(RING_SCOPE_2, RenderUtils.runes, 0));
            ArcanaGeometry ring3 = new RingGeometry(scale/3.7f, 0.09F)
                    .setStartingY(0.5)
                    .setFlatness(ringDistance - 4)
                    .setColor(rings)
                    .setType(ArcaneCircleRenderType.createScopedRunesRenderType(RING_SCOPE_3, RenderUtils.runes, 0));
            ring1.render(matrix, submitNodeCollector);
            // Undoes the forward spin and applies the reverse angle, so ring2 turns against ring1.
            RenderUtils.rotateQ(rotation, 0.0F, -1.0F, 0.0F, matrix);
            RenderUtils.rotateQ(rotation3, 0.0F, 1.0F, 0.0F, matrix);
            ring2.render(matrix, submitNodeCollector);
            // Undoes the reverse angle and reapplies the forward spin, so ring3 turns with ring1.
            RenderUtils.rotateQ(rotation3, 0.0F, -1.0F, 0.0F, matrix);
            RenderUtils.rotateQ(rotation, 0.0F, 1.0F, 0.0F, matrix);
            ring3.render(matrix, submitNodeCollector);
            matrix.popPose();
        }
    }



}
