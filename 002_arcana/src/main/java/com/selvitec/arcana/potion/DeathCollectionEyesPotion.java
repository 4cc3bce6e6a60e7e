/*
 * Handles deaths on the server. A dying player with at least one stored use, not killed by generic
 * kill or falling out of the world, spends one use and is revived, and the method returns true.
 * Any other death lets nearby players with the death collection eyes effect who look at the dead
 * entity gain souls, capped at a maximum, and see a message.
 */
package com.selvitec.arcana.potion;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.dataattachments.arcana.IArcana;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.Utils;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public class DeathCollectionEyesPotion extends EyesPotion {



	protected DeathCollectionEyesPotion() {
		super(ModEffects.getColorNumber(50, 168, 82));
	}
	public static boolean deathCollectionEyesLivingDeath(LivingEntity entity, DamageSource source)
	{

		boolean ret = false;

		if (!entity.level().isClientSide())
		{
			if (entity instanceof Player)
			{
				Player player = (Player) entity;
				IArcana arcana = Utils.getPlayerArcana(player);
				// Uses are floats: 1.5 left allows a revive and leaves 0.5, while 0.8 does not.
				if (arcana != null && arcana.getDeathCollectionUsesLeft() >= 1 && !Utils.damageSourceAny(source, DamageTypes.GENERIC_KILL, DamageTypes.FELL_OUT_OF_WORLD))
				{
					ret = true;
					arcana.setDeathCollectionUsesLeft(arcana.getDeathCollectionUsesLeft() - 1);
					// Health is clamped between 1 and max health; a revive value of 40 with a max
					// of 20 gives 20.
					player.setHealth(Mth.clamp((float)MTConfig.DEATH_COLLECTION_REVIVE_VALUE, 1.0f, player.getMaxHealth()));
				}
				else
				{
					// A player who cannot be revived feeds watchers like any other dying entity.
					notifyNearby(player);
				}
			}
			else
			{
				notifyNearby(entity);
			}
		}

		return ret;
	}
	public static void notifyNearby(LivingEntity me) {

		int range = MTConfig.DEATH_COLLECTION_RANGE_FROM_USER;
		// A cube of side 2 * range centred on the dying entity.
		AABB aabb = new AABB(me.getX()-range, me.getY()-range,me.getZ()-range,me.getX()+range, me.getY()+range, me.getZ()+range);


		if (me !=null&& !me.isRemoved()) {
		List<Player> lst = me.level().getEntitiesOfClass(Player.class, aabb, Entity::isAlive);
		for (Player p: lst) {
			if (p != null && p.isAlive()
			 && !p.getUUID().equals(me.getUUID())) {
				if (EffectUtil.isLookingAtMe(me, p)) {
					IArcana arcana = Utils.getPlayerArcana(p);
					if(arcana != null && EffectUtil.hasBuff(p, ModEffects.DEATH_COLLECTION_EYES.getDelegate())) {

						if (me instanceof Player) {
							arcana.setDeathCollectionUsesLeft((float) (arcana.getDeathCollectionUsesLeft() + MTConfig.DEATH_COLLECTION_SOUL_VALUE_PLAYER));
						}
						else {
							arcana.setDeathCollectionUsesLeft((float) (arcana.getDeathCollectionUsesLeft() + MTConfig.DEATH_COLLECTION_SOUL_VALUE_MOB));
						}
						// The cap is applied after adding: 4.5 plus 1 with a maximum of 5 gives 5.
						arcana.setDeathCollectionUsesLeft(Math.min(arcana.getDeathCollectionUsesLeft(), MTConfig.DEATH_COLLECTION_MAX));

						p.sendOverlayMessage(Component.literal(
								String.valueOf(ChatFormatting.RED) + "Death collected. Total number of souls collected: " + arcana.getDeathCollectionUsesLeft()
						));
					}

				}
			}
		}
		}
	}

}
