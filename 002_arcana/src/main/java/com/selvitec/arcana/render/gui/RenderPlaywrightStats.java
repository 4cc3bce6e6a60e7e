/*
 * Adds a Playwright's fame and style values to a tooltip as two green lines. Nothing is added for
 * other or empty stacks, or when no fiction data is returned for the stack.
 */
package com.selvitec.arcana.render.gui;

import com.selvitec.arcana.datacomponents.fiction.FictionArcana;
import com.selvitec.arcana.item.playwright.Playwright;
import com.selvitec.arcana.util.Utils;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class RenderPlaywrightStats {
	public static void fameStyleToolTip(ItemStack stack, List<Component> tooltip) {
		if(!stack.isEmpty() && stack.getItem() instanceof Playwright) {
			FictionArcana arcana =Utils.getFictionArcana(stack);
			// Without the fiction data there are no values to show, so the tooltip is left as is.
			if(arcana!=null) {
			String fame = Component.translatable("selvitec.arcana.playwright.fame").getString();
			String style = Component.translatable("selvitec.arcana.playwright.style").getString();
			Component text = Component.literal(ChatFormatting.GREEN+fame+": "+String.format("%d", arcana.getFame()));
			Component text2 = Component.literal(ChatFormatting.GREEN+style+": "+String.format("%d", arcana.getStyle()));
			tooltip.add(text);
			tooltip.add(text2);}
		}
	}
}
