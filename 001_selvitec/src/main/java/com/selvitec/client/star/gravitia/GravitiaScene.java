/*
 * Drives a timed full-screen effect: a Beat set through setBeat fills a Pose on each update call,
 * and that pose decides whether and how the frame renders. update clears the pose, asks the beat,
 * clamps the pose clock to [0, 3] and derives every GravitiaSceneState value from smoothstep
 * curves over that clock. It then fills ScreenFx and renders the two dim passes with the matrices
 * last given to setMatrices. The pass lambdas read the shared static state when they run rather
 * than capturing values. drawFlash paints a GUI overlay from the flash strength stored by the
 * latest update.
 */
package com.selvitec.client.star.gravitia;

import com.selvitec.client.fx.FxManager;
import com.selvitec.client.render.PostFxRenderer;
import com.selvitec.client.render.PostPass;
import com.selvitec.client.render.ScreenFx;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.joml.Matrix4f;

public final class GravitiaScene {
	private static final PostFxRenderer sceneRenderer = new PostFxRenderer("gravitia_space/");
	private static final ScreenFx screenFx = new ScreenFx();
	private static final Matrix4f projectionMatrix = new Matrix4f();
	private static final Matrix4f viewMatrix = new Matrix4f();
	private static final GravitiaSceneState state = new GravitiaSceneState();
	private static final Pose pose = new Pose();
	/**
	 * Reused each frame instead of allocating; only slots 0–2 are written, so slot 3 stays zero.
	 */
	private static final float[] lightPoints = new float[4];
	/**
	 * Only slots 0 and 1 are written, so slots 2 and 3 stay zero.
	 */
	private static final float[] scenePoints = new float[4];
	private static final List<PostPass> dimPasses = List.of(
			new PostPass("dim_scene", uniforms -> {
				uniforms.f4("P0", state.time, state.arc, state.scale, 0.051808406f);
				uniforms.f4("P1", state.fade, state.glow, state.range, state.spread);
				uniforms.f4("P2", GravitiaSceneState.tanAngle, 0.5f, 0.5f, state.spreadWide);
				uniforms.f4("P3", state.tilt, state.rim, state.depth, 1.99f);
				scenePoints[0] = state.streak;
				scenePoints[1] = GravitiaSceneState.baseRadius;
				uniforms.vec4s("Pts", scenePoints);
			}),
			new PostPass("dim_light", uniforms -> {
				uniforms.f4("P0", state.arc, state.spread, GravitiaSceneState.tanAngle, state.haze);
				uniforms.f4("P1", 0.5f, 0.5f, state.tilt, state.ramp);
				uniforms.f4("P2", state.fade, state.glow, state.edge, state.gain);
				uniforms.f4("P3", state.pulse, state.fadeSquared, 0.0f, state.tail);
				lightPoints[0] = state.pulseSide;
				lightPoints[1] = state.time;
				lightPoints[2] = state.half;
				uniforms.vec4s("Pts", lightPoints);
				uniforms.texture("Fire", "gravitia/fire_raw.png");
			})
	);

	/**
	 * Volatile so a beat written in one thread is seen by the next update read in another.
	 */
	private static volatile Beat beat;
	private static float lastFlash;
	/**
	 * Counts updates whose pose clock was non-negative.
	 */
	private static volatile int beatCount;

	public static void reload() {
		sceneRenderer.clearPrograms();
	}

	public static void setBeat(Beat value) {
		beat = value;
		// The dim_light pass samples this texture, so it is requested only when a beat is
		// installed.
		if (value != null) FxManager.requestTexture("gravitia/fire_raw.png");
	}

	public static void clearBeat(Beat value) {
		// Identity check: an owner that was already replaced cannot remove the newer beat.
		if (beat == value) beat = null;
	}

