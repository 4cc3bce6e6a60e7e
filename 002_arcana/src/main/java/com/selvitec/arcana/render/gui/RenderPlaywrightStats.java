package com.selvitec.arcana.render.gui;

import com.selvitec.arcana.datacomponents.fiction.FictionArcana;
import com.selvitec.arcana.item.playwright.Playwright;
import com.selvitec.arcana.util.Utils;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;

public class RenderPlaywrightStats {
	/**
	 * Adds fame and style lines for Playwright stacks only.
	 */
	public static void fameStyleToolTip(ItemStack stack, List<Component> tooltip) {
		if(!stack.isEmpty() && stack.getItem() instanceof Playwright) {
			FictionArcana arcana =Utils.getFictionArcana(stack);
			// A Playwright without fiction data adds nothing rather than showing defaults.
			if(arcana!=null) {
			MutableComponent famec = Component.translatable("selvitec.arcana.playwright.fame");
			MutableComponent stylec = Component.translatable("selvitec.arcana.playwright.style");
			String fame = famec.getString();
			String style = stylec.getString();
			Component text = Component.literal(ChatFormatting.GREEN+fame+": "+String.format("%d", arcana.getFame()));
			Component text2 = Component.literal(ChatFormatting.GREEN+style+": "+String.format("%d", arcana.getStyle()));
			tooltip.add(text);
			tooltip.add(text2);}
		}
	}
}
