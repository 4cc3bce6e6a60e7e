/*
 * Adds one green "strengthened" tooltip line to any non-empty stack whose strengthening level is
 * above zero.
 */
package com.selvitec.arcana.render.gui;

import com.selvitec.arcana.effects.projection.StrengtheningSpellEffect;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class RenderStrengthening {
	public static void strengthenTooltip(ItemStack stack, List<Component> tooltip) {
		if(!stack.isEmpty() && StrengtheningSpellEffect.getStrengthened(stack)>0) {
			String m = Component.translatable("selvitec.arcana.strengthened").getString();
			Component text = Component.literal(ChatFormatting.GREEN+m);
			tooltip.add(text);}
	}
}
