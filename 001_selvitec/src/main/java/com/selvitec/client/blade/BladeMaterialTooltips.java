/*
 * Registers a tooltip callback that reads the broken-blade component from any stack. When the
 * component is present, it appends one line translated from the translation key of the blade
 * stored inside it.
 */
package com.selvitec.client.blade;

import com.selvitec.blade.state.BladeState;
import com.selvitec.blade.state.RecipeComponents;

import java.util.List;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Tooltip for broken-blade fragments: shows the referenced blade's translation key.
 */
public final class BladeMaterialTooltips {
    private BladeMaterialTooltips() {
    }

    public static void register() {
        ItemTooltipCallback.EVENT.register(BladeMaterialTooltips::onTooltip);
    }

    static void onTooltip(ItemStack stack, Item.TooltipContext context, TooltipFlag flag, List<Component> tooltip) {
        // Stacks without the component get no extra line.
        RecipeComponents.BrokenBlade broken = stack.get(RecipeComponents.BROKEN_BLADE);
        if (null == broken) return;
        // The key comes from the blade stack carried in the component, not from the fragment item
        // itself.
        String translationKey = BladeState.of(broken.blade()).getTranslationKey();
        tooltip.add(Component.translatable(translationKey));
    }
}
