/*
 * Implements a charged projectile spell whose state is kept per player in the static hex_bolts
 * map, keyed by UUID. While the scroll is held in use, onUseTick creates one HexBoltEntity per
 * player on the first server tick and spawns it in the world. useAction drains a mana cost. If the
 * full cost cannot be drained, it discards the bolt and forgets it. doSpell needs the map entry
 * made by onUseTick: it fires the bolt if it has finished growing, moves the caster's qualifying
 * effects onto it, and then drops the entry so the next use creates a new bolt.
 */
package com.selvitec.arcana.item.spells.secret;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.dataattachments.arcana.IArcana;
import com.selvitec.arcana.dataattachments.settingsarcana.ArcanaSettings;
import com.selvitec.arcana.datacomponents.scrollarcana.ScrollArcana;
import com.selvitec.arcana.entity.arcane_circle.HexBoltEntity;
import com.selvitec.arcana.item.spells.SpellScroll;
import com.selvitec.arcana.mana.PlayerManaManager;
import com.selvitec.arcana.networking.MagicCircleBoomParticlePacket;
import com.selvitec.arcana.networking.PacketHandler;
import com.selvitec.arcana.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class HexBoltSpellScroll extends SpellScroll {
	public HexBoltSpellScroll() {
		super("hex_bolt");
	}
	
	@Override
	public int getInitialManaCost() {
		return 0;
	}
	
	public static HashMap<UUID, HexBoltUserStorage> hex_bolts = new HashMap<>();
	public class HexBoltUserStorage {
		HexBoltEntity hex_bolt;
	}
	
	/**
	 * With scaling on, the cost is a fraction of the scaling max mana; factor 0.25 and max mana
	 * 200 give floor(50.0) = 50. With scaling off, the factor itself is floored, so 0.25 gives 0.
	 */
	public int getManaCostScaling(IArcana arcana) {
		boolean manascales = MTConfig.HEX_BOLT_MANA_SCALES;
		double factor = MTConfig.HEX_BOLT_MANA_COST_FACTOR;
		return manascales ? (int)Math.floor(factor*arcana.getScalingMaxMana()) : (int)Math.floor(factor);
	}
	
	/**
	 * The raw value is either max mana times factor or the bare factor, and is then clamped to the
	 * min and max damage; factor 0.1, max mana 300, min 2 and max 20 give 30, clamped to 20. A
	 * null arcana skips the clamp and returns 0.
	 */
	public double getDamage(IArcana arcana) {
		boolean scales = MTConfig.HEX_BOLT_DAMAGE_SCALES;
		double factor = MTConfig.HEX_BOLT_DAMAGE_FACTOR;
		double mindamage = MTConfig.HEX_BOLT_MIN_DAMAGE;
		double maxdamage = MTConfig.HEX_BOLT_MAX_DAMAGE;
		double ret = 0;
		if (arcana != null) {
			if (scales) {
				ret = arcana.getScalingMaxMana()*factor;
			} else {
				ret = factor;
			}
			ret = Math.max(mindamage, Math.min(ret, maxdamage));
		}
		
		return ret;
	}
	
	@Override
	public void onUseTick(Level level, LivingEntity player, ItemStack stack, int count) {
		if (!player.level().isClientSide()) {
			HexBoltUserStorage storage;
			// The entity is built only when no entry exists, so a held scroll makes exactly one
			// bolt however many ticks pass.
			if (hex_bolts.containsKey(player.getUUID())) {
				storage = hex_bolts.get(player.getUUID());
			} else {
				storage = new HexBoltUserStorage();
				hex_bolts.put(player.getUUID(), storage);
				
				if (player instanceof Player) {
					List<Integer> settings = ArcanaSettings.getIntSettings((Player)player, ArcanaSettings.Spell.HEX_BOLT);
					// The six int settings of the player's hex bolt configuration are converted
					// into the bolt's colours.
					storage.hex_bolt = new HexBoltEntity(player.level(), player, Utils.colorConvert(settings.get(0)), Utils.colorConvert(settings.get(1)), Utils.colorConvert(settings.get(2)), 1.0f, Utils.colorConvert(settings.get(3)), Utils.colorConvert(settings.get(4)), Utils.colorConvert(settings.get(5)));

					storage.hex_bolt.setLookPos(player.level().isClientSide(), player, storage.hex_bolt);

					player.level().addFreshEntity(storage.hex_bolt);
				}
			}
		}
	};
	
	@Override
	public void useAction(ItemStack stack, Level worldIn, LivingEntity entityLiving, boolean consume) {
		if (!worldIn.isClientSide()) {
			ScrollArcana scrollArcana = Utils.getScrollArcana(stack);
			if (entityLiving instanceof Player) {
				Player user = (Player) entityLiving;
				int cost = getManaCostScaling(Utils.getPlayerArcana((Player)entityLiving));
				if (matchCaster(user, scrollArcana)) {
					// The spell counts as paid only if exactly the full cost was drained; a
					// partial drain falls into the else branch.
					if (PlayerManaManager.drainMana(user, cost, false, false) == cost) {
						// We got enough mana
						if (shouldConsume(user, scrollArcana, consume, stack)) {
							stack.shrink(1);
						}
					} else {
						// On a shortfall the charging bolt is removed from the world and from the
						// map, so nothing is left to fire.
						if (hex_bolts.containsKey(user.getUUID())) {
							HexBoltUserStorage storage = hex_bolts.get(user.getUUID());
							storage.hex_bolt.discard();
							hex_bolts.remove(user.getUUID());
						}
					}
				}
			}
			
		}
	
	}
	
	@Override
	public boolean doSpell(Player user, ScrollArcana scrollArcana, ItemStack stack) {
		double speed = MTConfig.HEX_BOLT_SPEED;
		int launch_particles = MTConfig.HEX_BOLT_RED_PARTICLES_LAUNCH;
		if (!hex_bolts.containsKey(user.getUUID())) {
			return false;
		}
		
		HexBoltUserStorage storage = hex_bolts.get(user.getUUID());
		
		// A bolt that has not lived past its growing life is treated as uncharged: it is
		// discarded, and the cast fails.
		if (!(storage.hex_bolt.getLife() > storage.hex_bolt.getGrowingLife())) {
			storage.hex_bolt.discard();
			hex_bolts.remove(user.getUUID());
			return false;
		}
		
		storage.hex_bolt.setFired(true);
		
		// The full list of the caster's active effects is copied onto the bolt before any of them
		// are removed from the caster.
		storage.hex_bolt.effects = new ArrayList<>(user.getActiveEffects());
		storage.hex_bolt.damage = (float)getDamage(Utils.getPlayerArcana(user));
		
		// Qualifying effects are collected first and removed afterwards, because removing them
		// while iterating the live effect collection would modify it mid-iteration.
		Iterator<MobEffectInstance> iter = user.getActiveEffects().iterator();
		ArrayList<Holder<MobEffect>> lst = new ArrayList<Holder<MobEffect>>();
		while (iter.hasNext()) {
			MobEffectInstance ei = iter.next();
			if (HexBoltEntity.validEffect(ei, user.level())) {
				lst.add(ei.getEffect());
			}
		}
		for (Holder<MobEffect> e : lst) {
			user.removeEffect(e);
		}
		
		// The velocity is the caster's look direction scaled to length speed, so speed 1.5 gives a
		// 1.5 blocks-per-tick launch wherever the caster looks.
		Vec3 v = user.getLookAngle().normalize().scale(speed);
		storage.hex_bolt.setDeltaMovement(v.x, v.y, v.z);
		
		Vec3 look = storage.hex_bolt.getViewVector(1.0F);
		
		float[] rgbs = storage.hex_bolt.getColors();

		// Two launch particle bursts are sent to clients tracking the bolt, both from its position
		// along its view vector; they differ only in the 0.2/0.3 and 0/1 arguments.
		PacketHandler.sendTracking(storage.hex_bolt, new MagicCircleBoomParticlePacket(storage.hex_bolt.getX(), storage.hex_bolt.getY(), storage.hex_bolt.getZ(), look.x, look.y, look.z, 0.2f, 0, 0, launch_particles, false, false, rgbs[0], rgbs[1], rgbs[2], rgbs[4], rgbs[5], rgbs[6]));
		PacketHandler.sendTracking(storage.hex_bolt, new MagicCircleBoomParticlePacket(storage.hex_bolt.getX(), storage.hex_bolt.getY(), storage.hex_bolt.getZ(), look.x, look.y, look.z, 0.3f, 1, 0, launch_particles, false, false, rgbs[0], rgbs[1], rgbs[2], rgbs[4], rgbs[5], rgbs[6]));
	
		// Only the map entry is dropped; the fired entity stays in the world on its own.
		hex_bolts.remove(user.getUUID());
		return true;
	}
}