	/** Full-screen near-white overlay whose alpha follows the last frame's flash strength. */
	public static void drawFlash(GuiGraphicsExtractor graphics) {
		// lastFlash is capped at 1 before conversion; for example, f = 0.5 gives alpha
		// round(127.5) = 128.
		float f = Math.min(1f, lastFlash);
		if (f <= 0.002f) return;
		int alpha = Math.round(f * 255f);
		// Channels 255, 255, 252, matching the ScreenFx flash colour 1, 1, 0.99 (0.99 × 255 =
		// 252.45).
		int rgb = (Math.round(255f) << 16) | (Math.round(255f) << 8) | Math.round(252.45000000000003f);
		graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(), (alpha << 24) | rgb);
	}

	/**
	 * Values are copied into the static matrices, so callers may reuse theirs; update renders with
	 * whatever was set last.
	 */
	public static void setMatrices(Matrix4f projection, Matrix4f view) {
		projectionMatrix.set(projection);
		viewMatrix.set(view);
	}

	public static void update(float fade) {
		// Read the volatile field once, so a concurrent setBeat cannot switch beats partway
		// through this frame.
		Beat activeBeat = beat;
		Pose p = pose;
		// Reset to the same defaults as Pose's initializers, so values a beat leaves untouched do
		// not carry over from the previous frame.
		pose.time = -1f;
		p.impactMode = 0;
		p.impactX = 0;
		p.impact = 0;
		p.vignetteR = 3f;
		p.vignetteG = 0.4f;
		p.flashStrength = 0;
		// Cleared first, so drawFlash shows nothing when there is no beat or the beat returns
		// false; in that case nothing renders either.
		lastFlash = 0;
		if (activeBeat != null && activeBeat.beat(fade, pose)) {
			// A beat may return true with a negative clock; effects then still render from the
			// pose's impact and flash, but with no dim passes, bloom or vignette.
			boolean active = pose.time >= 0f;

			// Derive every dim-pass parameter from the scene clock clamped to [0, 3].
			float visualTime = Math.max(0f, Math.min(pose.time, 3f));
			state.time = visualTime;

			GravitiaSceneState st = state;
			// Grows from 26 before 0.4 to 58 at 3.0.
			st.scale = GravitiaSceneState.sizeAt(visualTime);
			st.arc = GravitiaSceneState.arcLength(visualTime);
			st.fade = 1f - GravitiaSceneState.smoothstep(0.3f, 0.62f, visualTime);
			st.glow = GravitiaSceneState.smoothstep(1.95f, 2.4f, visualTime);
			// Holds 400 before 1.7, then jumps to 40 (the smoothstep is still 0 up to 1.75) and
			// falls to −3 by 2.25.
			st.range = visualTime < 1.7f ? 400f : GravitiaSceneState.lerp(GravitiaSceneState.smoothstep(1.75f, 2.25f, visualTime), 40f, -3f);
			st.tail = GravitiaSceneState.smoothstep(1.5f, 1.8f, visualTime);
			// At time 0 the arc is 0, so spread starts at 1.99 and decreases as the arc grows.
			st.spread = 1.99f - st.arc;
			// 6.0 while fade is 1, settling at 2.6 once fade reaches 0 after 0.62.
			st.spreadWide = 2.6f + 3.4f * st.fade;
			st.tilt = GravitiaSceneState.smoothstep(0.3f, 0.62f, visualTime);
			st.rim = GravitiaSceneState.smoothstep(0.35f, 0.7f, visualTime) * (1f - st.glow);
			st.depth = 0.2f + 0.3f * st.fade + 0.45f * GravitiaSceneState.smoothstep(1.5f, 1.8f, visualTime) - 0.2f * GravitiaSceneState.smoothstep(2.6f, 2.9f, visualTime);
			st.streak = 1.6f * GravitiaSceneState.smoothstep(1.9f, 2.1f, visualTime) * (1f - GravitiaSceneState.smoothstep(2.7f, 2.9f, visualTime));
			// 1 at the start; once fade is 0 it moves from 0.12 to 0.7 as glow rises.
			st.haze = GravitiaSceneState.lerp(st.fade, GravitiaSceneState.lerp(st.glow, 0.12f, 0.7f), 1f);
			st.ramp = GravitiaSceneState.smoothstep(0.4f, 0.7f, visualTime);
			// 0.1 while fade is 1; after fade ends it is 0.3, dropping to 0.2 with glow, plus up
			// to 0.08 after 2.6.
			st.edge = GravitiaSceneState.lerp(st.fade, GravitiaSceneState.lerp(st.glow, 0.3f, 0.2f), 0.1f) + 0.08f * GravitiaSceneState.smoothstep(2.6f, 2.9f, visualTime);
			st.half = 0.5f;
			st.fadeSquared = st.fade * st.fade;
			st.gain = 1.0f + 0.3f * GravitiaSceneState.smoothstep(2.6f, 2.95f, visualTime) + 0.15f * st.fade;
			st.pulse = GravitiaSceneState.smoothstep(2.3f, 2.92f, visualTime);
			st.pulseSide = GravitiaSceneState.smoothstep(0.38f, 0.6f, visualTime) * (1f - GravitiaSceneState.smoothstep(0.95f, 1.4f, visualTime));
			st.flashAmount = GravitiaSceneState.smoothstep(2.84f, 2.9f, visualTime);
			st.bloomAmount = 0.55f + 0.15f * st.fade + 0.2f * st.glow;

			// Clear the shared ScreenFx before this frame's fields are assigned.
			screenFx.reset();

			screenFx.bloom = active ? state.bloomAmount : 0;
			screenFx.bloomRadius = 1;
			// Twice the impact, capped at 1; impact 0.3 gives 0.6, and anything from 0.5 up gives
			// 1.
			screenFx.synthetic = active ? Math.min(1f, pose.impact * 2f) : 0;
			screenFx.flashR = 1;
			screenFx.flashG = 1;
			screenFx.flashB = 0.99f;
			float scriptedFlash = active ? state.flashAmount : 0f;
			// The larger of the scripted flash and the beat's own flash; the beat's value applies
			// even when the clock is negative.
			screenFx.flash = Math.max(scriptedFlash, pose.flashStrength);
			lastFlash = screenFx.flash;
			screenFx.vignette = active ? state.glow : 0;
			screenFx.vignetteR = pose.vignetteR;
			screenFx.vignetteG = pose.vignetteG;
			screenFx.vignetteB = 0.11f;
			screenFx.impact = pose.impact;
			screenFx.impactMode = pose.impactMode;
			screenFx.impactX = pose.impactX;
			screenFx.impactY = active ? 1 : 0;
			// An inactive frame passes no dim passes, so only the screen effects are drawn.
			sceneRenderer.render(active ? dimPasses : List.of(), screenFx, viewMatrix, projectionMatrix, state.time);
			if (active) beatCount++;
		}
	}

	/** Drives the scene each frame by filling in a {@link Pose}; returns false to skip rendering. */
	public interface Beat {
		boolean beat(float beatTime, Pose p);
	}

	/** Scene output for one frame; reset to defaults before every {@link Beat#beat} call. */
	public static final class Pose {
		/** Scene clock; negative means the dim passes are not drawn. */
		public float time = -1;
		public float impactMode;
		public float impactX;
		public float impact;
		public float vignetteR = 3;
		public float vignetteG = 0.4f;
		public float flashStrength;
	}
}
