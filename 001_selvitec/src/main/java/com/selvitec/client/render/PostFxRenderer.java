package com.selvitec.client.render;

import com.selvitec.SelvitecMaxMod;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.api.GpuFormat;
import com.mojang.blaze3d.api.buffers.GpuBufferSlice;
import com.mojang.blaze3d.api.commands.RenderPass;
import com.mojang.blaze3d.api.pipeline.CompiledRenderPipeline;
import com.mojang.blaze3d.api.pipeline.RenderPipeline;
import com.mojang.blaze3d.api.textures.FilterMode;
import com.mojang.blaze3d.api.textures.GpuSampler;
import com.mojang.blaze3d.api.textures.GpuTextureView;
import com.mojang.blaze3d.backend.opengl.GlTexture;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.Minecraft;

import org.joml.Matrix4f;

/**
 * Post-processing renderer: chains the given passes through two ping-pong targets fed by a scene
 * snapshot, optionally runs a bloom down/up chain, and composites the result into the main target.
 *
 * <p>Every frame and texture sampler is first bound to a black texture, and the real views replace
 * those entries afterwards, so no sampler is ever left unbound.
 *
 * <p>Pipelines and block layouts that fail are remembered and skipped until {@link #clearPrograms}.
 * If a whole frame throws, the renderer disables itself until {@link #clearPrograms} runs.
 */
public final class PostFxRenderer implements FxRenderer {

	/**
	 * Prepended to every pass name and to the composite and bloom_down lookups, but not to
	 * bloom_up.
	 */
	private final String prefix;

	public PostFxRenderer() { this(""); }

	public PostFxRenderer(String prefix) { this.prefix = prefix; }

	/**
	 * Frames above this pixel count render the passes at a reduced resolution and are upscaled in
	 * the composite.
	 */
	private static final double PIXEL_BUDGET = 2_300_000;

	private final FxTargets targets = new FxTargets();
	private final FxUniformArena arena = new FxUniformArena();
	private final FxTextures textures = new FxTextures();

	private final Map<String, FxBlockLayout> layouts = new HashMap<>();
	private final Set<String> broken = new HashSet<>();
	private final Set<String> seen = new HashSet<>();

	// The frame block: three matrices and a vec4 = 208 bytes.
	private final ByteBuffer frameData = ByteBuffer.allocateDirect(208).order(ByteOrder.nativeOrder());
	private final Matrix4f inverseProjection = new Matrix4f();
	private final Matrix4f inverseView = new Matrix4f();
	private final Matrix4f viewProjection = new Matrix4f();

	private final Map<String, GpuTextureView> bindings = new LinkedHashMap<>();
	private final Map<String, GpuTextureView> extras = new LinkedHashMap<>();
	private final List<String> ran = new ArrayList<>();
	private final List<String> skipped = new ArrayList<>();

	private float gameTime;

	/** Set when a frame throws: everything is off until the next {@link #clearPrograms}. */
	private boolean disabled;
	private boolean reported;

	/** True once the freeze buffer was filled for the current hold. */
	private boolean holding;

	/** True while the step buffer holds a frame that can be re-presented. */
	private boolean stepHeld;
	private long stepAt;

	@Override
	public void render(List<PostPass> passes, ScreenFx screen, Matrix4f projection, Matrix4f view, float gameTime) {
		if (disabled) {
			return;
		}
		try {
			frame(passes, screen, projection, view, gameTime);
		} catch (RuntimeException | LinkageError exception) {
			disabled = true;
			SelvitecMaxMod.LOGGER.error("SELVITEC FX DISABLED: the post-effect frame threw; screen effects stay off until resources are reloaded (F3+T)", exception);
		}
	}

