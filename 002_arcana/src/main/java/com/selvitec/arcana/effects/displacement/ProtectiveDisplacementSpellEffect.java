/*
 * Grants a player charges of protective displacement and spends one charge each time a projectile
 * hits them on the server, moving the player to a random nearby standing spot. Each cast adds five
 * charges. The impact handler tries random spots up to 256 times, passing through
 * teleportRandomly, teleportTo and attemptTeleport. The last of these accepts a non-air block with
 * two air blocks above it.
 */
package com.selvitec.arcana.effects.displacement;

import com.selvitec.arcana.dataattachments.arcana.IArcana;
import com.selvitec.arcana.platform.event.ProjectileImpactEvent;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.SelvitecArcanaTeleporter;
import com.selvitec.arcana.util.Utils;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class ProtectiveDisplacementSpellEffect 
{
	
	public static boolean addProtectionToUser(Player player) 
	{
		if (player != null) 
		{
			IArcana arcana = Utils.getPlayerArcana(player);
			if (arcana != null) 
			{
				// Charges stack: two casts starting from 0 give 10.
				arcana.setProtectiveDisplacement(arcana.getProtectiveDisplacement() + 5);
				return true;
			}
		}
		return false;
	}
	
	public static boolean protectiveDisplacementProjectileImpact(ProjectileImpactEvent event) 
	{
		if (!event.getEntity().level().isClientSide() && event.getRayTraceResult() != null && event.getRayTraceResult() instanceof EntityHitResult) 
		{
			if ((((EntityHitResult)event.getRayTraceResult()).getEntity() instanceof Player)) 
			{
				Player player = (Player)((EntityHitResult)event.getRayTraceResult()).getEntity();
				IArcana arcana = Utils.getPlayerArcana(player);
				int protD;
				if (arcana != null && (protD = arcana.getProtectiveDisplacement()) > 0) 
				{
					// The loop stops at the first successful teleport. If all 256 attempts fail,
					// the player stays put, but a charge is still spent and true is returned.
					for (int i = 0; i < 256 && !teleportRandomly(player, player.level()); i++) 
					{
						
					}
					arcana.setProtectiveDisplacement(protD - 1);
					return true;
				}
			}
		}
		return false;
	}
	

	protected static boolean teleportRandomly(Player player, Level world) 
	{
		RandomSource rand = player.getRandom();
		double targetX = player.getX() + (rand.nextDouble() - 0.5D) * 6;
		// Horizontal offsets fall within 3 blocks either way; nextInt(4) - 2 gives a vertical
		// shift of -2 to +1.
		double targetY = player.getY() + (rand.nextInt(4) - 2);
		double targetZ = player.getZ() + (rand.nextDouble() - 0.5D) * 6;
		return teleportTo(targetX, targetY, targetZ, player, world);
	}

	private static boolean teleportTo(double x, double y, double z, Player player, Level world) 
	{
		boolean teleported = attemptTeleport(x, y, z, player, world);
		if (teleported) 
		{
			// The world sound uses the player's previous-tick coordinates, and a second sound
			// plays on the player.
			world.playSound(null, player.xo, player.yo, player.zo, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 1.0F);
			player.playSound(SoundEvents.ENDERMAN_TELEPORT, 1.0F, 1.0F);
		}
		return teleported;
	}
	
	public static boolean attemptTeleport(double x, double y, double z, Player player, Level world) 
	{
		double posX = x;
		double posY = y;
		double posZ = z;
		BlockPos bp = Utils.toBlockPos(new Vec3(posX, posY, posZ));
		// The target must be non-air with air one and two blocks above it, so the player stands on
		// it; any non-air block passes, not only solid ones.
		if (Utils.isBlockAir(world,bp.offset(0,1,0)) && Utils.isBlockAir(world,bp.offset(0,2,0)) 
				&& !Utils.isBlockAir(world,bp)) 
		{
			// The player lands one block up, keeping the unrounded x and z.
			SelvitecArcanaTeleporter.teleport(player, posX, posY+1, posZ, EffectUtil.getDimension(player.level()));
			return true;
		} 
		return false;
	}
	
	
}
