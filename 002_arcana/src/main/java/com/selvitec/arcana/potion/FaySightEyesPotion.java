/*
 * While a player flies with an elytra over a ley line in a valid dimension, pulls their velocity
 * toward where they look. A config option can limit this to players with the fay sight eyes
 * effect.
 */
package com.selvitec.arcana.potion;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.effects.Leylines;
import com.selvitec.arcana.util.EffectUtil;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class FaySightEyesPotion extends EyesPotion {

	protected FaySightEyesPotion() {
		super(ModEffects.getColorNumber(116, 232, 0));
	}

	public static void faySightEyesPlayerTick(Player player) {
		if(player.isFallFlying()) {
			if (Leylines.leyDimensionValid(EffectUtil.getDimension(player.level())) && Leylines.leyOrientation(player.blockPosition()) != Leylines.LeyLineShape.NONE &&
					(!MTConfig.LEY_ELYTRA_LIMITED_TO_FAY_SIGHT || EffectUtil.hasBuff(player, ModEffects.FAY_SIGHT_EYES.getDelegate()))) {

				Vec3 lookAngle = player.getLookAngle();

				Vec3 mot = player.getDeltaMovement();
				double motionX = mot.x;
				double motionY = mot.y;
				double motionZ = mot.z;

				// Each axis becomes 0.5 of the old motion plus 0.85 times the look component, so
				// it tends toward 1.7 times the look direction. Looking along x from rest gives
				// 0.85, then 1.275, then 1.4875.
				motionX += lookAngle.x * 0.1D + (lookAngle.x * 1.5D - motionX) * 0.5D;
				motionY += lookAngle.y * 0.1D + (lookAngle.y * 1.5D - motionY) * 0.5D;
				motionZ += lookAngle.z * 0.1D + (lookAngle.z * 1.5D - motionZ) * 0.5D;

				player.setDeltaMovement(motionX, motionY, motionZ);
				player.needsSync = true;
			}
		}
	}

}
