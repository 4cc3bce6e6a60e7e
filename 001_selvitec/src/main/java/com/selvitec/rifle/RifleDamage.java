/*
 * Builds damage sources from two damage-type keys in the mod's namespace and applies a rifle hit
 * on the server side. hit() always uses the BLAST type for the first hit. A damage of positive
 * infinity on a living target escalates to a forced death under the SHOCK type.
 */
package com.selvitec.rifle;

import com.selvitec.SelvitecMaxMod;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class RifleDamage {
	public static final ResourceKey<DamageType> BLAST = key("ultrafast/bolt_blast");
	public static final ResourceKey<DamageType> SHOCK = key("ultrafast/bolt_shock");

	private RifleDamage() {
	}

	private static ResourceKey<DamageType> key(String path) {
		return ResourceKey.create(Registries.DAMAGE_TYPE, SelvitecMaxMod.id(path));
	}

	public static DamageSource source(ServerLevel level, ResourceKey<DamageType> type, Entity attacker) {
		// Looks up the key in the level's damage-type registry, so a type missing from the loaded
		// data throws here instead of returning null. The attacker is passed as both the direct
		// and the causing entity.
		Holder<DamageType> damage = level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(type);
		return new DamageSource(damage, attacker, attacker);
	}

	public static void hit(ServerLevel level, Entity victim, Player attacker, float amount) {
		if (victim instanceof LivingEntity living) {
			// Positive infinity means an erasing shot: it deals Float.MAX_VALUE first, and if the
			// target still lives afterwards, its health is set to 0 and die() is called with a
			// SHOCK source.
			if (amount == Float.POSITIVE_INFINITY) {
				living.hurtServer(level, source(level, BLAST, attacker), Float.MAX_VALUE);
				if (living.isAlive()) {
					DamageSource forced = source(level, SHOCK, attacker);
					living.setHealth(0);
					living.die(forced);
				}
			} else {
				living.hurtServer(level, source(level, BLAST, attacker), amount);
			}
		} else {
			// Entities that are not living take the plain amount, even when it is infinite.
			victim.hurtServer(level, source(level, BLAST, attacker), amount);
		}
	}
}
