package com.selvitec.arcana.render.item;

import com.selvitec.arcana.client.ClientHandler;
import com.selvitec.arcana.item.replica.Replica;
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
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

/**
 * Draws the Replica model, or its blocking model, with two rune rings around the blade that turn
 * against each other with the client tick, in the item's colour.
 */
public class ReplicaRenderer implements SpecialModelRenderer<MagicalItemRenderState> {
    private static final String RING_SCOPE_1 = "replica_renderer_1";
    private static final String RING_SCOPE_2 = "replica_renderer_2";
    private final RenderBaseItem.ModelKeyPair model;

    public ReplicaRenderer() {
        this(RenderBaseItem.replica);
    }

    public ReplicaRenderer(RenderBaseItem.ModelKeyPair model) {
        this.model = model;
    }

    public void getExtents(Consumer<Vector3fc> output) {
    }

    @Override
    public @Nullable MagicalItemRenderState extractArgument(ItemStack stack) {
        MagicalItemRenderState state = new MagicalItemRenderState();
        state.render = stack.getItem() instanceof Replica && RenderUtils.shouldRender(stack);
        // With no level loaded the time stays 0 and the rings stand still.
        state.time = Minecraft.getInstance().level != null ? ClientHandler.clientTickCounter : 0;
        state.model = StandaloneModelKey.lookup(model.key);
        // Channels on a 0-255 scale, divided in submit; a stack without colours keeps cyan.
        state.r = 80f;
        state.g = 220f;
        state.b = 255f;
        state.a = 1f;
        float[] colors = Utils.getColor(stack);
        if (colors != null && colors.length > 2) {
            state.r = colors[0];
            state.g = colors[1];
            state.b = colors[2];
        }
        return state;
    }

    @Override
    public void submit(@Nullable MagicalItemRenderState state, PoseStack matrix, SubmitNodeCollector submitNodeCollector,
                       int lightCoords, int overlayCoords, boolean hasFoil, int outlineColor) {
        if (state == null || !state.render) return;
        matrix.pushPose();

        RenderBaseItem.render(state.model, matrix, submitNodeCollector, null, true);

        // One degree per tick, wrapped every 360 ticks; the second ring turns the other way.
        float rotation = state.time % 360L;
        float secondrotation = (360 - rotation) % 360;
        float[] colors = new float[]{state.r / 255f, state.g / 255f, state.b / 255f, state.a};

        // The rings sit around the blade, which runs diagonally through the item's square.
        matrix.translate(0.5f, 0.5f, 0.5f);
        RenderUtils.rotateQ(45, 0, 0, 1, matrix);
        RenderUtils.rotateQ(rotation, 0, 1, 0, matrix);
        ArcanaGeometry ring1 = new RingGeometry(0.18f, 0.06f).setStartingY(0.1).setFlatness(90).setColor(colors).setLx(240).setLy(240)
                .setType(ArcaneCircleRenderType.createScopedRunesRenderType(RING_SCOPE_1, RenderUtils.runes, 0));
        ring1.render(matrix, submitNodeCollector);

        RenderUtils.rotateQ(-rotation, 0, 1, 0, matrix);
        RenderUtils.rotateQ(secondrotation, 0, 1, 0, matrix);
        ArcanaGeometry ring2 = new RingGeometry(0.14f, 0.05f).setStartingY(0.3).setFlatness(90).setColor(colors).setLx(240).setLy(240)
                .setType(ArcaneCircleRenderType.createScopedRunesRenderType(RING_SCOPE_2, RenderUtils.runes, 0));
        ring2.render(matrix, submitNodeCollector);

        matrix.popPose();
    }
}
