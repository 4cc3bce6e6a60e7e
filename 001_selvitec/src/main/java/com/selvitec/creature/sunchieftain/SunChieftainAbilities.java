/*
 * Defines the sun chieftain's abilities as nested classes, each bound to one SunChieftainEntity
 * user. The simple ones extend SimpleAnimationAbility and only add sounds at fixed ticks of use.
 * The attacks extend CreatureAbility with a track of startup, active and recovery sections, and
 * act through the start, tickUsing, beginSection and endSection hooks. World changes are guarded
 * so they run only on the server: spawning sunstrike, solar beam and supernova entities, summoning
 * masked followers, and damage, pushes and pulls on nearby entities. SummonAbility uses seerType
 * to find the optional sunblocker entity type in the registry.
 */
package com.selvitec.creature.sunchieftain;

import com.geckolib.animation.RawAnimation;
import com.geckolib.animation.object.LoopType;
import com.selvitec.SelvitecMaxMod;
import com.selvitec.creature.SelvitecCreatures;
import com.selvitec.creature.ability.AbilitySection;
import com.selvitec.creature.ability.AbilityType;
import com.selvitec.creature.ability.CreatureAbility;
import com.selvitec.creature.ability.HurtAbility;
import com.selvitec.creature.ability.SimpleAnimationAbility;
import com.selvitec.creature.masked.MaskedPersonEntity;
import com.selvitec.creature.masked.SunmaskEntity;
import com.selvitec.registry.SelvitecSounds;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;

/**
 * All {@link CreatureAbility} classes that belong to the sun chieftain.
 */
public final class SunChieftainAbilities {
	/**
	 * The class only holds nested types and static members, so it is never instantiated.
	 */
	private SunChieftainAbilities() {
	}

	/** Entity type summoned as sunblockers, if it is registered. */
	public static final Identifier SUNMASK_SEER_ID = SelvitecMaxMod.id("sunmask_seer");

	/**
	 * Death sequence with two voice cues: the hurt sound at the user's voice pitch on tick 1 of
	 * use, then the death sound at normal pitch on tick 14.
	 */
	public static final class DieAbility extends SimpleAnimationAbility<SunChieftainEntity> {
		public DieAbility(AbilityType<SunChieftainEntity, DieAbility> type, SunChieftainEntity user) {
			super(type, user, RawAnimation.begin().thenPlay("death"), 115);
		}

		@Override
		public void tickUsing() {
			super.tickUsing();
			if (getTicksInUse() == 1) {
				getUser().playSound(SelvitecSounds.SUN_CHIEFTAIN_HURT, 1f, getUser().getVoicePitch());
			}
			if (getTicksInUse() == 14) {
				getUser().playSound(SelvitecSounds.SUN_CHIEFTAIN_DIE, 1f, 1f);
			}
		}
	}

	public static final class HurtAbilityImpl extends HurtAbility<SunChieftainEntity> {
		public HurtAbilityImpl(AbilityType<SunChieftainEntity, HurtAbilityImpl> type, SunChieftainEntity user) {
			super(type, user, RawAnimation.begin().thenPlay("hurt"), 13, 10);
		}
	}

	public static final class TalkAbility extends SimpleAnimationAbility<SunChieftainEntity> {
		public TalkAbility(AbilityType<SunChieftainEntity, TalkAbility> type, SunChieftainEntity user) {
			super(type, user, RawAnimation.begin().thenPlay("talk"), 23, true);
		}
	}

	/**
	 * The roar sound plays once, on tick 2 of use, at volume 3 so it carries farther than the
	 * default.
	 */
	public static final class RoarAbility extends SimpleAnimationAbility<SunChieftainEntity> {
		public RoarAbility(AbilityType<SunChieftainEntity, RoarAbility> type, SunChieftainEntity user) {
			super(type, user, RawAnimation.begin().thenPlay("roar"), 70, false);
		}

		@Override
		public void tickUsing() {
			super.tickUsing();
			if (getTicksInUse() == 2) {
				getUser().playSound(SelvitecSounds.SUN_CHIEFTAIN_ROAR, 3f, 1f);
			}
		}
	}

