/*
 * Places 400 seeded shards and three fixed clusters as quads into a mesh part for a given clock,
 * then sets that part's point light, key light and ambient values. Each shard's angle, latitude,
 * radius, size, rotation and shade come from SeededNoise, keyed by the fixed seed, the shard index
 * and a per-property channel number, so the same clock rebuilds the same field. Once
 * GravitiaPath.lateRise gives a positive surface radius, shards are pushed outward and stretched
 * radially, and exosphereHeight sets when each base radius is reached. Static scratch arrays carry
 * direction, rotation and matrix from the noise helpers into addQuad.
 */
package com.selvitec.client.star.gravitia;

/**
 * Scatters the debris shards of the climb around the planet and sets the lighting
 * of the part they are written into. Every shard is placed from seeded noise, so a
 * given clock value always yields the same field.
 */
public final class DebrisField {
	private static final long DEBRIS_SEED = 1786409381L;
	private static final int DEBRIS_BLAST = 240;
	/**
	 * Indices from DEBRIS_BLAST up to DEBRIS_TOTAL are blast shards, which makes 160 blast shards
	 * after 240 field shards.
	 */
	private static final int DEBRIS_TOTAL = 400;
	private static final float[] debrisDir = new float[3];
	private static final float[] debrisQuat = new float[4];
	private static final float[] debrisM = new float[12];
	/**
	 * Each row holds coordinates along equatorY, poleAxis and equatorX, then the cluster size,
	 * then its rotation angle in radians.
	 */
	private static double[][] debrisClusters = {
		{-13.0, +6.5, 47, 1.9, 0.6},
		{+13.5, -7.0, 45, 2.3, 2.1},
		{+11.0, +7.5, 44, 1.2, 4.0}
	};

	/**
	 * @return the clock time from which debris at the given base radius is reached:
	 *         288 at or below radius 1, growing without bound toward radius 18.8.
	 */
	public static float exosphereHeight(double r) {
		// Example: r = 10 gives f ≈ 0.506, and -22·ln(0.494) ≈ 15.5, so the result is about 303.5.
		double f = (r - 1.0) / 17.8;
		if (f <= 0.0) return 288.0f;
		// Near f = 1 the log diverges, so clock minus this value stays hugely negative and reachT
		// stays 0.
		if (f >= 0.999) return Float.MAX_VALUE;
		return 288.0f + (float) (-22.0 * Math.log(1.0 - f));
	}

