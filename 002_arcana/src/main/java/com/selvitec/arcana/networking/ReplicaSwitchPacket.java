/*
 * Lets the client pick what a Replica held in the main hand does, sending a single int slot. The
 * server reads the main-hand stack and gives up unless it is a non-empty Replica. It then either
 * clears the stack's damage types or stores the slot as the selected one.
 */
package com.selvitec.arcana.networking;

import com.selvitec.arcana.item.replica.Replica;
import com.selvitec.arcana.platform.network.IPayloadContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ReplicaSwitchPacket implements CustomPacketPayload{

	int slot;
    
    public ReplicaSwitchPacket(int slot) {
    	this.slot = slot;
    }
    
    public static final StreamCodec<ByteBuf, ReplicaSwitchPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT,
            p -> p.slot,
            ReplicaSwitchPacket::new);

    public static void handle(final ReplicaSwitchPacket message, IPayloadContext context) {
    	
    	handleReplicaSwitch(message, context.player());
    }
    
    /**
     * Works only on the main-hand stack, so switching hands before the packet arrives makes it a
     * no-op.
     */
    public static void handleReplicaSwitch(final ReplicaSwitchPacket message, Player player) {
    	ItemStack stack = player.getMainHandItem();
    	
    	if (stack == null || stack.isEmpty()) return;
    	
    	if (!(stack.getItem() instanceof Replica)) return;
    	
    	// The value 6 is not stored as a slot; it clears the stack's damage types instead. Every
    	// other value, including negatives, is passed to setSelectedSlot as it is.
    	if (message.slot == 6) {
    		Replica.clearDamageTypes(stack);
    	} else {
    		Replica.setSelectedSlot(stack, message.slot);
    	}
    }

	@Override
	public Type<ReplicaSwitchPacket> type() {
		return ArcanaPackets.REPLICA_SWITCH_TYPE;
	}
}
