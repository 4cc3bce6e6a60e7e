package com.selvitec.door;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The item of a framed carriage door. The frame block that the framed-door recipe put in its {@code door_frame}
 * component is carried into the placed door, and named in the tooltip.
 */
public class FramedDoorItem extends BlockItem {
    public FramedDoorItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
            Consumer<Component> out, TooltipFlag flag) {
        super.appendHoverText(stack, context, display, out, flag);
        final BlockState frame = stack.get(SelvitecDoors.DOOR_FRAME);
        if (frame != null) {
            out.accept(Component.translatable("item.selvitec.crafted_door.frame", frame.getBlock().getName())
                    .withStyle(ChatFormatting.GRAY));
        }
    }
}
