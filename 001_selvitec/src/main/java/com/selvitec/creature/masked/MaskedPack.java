package com.selvitec.creature.masked;

import com.selvitec.creature.SelvitecCreatures;
import com.selvitec.registry.SelvitecItems;
import com.selvitec.registry.SelvitecSounds;

import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The ten-strong pack: predicates for the follower cap and the Solar
 * Countenance requirement, plus one entry point that spawns a follower and
 * consumes the mask.
 */
public final class MaskedPack {

	/** Followers are invited one mask at a time up to this cap. */
	public static final int MAX_FOLLOWERS = 10;

	private MaskedPack() {}

	/**
	 * A player can invite only while wearing the Countenance and while below
	 * the follower cap.
	 */
	public static boolean canSummon(int packSize, int maxFollowers, boolean wearingCountenance) {
		return wearingCountenance && packSize < maxFollowers;
	}

	/** Whether {@code wearer} has the Solar Countenance equipped. */
	public static boolean wearsCountenance(LivingEntity wearer) {
		return wearer.getItemBySlot(EquipmentSlot.HEAD).is(SelvitecItems.SOLAR_COUNTENANCE);
	}

	/**
	 * Invites a Sunmask Raider to follow {@code player}, consuming one mask
	 * from the stack unless the player is in creative mode.
	 * @return whether the invitation was issued
	 */
	public static boolean summon(Level level, Player player, ItemStack mask) {
		// Only the server spawns the follower and spends the mask; client calls do nothing and
		// return false.
		if (level.isClientSide()) {
			return false;
		}
		// The cap counts UUIDs stored on the player. At ten, or without the Countenance, nothing
		// is spawned and no mask is used.
		if (!canSummon(MaskedPackAttachments.members(player).size(), MAX_FOLLOWERS,
				wearsCountenance(player))) {
			return false;
		}

		SunmaskRaiderFollower follower =
				new SunmaskRaiderFollower(SelvitecCreatures.SUNMASK_RAIDER_FOLLOWER, level);
		// Spawns one block along +X from the player, at the same height.
		follower.setPos(player.getX() + 1.0, player.getY(), player.getZ());
		follower.summonFor(player);
		level.addFreshEntity(follower);
		level.playSound(null, player.blockPosition(), SelvitecSounds.SUN_CHIEFTAIN_BELLY, SoundSource.PLAYERS, 1.5F,
				1.0F);

		// Creative players keep the mask. Everyone else spends one per invitation, and only after
		// both checks have passed.
		if (!player.getAbilities().instabuild) {
			mask.shrink(1);
		}
		return true;
	}
}
