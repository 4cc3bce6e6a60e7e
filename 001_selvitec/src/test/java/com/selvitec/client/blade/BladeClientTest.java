package com.selvitec.client.blade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.Launched;
import com.selvitec.blade.item.NamedBlades;
import com.selvitec.blade.state.BladeState;
import com.selvitec.blade.state.RecipeComponents;

import java.util.List;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.advancements.AdvancementWidget;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The blade's client side: its tooltips, the pick-block guard and the recipe shown over the advancements screen. */
class BladeClientTest extends Launched {
    @AfterEach
    void cleanUp() {
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.experienceLevel = 0;
        AdvancementsRecipeView.clear();
        Launcher.tick(1);
    }

    private static ItemStack stack(java.util.function.Predicate<ItemStack> which) {
        return NamedBlades.creativeStacks(Launcher.level().registryAccess()).stream().filter(which).findFirst().orElseThrow().copy();
    }

    private static List<String> tooltip(ItemStack stack) {
        return stack.getTooltipLines(Item.TooltipContext.EMPTY, mc.player, TooltipFlag.NORMAL).stream()
                .map(Component::getString).toList();
    }

    @Test
    void aReforgeMaterialListsWhatItNeedsAndABladeItsSpecialEffect() {
        List<String> lines = tooltip(stack(s -> s.has(RecipeComponents.REQUIRED_BLADE)));
        assertTrue(lines.contains("selvitec.tooltip.material"), lines.toString());
        assertTrue(lines.contains("selvitec.tooltip.material.requiredobjects.anvil"));
        assertTrue(lines.contains("item.selvitec.simple.white"));
        assertTrue(lines.contains("selvitec.tooltip.material.broken"));
        ItemStack blade = stack(s -> BladeState.has(s));
        BladeState.of(blade).setEffects(List.of("wither_edge"));
        assertTrue(tooltip(blade).stream().anyMatch(l -> l.startsWith("selvitec.tooltip.special_effect")));
    }

    @Test
    void pickBlockIsCancelledWhileABladeIsInTheMainHand() {
        assertFalse(BlockPickCanceller.cancels(mc.player));
        player.setItemInHand(InteractionHand.MAIN_HAND, stack(s -> BladeState.has(s)));
        Launcher.tick(1);
        assertTrue(BlockPickCanceller.cancels(mc.player));
    }

    @Test
    void clickingABladeAdvancementDrawsItsRecipeAndARightClickClearsIt() {
        var holder = Launcher.server().getAdvancements().get(com.selvitec.SelvitecMaxMod.id("blade/s_wood"));
        AdvancementWidget widget = new AdvancementWidget(null, holder, 10, 10);
        // A 400 x 300 screen puts the tree's inside at (83, 98); the widget sits 10 in.
        AdvancementsRecipeView.onClick(400, 300, 83 + 12, 98 + 12, 0, List.of(widget), 0, 0);
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(400, 300);
        AdvancementsRecipeView.extract(g, 400, 300, 0, 0, 0F);
        assertTrue(g.drawCount() > 3, "container, icon and the recipe's items");
        AdvancementsRecipeView.onClick(400, 300, 0, 0, 1, List.of(widget), 0, 0);
        GuiGraphicsExtractor after = new GuiGraphicsExtractor(400, 300);
        AdvancementsRecipeView.extract(after, 400, 300, 0, 0, 0F);
        assertEquals(0, after.drawCount());
    }
}