	/** The frame itself; {@link #render} wraps it. */
	private void frame(List<PostPass> passes, ScreenFx screen, Matrix4f projection, Matrix4f view, float gameTime) {
		RenderSystem.assertOnRenderThread();

		RenderTarget main = Minecraft.getInstance().gameRenderer.mainRenderTarget();
		if (main == null || main.getColorTexture() == null || main.getColorTextureView() == null || main.getDepthTextureView() == null) {
			return;
		}
		int width = main.width;
		int height = main.height;

		// Frame-rate throttle: until the next step is due, re-present the held frame and skip the chain.
		long now = System.nanoTime();
		// The throttle only re-presents when a held frame exists at the current size, so the first
		// frame after a resize or reload always renders.
		boolean stepping = screen.stepFps > 0.5F && stepHeld && targets.matches(width, height);
		// At stepFps 12 the interval is 1e9 / 12, about 83,333,333 ns, and every frame inside it
		// becomes one texture copy.
		if (stepping && now - stepAt < (long) (1_000_000_000d / screen.stepFps)) {
			RenderSystem.getDevice().createCommandEncoder().copyTextureToTexture(
				targets.step.getColorTexture(), main.getColorTexture(), 0, 0, 0, 0, 0, width, height);
			return;
		}

		// Linear scale that keeps fx pixels near PIXEL_BUDGET: 3840x2160 is 8,294,400 pixels,
		// sqrt(2,300,000 / 8,294,400) is about 0.527, giving 2022x1137; 1920x1080 stays at 1.0.
		double budget = Math.min(1.0, Math.sqrt(PIXEL_BUDGET / Math.max(1.0, (double) width * height)));
		// A floor of 2 pixels per side; true means the targets were recreated.
		if (targets.ensure(width, height, Math.max(2, (int) (width * budget)), Math.max(2, (int) (height * budget)))) {
			// Resized targets invalidate the held frames.
			holding = false;
			stepHeld = false;
		}
		int fxWidth = targets.fxWidth;
		int fxHeight = targets.fxHeight;
		boolean upscaled = fxWidth != width || fxHeight != height;

		this.gameTime = gameTime;
		arena.beginFrame();
		textures.beginFrame();
		ran.clear();
		skipped.clear();

		// The composite writes into main while sampling SceneSampler, so the scene must be copied
		// out before any draw touches main.
		targets.snapshot.copyColorFrom(main);
		inverseProjection.set(projection).invert();
		inverseView.set(view).invert();
		viewProjection.set(projection).mul(view);

		// Passes and bloom see the fx resolution; the composite gets its own block at full size.
		GpuBufferSlice fxFrame = frameBlock(fxWidth, fxHeight);
		GpuTextureView depth = main.getDepthTextureView();
		GpuTextureView scene = targets.snapshot.getColorTextureView();

		// While a freeze is held, the pass chain is skipped and the held image is used instead.
		GpuTextureView hold = targets.hold.getColorTextureView();
		GpuTextureView input = scene;
		// Whether the input is still the untouched scene snapshot.
		boolean inputIsScene = true;
		int ping = 0;

		// Freezing needs a hold filled on an earlier frame; on the first frozen frame the chain
		// still runs and its output is captured below.
		boolean frozen = screen.freeze > 0.5F && holding;
		if (frozen) {
			input = hold;
			inputIsScene = false;
		} else for (PostPass pass : passes) {
			String name = prefix + pass.program();
			CompiledRenderPipeline pipeline = pipeline(name, FxPipelines.LDR);
			FxBlockLayout layout = pipeline == null ? null : layout(name);
			// A pass with no pipeline or layout is skipped and input stays as it was, so the next
			// pass reads the previous output.
			if (layout == null) {
				skipped.add(name);
				continue;
			}
			layout.begin();
			pass.setup().accept(layout);

			TextureTarget target = targets.ping[ping];
			extras.clear();
			draw(name, pipeline, target.getColorTextureView(), fxFrame, layout, input, depth, null, extras);
			input = target.getColorTextureView();
			inputIsScene = false;
			// Alternating the two targets means a pass never samples the target it draws into.
			ping ^= 1;
			ran.add(name);
		}

		// Freeze: hold the first image that reaches the composite after it was requested.
		if (screen.freeze > 0.5F && !holding) {
			// If the blit pipeline is unavailable, holding stays false and the capture is retried
			// next frame.
			holding = blit("hold", input, hold);
		} else if (screen.freeze <= 0.5F && screen.afterimage <= 0.001F) {
			// Release the hold only when no afterimage still reads it.
			holding = false;
		}

		// Bloom is skipped while frozen, so the held image is composited without it.
		GpuTextureView bloom = screen.bloom > 0.001F && !frozen
			? bloom(input, inputIsScene, screen, fxFrame, depth)
			: null;

		GpuTextureView sceneLow = targets.sceneLow.getColorTextureView();

		// A reduced-resolution copy of the scene for the composite's upscale.
		if (upscaled) {
			blit("scene low", scene, sceneLow);
		}
		String compositeName = prefix + "composite";
		CompiledRenderPipeline composite = pipeline(compositeName, FxPipelines.LDR);
		FxBlockLayout values = composite == null ? null : layout(compositeName);
		if (values != null) {
			GpuBufferSlice fullFrame = frameBlock(width, height);
			values.begin();
			values.f1("AutoExposure", bloom != null ? 1.0F : 0.0F);
			// Upscale weight falls as synthetic rises: synthetic 0.25 gives 0.75, and 1 or more
			// gives 0.
			values.f1("Upscaled", upscaled && !frozen ? 1.0F - Math.min(1.0F, screen.synthetic) : 0.0F);
			// The afterimage reads the hold, so it is zero while no hold exists and while the hold
			// is already the input.
			values.f4("Grade", screen.contrast, screen.grain, holding && !frozen ? screen.afterimage : 0.0F, screen.keepHot);
			values.f1("Bloom", bloom != null ? screen.bloom : 0.0F);
			values.f4("Impact", screen.impact, screen.impactMode, screen.impactX, screen.impactY);
			values.f1("Shake", screen.shake);
			values.f1("Aberration", screen.aberration);
			values.f1("Desaturate", screen.desaturate);
			values.f1("ZoomBlur", screen.zoomBlur);
			values.f4("Flash", screen.flashR, screen.flashG, screen.flashB, screen.flash);
			values.f4("Vignette", screen.vignetteR, screen.vignetteG, screen.vignetteB, screen.vignette);

			extras.clear();
			extras.put("SceneSampler", scene);
			extras.put("SceneLowSampler", sceneLow);
			if (bloom != null) {
				// The smallest down level, index 4, is the exposure source.
				extras.put("ExposureSampler", targets.bloomDown[4].getColorTextureView());
			}
			extras.put("HoldSampler", hold);
			draw(compositeName, composite, main.getColorTextureView(), fullFrame, values, input, depth, bloom, extras);
			ran.add("composite");
		} else {
			skipped.add("composite");
			// When no pass drew, main still holds the scene and needs no copy.
			if (!inputIsScene) {
				blit("fallback", input, main.getColorTextureView());
			}
		}

		// Keep a copy of the presented frame for the frame-rate throttle.
		if (screen.stepFps > 0.5F) {
			// Copied after the composite, so a throttled frame re-presents the finished image.
			targets.step.copyColorFrom(main);
			stepHeld = true;
			stepAt = now;
		} else {
			stepHeld = false;
		}

		// Logged once per reload; clearPrograms resets the flag.
		if (!reported) {
			reported = true;
			SelvitecMaxMod.LOGGER.info("SELVITEC FX first frame: {}; drew {}, skipped {}; bloom {}; textures {}; depth zero-to-one {}",
				targets, ran, skipped,
				bloom != null ? "on" : screen.bloom > 0.001F ? "UNAVAILABLE" : "not requested",
				textures.status(),
				RenderSystem.getDevice().getDeviceInfo().isZZeroToOne());
		}
	}

