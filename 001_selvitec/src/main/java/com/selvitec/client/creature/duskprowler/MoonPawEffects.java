/*
 * Plays the client-side visuals for raising the Moon Paw: raised() spawns three expanding bursts
 * at the player's middle, places a moon either beside the raising hand (local first-person view)
 * or above the head, then throws sparks from the moon and a spark cloud plus a shaped burst on
 * every affected entity. moon() builds the moon sprite and its glow with their own fade and swell
 * curves. sparkComponents() gives each spark a fresh set of components that swirls it around a
 * chosen centre. Nothing is stored between calls except the two prebuilt burst constants.
 */
package com.selvitec.client.creature.duskprowler;

import com.selvitec.creature.duskprowler.MoonPaw;
import com.selvitec.creature.particle.CreatureParticleSpawner;
import com.selvitec.creature.particle.CreatureParticles;
import com.selvitec.creature.particle.ParticleComponent;
import com.selvitec.creature.particle.ShapedParticleData;

import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The Moon Paw's paw-raise visuals and particle burst.
 */
public final class MoonPawEffects {

	// Scale and fade curves for the burst on each affected entity.
	private static final ParticleComponent[] BURST_OUT_CURVES = {
			new ParticleComponent.PropertyControl(ParticleComponent.PropertyControl.EnumParticleProperty.SCALE,
					new ParticleComponent.Expression(t -> (float) Math.pow(t, 0.6) * 14F), false),
			new ParticleComponent.PropertyControl(ParticleComponent.PropertyControl.EnumParticleProperty.ALPHA,
					new ParticleComponent.Expression(t -> 1F - (float) Math.pow(t, 0.5)), false)
	};

	// The shaped burst on each affected entity, built once: every burst fired
	// here is identical but for the position it spawns at.
	private static final ShapedParticleData BURST_OUT_DATA =
			CreatureParticleSpawner.shaped(CreatureParticles.BURST_OUT, true, 0, 0, 0,
					0, 4,
					0.65, 0.45, 0.95, 1.0, 1.0,
					18, true, false,
					BURST_OUT_CURVES);

	/**
	 * Only static helpers live here, so the class cannot be instantiated.
	 */
	private MoonPawEffects() {}

