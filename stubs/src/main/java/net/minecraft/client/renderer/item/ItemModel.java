// Stand-in for Minecraft's ItemModel: a baked item model, which fills an item's render state for a stack in a view.
package net.minecraft.client.renderer.item;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public interface ItemModel {
    void update(ItemStackRenderState state, ItemStack stack, ItemModelResolver resolver, ItemDisplayContext displayContext,
                @Nullable ClientLevel level, @Nullable ItemOwner owner, int seed);
}
