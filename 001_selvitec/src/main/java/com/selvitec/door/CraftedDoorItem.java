/*
 * Places the two-high crafted door, and under the default tooltip lists the frame, top and bottom
 * block names from the stack's spec, then its movement name and a locked line. A stack without a
 * spec shows the default spec's values.
 */
package com.selvitec.door;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DoubleHighBlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Block;

/**
 * The crafted door item. Its tooltip lists the spec's frame, top and bottom blocks,
 * its movement, and whether it is locked.
 */
public class CraftedDoorItem extends DoubleHighBlockItem {
	public CraftedDoorItem(Block block, Item.Properties properties) {
		super(block, properties);
	}

	@Override
	public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
			Consumer<Component> out, TooltipFlag flag) {
		super.appendHoverText(stack, context, display, out, flag);
		CraftedDoorSpec spec = stack.getOrDefault(SelvitecDoors.CRAFTED_DOOR_SPEC, CraftedDoorSpec.DEFAULT);
		out.accept(Component.translatable("item.selvitec.crafted_door.frame",
				spec.frame().getBlock().getName()).withStyle(ChatFormatting.GRAY));
		out.accept(Component.translatable("item.selvitec.crafted_door.top",
				spec.top().getBlock().getName()).withStyle(ChatFormatting.GRAY));
		out.accept(Component.translatable("item.selvitec.crafted_door.bottom",
				spec.bottom().getBlock().getName()).withStyle(ChatFormatting.GRAY));
		// The movement and lock lines are darker grey than the block lines, setting them apart
		// from the three materials.
		out.accept(Component.translatable(spec.movement().translationKey()).withStyle(ChatFormatting.DARK_GRAY));
		// Only the presence of a code is shown; its value never reaches the tooltip.
		if (spec.code().isPresent()) {
			out.accept(Component.translatable("item.selvitec.crafted_door.locked").withStyle(ChatFormatting.DARK_GRAY));
		}
	}
}