	/**
	 * The belly sound plays on ticks 9 and 29 of use, twenty ticks apart.
	 */
	public static final class BellyAbility extends SimpleAnimationAbility<SunChieftainEntity> {
		public BellyAbility(AbilityType<SunChieftainEntity, BellyAbility> type, SunChieftainEntity user) {
			super(type, user, RawAnimation.begin().thenPlay("belly_drum"), 40, true);
		}

		@Override
		public void tickUsing() {
			super.tickUsing();
			if (getTicksInUse() == 9 || getTicksInUse() == 29) {
				getUser().playSound(SelvitecSounds.SUN_CHIEFTAIN_BELLY, 3f, 1f);
			}
		}
	}

	/**
	 * Predicts where a moving target will be and calls down a SunstrikeEntity there when the
	 * instant active section begins, which follows the STARTUP-long startup.
	 */
	public static final class SunstrikeAbility extends CreatureAbility<SunChieftainEntity> {
		public static final int STARTUP = 9;
		private static final RawAnimation SUN_STRIKE_ANIM = RawAnimation.begin().then("sun_strike", LoopType.PLAY_ONCE);
		/**
		 * Captured once in start; a later change of the user's target does not redirect this
		 * strike.
		 */
		private LivingEntity target;
		private double prevX, prevZ;
		/**
		 * Predicted block column and ground height, set on tick 7 and read when the active section
		 * begins; they keep their zero defaults if tick 7 never ran.
		 */
		private int newX, newZ;
		private int y;

		public SunstrikeAbility(AbilityType<SunChieftainEntity, SunstrikeAbility> type, SunChieftainEntity user) {
			super(type, user, new AbilitySection[]{
					new AbilitySection.Duration(AbilitySection.Type.STARTUP, STARTUP),
					new AbilitySection.Instant(AbilitySection.Type.ACTIVE),
					new AbilitySection.Duration(AbilitySection.Type.RECOVERY, 12)
			});
		}

		@Override
		public void start() {
			super.start();
			this.target = getUser().getTarget();
			// With no target, prevX and prevZ stay unset and tickUsing and beginSection do nothing
			// for this use.
			if (target != null) {
				this.prevX = target.getX();
				this.prevZ = target.getZ();
			}
			playAnimation(SUN_STRIKE_ANIM);
		}

		@Override
		public void tickUsing() {
			super.tickUsing();
			SunChieftainEntity user = getUser();
			if (user.level().isClientSide() || target == null) {
				return;
			}
			if (getTicksInUse() == 7) {
				double x = target.getX();
				y = Mth.floor(target.getY() - 1);
				double z = target.getZ();
				// The displacement since start is spread over STARTUP ticks to get a per-tick
				// speed; for example a move from x 10 to x 13 gives vx = 3 / 9, about 0.33.
				double vx = (x - prevX) / STARTUP; // Velocity X
				double vz = (z - prevZ) / STARTUP; // Velocity Z
				// Continuing that example, 13 + 0.33 * 38 is about 25.7, so newX becomes 25.
				int t = 38; // Time predicted into the future
				newX = Mth.floor(x + vx * t);
				newZ = Mth.floor(z + vz * t);
				// If too close, just pick the target's position.
				double dx = newX - user.getX();
				double dz = newZ - user.getZ();
				// Squared horizontal distance under 3 means the predicted spot lies within about
				// 1.73 blocks of the chieftain, so the strike falls back to the target's current
				// column.
				if (dx * dx + dz * dz < 3) {
					newX = Mth.floor(target.getX());
					newZ = Mth.floor(target.getZ());
				}
				// Look for the ground.
				for (int i = 0; i < 5; i++) {
					if (user.level().canSeeSkyFromBelowWater(new BlockPos(newX, y, newZ))) {
						break;
					}
					y++;
				}
			}
			// Before tick 7 the head tracks the target itself; afterwards it turns faster toward
			// the predicted spot at the target's eye height.
			if (getTicksInUse() < 7) {
				user.getLookControl().setLookAt(target, 30f, 30f);
			} else {
				user.getLookControl().setLookAt(newX, y + target.getEyeHeight(), newZ, 50f, 50f);
			}
		}

