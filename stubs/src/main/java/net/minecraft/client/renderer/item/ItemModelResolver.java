// Stand-in for Minecraft's ItemModelResolver: fills an item render state for a stack in a display context.
package net.minecraft.client.renderer.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemModelResolver {
    public void updateForTopItem(ItemStackRenderState state, ItemStack stack, ItemDisplayContext context, Level level, LivingEntity owner, int seed) {
        state.clear();
        state.displayContext = context;
        state.stack = stack == null ? ItemStack.EMPTY : stack;
        // Looks the model up by the item's registry key, whereas Minecraft uses the stack's
        // item_model component, so stacks with a changed model resolve differently here.
        ItemModel model = state.stack.isEmpty() ? null
                : net.minecraft.client.Minecraft.getInstance().getModelManager().getItemModel(net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(state.stack.getItem()));
        if (model != null) model.update(state, state.stack, this, context, level instanceof net.minecraft.client.multiplayer.ClientLevel client ? client : null,
                owner instanceof net.minecraft.world.entity.ItemOwner holder ? holder : null, seed);
    }

    public void updateForLiving(ItemStackRenderState state, ItemStack stack, ItemDisplayContext context, LivingEntity entity) {
        updateForTopItem(state, stack, context, entity.level(), entity, entity.getId());
    }

    public void updateForNonLiving(ItemStackRenderState state, ItemStack stack, ItemDisplayContext context, Entity entity) {
        updateForTopItem(state, stack, context, entity.level(), null, entity.getId());
    }
}
