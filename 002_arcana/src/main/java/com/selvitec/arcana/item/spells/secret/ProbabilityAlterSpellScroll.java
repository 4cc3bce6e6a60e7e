/*
 * Turns probability alter arcane circles into a pactbreaker item. Within the configured range,
 * each circle block entity with an allowed item entity lying in its block counts once. useAction
 * counts these circles without consuming anything and proceeds to the base use only when there are
 * at least two. On the client, or for non-players, it always defers to the base. doSpell counts
 * again, this time shrinking one item per circle, and gives a pactbreaker whose modulus is that
 * count and whose designation is 0.
 */
package com.selvitec.arcana.item.spells.secret;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.datacomponents.scrollarcana.ScrollArcana;
import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.item.pactbreaker.Pactbreaker;
import com.selvitec.arcana.item.spells.SpellScroll;
import com.selvitec.arcana.tile.secret.ProbabilityAlterArcaneCircleTileEntity;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.Utils;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;

public class ProbabilityAlterSpellScroll extends SpellScroll {

	public ProbabilityAlterSpellScroll() {
		super("probability_alter");
	}

	@Override
	public int getInitialManaCost() {
		return MTConfig.PACTBREAKER_MANA_COST;
	}
	
	@Override
	public void useAction(ItemStack stack, Level level, LivingEntity entity, boolean consume) {

		if (!level.isClientSide() && entity instanceof Player) {
			Player player = (Player) entity;
			
			// Passing false only counts, so a failed check never costs the player items.
			int circles = findTilesInRangeWithItemOnTop(player, false);
			
			// only proceed when at least two circles carry a valid item
			if (circles >= 2) {
				super.useAction(stack, level, entity, consume);
			}
		} else {
			super.useAction(stack, level, entity, consume);
		}
	
	}

	@Override
	public boolean doSpell(Player user, ScrollArcana scrollArcana, ItemStack scrollStack) {
		if (scrollArcana != null) {
			// The public overload consumes the items; a count of at least 2 means they have
			// already been shrunk.
			int circles = findTilesInRangeWithItemOnTop(user);
			if (circles > 1) {
				ItemStack stack = new ItemStack(ModItems.pactbreaker.get());
				// For example, three loaded circles give a pactbreaker with modulus 3.
				Pactbreaker.setModulus(stack, circles);
				Pactbreaker.setDesignation(stack, 0);
				stack.setCount(1);
	            Utils.giveOrDrop(user, stack);
		        return true;
			}
			return false;

		} else {
			return false;

		}
	}

	public static int findTilesInRangeWithItemOnTop(Player player) {
		return findTilesInRangeWithItemOnTop(player, true);
	}
	private static int findTilesInRangeWithItemOnTop(Player player, boolean consume) {
		ArrayList<BlockPos> lst = Utils.findTilesInRange(player, MTConfig.PACTBREAKER_RANGE, (e) ->  {
			return e instanceof ProbabilityAlterArcaneCircleTileEntity;
		});
		
		ArrayList<ItemEntity> toRemove = new ArrayList<>();
		for (BlockPos p : lst) {
			BlockEntity te = player.level().getBlockEntity(p);
			if (te instanceof ProbabilityAlterArcaneCircleTileEntity) {
				// The box covers exactly the one-block cube of the circle, so only items lying on
				// that block are considered.
				for (ItemEntity item : player.level().getEntitiesOfClass(ItemEntity.class, new AABB(
						p.getX(),
						p.getY(),
						p.getZ(),
						p.getX() + 1,
						p.getY() + 1,
						p.getZ() + 1))) {
					// The break takes at most one item per circle. The contains check stops one
					// item entity from being counted for two neighbouring circles.
					if (!toRemove.contains(item) && EffectUtil.inItemBlacklist(item.getItem().getItem(), MTConfig.PACTBREAKER_ITEM_WHITELIST, player.level())) {
						toRemove.add(item);
						break;
					}
				}

			}
		}
		
		// Below two circles nothing is consumed and 0 is returned, so a single loaded circle
		// reports 0, not 1.
		if (toRemove.size() < 2) {
			return 0;
		}
		
		if (consume) {
			toRemove.forEach((e) -> {
				e.getItem().shrink(1);
			});
		}
		
		return toRemove.size();
	}

}
