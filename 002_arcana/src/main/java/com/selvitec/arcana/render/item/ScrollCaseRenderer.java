/*
 * Renders the scroll case item as its standalone model and, while the item is in use, adds a
 * spinning coloured arcane circle and two rune rings over it. extractArgument runs first and
 * copies everything the draw needs into a MagicalItemRenderState: the client tick count, the
 * model, the display context, the use ticks and a colour chosen from the case's colour index on a
 * 0–255 scale. submit draws the model and calls renderScrollCase only when the use ticks are
 * positive. That method converts the colour to 0–1 and derives every spin from the stored time, so
 * the renderer keeps no animation state between frames.
 */
package com.selvitec.arcana.render.item;

import com.selvitec.arcana.client.ClientHandler;
import com.selvitec.arcana.client.ItemUseRenderBridge;
import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.item.scroll_case.ScrollCase;
import com.selvitec.arcana.platform.client.model.StandaloneModelKey;
import com.selvitec.arcana.render.ArcaneCircleRenderType;
import com.selvitec.arcana.render.NewRenderUtils;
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
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

public class ScrollCaseRenderer implements SpecialModelRenderer<MagicalItemRenderState> {
    /**
     * The two rings pass different scope keys to createScopedRunesRenderType, one key per ring.
     */
    private static final String RING_SCOPE_1 = "scroll_case_renderer_1";
    private static final String RING_SCOPE_2 = "scroll_case_renderer_2";
    /**
     * Its key is resolved through StandaloneModelKey.lookup on every extractArgument call.
     */
    private final RenderBaseItem.ModelKeyPair model;
    /**
     * Texture for the flat circle quad, which is drawn before the rings and skipped when the
     * colour index is 8.
     */
    private static final Identifier arcane_circle =
            Identifier.fromNamespaceAndPath("selvitec","textures/block/arcane_circle_casting.png");

    /**
     * Uses the scroll_case model pair held by RenderBaseItem.
     */
    public ScrollCaseRenderer() {
        this(RenderBaseItem.scroll_case);
    }

    public ScrollCaseRenderer(RenderBaseItem.ModelKeyPair model) {
        this.model = model;
    }

    /**
     * Draws the effect inside its own push/pop, so the caller's pose is unchanged afterwards. It
     * expects r, g and b on a 0–255 scale and a on a 0–1 scale, as extractArgument sets them. The
     * circle and the second ring turn by rotation, and the first ring turns the opposite way by
     * secondrotation.
     */
    public static void renderScrollCase(MagicalItemRenderState state, PoseStack matrix, SubmitNodeCollector submitNodeCollector) {
        float offsetx = 0;
        float offsety = 0;
        float offsetz = 0;
        float r = state.r;
        float g = state.g;
        float b = state.b;
        float a = state.a;

        float rotation = 0;
        float yaw = 0;
        float pitch = 90;
        // Degrees per client tick, so the angle grows linearly with state.time.
        float speed = (float) MTConfig.SCROLL_CASE_RING_SPEED;
        float ring = 90;
        float size = 1f;

        matrix.pushPose();
        float pull = state.time;
        rotation += pull*speed;
        // With time 100 and speed 2, rotation is 200 % 360 = 200 and secondrotation is 360 - 200 =
        // 160, which is the same angle turned the other way.
        float secondrotation = 360-(pull*speed)%360;

        rotation %= 360;
        // The second modulo turns the 360 produced at exact whole turns back into 0.
        secondrotation %= 360;
        // Moves the origin to the centre of the item in X and Y before any rotation.
        matrix.translate(offsetx + 0.5, offsety + 0.5, offsetz);
        RenderUtils.rotateQ(yaw, 0, 1, 0, matrix);
        // Tips the local XZ plane, where the quad and the ring geometry are laid out, by 90
        // degrees about X. The yaw step before it is a zero turn.
        RenderUtils.rotateQ(pitch, 1, 0, 0, matrix);
        RenderUtils.rotateQ(rotation, 0, 1, 0, matrix);
        int LX = 240;
        int LY = 240;

        // Only the colour channels are divided, because alpha is already stored as 1. For example,
        // the default red 230 becomes about 0.902.
        r = r / 255f;
        g = g / 255f;
        b = b / 255f;

        float scale = 0.9f;

        // Index 8 has no case in the colour switch, so it keeps the default red and also draws no
        // circle, leaving only the two rings.
        if (state.colorIndex != 8) {
            RenderType t1 = ArcaneCircleRenderType.createArcaneCircleRenderType(arcane_circle, 0, false);
            float finalScale = size * scale;
            // Copies are needed because r, g and b were reassigned above and are not effectively
            // final, so the lambda cannot capture them. a and finalScale are never reassigned.
            float finalR = r, finalG = g, finalB = b;
            submitNodeCollector.submitCustomGeometry(matrix, t1, (pose, buffer) -> {
                // Four corners of a square spanning -0.45 to 0.45 in X and Z at y = 0, with UVs 0
                // to 1 so the whole texture covers it once.
                NewRenderUtils.addVertex(pose, buffer, finalR, finalG, finalB, a, -0.5F * finalScale, 0, -0.5F * finalScale, 0, 0, LX, LY);
                NewRenderUtils.addVertex(pose, buffer, finalR, finalG, finalB, a, -0.5F * finalScale, 0, 0.5F * finalScale, 0, 1, LX, LY);
                NewRenderUtils.addVertex(pose, buffer, finalR, finalG, finalB, a, 0.5F * finalScale, 0, 0.5F * finalScale, 1, 1, LX, LY);
                NewRenderUtils.addVertex(pose, buffer, finalR, finalG, finalB, a, 0.5F * finalScale, 0, -0.5F * finalScale, 1, 0, LX, LY);
            });
        }

        // Undoes the forward spin by turning the same angle about the negated axis, then applies
        // the counter-spin for the first ring.
        RenderUtils.rotateQ(rotation, 0, -1, 0, matrix);
        RenderUtils.rotateQ(secondrotation, 0, 1, 0, matrix);

        float[] colors = new float[] { r, g, b, a };
        ArcanaGeometry ring1 = new RingGeometry(size / 5f, 0.08f)
                .setStartingY(0.5)
                .setFlatness(ring)
                .setColor(colors)
                .setLx(LX)
                .setLy(LY)
                .setType(ArcaneCircleRenderType.createScopedRunesRenderType(RING_SCOPE_1, RenderUtils.runes, 0));
        ring1.render(matrix, submitNodeCollector);

        // Swaps back from the counter-spin to the forward spin, so the upper ring turns with the
        // circle.
        RenderUtils.rotateQ(secondrotation, 0, -1, 0, matrix);
        RenderUtils.rotateQ(rotation, 0, 1, 0, matrix);

        ArcanaGeometry ring2 = new RingGeometry(size / 5f, 0.08f)
                .setStartingY(0.7f)
                .setFlatness(ring)
                .setColor(colors)
                .setLx(LX)
                .setLy(LY)
                .setType(ArcaneCircleRenderType.createScopedRunesRenderType(RING_SCOPE_2, RenderUtils.runes, 0));
        ring2.render(matrix, submitNodeCollector);

        matrix.popPose();
    }