		@Override
		protected void beginSection(AbilitySection section) {
			super.beginSection(section);
			SunChieftainEntity user = getUser();
			if (user.level().isClientSide()) {
				return;
			}
			// The strike spawns at the position worked out on tick 7, together with the attack
			// sound.
			if (section.sectionType == AbilitySection.Type.ACTIVE && target != null) {
				user.playSound(SelvitecSounds.SUN_CHIEFTAIN_ATTACK, 1.4f, 1f);
				user.level().addFreshEntity(new SunstrikeEntity(
						SelvitecCreatures.SUNSTRIKE, user.level(), user,
						newX, y, newZ
				));
			}
		}
	}

	/**
	 * Close-range burst: when the instant active section starts, every nearby living entity that
	 * is not immune is damaged and thrown away from the chieftain.
	 */
	public static final class SolarFlareAbility extends CreatureAbility<SunChieftainEntity> {
		private static final RawAnimation FLARE_ANIM = RawAnimation.begin().then("flare", LoopType.PLAY_ONCE);
		public static final float RADIUS = 4f;

		public SolarFlareAbility(AbilityType<SunChieftainEntity, SolarFlareAbility> type, SunChieftainEntity user) {
			super(type, user, new AbilitySection[]{
					new AbilitySection.Duration(AbilitySection.Type.STARTUP, 12),
					new AbilitySection.Instant(AbilitySection.Type.ACTIVE),
					new AbilitySection.Duration(AbilitySection.Type.RECOVERY, 18)
			});
		}

		@Override
		public void start() {
			super.start();
			getUser().playSound(SelvitecSounds.SUN_CHIEFTAIN_BURST, 1.7f, 1.5f);
			playAnimation(FLARE_ANIM);
		}

		@Override
		public void tickUsing() {
			super.tickUsing();
			if (getTicksInUse() == 10) {
				getUser().playSound(SelvitecSounds.SUN_CHIEFTAIN_ATTACK, 1.7f, 0.9f);
			}
		}

		@Override
		protected void beginSection(AbilitySection section) {
			super.beginSection(section);
			if (section.sectionType != AbilitySection.Type.ACTIVE || !(getUser().level() instanceof ServerLevel)) {
				return;
			}
			SunChieftainEntity user = getUser();

			for (LivingEntity hit : user.getEntityLivingBaseNearby(4, 8, 4, 4)) {
				// No effect on protected entities.
				if (SunstrikeEntity.immuneToHelion(hit)) {
					continue;
				}
				// Do damage, then knockback away from the tribe leader.
				user.doHurtTarget((ServerLevel) user.level(), hit, 1f, 3f);
				// Knockback is skipped for invulnerable entities and for players whose abilities
				// make them invulnerable, such as creative players.
				if (!hit.isInvulnerable() && (!(hit instanceof Player player) || !player.getAbilities().invulnerable)) {
					double knockback = 3;
					double angle = SunChieftainEntity.angleBetween(user, hit);
					// Turns the angle into a horizontal push of length 3; for example an angle of
					// 90 gives cos 0 = 1 and sin 0 = 0, so x = 3 and z = 0.
					double x = knockback * Math.cos(Math.toRadians(angle - 90));
					double z = knockback * Math.sin(Math.toRadians(angle - 90));
					hit.setDeltaMovement(x, 0.3, z);
					// A player's movement is run by their client, so the new motion is sent to
					// that player in a motion packet or it would not take effect.
					if (hit instanceof ServerPlayer serverPlayer) {
						serverPlayer.connection.send(new ClientboundSetEntityMotionPacket(hit));
					}
				}
			}
		}
	}

