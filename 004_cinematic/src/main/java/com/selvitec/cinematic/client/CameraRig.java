package com.selvitec.cinematic.client;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Composes the scene camera: a lean taken from the station's view (driven by {@link Scene}'s
 * time and phase), a transition that blends the live player camera into the lean, and effect
 * modifiers layered on top.
 *
 * <p>The weight and the last composed pose are exposed so other parts, such as
 * {@link FreeLook}, can follow the actual motion. Aiming limits are left to {@link Reach}.
 */
public final class CameraRig {
	/** A composed camera pose. */
	public record Pose(Vec3 pos, float yaw, float pitch, float roll) {
	}

	@Nullable
	private static Pose last;
	private static double weight;

	private static double parallaxX;
	private static double parallaxY;

	private CameraRig() {
	}

	/**
	 * Camera pose when the scene is the one holding control, or {@code null} while free.
	 *
	 * @param livePos live player-camera position
	 * @param liveYaw live yaw
	 * @param livePitch live pitch
	 */
	@Nullable
	public static Pose override(Vec3 livePos, float liveYaw, float livePitch) {
		ClientStation station = Scene.station;
		// Without a scene or station, the pose and weight are cleared so fov() and last() fall
		// back to the live camera.
		if (!Scene.active() || station == null) {
			last = null;
			weight = 0;
			return null;
		}

		Pose live = new Pose(livePos, liveYaw, livePitch, 0);
		Pose pose;

		switch (Scene.phase) {
			case INTRO -> {
				double u = Scene.introProgress();
				// Before arrival both factors stay 0 and the camera holds the from pose;
				// afterwards, position eases over walkShare..1.0.
				double eP = Scene.arrived()
						? Anim.inOutCubic(Anim.window(u, Scene.walkShare, 1.0)) : 0;
				// Angles finish at 0.82 of the intro, so the aim settles before the position
				// lands.
				double eA = Scene.arrived()
						? Anim.inOutCubic(Anim.window(u, Scene.walkShare, 0.82))
						: 0;

				Pose demand = tether(breathe(station.view(), 0), livePos, station);

				// In a scene-to-scene hand-over, the start slides from the previous pose to the
				// live one as released() rises.
				Pose from = Scene.transitionFrom == null ? live
						: blend(Scene.transitionFrom, live, Scene.released());
				Vec3 p = Anim.lerp(from.pos(), demand.pos(), eP)
						.add(0, (Scene.transition ? 0.02 : 0.045) * Anim.hump(u), 0);
				// Shortest turn: from 170 to -170 turns +20 degrees, not -340.
				float turn = Mth.wrapDegrees(demand.yaw() - from.yaw());
				float yaw = from.yaw() + turn * (float) eA;
				float pitch = Mth.lerp((float) eA, from.pitch(), demand.pitch());
				// The bank follows the turn at 0.04 per degree, capped at ±1.6: a 60 degree turn
				// gives 2.4, clamped to 1.6.
				float roll = (float) (Anim.hump(u) * Mth.clamp(turn * 0.04, -1.6, 1.6))
						+ Mth.lerp((float) eA, from.roll(), demand.roll());

				pose = new Pose(p, yaw, pitch, roll);
				// A scene-to-scene hand-over keeps its weight until the previous pose is released.
				weight = Scene.transition ? Math.max(eP, 1.0 - Scene.released()) : eP;
			}
			case ACTIVE -> {
				// The scene parallax composes with the breathing.
				pose = FreeLook.apply(
						kick(tether(breathe(station.view(), Anim.smoother(Scene.time / 0.6)), livePos, station),
								station.cameraKick()));
				weight = 1.0;
			}
			default -> {
				// Leaving: blend back to the live camera.
				Pose from = Scene.outroFrom != null ? Scene.outroFrom : station.view();
				// The outro spans 1.05 time units; position starts at 14%, angles at 20%.
				double u = Scene.time / Scene.OUTRO_LENGTH;
				double eP = Anim.inOutCubic(Anim.window(u, 0.14, 1.0));
				double eA = Anim.inOutCubic(Anim.window(u, 0.20, 1.0));

				Vec3 p = Anim.lerp(from.pos(), live.pos(), eP)
						.add(0, 0.03 * Anim.hump(eP), 0);
				float yaw = from.yaw() + Mth.wrapDegrees(live.yaw() - from.yaw()) * (float) eA;
				float pitch = Mth.lerp((float) eA, from.pitch(), live.pitch());
				float roll = Mth.lerp((float) eA, from.roll(), 0);

				pose = new Pose(p, yaw, pitch, roll);
				// Weight drops as position returns, scaled by outroWeight.
				weight = (1.0 - eP) * Scene.outroWeight;
			}
		}
		last = pose;
		return pose;
	}

