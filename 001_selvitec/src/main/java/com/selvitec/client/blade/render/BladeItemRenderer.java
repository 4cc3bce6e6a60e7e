package com.selvitec.client.blade.render;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.blade.obj.ObjGroup;
import com.selvitec.blade.obj.ObjModel;
import com.selvitec.blade.state.BladeState;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.mojang.serialization.MapCodec;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * The item blade's inventory/ground/frame icon: the {@code ObjModel} drawn through special-model rendering.
 *
 * <p>Hand contexts draw nothing here; the GUI icon also carries a durability gauge.
 */
public final class BladeItemRenderer implements SpecialModelRenderer<BladeItemRenderer.Arg> {
    /** The type id of this special renderer. */
    public static final Identifier TYPE = SelvitecMaxMod.id("selvitec_blade");

    private static final Identifier DURABILITY_MODEL = SelvitecMaxMod.id("blade/model/util/durability.obj");
    private static final Identifier DURABILITY_TEXTURE = SelvitecMaxMod.id("blade/model/util/durability.png");

    private final ItemDisplayContext context;

    private BladeItemRenderer(ItemDisplayContext context) {
        this.context = context;
    }

    /**
     * What an icon needs to draw the blade, taken from the stack before it is submitted.
     *
     * <p>Extracting it copies the {@link BladeState} into record fields and resolves the held slot, so
     * {@link #submit} never queries the item again.
     */
    public record Arg(Identifier model, Identifier texture, boolean broken, boolean noScabbard,
                      float durability, boolean heldInMainHand) {
    }

    @Override
    public Arg extractArgument(ItemStack stack) {
        Minecraft client = Minecraft.getInstance();
        // Compared by reference, so only this exact stack instance counts as held; an equal copy
        // in the main hand does not.
        boolean held = client.player != null && client.player.getMainHandItem() == stack;

        // No blade state on the stack: draw the default model and texture.
        if (!BladeState.has(stack)) {
            return new Arg(BladeModelManager.DEFAULT_MODEL, BladeModelManager.DEFAULT_TEXTURE,
                    false, false, 0f, held);
        }

        BladeState state = BladeState.of(stack);
        return new Arg(
                state.getModel().orElse(BladeModelManager.DEFAULT_MODEL),
                state.getTexture().orElse(BladeModelManager.DEFAULT_TEXTURE),
                state.isBroken(),
                state.isNoScabbard(),
                state.getDurabilityForDisplay(),
                held
        );
    }

    @Override
    public void submit(Arg arg, PoseStack pose, SubmitNodeCollector collector, int light, int overlay, boolean glint, int outline) {
        // A null argument, any hand context, or unusable pipelines draw nothing at all, not even
        // the gauge.
        if (arg == null || isHand(context) || !BladePipelines.usable()) {
            return;
        }

        // A one-element array, so icon, gauge and submitGroup all advance the same counter.
        // Starting at 0, each submission gets a higher order than the one before it, so the base
        // goes first, then luminous, glint and the gauge.
        int[] fallback = {0};
        pose.pushPose();
        // Moves to the centre of the unit cube that getExtents reports.
        pose.translate(0.5f, 0.5f, 0.5f);
        // The model is authored large; each display context scales it down to fit.
        if (context == ItemDisplayContext.GROUND) {
            // On the ground the blade sits 0.15 above the centre.
            pose.translate(0f, 0.15f, 0f);
            icon(arg, pose, collector, light, 0.005f, false, glint, fallback);
        } else if (context == ItemDisplayContext.GUI) {
            icon(arg, pose, collector, light, 0.008f, true, glint, fallback);
        } else if (context == ItemDisplayContext.FIXED) {
            // A half turn about Y, so the fixed display faces the other way from the default.
            pose.rotate(Axis.YP.rotationDegrees(180f));
            icon(arg, pose, collector, light, 0.0095f, false, glint, fallback);
        } else {
            icon(arg, pose, collector, light, 0.0095f, false, glint, fallback);
        }
        pose.popPose();
    }

