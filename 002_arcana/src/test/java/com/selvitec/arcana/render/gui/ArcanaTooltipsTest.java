/*
 * Checks the text the client tooltip builder adds for arcana items and for a strengthened vanilla
 * weapon. Each test builds the tooltip Minecraft would show for a stack, joins its lines and looks
 * for an expected key as a substring, so the text after each key is not checked.
 */
package com.selvitec.arcana.render.gui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.arcana.SpellKit;
import com.selvitec.arcana.effects.projection.StrengtheningSpellEffect;
import com.selvitec.arcana.item.ModItems;

import java.util.List;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/**
 * The lines arcana adds to item tooltips, as the client builds a tooltip for the hovered stack.
 */
class ArcanaTooltipsTest extends SpellKit {

    /**
     * Asks the screen helper for the tooltip lines of the stack as the current client would build
     * them. The lines are joined with newlines so one contains call can search them all.
     */
    private static String tooltip(ItemStack stack) {
        List<Component> lines = Screen.getTooltipFromItem(Minecraft.getInstance(), stack);
        return String.join("\n", lines.stream().map(Component::getString).toList());
    }

    @Test
    void arcanaItemsShowTheirStats() {
        assertTrue(tooltip(new ItemStack(ModItems.pactbreaker.get())).contains("selvitec.arcana.pactbreaker.modulus: "));
        assertTrue(tooltip(new ItemStack(ModItems.kingsbrand.get())).contains("selvitec.arcana.kingsbrand.innate_cap: "));
        assertTrue(tooltip(new ItemStack(ModItems.playwright.get())).contains("selvitec.arcana.playwright.style: "));
    }

    /**
     * Checks the plain sword first so a line added to every weapon would fail the test.
     */
    @Test
    void onlyAStrengthenedWeaponSaysSo() {
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        assertFalse(tooltip(sword).contains("selvitec.arcana.strengthened"));
        // setStrengthened must report true. The second tooltip is then built from the same stack
        // object, so it reads the state that call left on the stack.
        assertTrue(StrengtheningSpellEffect.setStrengthened(sword, Launcher.level()));
        assertTrue(tooltip(sword).contains("selvitec.arcana.strengthened"));
    }
}
