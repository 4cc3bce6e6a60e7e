/*
 * Implements an effect that, on the server, speeds up its holder while not sneaking and turns the
 * holder's attacks into launches. A struck target is flung away from the attacker at a fixed
 * strength. If it is living and has no cooldown effect, it is flagged in its living-arcana data,
 * both sides are hurt, and the cooldown is applied. Each later update of a flagged entity scales
 * its velocity by a configured factor and sends a smoke ring packet to tracking clients. When a
 * resistance limit is set, the update also breaks weak blocks along the path until speed drops
 * under 5 blocks per tick.
 */
package com.selvitec.arcana.potion;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.config.MandatoryFun;
import com.selvitec.arcana.dataattachments.livingarcana.ILivingArcana;
import com.selvitec.arcana.networking.AuthorityPacket;
import com.selvitec.arcana.networking.AuthoritySmokeRingPacket;
import com.selvitec.arcana.networking.PacketHandler;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class BorrowedAuthorityPotion extends ScrollPotion implements ExtraPotionInterface {


	protected BorrowedAuthorityPotion() {
		super(ModEffects.getColorNumber(255, 255, 51));
	}

	/**
	 * The same id is used to test for, add and remove the speed modifier, so the tick handler can
	 * tell whether it is already applied.
	 */
	public static final Identifier speedauthority = Identifier.fromNamespaceAndPath("selvitec", "authority_speed");

	/**
	 * Runs each player tick and does nothing on the client. While the effect is held and the
	 * player is not crouching, a modifier adds the configured multiplier times base speed; for
	 * example 0.5 on a base of 0.1 adds 0.05. Crouching or losing the effect removes it by id.
	 */
	public static void authorityPlayerTick(Player player) {
		Level world = player.level();
		if (world.isClientSide()) { return; }
		if (player.hasEffect(ModEffects.BORROWED_AUTHORITY.getDelegate())) {
			if (!player.isDiscrete()) {
				AttributeModifier modifier = new AttributeModifier(speedauthority, MTConfig.AUTHORITY_SPEED_MULTIPLIER,
						AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
				// Adding only when absent keeps a single copy across repeated ticks.
				if (!player.getAttribute(Attributes.MOVEMENT_SPEED).hasModifier(speedauthority)) {
					player.getAttribute(Attributes.MOVEMENT_SPEED).addTransientModifier(modifier);
				}
			} else {
				player.getAttribute(Attributes.MOVEMENT_SPEED).removeModifier(speedauthority);
			}
		} else {
			player.getAttribute(Attributes.MOVEMENT_SPEED).removeModifier(speedauthority);
		}
	}

	/**
	 * Smacks entities away very fast, without causing too much damage due to not
	 * slamming them into anything
	 */
	@SuppressWarnings("deprecation")
	public static void authorityLivingUpdate(LivingEntity entity) {
		// Squared at the check below to compare against lengthSqr without a square root: 5 * 5 =
		// 25.
		int offspeed = 5;
		if (entity == null) { return; }
		ILivingArcana arcana = Utils.getLivingArcana(entity);
		if (arcana != null && arcana.getAuthorityHit()) {
			Vec3 xyz = entity.getDeltaMovement();
			// Motion is read first, but only the server changes the flag, physics and velocity.
			if (entity.level().isClientSide()) {
				return;
			}
			// Below the threshold the launch ends: the flag is cleared and collision is restored.
			if (xyz.lengthSqr() < offspeed * offspeed) {
				arcana.setAuthorityHit(false);
				entity.noPhysics = false;
			} else {
				entity.needsSync = true;
				entity.setOnGround(false);
				// Blocks can be passed through only while block breaking is enabled; the scan
				// below turns collision back on at the first sturdy block.
				entity.noPhysics = MTConfig.AUTHORITY_BLOCK_RESISTANCE_LIMIT > 0;
				// With a factor of 0.9, a launch at 16 decays as 14.4, 12.96 and so on. It first
				// falls under 5 after 12 scalings.
				xyz = xyz.scale(MTConfig.AUTHORITY_NORMAL_SLOW_DOWN_FACTOR);
				entity.setDeltaMovement(xyz);
				sendAuthoritySmokeRing(entity, xyz);
				if (MTConfig.AUTHORITY_BLOCK_RESISTANCE_LIMIT > 0) {
					Vec3 epos = entity.position();
					Vec3 motionV = entity.getDeltaMovement();

					List<BlockPos> affected = new ArrayList<>();
					// One sample per block of travel along the motion direction: a speed of 14.4
					// samples offsets 0 to 14, each with a 3x3x3 cube around it. Cubes overlap, so
					// a position can be listed more than once.
					for (int i = 0; i < motionV.length(); i++) {
						BlockPos nextTick = Utils.toBlockPos(epos.add(motionV.normalize().scale(i)));

						Stream<BlockPos> poss = BlockPos.betweenClosedStream(nextTick.offset(-1, -1, -1),
								nextTick.offset(1, 1, 1));
						poss.forEach(tmp -> {
							// Copied into a new BlockPos because the stream may reuse one mutable
							// position.
							BlockPos p = new BlockPos(tmp.getX(), tmp.getY(), tmp.getZ());
							BlockState bs = entity.level().getBlockState(p);

							// weak enough blocks get broken, anything sturdier stops the entity from phasing
							if (!Utils.isBlockAir(entity.level(), p) && bs.getBlock().getExplosionResistance() <= MTConfig.AUTHORITY_BLOCK_RESISTANCE_LIMIT + 0.01 && entity.level().getBlockEntity(p) == null) {
								affected.add(p);
							} else if (!Utils.isBlockAir(entity.level(), p)) {
								entity.noPhysics = false;
							}
						});
					}
					// Removes every collected block through a fake explosion at the entity's
					// position, with drops chosen by config.
					EffectUtil.tryFakeExplosion(EffectUtil.createFakeExplosion(entity, null, entity.position(), affected), affected, entity, null, "borrowed_authority", MTConfig.AUTHORITY_DROPS_BLOCKS, new ArrayList<>());

				}

				// Velocity is set again after the block removal, so the entity leaves this update
				// with the scaled value.
				entity.setDeltaMovement(xyz);
			}
		}
	}

	/**
	 * Server only, with the effect held and a non-null target. The look vector points from target
	 * to player; the push subtracts it, sending the target away from the player at strength 16.
	 * Non-living targets stop after the push.
	 */
	public static void authorityAttackFromPlayer(Player player, Entity target) {

		double damage = MTConfig.AUTHORITY_DAMAGE_TO_OTHER;
		double damageToSelf = MTConfig.AUTHORITY_DAMAGE_TO_SELF;
		if (player.hasEffect(ModEffects.BORROWED_AUTHORITY.getDelegate()) && !player.level().isClientSide() && target != null) {
			Vec3 pv = player.position();
			Vec3 look = pv.subtract(target.position());
			MandatoryFun.completeFunReq(player, MandatoryFun.FUN_REQS.BORROWED_AUTHORITY_PUNCH);
			borrowedAuthorityBoop(target, 16, look.x, look.y, look.z, 2);
			if (!(target instanceof LivingEntity)) {
				return;
			}
			ILivingArcana targetArcana = Utils.getLivingArcana((LivingEntity) target);
			if (!EffectUtil.hasBuff((LivingEntity) target, ModEffects.BA_COOLDOWN.getDelegate())) {
				targetArcana.setAuthorityHit(true);
				target.hurt(player.damageSources().playerAttack(player), (float) damage);
				player.hurt(player.damageSources().playerAttack(player), (float) damageToSelf);
				Vec3 epos = target.position();
				// Read after the push, so the hole follows the launch direction: about 16 to 18
				// blocks long.
				Vec3 motionV = target.getDeltaMovement();
				makeHoleWithTarget(target.level(), target, epos, motionV);

				EffectUtil.buff((LivingEntity) target, ModEffects.BA_COOLDOWN.getDelegate(), false, 8);
			}
		}

	}

	/**
	 * Uses the same path scan as the update, but never touches collision. Zero motion gives a
	 * length of 0, so nothing is collected.
	 */
	public static void makeHoleWithTarget(Level world, Entity target, Vec3 epos, Vec3 motionV) {

		if (MTConfig.AUTHORITY_BLOCK_RESISTANCE_LIMIT != 0) {
			List<BlockPos> affected = new ArrayList<>();

			for (int i = 0; i < motionV.length(); i++) {
				BlockPos nextTick = Utils.toBlockPos(epos.add(motionV.normalize().scale(i)));

				Stream<BlockPos> poss = BlockPos.betweenClosedStream(nextTick.offset(-1, -1, -1),
						nextTick.offset(1, 1, 1));
				poss.forEach(tmp -> {
					BlockPos p = new BlockPos(tmp.getX(), tmp.getY(), tmp.getZ());
					BlockState bs = world.getBlockState(p);

					if (!Utils.isBlockAir(world, p) && bs.getBlock().getExplosionResistance() <= MTConfig.AUTHORITY_BLOCK_RESISTANCE_LIMIT + 0.01 && target.level().getBlockEntity(p) == null) {
						affected.add(p);
					}
				});
			}
			EffectUtil.tryFakeExplosion(EffectUtil.createFakeExplosion(target, null, target.position(), affected), affected, target, null, "borrowed_authority", MTConfig.AUTHORITY_DROPS_BLOCKS, new ArrayList<>());

		}
	}

	/**
	 * Sends the smoke ring effect at the target's center to all clients tracking it
	 */
	private static void sendAuthoritySmokeRing(Entity target, Vec3 direction) {
		// The centre of the bounding box places the ring at mid-body rather than at the feet.
		Vec3 center = target.getBoundingBox().getCenter();
		PacketHandler.sendTracking(target, new AuthoritySmokeRingPacket(center.x, center.y, center.z, direction.x, direction.y, direction.z));
	}

	/**
	 * Replaces the current motion with the negated unit vector of (x, y, z) times strength.
	 * Grounded entities also get yboost upward. Example: x=3, y=0, z=4 and strength 16 give a
	 * length of 5 and motion (-9.6, 0, -12.8), plus 2 upward on the ground.
	 */
	public static void borrowedAuthorityBoop(Entity entity, float strength, double x, double y, double z, double yboost) {
		entity.needsSync = true;
		float length = Mth.sqrt((float) (x * x + z * z + y * y));
		Vec3 motion = entity.getDeltaMovement();
		double motionX = motion.x;
		double motionY = motion.y;
		double motionZ = motion.z;

		// Zeroing here means the prior velocity has no effect on the push.
		motionX = motionY = motionZ = 0;

		motionX -= (x / length) * strength;
		motionZ -= (z / length) * strength;
		motionY -= (y / length) * strength;

		entity.needsSync = true;

		if (entity.onGround()) {
			motionY += yboost;
		}

		entity.setDeltaMovement(motionX, motionY, motionZ);
	}

	@Override
	public void onRemove(LivingEntity livingEntity, MobEffect effect) {
		notifyNotAuthority(livingEntity);
	}

	@Override
	public void onAdd(LivingEntity livingEntity, MobEffect effect) {
		notifyIfAuthority(livingEntity);
	}

	/**
	 * Checks if living entity 'e' has authority, and sends a packet to notify the
	 * client that he does indeed have authority
	 */
	public static void notifyIfAuthority(LivingEntity e) {
		// Wraps the single entity in a list so it can reuse notifyTracking.
		ArrayList<LivingEntity> lst = new ArrayList<>();
		lst.add(e);
		if (EffectUtil.hasBuff(e, ModEffects.BORROWED_AUTHORITY.getDelegate())) {
			notifyTracking(lst, true, e.level());
		}
	}

	/**
	 * Sends a packet to notify the client that living entity 'e' does not have
	 * authority
	 */
	public static void notifyNotAuthority(LivingEntity e) {
		ArrayList<LivingEntity> lst = new ArrayList<>();
		lst.add(e);
		notifyTracking(lst, false, e.level());
	}

	/**
	 * Notifies clients tracking the given entities whether they have authority
	 */
	public static void notifyTracking(ArrayList<LivingEntity> entities, boolean has, Level world) {
		// Nothing is sent from client-side levels.
		if (world instanceof ServerLevel) {
			for (LivingEntity e : entities) {
				PacketHandler.sendTracking(e, new AuthorityPacket(e.getId(), has));
			}
		}
	}

}