    @Override
    public void getExtents(Consumer<Vector3fc> output) {
        // The eight corners of the unit cube. Bit 0 picks x, bit 1 picks y and bit 2 picks z;
        // corner 5 (binary 101) gives (1, 0, 1).
        for (int corner = 0; corner < 8; corner++) {
            output.accept(new Vector3f(
                    (corner & 1) == 0 ? 0f : 1f,
                    (corner & 2) == 0 ? 0f : 1f,
                    (corner & 4) == 0 ? 0f : 1f
            ));
        }
    }

    /**
     * One blade: the mesh and its luminous layer, then, if asked, its durability gauge.
     */
    private static void icon(Arg arg, PoseStack pose, SubmitNodeCollector collector, int light, float scale, boolean transform, boolean glint, int[] fallback) {
        pose.pushPose();
        // Model units become block units. At 0.008, 125 model units span one block.
        pose.scale(scale, scale, scale);

        // With no readable model at all, the blade itself is skipped.
        ObjModel model = BladeModelManager.get(arg.model());
        if (model != null) {
            // A broken blade uses the damaged groups whatever its scabbard flag says.
            String prefix = arg.broken() ? "item_damaged" : (!arg.noScabbard() ? "item_blade" : "item_bladens");
            // The base layer, with the enchantment glint if any.
            draw(collector, pose, model, prefix, arg.texture(), false, WHITE, light, glint, fallback);

            // The luminous layer, drawn without glint.
            draw(collector, pose, model, prefix + "_luminous", arg.texture(), true, WHITE, light, false, fallback);
        }

        // Only the GUI context passes true, so only the inventory icon gets the gauge.
        if (transform) {
            gauge(arg, pose, collector, light, glint, fallback);
        }
        pose.popPose();
    }

    /**
     * The durability bar drawn over a blade in a slot.
     *
     * <p>Held in the main hand it shows as a light base with a black fill; otherwise both are tinted by durability.
     */
    private static void gauge(Arg arg, PoseStack pose, SubmitNodeCollector collector, int light, boolean glint, int[] fallback) {
        float durability = arg.durability();
        // The gauge's z shifts happen inside the pushPose of icon, so they are in scaled model
        // units, and icon's popPose undoes all of them.
        pose.translate(0f, 0f, 0.1f);
        ObjModel bar = BladeModelManager.get(DURABILITY_MODEL);

        // The bar comes through the same cache. It is null only when both its own file and the
        // default model fail, and then the blade stays drawn without a gauge.
        if (bar == null) {
        	return;
        }

        // Held in the main hand, the colours are fixed and durability plays no part.
        if (arg.heldInMainHand()) {
            draw(collector, pose, bar, "base", DURABILITY_TEXTURE, false, HELD_BAR, light, glint, fallback);
            pose.translate(0f, 0f, 0.1f);
            draw(collector, pose, bar, "color_r", DURABILITY_TEXTURE, false, BLACK, light, glint, fallback);
        } else {
            // The tint goes from the empty level to the full colour with durability, and the fill moves with it.
            int bladeColor = 0xFF000000
                    | (0xFF & (int) Mth.lerp(durability, EMPTY_BAR, FULL_BAR_R)) << 16
                    | (0xFF & (int) Mth.lerp(durability, EMPTY_BAR, FULL_BAR_G)) << 8
                    | 0xFF & (int) Mth.lerp(durability, EMPTY_BAR, FULL_BAR_B);
            // Mth.lerp goes from 64 per channel toward A5/2C/63, and the cast truncates. At 0 this
            // gives FF404040, at 1 FFA52C63, and at 0.5 R 114, G 54 and B 81, which is FF723651.
            draw(collector, pose, bar, "base", DURABILITY_TEXTURE, false, bladeColor, light, glint, fallback);
            // The fill moves back 2 model units times durability. At 0 it stays in place, and at 1
            // it sits 2 units behind.
            pose.translate(0f, 0f, -2f * durability);
            // A broken blade's fill uses the "color_r" group, as the held bar does.
            draw(collector, pose, bar, arg.broken() ? "color_r" : "color", DURABILITY_TEXTURE, false, bladeColor, light, glint, fallback);
        }
    }

