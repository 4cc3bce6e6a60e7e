/*
 * Renders the sage staff as its standalone model, with a rune ring and a layered orb added at the
 * tip. extractArgument always marks the state for rendering, with no check of the item type, and
 * records the client tick time and the model. submit draws the model, then one tilted ring that
 * spins at a config speed, then a white sphere inside a larger translucent blue one, all under one
 * push/pop.
 */
package com.selvitec.arcana.render.item;

import com.selvitec.arcana.client.ClientHandler;
import com.selvitec.arcana.config.MTConfig;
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
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

public class StaffSageRenderer implements SpecialModelRenderer<MagicalItemRenderState> {
    /**
     * Scope key passed to createScopedRunesRenderType for the single ring.
     */
    private static final String RING_SCOPE = "staff_sage_renderer";

    public StaffSageRenderer() {
    }

    /**
     * Both arguments are ignored, so either constructor produces the same renderer.
     */
    public StaffSageRenderer(BlockEntityRenderDispatcher blockEntityRenderDispatcher, EntityModelSet entityModelSet) {
    }

    public void getExtents(Consumer<Vector3fc> output) {
        // No extents are reported for this item.
    }

    @Override
    public @Nullable MagicalItemRenderState extractArgument(ItemStack stack) {
        MagicalItemRenderState state = new MagicalItemRenderState();
        // Set unconditionally, so any stack given to this renderer draws the staff.
        state.render = true;
        // Time stays 0 while no level is loaded, which freezes the spin.
        state.time = Minecraft.getInstance().level != null ? ClientHandler.clientTickCounter : 0;
        state.model = StandaloneModelKey.lookup(RenderBaseItem.staff.key);
        return state;
    }

    @Override
    public void submit(@Nullable MagicalItemRenderState state, PoseStack matrix, SubmitNodeCollector submitNodeCollector, int lightCoords, int overlayCoords, boolean hasFoil, int outlineColor) {
        // A null state draws nothing.
        if (state == null || !state.render) {
            return;
        }
        matrix.pushPose();

        RenderBaseItem.render(state.model, matrix, submitNodeCollector, null, true);

        // Anchor for the spheres. The ring is placed relative to it.
        float offsetx = 0.04f;
        float offsety = 0.96f;
        float offsetz = 0.5f;

        float r = 1f;
        float g = 1f;
        float b = 1f;
        float a = 1f;
        float r2 = 0.2f;
        float g2 = 0.5f;
        float b2 = 1f;
        float a2 = 0.2f;

        float rotation = 0;
        float yaw = 90;
        float pitch = -45;
        // Reuses another config speed, in degrees per tick. With time 100 and speed 2, rotation is
        // 200.
        double speed = MTConfig.POWER_CONSOLIDATION_KINGSBRAND_RING_SPEED;
        float size = 0.11f;

        // The time is wrapped after scaling, so the spin stays continuous for any speed.
        rotation += (float) ((state.time*speed)%360);
        float secondrotation = (float) (360-(state.time*speed)%360);

        rotation %= 360;
        secondrotation %= 360;
        matrix.translate(offsetx, offsety, offsetz);
        int LX = 240;
        int LY = 240;

        matrix.pushPose();
        // Inside its own push/pop, the ring moves (0.96, -0.96, 0) from the anchor, is turned 90
        // degrees in yaw and -45 in pitch, and then spins. None of these transforms reach the
        // spheres.
        matrix.translate(1-offsetx, -offsety, 0);
        RenderUtils.rotateQ(yaw, 0, 1, 0, matrix);
        RenderUtils.rotateQ(pitch, 1, 0, 0, matrix);

        RenderUtils.rotateQ(rotation, 0, 1, 0, matrix);
        // Uses the blue of the outer shell, but the opaque alpha a instead of a2.
        float[] colors = new float[] { r2, g2, b2, a };
        // Radius 0.11 × 1.3 = 0.143, with a thickness argument of 0.03.
        ArcanaGeometry ring1 = new RingGeometry(size * 1.3f, 0.03f)
                .setStartingY(1.36f)
                .setFlatness(90)
                .setColor(colors)
                .setLx(LX)
                .setLy(LY)
                .setType(ArcaneCircleRenderType.createScopedRunesRenderType(RING_SCOPE, RenderUtils.runes, 0));
        ring1.render(matrix, submitNodeCollector);
        matrix.popPose();

        float[] colors1 = new float[] { r, g, b, a };
        // Opaque white core at the anchor, unaffected by the ring's tilt or spin.
        ArcanaGeometry sphere1 = new SphereGeometry(size)
                .setColor(colors1)
                .setLx(LX)
                .setLy(LY);
        sphere1.render(matrix, submitNodeCollector);


        float[] colors2 = new float[] { r2, g2, b2, a2 };
        // Radius 0.132 with alpha 0.2 gives a faint blue shell around the core.
        ArcanaGeometry sphere2 = new SphereGeometry(size * 1.2f)
                .setColor(colors2)
                .setLx(LX)
                .setLy(LY);
        sphere2.render(matrix, submitNodeCollector);

        matrix.popPose();
    }
}
