/*
 * Draws the mystic staff as its standalone model plus a small orb at an offset, with two rune
 * rings that swing around it. extractArgument records only the MysticStaff check, the client tick
 * count and the model; colors, sizes and offsets are constants in submit. submit draws the model
 * and moves to the orb centre. It then builds each ring in its own nested pose, so their tumbling
 * rotations affect neither each other nor the two spheres drawn last at that centre.
 */
package com.selvitec.arcana.render.item;

import com.selvitec.arcana.client.ClientHandler;
import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.item.spells.mystic.MysticStaff.MysticStaff;
import com.selvitec.arcana.platform.client.model.StandaloneModelKey;
import com.selvitec.arcana.render.ArcaneCircleRenderType;
import com.selvitec.arcana.render.RenderBaseItem;
import com.selvitec.arcana.render.RenderUtils;
import com.selvitec.arcana.render.geometry.ArcanaGeometry;
import com.selvitec.arcana.render.geometry.RingGeometry;
import com.selvitec.arcana.render.geometry.SphereGeometry;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

public class MysticStaffRenderer implements SpecialModelRenderer<MagicalItemRenderState> {
    /**
     * Distinct scope names give the two rings separate scoped rune render types.
     */
    private static final String RING_SCOPE_1 = "mystic_staff_renderer_1";
    private static final String RING_SCOPE_2 = "mystic_staff_renderer_2";

    public void getExtents(Consumer<Vector3fc> output) {

    }

    @Override
    public @Nullable MagicalItemRenderState extractArgument(ItemStack stack) {
        MagicalItemRenderState state = new MagicalItemRenderState();
        state.render = stack.getItem() instanceof MysticStaff;
        // Time 0 with no loaded level holds both the tumble and the spin at their starting angles.
        state.time = Minecraft.getInstance().level != null ? ClientHandler.clientTickCounter : 0;
        state.model = StandaloneModelKey.lookup(RenderBaseItem.mystic_staff.key);
        return state;
    }

    @Override
    public void submit(@Nullable MagicalItemRenderState data, PoseStack matrix, SubmitNodeCollector submitNodeCollector, int light, int overlay, boolean hasFoil, int outlineColor) {
        if (data == null || !data.render) return;

        matrix.pushPose();
        var type = (RenderType) null;
        RenderBaseItem.render(data.model, matrix, submitNodeCollector, type, true);

        // pull is the tick count wrapped below 360. Since 4 × 360 and 2 × 360 are whole turns, the
        // wrap causes no jump in the tumble angles below. Rings use size 0.078 and the spheres
        // 0.06 and 0.072.
        float offsetx = 0.25f, offsety = 0.75f, offsetz = 0.5f, r = 1.0f, g = 0.2f, b = 0.2f, a = 1.0f, r2 = 1.0f, g2 = 0.2f, b2 = 0.2f, a2 = 0.2f, rr = 1.0f, gr = 0.47f, br = 0.22f, rotation = 0.0f, yaw = 90.0f, pitch = -45.0f, ring = 90.0f, size = 0.06F, pull = data.time % 360;
        double speed = MTConfig.POWER_CONSOLIDATION_KINGSBRAND_RING_SPEED;

        // The spin wraps the time after scaling, so it stays continuous for any speed.
        rotation += (float) (data.time * speed % 360);
        float secondrotation = (float) (360 - data.time * speed % 360);
        rotation %= 360.0F;
        secondrotation %= 360.0F;

        //  RENDER ROTATING RINGS
        matrix.translate(offsetx, offsety, offsetz);
        // Fixed lightmap values 240 are used throughout, so the light argument has no effect.
        int lightmapX = 240, lightmapY = 240;
        // This nested pose isolates ring one's tumble; popPose returns to the orb centre for the
        // next ring.
        matrix.pushPose();
        // Ring one gets an extra 90 turn about Z and tumbles at four times pull, twice ring two's
        // rate; with pull 30 they sit at 120 and 60.
        RenderUtils.rotateQ(90.0f, 0.0F, 0.0F, 1.0F, matrix);
        RenderUtils.rotateQ(pull * 4.0f, 1.0F, 0.0F, 0.0F, matrix);
        RenderUtils.rotateQ(pull * 4.0f, 0.0F, 0.0F, 1.0F, matrix);
        // Translating after the tumble rotations moves the ring by (0.75, -0.75, 0) in the rotated
        // frame, so its position swings around the orb rather than turning in place.
        matrix.translate(1.0f - offsetx, -offsety, 0.0F);

        RenderUtils.rotateQ(yaw, 0.0F, 1.0F, 0.0F, matrix);
        RenderUtils.rotateQ(pitch, 1.0F, 0.0F, 0.0F, matrix);
        // The config-driven spin is applied last, after the fixed yaw 90 and pitch -45 tilt.
        RenderUtils.rotateQ(rotation, 0.0F, 1.0F, 0.0F, matrix);

        float[] colors = new float[]{rr, gr, br, a};
        // Both rings share the same geometry, tint 1, 0.47, 0.22 and flatness 90; they differ only
        // in pose and scope.
        ArcanaGeometry ring1 = new RingGeometry(size * 1.3f, 0.015F).setStartingY(1.074F).setFlatness(90F).setColor(colors).setLx(lightmapX).setLy(lightmapY).setType(ArcaneCircleRenderType.createScopedRunesRenderType(RING_SCOPE_1, RenderUtils.runes, 0));
        ring1.render(matrix, submitNodeCollector);
        matrix.popPose();

        matrix.pushPose();
        // Ring two skips the 90 turn about Z and tumbles at twice pull.
        RenderUtils.rotateQ(pull * 2.0f, 1.0F, 0.0F, 0.0F, matrix);
        RenderUtils.rotateQ(pull * 2.0f, 0.0F, 0.0F, 1.0F, matrix);
        matrix.translate(1.0f - offsetx, -offsety, 0.0F);

        RenderUtils.rotateQ(yaw, 0.0F, 1.0F, 0.0F, matrix);
        RenderUtils.rotateQ(pitch, 1.0F, 0.0F, 0.0F, matrix);
        RenderUtils.rotateQ(rotation, 0.0F, 1.0F, 0.0F, matrix);

        ArcanaGeometry ring2 = new RingGeometry(size * 1.3f, 0.015F).setStartingY(1.074F).setFlatness(90F).setColor(colors).setLx(lightmapX).setLy(lightmapY).setType(ArcaneCircleRenderType.createScopedRunesRenderType(RING_SCOPE_2, RenderUtils.runes, 0));
        ring2.render(matrix, submitNodeCollector);
        matrix.popPose();

        // The ring poses have been popped, so both spheres sit at the orb centre. The inner one is
        // opaque red, and the outer one, 1.2 times larger, has alpha 0.2.
        float[] colors1 = new float[]{r, g, b, a};
        ArcanaGeometry sphere1 = new SphereGeometry(size).setGradation(20).setColor(colors1).setLx(lightmapX).setLy(lightmapY);
        sphere1.render(matrix, submitNodeCollector);

        float[] colors2 = new float[]{r2, g2, b2, a2};
        ArcanaGeometry sphere2 = new SphereGeometry(size * 1.2f).setGradation(20).setColor(colors2).setLx(lightmapX).setLy(lightmapY);
        sphere2.render(matrix, submitNodeCollector);

        // Matches the first pushPose, undoing the orb translation for the caller.
        matrix.popPose();
    }
}
