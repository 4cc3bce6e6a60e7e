// Stand-in for Minecraft's SpecialModelWrapper: an item model drawn by a special renderer, which reads its argument from the stack when the model updates.
package net.minecraft.client.renderer.item;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public class SpecialModelWrapper<T> implements ItemModel {
    private final SpecialModelRenderer<T> specialRenderer;
    @Nullable
    private T lastArgument;

    public SpecialModelWrapper(SpecialModelRenderer<T> specialRenderer) {
        this.specialRenderer = specialRenderer;
    }

    /** Fills the render state for the stack: the context, the stack, and a layer the renderer draws with its argument. */
    @Override
    public void update(ItemStackRenderState state, ItemStack stack, ItemModelResolver resolver, ItemDisplayContext displayContext,
            @Nullable ClientLevel level, @Nullable ItemOwner owner, int seed) {
        state.displayContext = displayContext;
        state.stack = stack == null ? ItemStack.EMPTY : stack;
        lastArgument = stack == null ? null : specialRenderer.extractArgument(stack);
        state.appendModelIdentityElement(this);
        state.newLayer().setupSpecialModel(specialRenderer, lastArgument);
    }

    /** The argument the last update read from its stack. */
    @Nullable
    public T lastArgument() {
        return lastArgument;
    }

    public SpecialModelRenderer<T> specialRenderer() {
        return specialRenderer;
    }
}