	/**
	 * Writes the debris shards and the three large clusters into the given part and
	 * sets its light, key and ambient colors. Nothing is emitted before clock 60.
	 */
	public static void emitDebris(float clock, SpaceBodies.Vec eye, GravitiaMesh.Vec f, GravitiaMesh.Part part) {
		// The count is cleared first, so the early return leaves an empty part whose light values
		// stay as they were.
		part.quadCount = 0;

		if (clock < 60.0f) {
			return;
		}

		double surfaceRadius = GravitiaPath.lateRise(clock);
		long lensSeed = DEBRIS_SEED;
		float settle = Math.max(0.0f, clock - 288.0f);

		for (int i = 0; i < DEBRIS_TOTAL; i++) {
			boolean blast = i >= DEBRIS_BLAST;
			int azimuthSector = (int) (SeededNoise.noiseUnit(lensSeed, i, 20) * 14.0f);
			float theta;
			// 22% of shards take a uniform angle; the rest gather around one of 14 sector centres,
			// with jitter shared by the sector plus two per-shard jitters.
			if (SeededNoise.noiseUnit(lensSeed, i, 21) < 0.22f) {
				theta = SeededNoise.noiseRange(lensSeed, i, 1, 0.0f, (float) (2.0 * Math.PI));
			} else {
				theta = azimuthSector * (float) (2.0 * Math.PI) / 14.0f
						+ SeededNoise.noiseRange(lensSeed, azimuthSector, 22, -0.15f, 0.15f)
						+ SeededNoise.noiseRange(lensSeed, i, 23, -0.08f, 0.08f)
						+ SeededNoise.noiseRange(lensSeed, i, 24, -0.08f, 0.08f);
			}
			float fieldLat;
			// Blast shards keep a flat band; 12% of field shards sit high; the rest are scaled by
			// a second roll, which crowds them toward zero.
			if (blast) {
				fieldLat = SeededNoise.noiseRange(lensSeed, i, 2, -0.06f, 0.06f);
			} else if (SeededNoise.noiseUnit(lensSeed, i, 25) < 0.12f) {
				fieldLat = SeededNoise.noiseRange(lensSeed, i, 2, 0.30f, 0.75f);
			} else {
				fieldLat = SeededNoise.noiseRange(lensSeed, i, 2, -0.22f, 0.22f) * SeededNoise.noiseUnit(lensSeed, i, 26);
			}
			SpaceBodies.Vec orbitOffset = GravitiaPath.equatorY.scale(Math.cos(theta))
					.add(GravitiaPath.poleAxis.scale(Math.sin(theta)))
					.add(GravitiaPath.equatorX.scale(fieldLat));
			SpaceBodies.Vec dir = orbitOffset.normalized();

			float radialRoll = SeededNoise.noiseUnit(lensSeed, i, 3);
			double baseRadius = blast
					? 12.0 + 6.0 * radialRoll
					: 12.0 + 80.0 * Math.pow(radialRoll, 1.6);
			double radius = baseRadius;

			if (surfaceRadius > 0.0) {
				if (blast) {
					radius = Math.max(baseRadius, surfaceRadius * (1.34 + 0.22 * SeededNoise.noiseUnit(lensSeed, i, 4)));
				} else if (baseRadius < 18.8) {
					double depth = 1.36 + 0.75 * Math.pow(SeededNoise.noiseUnit(lensSeed, i, 4), 1.3);
					double reachT = Math.max(0.0, clock - DebrisField.exosphereHeight(baseRadius));
					radius = Math.max(baseRadius, surfaceRadius * depth + reachT * 0.03 * SeededNoise.noiseUnit(lensSeed, i, 5));
				} else {
					// Outer shards drift out as settle grows, by at most 3.5 at radius 18.8 and
					// less farther out.
					radius = baseRadius + 3.5 * (18.8 / baseRadius) * SeededNoise.expApproach(settle, 26.0f);
				}
			}

			SpaceBodies.Vec debrisPos = dir.scale(radius).subtract(eye);
			// Shards within 1.4 of the eye are skipped.
			if (debrisPos.length() < 1.4) continue;

			float sizeRoll = SeededNoise.noiseUnit(lensSeed, i, 6);
			float size = blast
					? 0.03f + 0.07f * sizeRoll
					: 0.08f + 1.5f * sizeRoll * sizeRoll * sizeRoll * sizeRoll;

			// The scratch arrays are overwritten for each shard before addQuad reads debrisM.
			SeededNoise.randomSpherePoint(lensSeed, i, 7, debrisDir);
			SeededNoise.axisAngleToQuat(debrisDir[0], debrisDir[1], debrisDir[2], SeededNoise.noiseRange(lensSeed, i, 9, 0.0f, (float) (2.0 * Math.PI)), debrisQuat);
			float tumble = SeededNoise.noiseRange(lensSeed, i, 10, -1.0f, 1.0f) * (clock / 20.0f) * 0.3f
					+ (surfaceRadius > baseRadius ? SeededNoise.noiseRange(lensSeed, i, 11, -5.0f, 5.0f) * SeededNoise.expApproach(clock - DebrisField.exosphereHeight(baseRadius), 30.0f) : 0.0f);
			SeededNoise.rotateQuat(debrisQuat, 1.0f, 0.0f, tumble);

			float shellX = size * SeededNoise.noiseRange(lensSeed, i, 12, 0.5f, 0.9f);
			float shellY = size * SeededNoise.noiseRange(lensSeed, i, 13, 0.7f, 1.0f);
			SeededNoise.quatToMatrix3x4(debrisQuat, size, shellX, shellY, (float) debrisPos.x, (float) debrisPos.y, (float) debrisPos.z, debrisM);
			if (surfaceRadius > baseRadius || (blast && surfaceRadius > 0.0)) {
				// stretch the shard along its radial direction, easing back over 30 time units
				float orient = 1.0f - SeededNoise.smoothstep(0.0f, 30.0f, clock - DebrisField.exosphereHeight(baseRadius));
				float radialScale = 1.0f + 0.8f * orient;
				SpaceBodies.Vec radialUp = dir;
				float[] m = debrisM;
				float ux = (float) radialUp.x;
				float uy = (float) radialUp.y;
				float uz = (float) radialUp.z;
				for (int axis = 0; axis < 3; axis++) {
					float xx = m[axis];
					float xy = m[axis + 4];
					float xz = m[axis + 8];
					// Each column of the 3x4 matrix sits at indices axis, axis+4 and axis+8;
					// adding (s-1)(u·c)u scales only its radial part, up to 1.8 times when orient
					// is 1.
					float dot = (ux * xx + uy * xy + uz * xz) * (radialScale - 1.0f);
					m[axis] = xx + ux * dot;
					m[axis + 4] = xy + uy * dot;
					m[axis + 8] = xz + uz * dot;
				}
			}
			float shade = blast ? SeededNoise.noiseRange(lensSeed, i, 14, 0.45f, 0.65f) : SeededNoise.noiseRange(lensSeed, i, 14, 0.28f, 0.45f);
			int material = (int) (SeededNoise.noiseUnit(lensSeed, i, 15) * 7.0f);
			// Shards larger than 0.35 use mesh variant 0, and smaller ones use variant 1.
			part.addQuad(material, size > 0.35f ? 0 : 1, debrisM, shade, shade * 0.97f, shade * 1.03f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f);
		}

		if (surfaceRadius > 0.0) {
			for (int c = 0; c < debrisClusters.length; c++) {
				double shardCx = debrisClusters[c][0];
				double shardCy = debrisClusters[c][1];
				double shardCz = debrisClusters[c][2];
				SpaceBodies.Vec cpos = GravitiaPath.equatorY.scale(shardCx).add(GravitiaPath.poleAxis.scale(shardCy)).add(GravitiaPath.equatorX.scale(shardCz));

				SpaceBodies.Vec cup = cpos.normalized();
				cpos = cpos.add(cup.scale(settle * 0.08)).subtract(eye);
				if (cpos.length() < 3.0) continue;

				SeededNoise.randomSpherePoint(lensSeed, c + 900, 7, debrisDir);
				SeededNoise.axisAngleToQuat(debrisDir[0], debrisDir[1], debrisDir[2], (float) debrisClusters[c][4], debrisQuat);
				SeededNoise.rotateQuat(debrisQuat, 0.0f, 1.0f, settle / 20.0f * 0.35f * (c % 2 == 0 ? 1.0f : -1.0f));
				float clusterSize = (float) debrisClusters[c][3];
				SeededNoise.quatToMatrix3x4(debrisQuat, clusterSize, clusterSize * 0.7f, clusterSize * 0.85f, (float) cpos.x, (float) cpos.y, (float) cpos.z, debrisM);
				part.addQuad(c + 2, 0, debrisM, 0.30f, 0.29f, 0.31f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f);
			}
		}

		// From clock 288 the burst decays as e^(-settle/4), reaching 0.37 at settle 4, while the
		// whiteout ramps up over 8 units; beacon starts at 4 and tends to 3.4.
		float burst = clock < 288.0f ? 0.0f : (float) Math.exp(-settle / 4.0);
		float whiteoutT = clock < 288.0f ? 0.0f : SeededNoise.smoothstep(0.0f, 8.0f, settle);
		// The point light sits at the frame's earthRel vector.
		part.lightPos[0] = f.earthRel[0];
		part.lightPos[1] = f.earthRel[1];
		part.lightPos[2] = f.earthRel[2];
		float beacon = 4.0f * burst + 3.4f * whiteoutT;
		part.lightColor[0] = 0.82f * beacon;
		part.lightColor[1] = 0.72f * beacon;
		part.lightColor[2] = beacon;
		part.wrap = 0.04f;
		part.reach = (float) Math.max(10.0, surfaceRadius * 2.2);
		part.glow = 0.90f;
		part.keyDir[0] = f.sunDir[0];
		part.keyDir[1] = f.sunDir[1];
		part.keyDir[2] = f.sunDir[2];
		// The key light drops from 0.6 to 0.05 once the clock reaches 288.
		float keyLevel = clock < 288.0f ? 0.6f : 0.05f;
		part.keyColor[0] = keyLevel;
		part.keyColor[1] = keyLevel * 0.97f;
		part.keyColor[2] = keyLevel;
		part.ambient = 0.020f;
		part.ambientColor[0] = 0.55f;
		part.ambientColor[1] = 0.45f;
		part.ambientColor[2] = 1.0f;
	}
}
