/*
 * Handles the out-of-body state. Leaving the body spawns a displacement entity at the player's
 * block and records that block in the player's arcana, then syncs it to the client for server
 * players. On each living update, the player's block is compared with the recorded one, and the
 * record is cleared once the distance reaches the configured range. Returning to the body is
 * handed to the done-packet handler.
 */
package com.selvitec.arcana.effects.displacement;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.dataattachments.arcana.IArcana;
import com.selvitec.arcana.entity.MentalDisplacementEntity;
import com.selvitec.arcana.mana.PlayerManaManager;
import com.selvitec.arcana.networking.DoneMentalPacket;
import com.selvitec.arcana.util.Utils;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class MentalDisplacementSpellEffect 
{

	public static boolean leaveBody(Player player) 
	{
		MentalDisplacementEntity entity = new MentalDisplacementEntity(player.level(), Utils.toBlockPos(new Vec3(player.getX(), player.getY(), player.getZ())), player);
		entity.setOwnerId(player);
		player.level().addFreshEntity(entity);
		IArcana arcana = Utils.getPlayerArcana(player);
		if (arcana != null) 
		{
			arcana.setMentalDisplacementPos(Utils.toBlockPos(new Vec3(player.getX(), player.getY(), player.getZ())));
			if (player instanceof ServerPlayer) {
				PlayerManaManager.updateClientArcana((ServerPlayer)player, arcana);
	        }
		}
		return true;
	}
	
	public static boolean mentalDisplacementServer(Player player) 
	{
		boolean ret = false;
		if (player != null) 
		{
			ret = true;
			// A null context is passed, and the player is handed over directly; the handler's
			// outcome does not affect the true result.
			DoneMentalPacket.onMessage(null, player);
		}
		return ret;
	}
	
	public static void mentalDisplacementLivingUpdate(Entity e) 
	{
		if (e instanceof Player) 
		{
			IArcana arcana = Utils.getPlayerArcana((Player)e);
			if (arcana != null) 
			{
				if (arcana.getMentalDisplacementPos() != null) 
				{
					if (checkDistance(Utils.toBlockPos(new Vec3(e.getX(), e.getY(), e.getZ())), arcana.getMentalDisplacementPos()) >= MTConfig.MENTAL_DISPLACEMENT_RANGE) 
					{
						// The record is cleared only on the server side.
						if (!e.level().isClientSide()) {
							arcana.setMentalDisplacementPos(null);
						}
					}
				}
			}
		}
	}

	public static int checkDistance(BlockPos posA, BlockPos posB) 
	{
		// Chebyshev distance, the largest gap on any single axis: from (0,64,0) to (3,60,10) it is
		// max(3,4,10) = 10. If either position is null, it returns 0.
		return posA != null && posB != null ? Math.max(Math.max(Math.abs((posA.getX() - posB.getX())), Math.abs((posA.getY() - posB.getY()))), Math.abs((posA.getZ() - posB.getZ()))) : 0;
	}
}
