/*
 * Keeps per-dimension float arrays keyed by dimension identifier string and turns the current
 * dimension's entry into a post pass. setData replaces the arrays and empties the box cache,
 * because cached boxes are built from those arrays. boxFor builds a GravitiaSpaceBox only when an
 * entry has at least eight values and data[3] is 1. It seeds the box from data[4] and data[5] and
 * caches it until the next setData. passFor returns null without data, a void_sky pass when there
 * is no box, and otherwise the space world pass fed with camera, render distance and the targeted
 * block.
 */
package com.selvitec.client.star.gravitia;

import com.selvitec.client.render.PostPass;
import com.selvitec.star.gravitia.GravitiaSpaceBox;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Builds Gravitia's per-dimension sky or world post pass and caches each dimension's space box. */
public final class GravitiaWorldPass {
	private static Map<String, float[]> dimensionData = Map.of();
	private static final Map<String, GravitiaSpaceBox> boxCache = new HashMap<>();

	public static void setData(Map<String, float[]> data) {
		// Copies the map, so later changes to the caller's map are not seen.
		dimensionData = new HashMap<>(data);
		boxCache.clear();
	}

	private static int seedOf(float hi, float lo) {
		// The cast binds before the shift: hi = 3 and lo = 5 give 3 << 16 | 5 = 196613. A lo
		// outside 0–65535 overlaps the hi bits.
		return (int) hi << 16 | (int) lo;
	}

	/** True when data exists for the current dimension. */
	public static boolean isActive(Minecraft client) {
		return dataFor(client) != null;
	}

	public static float[] dataFor(Minecraft client) {
		// Null when no level is loaded or no data has been set.
		return client.level == null || dimensionData.isEmpty() ? null : dimensionData.get(client.level.dimension().identifier().toString());
	}

	public static GravitiaSpaceBox boxFor(Minecraft client) {
		float[] data = dataFor(client);
		if (data == null || data.length < 8 || data[3] != 1) return null;
		// Cached per dimension; the box keeps its seed and bounds until setData clears the cache.
		return boxCache.computeIfAbsent(client.level.dimension().identifier().toString(),
			k -> new GravitiaSpaceBox(seedOf(data[4], data[5]), (int) data[6], (int) data[7]));
	}

	/** Builds the pass for the current dimension: the space world if it has a box, else the void sky; null without data. */
	public static PostPass passFor(Minecraft client, Vec3 camera, float l0) {
		float[] data = dataFor(client);
		if (data == null) return null;
		GravitiaSpaceBox box = boxFor(client);
		if (box == null) {
			// The basis is computed once per call and captured by the lambda.
			float[][] basis = SkyMachine.rotateToSunDirection(SkyMachine.computeSkyBasis(data[1], data[2]), data[1], data[2]);
			return new PostPass("void_sky", u -> {
				u.f3("SkyDir", basis[0][0], basis[0][1], basis[0][2]);
				u.f3("SkyX", basis[1][0], basis[1][1], basis[1][2]);
				u.f3("SkyY", basis[2][0], basis[2][1], basis[2][2]);
				u.texture("MilkyWay", GravitiaPath.texturePaths.get("MilkyWay"));
				u.texture("Nebula", GravitiaPath.texturePaths.get("Nebula"));
			});
		}
		BlockPos camBlock = BlockPos.containing(camera);
		// BlockPos.containing floors, so camera (10.25, 64.5, −3.75) gives block (10, 64, −4) and
		// fraction (0.25, 0.5, 0.25).
		Vec3 camFrac = camera.subtract(camBlock.getX(), camBlock.getY(), camBlock.getZ());
		// Render distance in chunks times 16 blocks; 12 chunks give 192.
		float re = client.options.getEffectiveRenderDistance() * 16f;
		// The block hit is captured when the pass is built, not when its uniforms are set.
		BlockPos pick = client.hitResult instanceof BlockHitResult bh && client.hitResult.getType() == HitResult.Type.BLOCK ? bh.getBlockPos() : null;
		return new PostPass("gravitia_space/gravitia_space_world", u -> {
			u.f3("CamBlock", camBlock.getX(), camBlock.getY(), camBlock.getZ());
			u.f3("CamFrac", (float) camFrac.x, (float) camFrac.y, (float) camFrac.z);
			u.f4("City", data[4], data[5], box.minY, box.maxY);
			u.f4("L0", l0, re, 0f, 0f);
			u.texture("Fire", "gravitia/fire_raw.png");
			// Sent relative to the camera block, with w = 1 marking a hit; with no hit, all four
			// components are 0.
			if (pick != null) u.f4("Pick", pick.getX() - camBlock.getX(), pick.getY() - camBlock.getY(), pick.getZ() - camBlock.getZ(), 1f);
			else u.f4("Pick", 0f, 0f, 0f, 0f);
		});
	}
}