	/**
	 * Visuals for the paw coming up overhead: bursts around the player, the
	 * moon, sparks from the moon and a burst on each affected entity.
	 */
	public static void raised(Player player, InteractionHand hand, MoonPaw paw, List<LivingEntity> affected) {
		Level level = player.level();
		double centerX = player.getX();
		// Half the bounding-box height puts the bursts at the player's middle rather than at the
		// feet.
		double centerY = player.getY() + player.getBbHeight() / 2;
		double centerZ = player.getZ();
		// Scale climbs as t^0.6 to 130 at t = 1 while alpha falls as 1 - t^0.5 to 0; at t = 0.25
		// that is a scale of about 56.6 and an alpha of 0.5.
		CreatureParticleSpawner.spawnParticle(level, CreatureParticles.BURST_MESSY, centerX, centerY, centerZ, 0, 0, 0,
				false, 0, Math.PI / 2, 0, 0, 5, 0.7, 0.55, 0.99, 1.0, 1.0, 20, true, false,
				new ParticleComponent[]{
						new ParticleComponent.PropertyControl(ParticleComponent.PropertyControl.EnumParticleProperty.SCALE,
								new ParticleComponent.Expression(t -> 100 * (float) Math.pow(t, 0.6) * 1.3F), false),
						new ParticleComponent.PropertyControl(ParticleComponent.PropertyControl.EnumParticleProperty.ALPHA,
								new ParticleComponent.Expression(t -> 1F - (float) Math.pow(t, 0.5)), false)
				});
		// Same curves as the burst before it, but without the 1.3 factor, so this ring peaks at a
		// scale of 100.
		CreatureParticleSpawner.spawnParticle(level, CreatureParticles.RING_BIG, centerX, centerY, centerZ, 0, 0, 0,
				false, 0, Math.PI / 2, 0, 0, 5, 0.85, 0.65, 0.99, 1.0, 1.0, 15, true, false,
				new ParticleComponent[]{
						new ParticleComponent.PropertyControl(ParticleComponent.PropertyControl.EnumParticleProperty.SCALE,
								new ParticleComponent.Expression(t -> 100 * (float) Math.pow(t, 0.6)), false),
						new ParticleComponent.PropertyControl(ParticleComponent.PropertyControl.EnumParticleProperty.ALPHA,
								new ParticleComponent.Expression(t -> 1F - (float) Math.pow(t, 0.5)), false)
				});
		// Unlike the two bursts above, this glow passes true and a zero angle in the arguments
		// after the velocity, and its scale peaks at 130.
		CreatureParticleSpawner.spawnParticle(level, CreatureParticles.GLOW, centerX, centerY, centerZ, 0, 0, 0,
				true, 0, 0, 0, 0, 5, 0.65, 0.45, 0.95, 1.0, 1.0, 20, true, false,
				new ParticleComponent[]{
						new ParticleComponent.PropertyControl(ParticleComponent.PropertyControl.EnumParticleProperty.SCALE,
								new ParticleComponent.Expression(t -> 130f * (float) Math.pow(t, 0.6)), false),
						new ParticleComponent.PropertyControl(ParticleComponent.PropertyControl.EnumParticleProperty.ALPHA,
								new ParticleComponent.Expression(t -> 1F - (float) Math.pow(t, 0.5)), false)
				});
		Minecraft minecraft = Minecraft.getInstance();
		Vec3 moonPos;
		// Only the local player seeing through their own eyes gets the screen-pinned moon; other
		// players and third-person views take the overhead branch.
		if (minecraft.player == player && minecraft.options.getCameraType() == CameraType.FIRST_PERSON) {
			// In first person the moon sits beside the hand that raised the
			// paw and is pinned in screen space.
			boolean isUsingMainHand = hand == InteractionHand.MAIN_HAND;
			boolean isRightHanded = player.getMainArm() == HumanoidArm.RIGHT;
			// True when the raising hand is on the right: main hand with a right main arm, or off
			// hand with a left main arm; main hand with a left main arm gives false.
			boolean usedRightHand = isUsingMainHand == isRightHanded;
			float lookHorizontalOffset = 0.76F;
			// The cross product of up and look is perpendicular to both, so scaling it moves the
			// moon sideways from the view line.
			Vec3 lookDirection = player.getUpVector(0).cross(player.getLookAngle());
			// One block ahead of the eyes, 0.2 up and 0.76 to the raising hand's side; the world
			// offset's sign is the mirror of the screen-space offset below.
			moonPos = player.getEyePosition()
					.add(player.getLookAngle())
					.add(player.getUpVector(0).scale(0.2F))
					.add(lookDirection.scale(usedRightHand ? -lookHorizontalOffset : lookHorizontalOffset));
			float moonSize = 4.3F;
			// Separate but identical ScreenSpace instances go to the moon and to its glow.
			moon(level, paw,
					moonPos,
					moonSize,
					new ParticleComponent.ScreenSpace(usedRightHand ? lookHorizontalOffset : -lookHorizontalOffset, 1.2F, -0.5F),
					new ParticleComponent.ScreenSpace(usedRightHand ? lookHorizontalOffset : -lookHorizontalOffset, 1.2F, -0.5F)
			);
		} else {
			float moonSize = 5F;
			// Centred on the player and 0.65 above the top of the bounding box.
			moonPos = new Vec3(player.getX(),player.getY() + player.getBbHeight() + 0.65F,player.getZ());
			moon(level, paw,
					moonPos,
					moonSize,
					null,
					null
			);
		}
		// Sixty sparks, each with a speed from 0.15 to 0.55, first turned by a random yaw, then a
		// random pitch, and spawned one velocity step out from the moon's centre.
		for (int i = 0; i < 60; i++) {
			Vec3 trailVelocity = new Vec3(0.15 + player.getRandom().nextFloat() * 0.4F, 0, 0)
					.yRot(player.getRandom().nextFloat() * (float)Math.PI * 2)
					.xRot(player.getRandom().nextFloat() * (float)Math.PI * 2);
			// The swirl centre is the player's middle, not the moon, with a vortex strength from 0
			// to 0.15; the trailing int argument is 10 to 19.
			CreatureParticleSpawner.spawnParticle(level, CreatureParticles.PIXEL,
					moonPos.x + trailVelocity.x, moonPos.y + trailVelocity.y, moonPos.z + trailVelocity.z,
					trailVelocity.x, trailVelocity.y, trailVelocity.z,
					true, 0, 0, 0, 0, 5, 0.85, 0.65, 0.99, 1.0, 0.9,
					10 + player.getRandom().nextInt(10), true, true,
					sparkComponents(new Vec3(player.getX(), centerY, player.getZ()), player.getRandom().nextFloat() * 0.15F));
		}

		// An empty list skips this loop, so only the player and moon effects appear.
		for (LivingEntity target : affected) {
			double targetCenterY = target.getY() + target.getBbHeight() / 2;
			for (int i = 0; i < 30; i++) {
				// Per entity, 30 slower sparks (speed 0.05 to 0.15) start at its middle and swirl
				// around that same point with strength up to 0.1.
				Vec3 sparkVelocity = new Vec3(0.05 + target.getRandom().nextFloat() * 0.1F, 0, 0)
						.yRot(target.getRandom().nextFloat() * (float)Math.PI * 2)
						.xRot(target.getRandom().nextFloat() * (float)Math.PI * 2);
				CreatureParticleSpawner.spawnParticle(level, CreatureParticles.PIXEL,
						target.getX(), targetCenterY, target.getZ(),
						sparkVelocity.x, sparkVelocity.y, sparkVelocity.z,
						true, 0, 0, 0, 0, 5, 0.85, 0.65, 0.99, 1.0, 0.9,
						10 + player.getRandom().nextInt(10), true, true,
						sparkComponents(new Vec3(target.getX(), targetCenterY, target.getZ()), target.getRandom().nextFloat() * 0.1F));
			}
			// Reuses the prebuilt burst; only the position changes per entity.
			CreatureParticleSpawner.spawn(level, BURST_OUT_DATA, target.getX(), targetCenterY, target.getZ(), 0, 0, 0);
		}
	}