	/**
	 * Summons three masked followers, one per active section; sunblockers picks the registered
	 * seer type, and otherwise sunmasks are summoned that join the attack.
	 */
	public static final class SummonAbility extends CreatureAbility<SunChieftainEntity> {
		private static final RawAnimation SPAWN_STRIX_ANIM = RawAnimation.begin().then("spawn_strix", LoopType.PLAY_ONCE);
		private final boolean sunblockers;

		public SummonAbility(AbilityType<SunChieftainEntity, SummonAbility> type, SunChieftainEntity user, boolean sunblockers) {
			super(type, user, summonTrack());
			this.sunblockers = sunblockers;
		}

		private static AbilitySection[] summonTrack() {
			// Three cycles of a 6-long startup, an instant active and an 11-long recovery, so
			// beginSection summons once per cycle.
			AbilitySection[] track = new AbilitySection[9];
			for (int i = 0; i < 3; i++) {
				track[3 * i] = new AbilitySection.Duration(AbilitySection.Type.STARTUP, 6);
				track[3 * i + 1] = new AbilitySection.Instant(AbilitySection.Type.ACTIVE);
				track[3 * i + 2] = new AbilitySection.Duration(AbilitySection.Type.RECOVERY, 11);
			}
			return track;
		}

		@Override
		public void start() {
			super.start();
			getUser().playSound(SelvitecSounds.SUN_CHIEFTAIN_BELLY, 1.2f, 0.5f);
			playAnimation(SPAWN_STRIX_ANIM);
		}

		@Override
		protected void beginSection(AbilitySection section) {
			super.beginSection(section);
			SunChieftainEntity user = getUser();
			if (section.sectionType == AbilitySection.Type.STARTUP) {
				// Restarting the animation on each startup replays it for every summon, not only
				// the first.
				playAnimation(SPAWN_STRIX_ANIM);
			}
			if (section.sectionType == AbilitySection.Type.ACTIVE && user.level() instanceof ServerLevel level) {
				summonOne(user, level);
			}
		}

		private void summonOne(SunChieftainEntity user, ServerLevel level) {
			// If the seer type is not registered, seerType is empty and nothing is summoned.
			EntityType<?> type = this.sunblockers
					? seerType().orElse(null)
					: SelvitecCreatures.SUNMASK;
			if (type == null) {
				return; // sunblocker type not registered
			}
			// Prevent too-extreme differences from the user's rotation.
			double angle = user.yHeadRot;
			// A negative head yaw is moved into 0 to 360 first; wrapDegrees then gives the signed
			// gap to the body yaw.
			if (angle < 0) {
				angle += 360;
			}
			double diff = Mth.wrapDegrees(angle - user.getYRot());
			// Clamps the spawn heading to within 70 degrees of the body; for example body yaw 0
			// and head yaw 100 give a gap of 100, so the heading becomes 70.
			if (diff > 70) {
				angle = 70f + user.getYRot();
			} else if (diff < -70) {
				angle = -70f + user.getYRot();
			}
			Entity entity = type.create(level, EntitySpawnReason.MOB_SUMMONED);
			if (entity instanceof MaskedPersonEntity summoned) {
				// sin and cos of the negated yaw in radians give the facing direction in
				// Minecraft's yaw convention, so the follower appears 2 blocks ahead along the
				// clamped heading and 2.5 blocks up.
				double rad = -angle * (Math.PI / 180);
				summoned.snapTo(
						user.getX() + 2 * Math.sin(rad),
						user.getY() + 2.5,
						user.getZ() + 2 * Math.cos(rad),
						user.yHeadRot,
						0f
				);
				summoned.setActive(false);
				summoned.finalizeSpawn(level, level.getCurrentDifficultyAt(summoned.blockPosition()),
						EntitySpawnReason.MOB_SUMMONED, null);
				summoned.setHomeTo(user.blockPosition(), 25);
				// Followers join the chieftain's scoreboard team if it has one.
				if (user.getTeam() instanceof PlayerTeam team) {
					level.getScoreboard().addPlayerToTeam(summoned.getScoreboardName(), team);
				}
				summoned.addTag("selvitec_sun_chieftain_kin");
				level.addFreshEntity(summoned);
				// Launched outward along the same heading at 0.7 per tick with an upward push of
				// 0.5.
				summoned.setDeltaMovement(0.7 * Math.sin(rad), 0.5, 0.7 * Math.cos(rad));
				// Only sunmasks take over the chieftain's target; a player target is also recorded
				// on a SunmaskEntity by UUID.
				if (!this.sunblockers) {
					summoned.setTarget(user.getTarget());
					if (user.getTarget() instanceof Player targetPlayer && summoned instanceof SunmaskEntity sunmask) {
						sunmask.setMisbehavedPlayerId(targetPlayer.getUUID());
					}
				}
			}
		}

