/*
 * Switches the active slot of a scroll case held in the main hand and recolors the case to match.
 * The server sets the slot and gives the case a random color. If the case's inventory can be read,
 * it looks at the scroll in the now-selected slot. Two scroll types replace the random color with
 * fixed color values.
 */
package com.selvitec.arcana.networking;

import com.selvitec.arcana.containers.ScrollCaseItemAccessItemHandler;
import com.selvitec.arcana.item.scroll_case.ScrollCase;
import com.selvitec.arcana.item.spells.secret.HexBoltSpellScroll;
import com.selvitec.arcana.item.spells.secret.LightDownpourSpellScroll;
import com.selvitec.arcana.platform.network.IPayloadContext;
import com.selvitec.arcana.util.Utils;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ScrollCaseSwitchPacket implements CustomPacketPayload{
	
	int slot;
    
    public ScrollCaseSwitchPacket(int slot) {
    	this.slot = slot;
    }
    
    public static final StreamCodec<ByteBuf, ScrollCaseSwitchPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT,
            p -> p.slot,
            ScrollCaseSwitchPacket::new);

    public static void handle(final ScrollCaseSwitchPacket message, IPayloadContext context) {
    	
    	handleSwitch(message, context.player());
    }
    
    /**
     * Does nothing unless the main hand holds a non-empty ScrollCase stack.
     */
    public static void handleSwitch(final ScrollCaseSwitchPacket message, Player player) {
    	ItemStack stack = player.getMainHandItem();
    	
    	if (stack == null || stack.isEmpty()) return;
    	
    	if (!(stack.getItem() instanceof ScrollCase)) return;
    
    	// The slot is stored first and the random color is set next, so the checks below can
    	// override that color.
    	ScrollCase.setSlot(stack, message.slot);
    	((ScrollCase)stack.getItem()).setRandomColor(stack, player.getRandom());
    	// With no readable inventory, the case keeps the random color it was just given.
    	ScrollCaseItemAccessItemHandler inventory = Utils.getMCInventory(stack);
    	if (inventory != null) {
	    	// Reads the slot back from the stack instead of using message.slot, and skips
	    	// recoloring when it is outside 0 to 2.
	    	int slot = ScrollCase.getSlot(stack);
	    	if (slot < 0 || slot >= 3) return;
	    	ItemStack ammo = inventory.getStackInSlot(stack, slot);
	    	// A HexBoltSpellScroll in the selected slot sets color 8 in place of the random one.
	    	if (ammo.getItem() instanceof HexBoltSpellScroll) {
	    		((ScrollCase)stack.getItem()).setColor(stack, 8);
	    	}
	    	// A LightDownpourSpellScroll sets color 9; any other item keeps the random color.
	    	if (ammo.getItem() instanceof LightDownpourSpellScroll) {
	    		((ScrollCase)stack.getItem()).setColor(stack, 9);
	    	}
    	}
    }

	@Override
	public Type<ScrollCaseSwitchPacket> type() {
		return ArcanaPackets.SCROLL_CASE_SWITCH_TYPE;
	}
}
