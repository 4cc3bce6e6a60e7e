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
    /** Model layers: one for each special model the item's definition names. */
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

        /** Draws the layer with a special renderer, fed the argument read from the stack. */
        @SuppressWarnings("unchecked")
        public <T> void setupSpecialModel(net.minecraft.client.renderer.special.SpecialModelRenderer<T> renderer, T argument) {
            specialRenderer = (net.minecraft.client.renderer.special.SpecialModelRenderer<Object>) renderer;
            this.argument = argument;
        }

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
        activeLayerCount = 0;
        modelIdentity.clear();
    }

    /** The models that filled this state, in the order they did: two states drawn alike hold equal ones. */
    private final java.util.List<Object> modelIdentity = new java.util.ArrayList<>();

    public void appendModelIdentityElement(Object element) {
        modelIdentity.add(element);
    }

    public Object getModelIdentity() {
        return modelIdentity;
    }

    /** A new model layer for this frame's stack. */
    public LayerRenderState newLayer() {
        if (activeLayerCount == layers.length) layers = java.util.Arrays.copyOf(layers, activeLayerCount + 1);
        layers[activeLayerCount] = new LayerRenderState();
        return layers[activeLayerCount++];
    }

    public boolean isEmpty() {
        return stack.isEmpty();
    }

    /** Submits the item's model; the stand-in submits it as one piece of custom geometry. */
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay, int outlineColor) {
        if (!isEmpty()) {
            collector.submitCustomGeometry(poseStack, new RenderType("item", null), (pose, buffer) -> {
            });
            for (int i = 0; i < activeLayerCount; i++) layers[i].submit(poseStack, collector, light, overlay, outlineColor);
        }
    }

    /** Whether the model is lit as a block (3D, like a block item) rather than flat like a sprite. */
    public boolean usesBlockLight() {
        return !isEmpty() && stack.getItem() instanceof net.minecraft.world.item.BlockItem;
    }
}