		@Override
		protected void endSection(AbilitySection section) {
			super.endSection(section);
			if (section.sectionType == AbilitySection.Type.RECOVERY) {
				// After each recovery, a non-null target within 6 blocks interrupts the ability,
				// cancelling the remaining summons; the sunblocker variant never stops early.
				if (getUser().targetDistance <= 6 && getUser().getTarget() != null && !this.sunblockers) {
					// Too close to target.
					interrupt();
				}
			}
		}
	}

	/**
	 * Spawns a SolarBeamEntity in front of the chieftain early on, then slowly swings the head
	 * toward the target captured at start.
	 */
	public static final class SolarBeamAbility extends CreatureAbility<SunChieftainEntity> {
		private static final RawAnimation SOLAR_BEAM_ANIM = RawAnimation.begin().then("solar_beam", LoopType.PLAY_ONCE);
		public static final int DURATION = 55;
		private LivingEntity target;

		public SolarBeamAbility(AbilityType<SunChieftainEntity, SolarBeamAbility> type, SunChieftainEntity user) {
			super(type, user, new AbilitySection[]{
					new AbilitySection.Duration(AbilitySection.Type.STARTUP, 22),
					new AbilitySection.Duration(AbilitySection.Type.ACTIVE, 68),
					new AbilitySection.Duration(AbilitySection.Type.RECOVERY, 10)
			});
		}

		@Override
		public void start() {
			super.start();
			this.target = getUser().getTarget();
			playAnimation(SOLAR_BEAM_ANIM);
		}

		@Override
		public void tickUsing() {
			super.tickUsing();
			SunChieftainEntity user = getUser();
			if (getTicksInUse() == 4 && user.level() instanceof ServerLevel level) {
				// The beam starts 0.8 blocks ahead of the body and 1.4 blocks up; its yaw is the
				// head yaw plus 90 degrees and its pitch is the negated body pitch, both in
				// radians.
				double rad = Math.toRadians(-user.getYRot());
				user.level().addFreshEntity(new SolarBeamEntity(
						SelvitecCreatures.SOLAR_BEAM, level, user,
						user.getX() + 0.8 * Math.sin(rad),
						user.getY() + 1.4,
						user.getZ() + 0.8 * Math.cos(rad),
						(float) ((user.yHeadRot + 90) * Math.PI / 180),
						(float) (-user.getXRot() * Math.PI / 180),
						DURATION
				));
			}
			// From tick 22, when the 22-long startup ends, the head may turn only 2 degrees of yaw
			// per tick toward the target's mid-height, so a target that moves sideways can outpace
			// it.
			if (getTicksInUse() >= 22 && this.target != null) {
				user.getLookControl().setLookAt(
						target.getX(),
						target.getY() + target.getBbHeight() / 2,
						target.getZ(),
						2f,
						90f
				);
			}
		}
	}

	/**
	 * Pulls nearby entities toward a point above the chieftain, shields the chieftain during the
	 * windup, then spawns a SupernovaEntity when the active section begins.
	 */
	public static final class SupernovaAbility extends CreatureAbility<SunChieftainEntity> {
		private static final RawAnimation SUPERNOVA_ANIM = RawAnimation.begin().then("supernova", LoopType.PLAY_ONCE);
		public static final double PULL_REACH = 16;
		public static final int PULL_TICKS = 30;

