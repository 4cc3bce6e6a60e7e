/*
 * Draws the Mistmother item as its standalone model with three rune rings spinning around it.
 * extractArgument copies everything submit needs into the render state: whether the stack is a
 * Mistmother, the client tick count, the model, and an RGB tint that defaults to 255, 50, 50.
 * submit draws the model and then stacks rotations on the pose. The first and third rings turn
 * with the tick count and the second turns the opposite way, all inside one pushPose/popPose pair.
 */
package com.selvitec.arcana.render.item;

import com.selvitec.arcana.client.ClientHandler;
import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.item.mistmother.Mistmother;
import com.selvitec.arcana.platform.client.model.StandaloneModelKey;
import com.selvitec.arcana.render.ArcaneCircleRenderType;
import com.selvitec.arcana.render.RenderBaseItem;
import com.selvitec.arcana.render.RenderUtils;
import com.selvitec.arcana.render.geometry.ArcanaGeometry;
import com.selvitec.arcana.render.geometry.RingGeometry;
import com.selvitec.arcana.util.Utils;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

public class MistmotherRenderer implements SpecialModelRenderer<MagicalItemRenderState> {

    /**
     * Separate scope names give each ring its own scoped rune render type.
     */
    private static final String RING_SCOPE_1 = "mistmother_renderer_1";
    private static final String RING_SCOPE_2 = "mistmother_renderer_2";
    private static final String RING_SCOPE_3 = "mistmother_renderer_3";

    /**
     * Adds no points, so no extents are reported.
     */
    public void getExtents(Consumer<Vector3fc> output) {

    }

    @Override
    public @Nullable MagicalItemRenderState extractArgument(ItemStack stack) {
        MagicalItemRenderState state = new MagicalItemRenderState();
        state.render = stack.getItem() instanceof Mistmother;
        // Time is 0 when no level is loaded, which holds the rings at their starting angle.
        state.time = Minecraft.getInstance().level != null ? ClientHandler.clientTickCounter : 0;
        state.model = StandaloneModelKey.lookup(RenderBaseItem.mistmother.key);
        // The default tint is 255, 50, 50 and is divided by 255 in submit; alpha stays 1 whatever
        // the stack holds.
        state.r = 255.0f;
        state.g = 50.0f;
        state.b = 50.0f;
        state.a = 1.0f;

        var colors = Utils.getColor(stack);
        // Only the first three entries are read, and only when at least three exist; a null or
        // shorter array keeps the default tint.
        if (colors != null && colors.length > 2) {
            state.r = colors[0];
            state.g = colors[1];
            state.b = colors[2];
        }

        return state;
    }

    @Override
    public void submit(@Nullable MagicalItemRenderState data, PoseStack matrix, SubmitNodeCollector submitNodeCollector, int light, int overlay, boolean hasFoil, int outlineColor) {
        if (data == null || !data.render) return;

        matrix.pushPose();
        var type = (RenderType) null;
        // The model is drawn before any translate or rotation, so it uses the caller's pose while
        // the rings use the transformed one.
        RenderBaseItem.render(data.model, matrix, submitNodeCollector, type, true);

        // r, g and b start from the state and are replaced below with the tint divided by 255.
        float offsetx = 0.0f, offsety = 0.0f, offsetz = 0.5f, r = data.r, g = data.g, b = data.b, a = data.a, rotation = 0.0f, yaw = 90.0f, pitch = 45.0f, ring = 90.0f, size = 1.0F;
        double speed = MTConfig.POWER_CONSOLIDATION_KINGSBRAND_RING_SPEED;

        // The time is wrapped after scaling, so the spin stays continuous for any speed.
        rotation += (float) (data.time * speed % 360);
        // * and % bind left to right, so this is 360 minus (time*speed mod 360). With time 100 and
        // speed 2, rotation is 200 and secondrotation is 160. The %= below turns an exact 360 into
        // 0.
        float secondrotation = (float) (360 - data.time * speed % 360);
        rotation %= 360.0F;
        secondrotation %= 360.0F;

        //  RENDER ROTATING RINGS
        matrix.translate(offsetx, offsety, offsetz);
        // The fixed yaw 90 and pitch 45 tilt comes first and the time-based spin last.
        RenderUtils.rotateQ(yaw, 0.0F, 1.0F, 0.0F, matrix);
        RenderUtils.rotateQ(pitch, 1.0F, 0.0F, 0.0F, matrix);
        RenderUtils.rotateQ(rotation, 0.0F, 1.0F, 0.0F, matrix);
        // Every ring uses the fixed lightmap values 240, so the light argument has no effect on
        // them.
        int lightmapX = 240, lightmapY = 240;
        // Dividing by 255 maps the default 255, 50, 50 to about 1.0, 0.196, 0.196.
        r = data.r / 255.0f;
        g = data.g / 255.0f;
        b = data.b / 255.0f;
        float[] colors = new float[]{r, g, b, a};

        // With size 1 the three rings get sizes of about 0.112, 0.147 and 0.270, starting Y 0.907,
        // 0.7 and 0.5, and flatness 70, 80 and 86.
        ArcanaGeometry ring1 = new RingGeometry(size / 8.9f, 0.05F).setStartingY(0.907F).setFlatness(ring - 20.0f).setColor(colors).setLx(lightmapX).setLy(lightmapY).setType(ArcaneCircleRenderType.createScopedRunesRenderType(RING_SCOPE_1, RenderUtils.runes, 0));
        ring1.render(matrix, submitNodeCollector);
        // Undoes the first spin and applies secondrotation instead. Because secondrotation is 360
        // minus rotation, ring two turns by the same amount the other way: with rotation 200 the
        // net turn is 160, equivalent to -200.
        RenderUtils.rotateQ(rotation, 0.0F, -1.0F, 0.0F, matrix);
        RenderUtils.rotateQ(secondrotation, 0.0F, 1.0F, 0.0F, matrix);

        ArcanaGeometry ring2 = new RingGeometry(size / 6.8f, 0.05F).setStartingY(0.7F).setFlatness(ring - 10.0f).setColor(colors).setLx(lightmapX).setLy(lightmapY).setType(ArcaneCircleRenderType.createScopedRunesRenderType(RING_SCOPE_2, RenderUtils.runes, 0));
        ring2.render(matrix, submitNodeCollector);

        // Switches back to the forward spin so ring three turns with ring one. Without undoing
        // secondrotation, adding rotation would total 360 and ring three would not spin.
        RenderUtils.rotateQ(secondrotation, 0.0F, -1.0F, 0.0F, matrix);
        RenderUtils.rotateQ(rotation, 0.0F, 1.0F, 0.0F, matrix);

        ArcanaGeometry ring3 = new RingGeometry(size / 3.7f, 0.09F).setStartingY(0.5).setFlatness(ring - 4.0f).setColor(colors).setLx(lightmapX).setLy(lightmapY).setType(ArcaneCircleRenderType.createScopedRunesRenderType(RING_SCOPE_3, RenderUtils.runes, 0));
        ring3.render(matrix, submitNodeCollector);

        matrix.popPose();
    }
}