	/**
	 * Runs the bloom down/up chain and returns its topmost level, or {@code null} when either bloom
	 * pass is unavailable.
	 */
	private GpuTextureView bloom(GpuTextureView source, boolean sourceIsScene, ScreenFx screen, GpuBufferSlice fxFrame, GpuTextureView depth) {
		String downName = prefix + "bloom_down";
		CompiledRenderPipeline down = pipeline(downName, FxPipelines.HDR);
		CompiledRenderPipeline up = pipeline("bloom_up", FxPipelines.HDR);
		// Bloom needs both pipelines and both layouts; any one missing disables the whole chain.
		FxBlockLayout downValues = down != null && up != null ? layout(downName) : null;
		FxBlockLayout upValues = downValues == null ? null : layout("bloom_up");
		if (upValues == null) {
			skipped.add("bloom");
			return null;
		}

		// The scene snapshot goes to the downsample passes as their aux input.
		GpuTextureView scene = targets.snapshot.getColorTextureView();

		GpuTextureView input = source;
		int inputW = targets.fxWidth;
		int inputH = targets.fxHeight;
		extras.clear();

		// Five halvings, each reading the previous level; TexelSize comes from the size of the
		// level being read, starting at the fx size.
		for (int i = 0; i < 5; i++) {
			downValues.begin();
			downValues.f2("TexelSize", 1.0F / inputW, 1.0F / inputH);
			downValues.f1("Prefilter", i == 0 ? 1.0F : 0.0F);
			downValues.f1("Synthetic", screen.synthetic);
			// Zero while the source is the raw scene, one once a pass or the hold has replaced it.
			downValues.f1("MaskAlpha", sourceIsScene ? 0.0F : 1.0F);

			GpuTextureView target = targets.bloomDown[i].getColorTextureView();
			draw(downName, down, target, fxFrame, downValues, input, depth, scene, extras);
			input = target;
			inputW = targets.bloomSize[i][0];
			inputH = targets.bloomSize[i][1];
		}

		// Climbs from level 3 back to 0, starting from down level 4 and mixing in the matching
		// down level as aux; the result is bloomUp[0].
		for (int i = 3; i >= 0; i--) {
			upValues.begin();
			upValues.f2("TexelSize", 1.0F / inputW, 1.0F / inputH);
			upValues.f1("Radius", Math.max(1.0F, screen.bloomRadius));

			GpuTextureView target = targets.bloomUp[i].getColorTextureView();
			draw("bloom_up", up, target, fxFrame, upValues, input, depth, targets.bloomDown[i].getColorTextureView(), extras);
			input = target;
			inputW = targets.bloomSize[i][0];
			inputH = targets.bloomSize[i][1];
		}

		ran.add("bloom");
		return input;
	}