    /**
     * Reports nothing to the consumer.
     */
    public void getExtents(Consumer<Vector3fc> output) {
        // No extents are reported for this item.
    }

    @Override
    public @Nullable MagicalItemRenderState extractArgument(ItemStack stack) {
        // Builds a new state on each call and only reads the stack.
        MagicalItemRenderState state = new MagicalItemRenderState();
        // A stack that is not a ScrollCase yields a state that submit ignores.
        state.render = stack.getItem() instanceof ScrollCase;
        // Falls back to 0 when no level is loaded, which freezes every spin angle.
        state.time = Minecraft.getInstance().level != null ? ClientHandler.clientTickCounter : 0;
        state.model = StandaloneModelKey.lookup(model.key);
        state.stack = stack;
        ItemDisplayContext transform = ItemUseRenderBridge.getDisplayContext(stack);
        // A missing display context is replaced by NONE.
        state.transform = transform != null ? transform : ItemDisplayContext.NONE;
        state.useTicks = ItemUseRenderBridge.getUseTicks(stack);
        // Default colour on a 0–255 scale, kept for any index without a case.
        state.r = 230f;
        state.g = 40f;
        state.b = 40f;
        state.a = 1f;
        if (stack.getItem() instanceof ScrollCase scrollCase) {
            int color = scrollCase.getColor(stack);
            // Indices 1, 2 and 10 share one colour. Index 9 uses 76.5, which becomes exactly 0.3
            // after the division by 255.
            switch (color) {
                case 1, 2, 10 -> {
                    state.r = 255f;
                    state.g = 82f;
                    state.b = 168f;
                }
                case 3 -> {
                    state.r = 96f;
                    state.g = 240f;
                    state.b = 222f;
                }
                case 4 -> {
                    state.r = 100f;
                    state.g = 227f;
                    state.b = 100f;
                }
                case 5 -> {
                    state.r = 255f;
                    state.g = 199f;
                    state.b = 60f;
                }
                case 6 -> {
                    state.r = 125f;
                    state.g = 92f;
                    state.b = 247f;
                }
                case 7 -> {
                    state.r = 255f;
                    state.g = 109f;
                    state.b = 36f;
                }
                case 9 -> {
                    state.r = 76.5f;
                    state.g = 204f;
                    state.b = 255f;
                }
            }
            // Set only for a ScrollCase, so renderScrollCase tests the index it reads here.
            state.colorIndex = color;
        }
        return state;
    }

    @Override
    public void submit(@Nullable MagicalItemRenderState state, PoseStack matrix, SubmitNodeCollector submitNodeCollector, int lightCoords, int overlayCoords, boolean hasFoil, int outlineColor) {
        // A null or non-render state draws nothing, not even the base model.
        if (state == null || !state.render) {
            return;
        }
        matrix.pushPose();
        RenderType type = null;

        RenderBaseItem.render(state.model, matrix, submitNodeCollector, type, true);

        // Without active use ticks, only the plain model is drawn.
        if(state.useTicks > 0){
            ScrollCaseRenderer.renderScrollCase(state, matrix, submitNodeCollector);
        }

        matrix.popPose();
    }
}
