/*
 * Links two arcane circles when a player right-clicks them with the main hand while sneaking, on
 * the server only. The first click on a circle the player cast stores its position and dimension
 * in the player's arcana. A later click on a different circle binds the two and clears that
 * memory. Sneak-clicking any block that is not a circle also clears a stored circle.
 */
package com.selvitec.arcana.effects.displacement;

import com.selvitec.arcana.dataattachments.arcana.IArcana;
import com.selvitec.arcana.platform.event.PlayerInteractEvent;
import com.selvitec.arcana.tile.displacement.EquivalentDisplacementArcaneCircleTileEntity;
import com.selvitec.arcana.util.BlockDim;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.Utils;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;

public class EquivalentDisplacementSpellEffect 
{

	public static void equivalentDisplacementShiftRightClick(PlayerInteractEvent.RightClickBlock event) 
	{
		if (!event.getLevel().isClientSide() && event.getHand() == InteractionHand.MAIN_HAND) 
		{
			BlockEntity te = event.getLevel().getBlockEntity(event.getPos());
			Player player = event.getEntity();
			IArcana arcana = Utils.getPlayerArcana(player);
			if (arcana != null && player.isDiscrete()) 
			{
				if (te instanceof EquivalentDisplacementArcaneCircleTileEntity) 
				{
					EquivalentDisplacementArcaneCircleTileEntity mte = (EquivalentDisplacementArcaneCircleTileEntity) te;
					// Only the circle's own caster can save or bind it; for anyone else the click
					// does nothing.
					if (player.getUUID().equals(mte.getCasterUUID())) 
					{
						BlockDim bd = arcana.getMemorizedEDMTE();
						if (bd != null && bd.pos != null) 
						{
							// Clicking the saved circle again in the same dimension is ignored,
							// and the memory stays.
							if (!bd.pos.equals(mte.getBlockPos()) || !EffectUtil.compareDimensions(bd.dim, EffectUtil.getDimension(player.level()))) 
							{
								// The saved circle is looked up in its own dimension; if no circle
								// is found there, the memory is cleared and nothing is bound.
								if (EffectUtil.getNewDimensionByName((ServerLevel)player.level(), bd.dim).getBlockEntity(bd.pos) instanceof EquivalentDisplacementArcaneCircleTileEntity targette) 
								{
									// The remote circle points back here only if it still belongs
									// to this player, but the clicked circle is bound to the
									// remote one in every case.
									if (player.getUUID().equals(targette.getCasterUUID())) 
										targette.setTarget(new BlockDim(event.getPos(), player.level().dimension().identifier()));
									mte.setTarget(new BlockDim(bd.pos, bd.dim));
									arcana.setMemorizedEDMTE(null);
									player.sendOverlayMessage(Component.literal("" + ChatFormatting.RED + "Binding circle to " + bd.pos.toString() + " in dimension " + bd.dim + "."));
								} 
								else 
								{
									arcana.setMemorizedEDMTE(null);
									event.getEntity().sendOverlayMessage(Component.literal("" + ChatFormatting.RED + "(selvitec) Cleared saved circle for binding."));
								}
							}
						}
						else {
							// No circle is stored yet, so this click records the clicked circle as
							// the first half of the pair.
							bd = new BlockDim(event.getPos(),EffectUtil.getDimension(player.level()));
							arcana.setMemorizedEDMTE(bd);
							player.sendOverlayMessage(Component.literal("" + ChatFormatting.GREEN + "Saving circle for binding."));
						}
					}
				} 
				else if (arcana.getMemorizedEDMTE() != null) 
				{
					arcana.setMemorizedEDMTE(null);
					player.sendOverlayMessage(Component.literal("" + ChatFormatting.RED + "(selvitec) Cleared saved circle for binding."));
				}
			}
		}
	}
}
