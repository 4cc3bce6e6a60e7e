/*
 * Swaps the positions of two entities the client names by network id, as a server-side ability.
 * The handler runs only for a ServerPlayer that has the selective displacement effect and no
 * cooldown. Both entities must exist, be distinct, be within range of the player and share a
 * dimension. The two are teleported into each other's old spots and turned to face each other.
 * Afterwards the code runs advancement and fun-requirement checks, and the cooldown is applied
 * only on this successful path.
 */
package com.selvitec.arcana.networking;

import com.selvitec.arcana.advancements.ModTriggers;
import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.config.MandatoryFun;
import com.selvitec.arcana.platform.network.IPayloadContext;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.tile.exchange.ContractArcaneCircleTileEntity;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.SelvitecArcanaTeleporter;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class SelectiveDisplacementPacket implements CustomPacketPayload {
	
	/**
	 * An id of 0 means no target; a second id of 0 means the player becomes the second entity.
	 */
	int id1 = 0;
	int id2 = 0;
	
    public SelectiveDisplacementPacket(int id1, int id2) {
    	this.id1 = id1;
    	this.id2 = id2;
    }

    public static final StreamCodec<ByteBuf, SelectiveDisplacementPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT,
            p -> p.id1,
            ByteBufCodecs.INT,
            p -> p.id2,
            SelectiveDisplacementPacket::new);

    public static void handle(final SelectiveDisplacementPacket message, IPayloadContext context) {
    	// Any other kind of player, or a client context, is ignored silently.
    	if (context.player() instanceof ServerPlayer player)
    		handleAbilitySelectiveDisplacement(player, message.id1, message.id2);
    }
    
    public static void handleAbilitySelectiveDisplacement(ServerPlayer player, int id, int id2) {
    	
    	if (!EffectUtil.hasBuff(player, ModEffects.SELECTIVE_DISPLACEMENT.getDelegate())) return;
    	
    	if (EffectUtil.hasBuff(player, ModEffects.SELECTIVE_DISPLACEMENT_COOLDOWN.getDelegate())) return;
    	
    	// There is no first target, so no swap is made and no cooldown is applied.
    	if (id == 0) return;

    	Entity entity1 = player.level().getEntity(id);
    	Entity entity2;
    	
    	// When the second id is 0 or the same as the first, the player is swapped with the first
    	// entity.
    	if (id2 == 0 || id2 == id) {
    		entity2 = player;
    	} else {
    		entity2 = player.level().getEntity(id2);
    	}
    	
    	if (entity1 == null || entity2 == null) return;
    	// This happens when the first id is the player's own and the second is 0, which would swap
    	// the player with itself.
    	if (entity1 == entity2) return;
    	// Both must be within the range the client picks its targets in.
    	if (entity1.distanceTo(player) > MTConfig.SELECTIVE_DISPLACEMENT_RANGE || entity2.distanceTo(player) > MTConfig.SELECTIVE_DISPLACEMENT_RANGE) return;
		
    	// Both entities must be in the same dimension, because each teleport keeps the moving
    	// entity's own dimension.
    	if (EffectUtil.getDimension(entity1.level()) != EffectUtil.getDimension(entity2.level())) return;
    	
    	// Both positions are saved before anything moves, because entity1 is teleported first and
    	// entity2 must go to entity1's old spot.
    	double x = entity1.getX();
		double y = entity1.getY();
		double z = entity1.getZ();
		
		double x2 = entity2.getX();
		double y2 = entity2.getY();
		double z2 = entity2.getZ();
		
		// Riders are ejected from both entities so that neither swaps while carrying passengers.
		if (entity2.getPassengers().size() > 0) {
			entity2.ejectPassengers();
		}
		
		if (entity1.getPassengers().size() > 0) {
			entity1.ejectPassengers();
		}
		
		// entity2 has not moved yet, so its live coordinates are still its old position.
		SelvitecArcanaTeleporter.teleport(entity1, entity2.getX(), entity2.getY(), entity2.getZ(), EffectUtil.getDimension(entity1.level()));
		// This vector runs from entity1's old spot to entity2's old spot. For example, the old
		// spots (0,0,0) and (3,0,0) give (1,0,0) after normalizing, so pitch is asin(0) = 0 and
		// yaw is atan2(1, 0) = pi/2.
		Vec3 facing = new Vec3(x2, y2, z2).subtract(new Vec3(x, y, z));
		facing = facing.normalize();
	    float pitch = (float)Math.asin(-facing.y);
	    float yaw = (float)Math.atan2(facing.x, facing.z);
	    
	    // entity2 ends up at entity1's old spot, so this vector points it toward where entity1 now
	    // stands.
	    if (entity2 instanceof LivingEntity e) {
	    	e.yRot = EffectUtil.toDegrees(-yaw);
		    e.xRot = EffectUtil.toDegrees(pitch);
	    }
	    
	    // The reversed vector turns entity1, which now stands at entity2's old spot, toward
	    // entity2.
	    facing = facing.multiply(-1, -1, -1);
	    float pitch2 = (float)Math.asin(-facing.y);
	    float yaw2 = (float)Math.atan2(facing.x, facing.z);
	    
	    if (entity1 instanceof LivingEntity e) {
	    	e.yRot = EffectUtil.toDegrees(-yaw2);
		    e.xRot = EffectUtil.toDegrees(pitch2);
	    }
	    
		SelvitecArcanaTeleporter.teleport(entity2, x, y, z, EffectUtil.getDimension(entity2.level()));

		
		// Both entities are flagged for sync, and on-ground is cleared after the swap.
		entity2.needsSync = true;
		entity1.needsSync = true;
		entity2.setOnGround(false);
		entity1.setOnGround(false);
		
		// When the player is one of the pair, target is the other entity; when both are
		// non-players it stays null.
		Entity target = null;
    	
    	if (entity1 == player) {
    		target = entity2;
    	}
    	if (entity2 == player) {
    		target = entity1;
    	}
    	
    	if (target != null) {
    		// Swapping with an entity that is immune to the player's spells through a contract
    		// circle fires the SWITCHBACK trigger.
    		if (ContractArcaneCircleTileEntity.isImmuneToSpell(player.level(), player.getUUID(), target)) {
    			ModTriggers.SWITCHBACK.get().trigger(player);
    		}
    	}
    	
    	// A swap of two entities where neither is the player completes the SWAP_TWO_THINGS fun
    	// requirement.
    	if (entity1 != player && entity2 != player) MandatoryFun.completeFunReq(player, MandatoryFun.FUN_REQS.SWAP_TWO_THINGS);
    	
    	// The cooldown is applied here only; every early return above leaves the player free to
    	// try again at once.
    	EffectUtil.buff(player, ModEffects.SELECTIVE_DISPLACEMENT_COOLDOWN.getDelegate(), false, MTConfig.SELECTIVE_DISPLACEMENT_COOLDOWN);
    	
    }

	@Override
	public Type<SelectiveDisplacementPacket> type() {
		return ArcanaPackets.SELECTIVE_DISPLACEMENT_TYPE;
	}   
}
