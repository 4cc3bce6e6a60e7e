/*
 * Appends a Pactbreaker's designation, labelled with the dividend translation, and its modulus to
 * a tooltip as green and aqua lines. Any other or empty stack leaves the tooltip untouched.
 */
package com.selvitec.arcana.render.gui;

import com.selvitec.arcana.item.pactbreaker.Pactbreaker;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class RenderPactbreakerModulus {
	public static void modulusTooltip(ItemStack stack, List<Component> tooltip) {
		if(!stack.isEmpty() && stack.getItem() instanceof Pactbreaker) {
			String d = Component.translatable("selvitec.arcana.pactbreaker.dividend").getString();
			String m = Component.translatable("selvitec.arcana.pactbreaker.modulus").getString();
			// The formatting code is prepended as text, and the label is resolved from its
			// translation key at call time.
			Component text1 = Component.literal(ChatFormatting.GREEN+d+": "+String.format("%d", Pactbreaker.getDesignation(stack)));
			Component text2 = Component.literal(ChatFormatting.AQUA+m+": "+String.format("%d", Pactbreaker.getModulus(stack)));
			tooltip.add(text1);
			tooltip.add(text2);}
	}
}
