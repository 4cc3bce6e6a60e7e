/*
 * Renders the spatial disorientation staff as its standalone model topped by an animated orb.
 * extractArgument records only the render flag, the client tick time and the model. submit derives
 * all motion from that time. A small opaque green sphere inside a larger translucent one sits at a
 * fixed point near the tip. Two rune rings each tumble at a different rate in their own push/pop
 * blocks, so neither ring's transforms reach the spheres or the other ring.
 */
package com.selvitec.arcana.render.item;

import com.selvitec.arcana.client.ClientHandler;
import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.item.spells.mystic.SpatialDisorientation.SpatialDisorientationStaff;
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

public class SpatialStaffRenderer implements SpecialModelRenderer<MagicalItemRenderState> {
    /**
     * One scope key per ring, each passed to createScopedRunesRenderType.
     */
    private static final String RING_SCOPE_1 = "spatial_staff_renderer_1";
    private static final String RING_SCOPE_2 = "spatial_staff_renderer_2";

    public void getExtents(Consumer<Vector3fc> output) {
        // No extents are reported for this item.
    }

    @Override
    public @Nullable MagicalItemRenderState extractArgument(ItemStack stack) {
        MagicalItemRenderState state = new MagicalItemRenderState();
        // Any other item yields a state that submit skips.
        state.render = stack.getItem() instanceof SpatialDisorientationStaff;
        // Time stays 0 while no level is loaded, which freezes the animation.
        state.time = Minecraft.getInstance().level != null ? ClientHandler.clientTickCounter : 0;
        state.model = StandaloneModelKey.lookup(RenderBaseItem.spatial_staff.key);
        return state;
    }

    @Override
    public void submit(@Nullable MagicalItemRenderState state, PoseStack matrix, SubmitNodeCollector submitNodeCollector, int lightCoords, int overlayCoords, boolean hasFoil, int outlineColor) {
        if (state == null || !state.render) {
            return;
        }
        matrix.pushPose();
        RenderType type = null;

        RenderBaseItem.render(state.model, matrix, submitNodeCollector, type, true);

        float offsetx = 0.25f;
        float offsety = 0.75f;
        float offsetz = 0.5f;
        // Colour of the inner sphere; the r2 set below is for the outer shell, which has alpha
        // 0.2.
        float r = 0.4f;
        float g = 1f;
        float b = 0.4f;
        float a = 1f;
        float r2 = 0.2f;
        float g2 = 1f;
        float b2 = 0.2f;
        float a2 = 0.2f;
        // Ring colour, combined with the inner sphere's alpha of 1.
        float rr = 1f;
        float gr = 0.75f;
        float br = 0.12f;

        float rotation = 0;
        float yaw = 90;
        float pitch = -45;
        // Reuses another config speed, in degrees per tick.
        double speed = MTConfig.POWER_CONSOLIDATION_KINGSBRAND_RING_SPEED;
        float size = 0.06f;

        // Wrapping at 360 keeps the pull*4 and pull*2 tumbles seamless, because 1440 and 720
        // degrees are whole turns. The ring spin wraps the time after scaling, so it stays
        // seamless for any speed.
        float pull = state.time % 360;
        // With time 400 and speed 1.5, rotation is 600 % 360 = 240.
        rotation += (float) ((state.time*speed)%360);
        float secondrotation = (float) (360-(state.time*speed)%360);

        rotation %= 360;
        secondrotation %= 360;
        // Anchor point shared by both rings and by the spheres drawn after the ring blocks.
        matrix.translate(offsetx, offsety, offsetz);
        int LX = 240;
        int LY = 240;

        matrix.pushPose();
        // The first ring starts at a 90 degree roll and tumbles at four times the wrapped time;
        // with time 400, pull is 40 and both tumble angles are 160.
        RenderUtils.rotateQ(90, 0, 0, 1, matrix);
        RenderUtils.rotateQ(pull*4, 1, 0, 0, matrix);
        RenderUtils.rotateQ(pull*4, 0, 0, 1, matrix);

        // Shifts the ring away from the anchor inside the tumbled frame, so the offset swings with
        // the tumble.
        matrix.translate(1-offsetx, -offsety, 0);
        RenderUtils.rotateQ(yaw, 0, 1, 0, matrix);
        RenderUtils.rotateQ(pitch, 1, 0, 0, matrix);


        // Spins the ring about its own axis after it has been placed and tilted.
        RenderUtils.rotateQ(rotation, 0, 1, 0, matrix);
        float[] colors = new float[] { rr, gr, br, a };
        // Ring radius is 0.06 × 1.3 = 0.078.
        ArcanaGeometry ring1 = new RingGeometry(size * 1.3f, 0.015f)
                .setStartingY(1.074f)
                .setFlatness(90)
                .setColor(colors)
                .setLx(LX)
                .setLy(LY)
                .setType(ArcaneCircleRenderType.createScopedRunesRenderType(RING_SCOPE_1, RenderUtils.runes, 0));
        ring1.render(matrix, submitNodeCollector);
        matrix.popPose();

        matrix.pushPose();
        // The second ring starts at a 180 degree roll and tumbles at half the first ring's rate:
        // 80 degrees when pull is 40.
        RenderUtils.rotateQ(180, 0, 0, 1, matrix);
        RenderUtils.rotateQ(pull*2, 1, 0, 0, matrix);
        RenderUtils.rotateQ(pull*2, 0, 0, 1, matrix);

        matrix.translate(1-offsetx, -offsety, 0);
        RenderUtils.rotateQ(yaw, 0, 1, 0, matrix);
        RenderUtils.rotateQ(pitch, 1, 0, 0, matrix);

        RenderUtils.rotateQ(rotation, 0, 1, 0, matrix);

        ArcanaGeometry ring2 = new RingGeometry(size * 1.3f, 0.015f)
                .setStartingY(1.074f)
                .setFlatness(90)
                .setColor(colors)
                .setLx(LX)
                .setLy(LY)
                .setType(ArcaneCircleRenderType.createScopedRunesRenderType(RING_SCOPE_2, RenderUtils.runes, 0));
        ring2.render(matrix, submitNodeCollector);
        matrix.popPose();

        float[] colors1 = new float[] { r, g, b, a };
        // Drawn after both ring blocks are popped, so the sphere sits at the anchor without any
        // tumble or spin.
        ArcanaGeometry sphere1 = new SphereGeometry(size)
                .setColor(colors1)
                .setLx(LX)
                .setLy(LY);
        sphere1.render(matrix, submitNodeCollector);

        float[] colors2 = new float[] { r2, g2, b2, a2 };
        // Radius 0.072 with alpha 0.2 gives a faint shell around the inner sphere.
        ArcanaGeometry sphere2 = new SphereGeometry(size * 1.2f)
                .setColor(colors2)
                .setLx(LX)
                .setLy(LY);
        sphere2.render(matrix, submitNodeCollector);

        matrix.popPose();
    }
}