	private static void moon(Level level, MoonPaw paw,
							 Vec3 moonPos, float moonSize,
							 ParticleComponent moonScreen,
							 ParticleComponent glowScreen
	) {
		// Alpha keys: 0 at t = 0 and 0.05, 1 at 0.15 and 0.5, then 0 at 1.0, so the moon stays
		// hidden briefly, holds fully visible through mid-life and then fades out.
		ParticleComponent moonAlpha = new ParticleComponent.PropertyControl(ParticleComponent.PropertyControl.EnumParticleProperty.ALPHA,
				new ParticleComponent.KeyTrack(new float[]{0, 0, 1, 1, 0}, new float[]{0, 0.05F, 0.15F, 0.5F, 1.0F}), false);
		// The bracket is 1 at both t = 0 and t = 1, so the moon starts and ends at moonSize; at t
		// = 0.25 it is (1 - 0.435) * 0.5 * 7 + 1 ≈ 2.98, almost three times larger.
		ParticleComponent moonScale = new ParticleComponent.PropertyControl(ParticleComponent.PropertyControl.EnumParticleProperty.SCALE,
				new ParticleComponent.Expression(t -> ((1.0F - (float) Math.pow(t, 0.6)) * (float) Math.pow(t, 0.5) * 7F + 1.0F) * moonSize), false);

		CreatureParticleSpawner.spawnParticle(
				level,
				paw.particle(),
				moonPos.x, moonPos.y, moonPos.z,
				0, 0, 0,
				true, 0, 0, 0, 0,
				5,
				1.0F, 1.0F, 1.0F, 1.0F,
				1.0F,
				25,
				true, false,
				moonScreen == null ? new ParticleComponent[]{moonAlpha, moonScale} :
						new ParticleComponent[]{moonAlpha, moonScale, moonScreen});

		// Same timing as the moon's alpha but peaking at 0.3, so the glow stays faint.
		ParticleComponent glowAlpha = new ParticleComponent.PropertyControl(ParticleComponent.PropertyControl.EnumParticleProperty.ALPHA,
				new ParticleComponent.KeyTrack(new float[]{0, 0, 0.3f, 0.3f, 0}, new float[]{0, 0.05F, 0.15F, 0.5F, 1.0F}), false);
		// Exponent 0.8 instead of 0.6 and a 0.8 factor, so the glow starts and ends at 0.8 *
		// moonSize and swells on a slightly different curve than the moon.
		ParticleComponent glowScale = new ParticleComponent.PropertyControl(ParticleComponent.PropertyControl.EnumParticleProperty.SCALE,
				new ParticleComponent.Expression(t -> ((1.0F - (float) Math.pow(t, 0.8)) * (float) Math.pow(t, 0.5) * 7F + 1.0F) * moonSize * 0.8f), false);

		CreatureParticleSpawner.spawnParticle(
				level,
				CreatureParticles.GLOW,
				moonPos.x, moonPos.y, moonPos.z,
				0, 0, 0,
				true, 0, 0, 0, 0,
				5,
				0.4f, 0.576, 1.0F, 1.0F, 1.0F,
				25,
				true, false,
				glowScreen == null ? new ParticleComponent[]{glowAlpha, glowScale} : new ParticleComponent[]{glowAlpha, glowScale, glowScreen});
	}

	/** Shared swirl for the sparks around the player and around each affected entity. */
	private static ParticleComponent[] sparkComponents(Vec3 centre, float force) {
		// A new array per call, because each spark has its own swirl centre and force. Scale falls
		// from 2.5 to 0 as 1 - t^2, a constant 0.003 upward push lifts it, the vortex around a
		// vertical axis through centre weakens from force to 0, and curl noise adds wobble.
		return new ParticleComponent[]{
				new ParticleComponent.PropertyControl(ParticleComponent.PropertyControl.EnumParticleProperty.SCALE,
						new ParticleComponent.Expression(t -> (1F - (float) Math.pow(t, 2)) * 2.5F), false),
				new ParticleComponent.ForceOverTime(new Vec3(0, 0.003, 0)),
				new ParticleComponent.Vortex(new Vec3(0, 1, 0), centre, ParticleComponent.KeyTrack.startAndEnd(force, 0F)),
				new ParticleComponent.CurlNoise(0.025F, 4)
		};
	}

}
