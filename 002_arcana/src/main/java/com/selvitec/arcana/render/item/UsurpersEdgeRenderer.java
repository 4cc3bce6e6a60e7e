/*
 * Draws the Usurper's Edge item model with two spinning rune rings around it. extractArgument
 * records whether to draw, the client tick time and the looked-up model. submit reads that state
 * and draws the model, then each ring after moving and rotating the pose stack. All of this sits
 * inside one pushPose/popPose pair. The first ring turns forward with time while the second turns
 * the opposite way.
 */
package com.selvitec.arcana.render.item;

import com.selvitec.arcana.client.ClientHandler;
import com.selvitec.arcana.item.usurpers_edge.UsurpersEdge;
import com.selvitec.arcana.platform.client.model.StandaloneModelKey;
import com.selvitec.arcana.render.ArcaneCircleRenderType;
import com.selvitec.arcana.render.RenderBaseItem;
import com.selvitec.arcana.render.RenderUtils;
import com.selvitec.arcana.render.geometry.ArcanaGeometry;
import com.selvitec.arcana.render.geometry.RingGeometry;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

public class UsurpersEdgeRenderer implements SpecialModelRenderer<MagicalItemRenderState> {
    /**
     * Separate scope names give each ring its own scoped runes render type.
     */
    private static final String RING_SCOPE_1 = "usurpers_edge_renderer_1";
    private static final String RING_SCOPE_2 = "usurpers_edge_renderer_2";
    private final RenderBaseItem.ModelKeyPair model;
    public UsurpersEdgeRenderer(){ this(RenderBaseItem.usurpers_edge); }
    public UsurpersEdgeRenderer(RenderBaseItem.ModelKeyPair model){ this.model =  model; }

    public void getExtents(Consumer<Vector3fc> output) { }

    @Override
    public @Nullable MagicalItemRenderState extractArgument(ItemStack stack) {
        MagicalItemRenderState state = new MagicalItemRenderState();

        // False when the stack is not a UsurpersEdge or RenderUtils.shouldRender rejects it, and
        // submit then draws nothing.
        state.render = stack.getItem() instanceof UsurpersEdge && RenderUtils.shouldRender(stack);
        // With no level loaded the time stays 0, so both rings sit at their starting angles.
        state.time  = Minecraft.getInstance().level != null ? ClientHandler.clientTickCounter : 0;
        state.model = StandaloneModelKey.lookup(model.key);

        return state;
    }

    @Override
    public void submit(
            @Nullable MagicalItemRenderState state,
            PoseStack matrix,
            SubmitNodeCollector submitNodeCollector,
            int lightCoords,
            int overlayCoords,
            boolean hasFoil,
            int outlineColor
    ) {
        // Returns before pushPose, so an early exit leaves the caller's pose stack unchanged.
        if (state == null || !state.render) return;
        matrix.pushPose();

        RenderType type = null;
        RenderBaseItem.render(state.model, matrix, submitNodeCollector, type, true);

        float offsetx = 0.27f, offsety = -0.20f, offsetz = 0.50f;
        // Red, green and blue start on a 0–255 scale, while alpha is already 0–1.
        float r = 255, g = 0, b = 93, a = 1f;
        float rotation = 0f, yaw = 90, pitch = 0f;
        double speed = 1.5;
        float ring = 90f, size = 1f;

        // Angle in degrees from the tick count, wrapped after scaling so the spin stays
        // continuous. For example, tick 725 gives 1087.5 and a rotation of 7.5 degrees.
        rotation = (float)(rotation + (state.time * speed) % 360);
        // Mirrors the first angle: tick 725 gives 360 - 7.5 = 352.5. When the scaled time is a
        // multiple of 360 this yields 360, which the wrap below folds back to 0.
        float secondrotation = (float) (360 - (((state.time * speed) % 360)));

        rotation %= 360;
        secondrotation %= 360;

        matrix.translate(offsetx,offsety,offsetz);
        RenderUtils.rotateQ(yaw,0,1,0,matrix);
        RenderUtils.rotateQ(pitch,1,0,0,matrix);
        RenderUtils.rotateQ(rotation,0,1,0,matrix);

        int lightmapX = 240; int lightmapY = 240;

        // Scales the channels to 0–1, so 255 becomes 1 and 93 becomes about 0.365.
        r /= 255f; g /= 255f; b /= 255f;
        float[] colors = new float[]{r,g,b,a};
        // A radius of size / 3.69999 comes to about 0.27 for size 1.
        ArcanaGeometry ring1 = new RingGeometry(size / 3.69999f, 0.09f).setStartingY(0.5).setFlatness(ring).setColor(colors).setLx(lightmapX).setLy(lightmapY).setType(
                ArcaneCircleRenderType.createScopedRunesRenderType(RING_SCOPE_1, RenderUtils.runes, 1)
        );
        ring1.render(matrix,submitNodeCollector);

        // Undoes the three rotations in reverse order but keeps the earlier translate. The next
        // offset is therefore measured from the first ring's centre, with no spin applied.
        RenderUtils.rotateQ(-rotation,0,1,0,matrix);
        RenderUtils.rotateQ(-pitch,1,0,0,matrix);
        RenderUtils.rotateQ(-yaw,0,1,0,matrix);

        matrix.translate(0.43f,0.48f,0.0f);
        RenderUtils.rotateQ(yaw + 180 ,0,1,0,matrix);
        RenderUtils.rotateQ(pitch + 90 ,1,0,0,matrix);
        RenderUtils.rotateQ(secondrotation,0,1,0,matrix);

        ArcanaGeometry ring2 = new RingGeometry(size / 3.70f, 0.09f).setStartingY(0.5).setFlatness(ring).setColor(colors).setLx(lightmapX).setLy(lightmapY).setType(
                ArcaneCircleRenderType.createScopedRunesRenderType(RING_SCOPE_2, RenderUtils.runes, 2)
        );
        ring2.render(matrix,submitNodeCollector);
        // Restores the caller's matrix, matching the pushPose at the top of submit.
        matrix.popPose();
    }

}
