// Stand-in for Minecraft's ItemStackRenderState: the resolved model layers of one item stack for one frame; submitting counts as one model drawn.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ItemStackRenderState {
    public ItemDisplayContext displayContext = ItemDisplayContext.NONE;
    /** The stack last resolved into this state; empty draws nothing. */
    ItemStack stack = ItemStack.EMPTY;
    /** Model layers; the stand-in resolves no models, so none is in use. */
    private LayerRenderState[] layers = new LayerRenderState[0];
    private int activeLayerCount;

    /** Whether and how an item layer shows the enchantment glint. */
    public enum FoilType {
        NONE, STANDARD, SPECIAL
    }

    /** One layer of an item's model: its quads, tints and transform. */
    public static class LayerRenderState {
        public static final int[] EMPTY_TINTS = new int[0];
        private net.minecraft.client.resources.model.geometry.ItemQuads quads = net.minecraft.client.resources.model.geometry.ItemQuads.EMPTY;
        private it.unimi.dsi.fastutil.ints.IntList tintLayers;
        private FoilType foilType = FoilType.NONE;
        private net.minecraft.client.renderer.special.SpecialModelRenderer<Object> specialRenderer;
        private Object argument;

        /** Moves the pose into the layer's display transform; the stand-in resolves none, so the pose stays. */
        void applyTransform(PoseStack.Pose pose) {
        }

        /** Submits the layer's special model; the stand-in bakes no quads to draw. */
        void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay, int outlineColor) {
            if (specialRenderer != null) {
                specialRenderer.submit(argument, poseStack, collector, light, overlay, foilType != FoilType.NONE, outlineColor);
            }
        }
    }

    public void clear() {
        stack = ItemStack.EMPTY;
        displayContext = ItemDisplayContext.NONE;
    }

    public boolean isEmpty() {
        return stack.isEmpty();
    }

    /** Submits the item's model; the stand-in submits it as one piece of custom geometry. */
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay, int outlineColor) {
        if (!isEmpty()) {
            collector.submitCustomGeometry(poseStack, new RenderType("item", null), (pose, buffer) -> {
            });
        }
    }

    /** Whether the model is lit as a block (3D, like a block item) rather than flat like a sprite. */
    public boolean usesBlockLight() {
        return !isEmpty() && stack.getItem() instanceof net.minecraft.world.item.BlockItem;
    }
}
