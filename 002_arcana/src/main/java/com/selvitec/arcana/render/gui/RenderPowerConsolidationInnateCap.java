/*
 * Adds a green innate cap line, with one decimal place, to the tooltip of a Kingsbrand or
 * Mistmother. Both items share the Kingsbrand translation key and read the value from the stack's
 * sword data. Nothing is added when that data is null.
 */
package com.selvitec.arcana.render.gui;

import com.selvitec.arcana.datacomponents.sword.SwordArcana;
import com.selvitec.arcana.item.kingsbrand.Kingsbrand;
import com.selvitec.arcana.item.mistmother.Mistmother;
import com.selvitec.arcana.util.Utils;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;

public class RenderPowerConsolidationInnateCap {
	public static void innateCapTooltip(ItemStack stack, List<Component> tooltip) {
		if(!stack.isEmpty() && (stack.getItem() instanceof Kingsbrand || stack.getItem() instanceof Mistmother)) {
			SwordArcana arcana =Utils.getSwordArcana(stack);
			if(arcana!=null) {
				//innate_cap
			MutableComponent innateComponent = Component.translatable("selvitec.arcana.kingsbrand.innate_cap");
			String innate = innateComponent.getString();
			// Formatted with "%.1f", so a cap of 2.25 displays with a single decimal.
			Component text = Component.literal(ChatFormatting.GREEN+innate+": "+String.format("%.1f", arcana.getInnateCap()));
			tooltip.add(text);
			}
		}
	}
}