	private void draw(String name, CompiledRenderPipeline pipeline, GpuTextureView target, GpuBufferSlice frame,
					  FxBlockLayout values, GpuTextureView diffuse, GpuTextureView depth, GpuTextureView aux,
					  Map<String, GpuTextureView> more) {
		// Every known sampler starts at black, so a sampler the pass never sets still has a
		// texture bound.
		GpuTextureView black = textures.black();
		bindings.clear();
		for (String sampler : FxPipelines.FRAME_SAMPLERS) {
			bindings.put(sampler, black);
		}
		for (String sampler : FxPipelines.TEXTURE_SAMPLERS) {
			bindings.put(sampler, black);
		}
		bindings.put("DiffuseSampler", diffuse);
		bindings.put("DepthSampler", depth);
		if (aux != null) {
			bindings.put("AuxSampler", aux);
		}
		// Entries in more override the diffuse, depth and aux bindings above under the same name.
		bindings.putAll(more);
		for (Map.Entry<String, String> texture : values.textures().entrySet()) {
			bindings.put(texture.getKey(), textures.view(texture.getValue()));
		}
		// The layout's own views go last, so they win over any texture bound above under the same name.
		bindings.putAll(values.views());

		GpuBufferSlice passBlock = arena.write(values.bytes());
		GpuSampler linear = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR);
		GpuSampler nearest = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST);
		// Sampler for named textures.
		GpuSampler mipped = textures.sampler();

		try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(
			() -> "selvitec fx " + name, target, Optional.empty())) {
			pass.setPipeline(pipeline);
			RenderSystem.bindDefaultUniforms(pass);
			pass.setUniform("FxFrame", frame);
			pass.setUniform("FxPass", passBlock);
			for (Map.Entry<String, GpuTextureView> binding : bindings.entrySet()) {
				String sampler = binding.getKey();
				// Depth is sampled nearest so filtering never blends values across a depth edge.
				pass.setUniform(sampler, binding.getValue(), sampler.equals("DepthSampler") ? nearest
					: FxPipelines.FRAME_SAMPLERS.contains(sampler) || values.views().containsKey(sampler) ? linear : mipped);
			}
			pass.draw(3, 1, 0, 0);
		}

		// True only on the first draw of a name since the last reload.
		if (seen.add(name)) {
			String complaints = values.complaints();
			SelvitecMaxMod.LOGGER.info("SELVITEC FX pass '{}' drew for the first time ({}){}",
				name, values, complaints.isEmpty() ? "" : " — WARNING " + complaints);
		}
	}

	/** Draws one view into another with the blit pipeline; false when that pipeline is unavailable. */
	private boolean blit(String label, GpuTextureView from, GpuTextureView to) {
		CompiledRenderPipeline pipeline = compiled(FxPipelines.blit());
		if (pipeline == null) {
			return false;
		}
		GpuSampler linear = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR);
		try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(
			() -> "selvitec fx blit " + label, to, Optional.empty())) {
			pass.setPipeline(pipeline);
			RenderSystem.bindDefaultUniforms(pass);
			pass.setUniform("InSampler", from, linear);
			pass.draw(3, 1, 0, 0);
		}
		return true;
	}

	/** Writes the frame block (matrices, output size and game time) for the given output resolution. */
	private GpuBufferSlice frameBlock(int outWidth, int outHeight) {
		ByteBuffer data = frameData;
		// Layout: inverse projection at 0, inverse view at 64, view-projection at 128, then width,
		// height, game time and a zero pad at 192 to 204. Absolute puts leave position at 0.
		data.position(0).limit(208);
		inverseProjection.get(0, data);
		inverseView.get(64, data);
		viewProjection.get(128, data);
		data.putFloat(192, outWidth).putFloat(196, outHeight);
		data.putFloat(200, gameTime).putFloat(204, 0.0F);
		return arena.write(data);
	}

	private CompiledRenderPipeline pipeline(String name, GpuFormat targetFormat) {
		return compiled(FxPipelines.pass(name, targetFormat));
	}

	/**
	 * Compiles a pipeline and remembers failures, so a broken one is reported once and skipped until
	 * the next reload.
	 */
	private CompiledRenderPipeline compiled(RenderPipeline pipeline) {
		// The broken set is keyed by pipeline location here and by shader name in layout.
		String key = pipeline.getLocation().toString();
		if (broken.contains(key)) {
			return null;
		}
		CompiledRenderPipeline compiled = null;
		// Used when compilation returns null without throwing; a thrown exception replaces it.
		String why = "shader missing or failed to compile: look for 'Couldn't compile pipeline (" + key
			+ ")' or 'Couldn't find source' above";
		try {
			compiled = RenderSystem.getCompiledPipelineNullable(pipeline);
		} catch (RuntimeException exception) {
			why = exception.toString();
		}
		if (compiled == null) {
			broken.add(key);
			SelvitecMaxMod.LOGGER.error("SELVITEC FX pipeline '{}' is unavailable, its pass is skipped until resources are reloaded ({})", key, why);
		}
		return compiled;
	}

	private FxBlockLayout layout(String shader) {
		FxBlockLayout layout = layouts.get(shader);
		// A layout that failed to load is not retried until clearPrograms.
		if (layout == null && !broken.contains(shader)) {
			try {
				layout = FxBlockLayout.load(Minecraft.getInstance().getResourceManager(), shader);
				layouts.put(shader, layout);
			} catch (IOException | RuntimeException exception) {
				broken.add(shader);
				SelvitecMaxMod.LOGGER.error("SELVITEC FX pass '{}' is skipped until resources are reloaded: cannot read its FxFrame or FxPass block ({})", shader, exception.toString());
			}
		}
		return layout;
	}

	/** The GL name of a named texture. */
	@Override
	public int glName(String spec) {
		return ((GlTexture) textures.view(spec).texture()).glId();
	}

	/**
	 * Compiles a pass and draws it once into a warm-up target with default values. Returns whether
	 * the pass could be drawn.
	 */
	@Override
	public boolean warm(String name) {
		if (disabled) {
			return false;
		}
		try {
			GpuFormat format = FxPipelines.formatOf(name);
			CompiledRenderPipeline pipeline = pipeline(name, format);
			FxBlockLayout layout = pipeline == null ? null : layout(name);
			if (layout == null) {
				return false;
			}
			layout.begin();

			GpuTextureView black = textures.black();
			// Warm-up draws with identity matrices at 1x1; frame sets the matrices again on every
			// real frame.
			inverseProjection.identity();
			inverseView.identity();
			viewProjection.identity();
			GpuBufferSlice frame = frameBlock(1, 1);

			extras.clear();
			draw(name, pipeline, targets.warm(format).getColorTextureView(), frame, layout, black, black, null, extras);
			return true;
		} catch (RuntimeException | LinkageError exception) {
			SelvitecMaxMod.LOGGER.error("SELVITEC FX could not warm '{}': {}", name, exception.toString());
			return false;
		}
	}

	/**
	 * Forgets broken pipelines, block layouts, textures and the disabled flag. The render targets are
	 * kept.
	 */
	@Override
	public void clearPrograms() {
		boolean wasDisabled = disabled;
		int forgotten = broken.size();
		layouts.clear();
		broken.clear();
		seen.clear();
		textures.clear();
		disabled = false;
		reported = false;
		// Held freeze and step frames are dropped as well, so both are refilled after a reload.
		holding = false;
		stepHeld = false;
		SelvitecMaxMod.LOGGER.info("SELVITEC FX reload: forgot {} broken pipeline(s), block layouts and textures{}",
			forgotten, wasDisabled ? "; the renderer was disabled and will try again" : "");
	}

	@Override public void requestTexture(String spec) { textures.request(spec); }

	/**
	 * No scene depth is kept by this renderer, so both calls do nothing.
	 */
	@Override public void forgetKeptDepth() { }

	@Override public void keepSceneDepth() { }
}
