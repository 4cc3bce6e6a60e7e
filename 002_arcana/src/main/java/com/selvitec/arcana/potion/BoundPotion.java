package com.selvitec.arcana.potion;

import com.selvitec.arcana.util.EffectUtil;

import net.minecraft.client.player.ClientInput;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Player;

/**
 * Effect that freezes a player. The boolean checks report whether it is active so that clicks,
 * item use and attacks can be cancelled.
 */
public class BoundPotion extends MobEffect {

	protected BoundPotion() {
		super(MobEffectCategory.NEUTRAL, ModEffects.getColorNumber(252, 45, 225));
	}
	/**
	 * Returns true if the player is bound
	 */
	public static boolean boundLeftClickBlock(Player player)
	{
		return EffectUtil.hasBuff(player, ModEffects.BOUND.getDelegate());
	}
	/**
	 * Returns true if the player is bound
	 */
	public static boolean boundRightClickBlock(Player player)
	{
		return EffectUtil.hasBuff(player, ModEffects.BOUND.getDelegate());
	}

	/**
	 * Returns true if the player is bound
	 */
	public static boolean boundRightClickItem(Player player)
	{
		return EffectUtil.hasBuff(player, ModEffects.BOUND.getDelegate());
	}
	/**
	 * Cancel the player from attacking when bound
	 */
	public static boolean boundAttackFromPlayer(Player player)
	{
		return EffectUtil.hasBuff(player, ModEffects.BOUND.getDelegate());
	}

	/**
	 * Shared input with every key released.
	 */
	public static Input STANDING_STILL = new Input(false, false, false, false, false, false, false);

	/**
	 * Cancel the player from moving when bound
	 */
	public static void boundMovement(Player player, ClientInput movementInput)
	{
		if (EffectUtil.hasBuff(player, ModEffects.BOUND.getDelegate()))
		{
			// Replacing the pressed keys each tick means walking, jumping, sneaking and sprinting
			// all register as not pressed.
			movementInput.keyPresses = STANDING_STILL;

		}
	}

}
