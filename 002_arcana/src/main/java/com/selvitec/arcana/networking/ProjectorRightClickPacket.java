/*
 * Carries a client request to change the projector data stored on the armor held in the player's
 * main hand, naming one of three actions and the projector's block position. The wire format is
 * four ints: the action's ordinal, then x, y and z. On the server, handle passes the work to
 * Utils.schedule with the sender's level. The scheduled modifyArmor checks reach, the block entity
 * and the held item before it calls ArcaneCircleProjectorEnchant.setProjectorNBT.
 */
package com.selvitec.arcana.networking;

import com.selvitec.arcana.enchant.ArcaneCircleProjectorEnchant;
import com.selvitec.arcana.platform.network.IPayloadContext;
import com.selvitec.arcana.tile.ArcaneCircleProjectorTileEntity;
import com.selvitec.arcana.util.Utils;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;

public class ProjectorRightClickPacket implements CustomPacketPayload {
	
    /**
     * Action to apply; it travels as its ordinal, so it is only as stable as the enum order.
     */
    ARMOR_ACTION action;
    
    BlockPos pos;
    
    /**
     * No-argument constructor for the codec, which builds an empty packet and then fills it
     * through decode.
     */
    public ProjectorRightClickPacket() {
    }
    
    public ProjectorRightClickPacket(ARMOR_ACTION action, BlockPos pos) {
        this.action = action;
        this.pos = pos;
    }
	
    public void decode(ByteBuf buf){
        // The ordinal is reduced modulo the number of actions, so an int of 4 with three actions
        // maps to index 1, which is ADD.
        this.action = ARMOR_ACTION.values()[buf.readInt()%ARMOR_ACTION.values().length];
        this.pos = new BlockPos(buf.readInt(), buf.readInt(), buf.readInt());
    }
    
    /**
     * Must write fields in the same order decode reads them: action, then x, y, z.
     */
    public void encode(ByteBuf buf){
    	buf.writeInt(action.ordinal());
    	buf.writeInt(pos.getX());
    	buf.writeInt(pos.getY());
    	buf.writeInt(pos.getZ());
    }
	
    public static final StreamCodec<ByteBuf, ProjectorRightClickPacket> STREAM_CODEC = new StreamCodec<ByteBuf, ProjectorRightClickPacket>() {
    	@Override
    	public ProjectorRightClickPacket decode(ByteBuf buf) {
    		ProjectorRightClickPacket packet = new ProjectorRightClickPacket();
    		packet.decode(buf);
    		return packet;
    	}
    	@Override
    	public void encode(ByteBuf buf, ProjectorRightClickPacket packet) {
    		packet.encode(buf);
    	}
    };

    public static void handle(final ProjectorRightClickPacket message, IPayloadContext context) {
    	
    	// The cast assumes this packet is only handled on the server side.
    	ServerPlayer sender = (ServerPlayer) context.player();

    	// The armor change is run through Utils.schedule on the sender's level instead of inside
    	// the handler itself.
    	Utils.schedule(sender.level(), () -> {
            modifyArmor(context, message);
        });
    }

    public static void modifyArmor(IPayloadContext context, final ProjectorRightClickPacket message) {
        Player player = context.player();
        
        // Rejects positions in unloaded chunks and positions beyond the player's block interaction
        // range plus an extra 1.0 blocks.
        if (!player.level().isLoaded(message.pos) || !player.isWithinBlockInteractionRange(message.pos, 1.0)) {
            return;
        }
        
        BlockEntity te = player.level().getBlockEntity(message.pos);
        
        // Stops unless the block at that position is an arcane circle projector, and binds it as
        // proj for the update.
        if (!(te instanceof ArcaneCircleProjectorTileEntity proj)) {
            return;
        }
        
        // Only armor held in the main hand is changed; an empty or non-armor hand does nothing.
        if (!Utils.isArmor(player.getMainHandItem())) {
            return;
        }
        
        ArcaneCircleProjectorEnchant.setProjectorNBT(player.getMainHandItem(), proj, message.action);
    }

    @Override
	public CustomPacketPayload.Type<ProjectorRightClickPacket> type() {
		return ArcanaPackets.PROJECTOR_RIGHT_CLICK_TYPE;
	}
    
    /**
     * Order fixes the wire ordinals REPLACE=0, ADD=1, REMOVE=2, so adding or reordering values
     * changes how existing ints decode.
     */
    public static enum ARMOR_ACTION{
    	REPLACE,
    	ADD,
    	REMOVE
    }
}