    /**
     * Submit every group whose name matches {@code target}, ignoring case.
     */
    static void draw(SubmitNodeCollector collector, PoseStack pose, ObjModel model, String target, Identifier texture,
                     boolean emissive, int tint, int light, boolean glint, int[] fallback) {
        // Every group whose name matches is submitted, duplicates included. If none matches,
        // nothing is drawn.
        for (ObjGroup group : model.groups()) {
            if (group.name().equalsIgnoreCase(target)) {
                submitGroup(collector, pose, group, texture, emissive, ObjRenderer.Options.of(tint, light), glint, fallback);
            }
        }
    }

    /**
     * Submit one group as custom geometry, plus the enchantment glint over it when asked and available.
     *
     * <p>Each submission takes the next value of the shared order counter.
     */
    static void submitGroup(SubmitNodeCollector collector, PoseStack pose, ObjGroup group, Identifier texture,
                            boolean emissive, ObjRenderer.Options options, boolean glint, int[] fallback) {
        RenderType type = emissive ? BladePipelines.luminous(texture) : BladePipelines.blend(texture);
        // The counter is read and then incremented, so this submission takes the current value.
        collector.order(fallback[0]++).submitCustomGeometry(pose, type,
                (last, buffer) -> ObjRenderer.draw(buffer, last, group, type, options));

        // The glint repeats the same group and options with the next order, so it lands after the
        // geometry it covers.
        if (glint && BladePipelines.glintUsable()) {
            RenderType glintType = BladePipelines.glint();
            collector.order(fallback[0]++).submitCustomGeometry(pose, glintType,
                    (last, buffer) -> ObjRenderer.draw(buffer, last, group, glintType, options));
        }
    }

    /**
     * NONE is counted with the hand contexts, so it also draws nothing.
     */
    private static boolean isHand(ItemDisplayContext context) {
        return context == ItemDisplayContext.NONE
                || context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                || context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                || context == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                || context == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND;
    }

    /**
     * The unbaked form, decoded with the display context it renders for.
     */
    public record Unbaked(ItemDisplayContext context) implements SpecialModelRenderer.Unbaked<BladeItemRenderer.Arg> {
        /**
         * Decodes from a "context" field and encodes the record's context back into it.
         */
        public static final MapCodec<BladeItemRenderer.Unbaked> MAP_CODEC = ItemDisplayContext.CODEC
                .fieldOf("context")
                .xmap(BladeItemRenderer.Unbaked::new, BladeItemRenderer.Unbaked::context);

        @Override
        public SpecialModelRenderer<BladeItemRenderer.Arg> bake(SpecialModelRenderer.BakingContext bakingContext) {
            // Each bake makes a new renderer fixed to the decoded context.
            return new BladeItemRenderer(context);
        }

        @Override
        public MapCodec<BladeItemRenderer.Unbaked> type() {
            return MAP_CODEC;
        }
    }

    /** Opaque white, as a colour. */
    private static final int WHITE = 0xFFFFFFFF;

    /** The held gauge's base: {@code FFEEEEEE}. */
    private static final int HELD_BAR = 0xFFEEEEEE;

    /** Opaque black, as a colour. */
    private static final int BLACK = 0xFF000000;

    /** The durability gauge's channel level once nothing is left. */
    private static final float EMPTY_BAR = 64f;

    // The bar's full colour: #A52C63.
    private static final int FULL_BAR_R = 0xA5;
    private static final int FULL_BAR_G = 0x2C;
    private static final int FULL_BAR_B = 0x63;
}