	private static Pose blend(Pose a, Pose b, double k) {
		float t = (float) k;
		return new Pose(Anim.lerp(a.pos(), b.pos(), k), a.yaw() + Mth.wrapDegrees(b.yaw() - a.yaw()) * t,
				Mth.lerp(t, a.pitch(), b.pitch()), Mth.lerp(t, a.roll(), b.roll()));
	}

	/**
	 * Keeps the pose within the limits {@link Reach} sets for the player's eye.
	 */
	private static Pose tether(Pose pose, Vec3 eye, ClientStation station) {
		return Reach.cameraPose(station, pose, eye);
	}

	/**
	 * Station shake: incommensurate sines read as noise, not as a beat.
	 */
	private static Pose kick(Pose pose, double kick) {
		// Kicks at or below 1e-3 are skipped as invisible.
		if (kick <= 1e-3 || !Settings.cameraShake()) {
			return pose;
		}
		double t = Scene.clock();
		// Each sine pair sums to at most 2, so yaw peaks at 0.36 * kick degrees and pitch at 0.28
		// * kick.
		float a = (float) ((Math.sin(t * 47.0) + Math.sin(t * 31.0 + 1.0)) * 0.18 * kick);
		float b = (float) ((Math.sin(t * 53.0 + 2.0) + Math.sin(t * 29.0)) * 0.14 * kick);
		return new Pose(pose.pos(), pose.yaw() + a, pose.pitch() + b, pose.roll() + a * 0.4F);
	}

	/**
	 * Breathing and mouse parallax: the framing lives. The parallax scales with how far the
	 * scene has taken control.
	 */
	private static Pose breathe(Pose pose, double parallax) {
		if (!Settings.livingCamera()) {
			parallaxY = 0;
			parallaxX = 0;
			return pose;
		}
		double t = Scene.clock();
		double dt = Scene.frameDt;
		// Clamped raw NDC: the parallax settles back to zero as soon as the mouse is centred.
		double[] mouse = Scene.phase == Scene.Phase.ACTIVE ? Picking.mouseNdc() : new double[]{0, 0};
		parallaxX = Anim.approach(parallaxX, Mth.clamp(mouse[0], -1, 1), 4.0, dt);
		parallaxY = Anim.approach(parallaxY, Mth.clamp(mouse[1], -1, 1), 4.0, dt);

		Vec3 p = pose.pos().add(0, Math.sin(t * 1.3) * 0.0035, 0);
		// At full parallax, a mouse at the screen edge adds 1.1 degrees of yaw; pitch is
		// subtracted because Minecraft pitch is negative when looking up.
		float yaw = pose.yaw() + (float) (Math.sin(t * 0.61) * 0.16 + parallaxX * 1.1 * parallax);
		float pitch = pose.pitch() + (float) (Math.sin(t * 0.83 + 1.1) * 0.13 - parallaxY * 0.8 * parallax);
		// No roll sway; the roll comes from the pose alone.
		return new Pose(p, yaw, pitch, pose.roll());
	}

	/**
	 * FOV: eases toward the station's lean FOV with the scene weight, narrowed by the camera
	 * kick, both fading as free look takes over.
	 */
	public static double fov(double vanillaFov) {
		ClientStation station = Scene.station;
		if (station == null) {
			return vanillaFov;
		}
		double kickPunch = Settings.cameraShake() ? 7.0 * station.cameraKick() : 0;
		// With weight 1, zoom 1 and no free look this gives leanFov; a kick of 0.5 narrows it a
		// further 3.5 degrees.
		return Mth.lerp(weight * Settings.sceneZoom() * (1.0 - FreeLook.amount()), vanillaFov, station.leanFov())
				- kickPunch * (1.0 - FreeLook.amount());
	}

	public static double weight() {
		return weight;
	}

	/** The pose composed on the previous call, or {@code null} while free. */
	@Nullable
	public static Pose last() {
		return last;
	}

	/** Clear cross-frame state. */
	public static void reset() {
		last = null;
		weight = 0;
		parallaxY = 0;
		parallaxX = 0;
	}
}
