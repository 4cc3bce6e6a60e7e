/*
 * Lets a player teleport to the last arrow or trident they fired. When either projectile joins the
 * world on the server, its UUID is stored in the owner's arcana and replaces any earlier one. The
 * spell later searches every entity in the caster's level for a projectile with that UUID. If the
 * full mana cost is paid, it moves the caster above the projectile.
 */
package com.selvitec.arcana.effects.displacement;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.dataattachments.arcana.IArcana;
import com.selvitec.arcana.mana.PlayerManaManager;
import com.selvitec.arcana.proxy.CommonProxy;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.SelvitecArcanaTeleporter;
import com.selvitec.arcana.util.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.entity.projectile.arrow.ThrownTrident;

public class ProjectileDisplacementSpellEffect 
{
	// Capture and record the last arrow launched by the player, if one was launched.
	// Used by the Projectile Displacement spell.
	public static void projectileDisplacementJoinWorld(Entity entity) 
	{
		if (entity instanceof Arrow) 
		{
			Arrow arrow = (Arrow)entity;
			if (arrow.getOwner() instanceof Player) 
			{
				Player player = (Player)arrow.getOwner();
				if (player != null && !player.level().isClientSide()) 
				{
					IArcana casterArcana = Utils.getPlayerArcana(player);
					if (casterArcana != null) 
					{
						casterArcana.setLastArrowShot(arrow.getUUID());
					}
				}
			}
		} 
		else if (entity instanceof ThrownTrident) 
		{
			if (((ThrownTrident)entity).getOwner() instanceof Player) 
			{
				Player player = (Player)((ThrownTrident)entity).getOwner();
				if (player != null && !player.level().isClientSide()) 
				{
					IArcana casterArcana = Utils.getPlayerArcana(player);
					if (casterArcana != null) 
					{
						// Tridents use the same slot as arrows, so whichever projectile was fired
						// last is the target.
						casterArcana.setLastArrowShot(entity.getUUID());
					}
				}
			}
		}
	}

	// Projectile displacement spell effect - teleport to the last arrow shot, if it's still in the world.
	public static boolean teleportToLastArrow(Player caster) 
	{
		if (!caster.level().isClientSide()) 
		{
			IArcana casterArcana = Utils.getPlayerArcana(caster);
			if (casterArcana != null) 
			{
				// If nothing was recorded this may be null; equals then never matches, and the
				// method returns false.
				UUID uuid = casterArcana.getLastArrowShot();
				// Only the caster's current level is searched, so a projectile in another
				// dimension is not found; the loop runs over a copy of the set.
				HashSet<Entity> entities = CommonProxy.getAllEntities((ServerLevel) caster.level());
				for(Entity e : new ArrayList<>(entities)) 
				{
					if (e instanceof Projectile && e.getUUID().equals(uuid)) 
					{
						int manaCost = MTConfig.PROJECTILE_DISPLACEMENT_MANA_COST;
						// Mana is drained only after the projectile is found, and the drain must
						// equal the full cost for the teleport to happen.
						if (PlayerManaManager.drainMana(caster, manaCost, false, false) == manaCost) 
						{
							// The caster lands one block above the projectile's position, in the
							// caster's own dimension.
							SelvitecArcanaTeleporter.teleport(caster, e.getX(), e.getY() + 1, e.getZ(), EffectUtil.getDimension(caster.level()));
							return true;
						}
						return false;
					}
				}
			}
		}
		return false;
	}
}
