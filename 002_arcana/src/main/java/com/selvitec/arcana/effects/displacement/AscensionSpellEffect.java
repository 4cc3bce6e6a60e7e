/*
 * Moves an entity to the highest standing spot in one block column, with an optional charge for
 * the ascension cost. The scan runs from the world's top down to the given floor and stops at the
 * first solid, changeable block that has two air blocks above it.
 */
package com.selvitec.arcana.effects.displacement;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.mana.PlayerManaManager;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.SelvitecArcanaTeleporter;
import com.selvitec.arcana.util.Utils;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

public class AscensionSpellEffect 
{
	public static boolean teleportEntityToSurface(int x, int z, Entity e, int bottom, Player caster, UUID uuid, boolean chargeMana) 
	{	
		if (!e.level().isClientSide()) 
		{
	        // The loop runs downward and never checks bottom itself, so the first match is the
	        // topmost one; if no block matches, the method falls through to false.
	        for (int i = e.level().getMaxY(); i > bottom; i--) 
	        {
	        	BlockPos pos = new BlockPos(x, i, z);
	        	BlockState bs = e.level().getBlockState(pos);
	        	if (bs.isSolid() && !EffectUtil.unchangableBlock(bs.getBlock()) && Utils.isBlockAir(e.level(), pos.relative(Direction.UP)) && Utils.isBlockAir(e.level(), pos.relative(Direction.UP, 2)))
	        	{
	        		// If not charging mana, it's free by default.
	        		boolean paid = !chargeMana;
	        		if (chargeMana) { //charge mana first against nearby batteries and then against the caster's player mana.
	        			boolean nearbyBatteriesGaveMana = PlayerManaManager.getManaFromBatteriesFirst(pos, e.level(), uuid, MTConfig.ASCENSION_SCROLL_MANA_COST);
	        			// The caster's drain must return exactly the full cost, or the cast counts
	        			// as unpaid; with a null caster, only nearby batteries can pay.
	        			paid = nearbyBatteriesGaveMana || (caster != null && PlayerManaManager.drainMana(caster, MTConfig.ASCENSION_SCROLL_MANA_COST, false, false) == MTConfig.ASCENSION_SCROLL_MANA_COST);
	        		}
					if (paid) 
					{
                		// Adding 0.5 centres the entity on the block, and i + 1 places it on top
                		// of the solid block, in its current dimension.
                		SelvitecArcanaTeleporter.teleport(e, x + 0.5, i + 1, z + 0.5, EffectUtil.getDimension(e.level()));
	        			return true;
					}
	        		// An unpaid cast ends the search with false; lower spots are not tried.
	        		return false;
	        	}
	        }
		}
		return false;
	}
}