		public SupernovaAbility(AbilityType<SunChieftainEntity, SupernovaAbility> type, SunChieftainEntity user) {
			super(type, user, new AbilitySection[]{
					new AbilitySection.Duration(AbilitySection.Type.STARTUP, 44),
					new AbilitySection.Duration(AbilitySection.Type.ACTIVE, 40),
					new AbilitySection.Duration(AbilitySection.Type.RECOVERY, 16)
			});
		}

		@Override
		public void start() {
			super.start();
			getUser().playSound(SelvitecSounds.EFFECT_SUPERNOVA_START, 3f, 1f);
			playAnimation(SUPERNOVA_ANIM);
		}

		@Override
		public void tickUsing() {
			super.tickUsing();
			SunChieftainEntity user = getUser();
			// Abduct nearby entities.
			if (getTicksInUse() < PULL_TICKS) {
				for (LivingEntity inRange : user.getEntityLivingBaseNearby(PULL_REACH, PULL_REACH, PULL_REACH, PULL_REACH)) {
					// Entities marked LeaderSunstrikeImmune and invulnerable players are not
					// pulled.
					if (inRange instanceof LeaderSunstrikeImmune
							|| (inRange instanceof Player player
							&& player.getAbilities().invulnerable)) {
						continue; // Protected entities: ignore.
					}
					// The unit vector from a point 3 blocks above the chieftain to the entity,
					// scaled to 0.03, is subtracted from its motion each tick; an entity due east
					// of that point loses 0.03 of x motion per tick.
					Vec3 diff = inRange.position().subtract(user.position().add(0, 3, 0)).normalize().scale(0.03);
					inRange.setDeltaMovement(inRange.getDeltaMovement().subtract(diff));
					// Entities below that point also get 0.075 of lift each tick, raising them
					// toward it.
					if (inRange.getY() < user.getY() + 3) {
						inRange.setDeltaMovement(inRange.getDeltaMovement().add(0, 0.075, 0));
					}
				}
			}
			// Chieftain gets resistance.
			if (getTicksInUse() < 44) {
				// A 2-tick Resistance II with no particles is renewed every tick before tick 44,
				// so it covers the whole 44-long startup and then lapses.
				user.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 2, 1, false, false));
			}
			if (getTicksInUse() == PULL_TICKS) {

			}
			if (getTicksInUse() == PULL_TICKS) {
				user.playSound(SelvitecSounds.EFFECT_SUPERNOVA_BLACKHOLE, 2f, 1.2f);
			}
			if (getTicksInUse() == 40) {
				user.playSound(SelvitecSounds.SUN_CHIEFTAIN_ROAR, 3f, 1f);
			}
		}

		@Override
		protected void beginSection(AbilitySection section) {
			super.beginSection(section);
			SunChieftainEntity user = getUser();
			if (section.sectionType == AbilitySection.Type.ACTIVE && user.level() instanceof ServerLevel level) {
				// Rotating (1.1, 0, 0) by the negated yaw minus 90 degrees gives a point 1.1
				// blocks in front of the chieftain; the entity spawns there, just above its feet.
				Vec3 offset = new Vec3(1.1, 0, 0).yRot((float) Math.toRadians(-user.getYRot() - 90));
				level.addFreshEntity(new SupernovaEntity(
						SelvitecCreatures.SUPERNOVA, level, user,
						user.getX() + offset.x,
						user.getY() + 0.05,
						user.getZ() + offset.z
				));
			}
		}
	}

	public static final class BlessAbility extends SimpleAnimationAbility<SunChieftainEntity> {
		public BlessAbility(AbilityType<SunChieftainEntity, BlessAbility> type, SunChieftainEntity user) {
			super(type, user, RawAnimation.begin().thenPlay("bless"), 84);
		}
	}

	/**
	 * Empty when no entity type is registered under SUNMASK_SEER_ID.
	 */
	public static Optional<EntityType<?>> seerType() {
		return BuiltInRegistries.ENTITY_TYPE.getOptional(SUNMASK_SEER_ID);
	}
}
