package com.selvitec.cinematic.client;

import com.selvitec.cinematic.station.StationKind;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * The campfire's invitation: a quiet prompt showing the player's own keybind while the
 * crosshair is on a campfire they can sit at, close enough to reach.
 */
public final class CampfireHint {
	/** Sit down at the campfire under the crosshair. */
	public static final KeyMapping SIT = new KeyMapping(
			"key.selvitec.cinematic.sit", InputConstants.Type.KEYBOARD, GLFW.GLFW_KEY_H,
			CinematicKeys.CATEGORY);

	/**
	 * Prompt fade level, 0 hidden to 1 fully shown.
	 */
	private static double shown;

	/**
	 * Alpha below 8 of 255 counts as invisible and nothing is drawn.
	 */
	private static final int TEXT_ALPHA_CUTOFF = 8;

	private CampfireHint() {
	}

	/** The campfire under the crosshair — vanilla hit-testing, nothing of our own. */
	private static @Nullable BlockPos looked() {
		Minecraft mc = Minecraft.getInstance();
		// No prompt during a scene, behind a screen, as a spectator, or when campfire scenes are
		// off.
		if (Scene.active() || mc.gui.screen() != null || mc.player == null || mc.level == null
				|| mc.player.isSpectator() || !Settings.scene(StationKind.CAMPFIRE)) {
			return null;
		}
		if (!(mc.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) {
			return null;
		}
		BlockPos pos = hit.getBlockPos();
		// Within 4.5 blocks.
		return StationKind.CAMPFIRE.matches(mc.level.getBlockState(pos))
				&& !(mc.player.distanceToSqr(Vec3.atCenterOf(pos)) >= 4.5 * 4.5) ? pos : null;
	}

	// The sittable check is cached on the campfire and the player's block position, so it
	// only runs again when either changes.
	private static @Nullable BlockPos checkedPos;
	private static @Nullable BlockPos checkedFrom;
	private static boolean checkedOk;

	private static @Nullable BlockPos target() {
		Minecraft mc = Minecraft.getInstance();
		BlockPos pos = looked();
		if (pos == null || mc.player == null) {
			return null;
		}
		if (!pos.equals(checkedPos) || !mc.player.blockPosition().equals(checkedFrom)) {
			// A copy that cannot change is kept as the cache key.
			checkedPos = pos.immutable();
			checkedFrom = mc.player.blockPosition();
			checkedOk = CampfireStation.sittable(mc.player, pos);
		}
		return checkedOk ? pos : null;
	}

	/** Sit down on each press of the key. */
	public static void tick() {
		// Every queued press is drained in one tick; each re-checks the crosshair.
		while (SIT.consumeClick()) {
			BlockPos pos = looked();
			if (pos != null) {
				Scene.begin(pos, StationKind.CAMPFIRE);
			}
		}
	}

	/** The prompt: key badge, verb, beneath the crosshair, fading with its own timing. */
	public static void render(GuiGraphicsExtractor g) {
		boolean looking = Settings.campfireInvite() && target() != null;
		// It fades in at rate 9 and out at 12, so it leaves faster than it arrives.
		shown = Anim.approach(shown, looking ? 1.0 : 0.0, looking ? 9.0 : 12.0, Scene.frameDt);
		float a = (float) Anim.smoother(shown);
		if (Math.round(a * 255F) < TEXT_ALPHA_CUTOFF) {
			return;
		}
		Minecraft mc = Minecraft.getInstance();
		Font font = mc.font;
		Component key = SIT.getTranslatedKeyMessage();
		Component verb = Component.translatable("selvitec.cinematic.campfire.sit");
		// The key badge is at least 11 px wide, with 3 px padding either side of the key name.
		int keyW = Math.max(11, font.width(key) + 6);
		// Width is 6 px left pad, badge, 5 px gap, verb, 7 px right pad.
		int w = 6 + keyW + 5 + font.width(verb) + 7;
		int h = 15;
		int x = (g.guiWidth() - w) / 2;
		// It sits 13 px below the centre and slides up 5 px as it fades in.
		int y = g.guiHeight() / 2 + 13 + Math.round((1f - a) * 5f);
		g.fill(x, y, x + w, y + h, argb(0.50f * a, 12, 12, 16));
		g.fill(x, y + h - 1, x + w, y + h, argb(0.35f * a, 255, 196, 120));
		int kx = x + 6;
		int ky = y + 2;
		g.fill(kx, ky, kx + keyW, ky + 11, argb(0.85f * a, 242, 234, 216));
		g.fill(kx + 1, ky + 1, kx + keyW - 1, ky + 10, argb(0.90f * a, 30, 28, 34));
		g.text(font, key, kx + (keyW - font.width(key)) / 2, ky + 2, argb(a, 255, 226, 150), false);
		g.text(font, verb, kx + keyW + 5, y + 4, argb(a, 242, 234, 216), false);
	}

	private static int argb(float alpha, int r, int g, int b) {
		// Alpha is clamped to 0..255 so it cannot spill into the red byte.
		return Math.max(0, Math.min(255, Math.round(alpha * 255f))) << 24 | r << 16 | g << 8 | b;
	}
}
