/*
 * Defines a neutral effect that, every 20 server ticks, makes confused non-player mobs forget
 * their attacker and target and walk toward a random nearby point. The constructor also sets the
 * shared icon field in EffectUtil.
 */
package com.selvitec.arcana.potion;

import com.selvitec.arcana.handlers.ServerHandler;
import com.selvitec.arcana.util.EffectUtil;

import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;

public class ConfusionPotion extends MobEffect {

	protected ConfusionPotion() {
		super(MobEffectCategory.NEUTRAL, ModEffects.getColorNumber(22, 22, 22));
		EffectUtil.effectIcon = Identifier.fromNamespaceAndPath("selvitec", "textures/effects/confusion.png");

	}

	//TODO: make this do something else for players, probably



	public static void confusionLivingUpdate(LivingEntity living) {
		// The shared tick counter modulo 20 makes this act once per second at 20 ticks per second,
		// not every tick.
		if(ServerHandler.tickCounter%20==0 && EffectUtil.hasBuff(living, ModEffects.CONFUSION.getDelegate()) && !(living instanceof Player)) {
			living.setLastHurtByMob(null);
			if(living instanceof Mob) {
				((Mob)living).setTarget(null);
			}
			// The x and z offsets span -10 to 9 and the y offset -5 to 4; the number 2 is the
			// speed passed to moveTo.
			if(living instanceof PathfinderMob) {
				((PathfinderMob)living).getNavigation().moveTo(
						living.getX()+living.getRandom().nextInt(20)-10,
						living.getY()+living.getRandom().nextInt(10)-5,
						living.getZ()+living.getRandom().nextInt(20)-10, 2);
			}
		}
	}

}
