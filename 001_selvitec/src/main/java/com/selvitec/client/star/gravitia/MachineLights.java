package com.selvitec.client.star.gravitia;

/** Animates the 33 lights of the GoldTitle machine's light dome: the lights gather from their
 *  current poses onto seeded directions around a frame taken from the swarm's centroid and
 *  mean normal, while the swarm itself is swirled in towards that axis. */
public final class MachineLights {

	/** Time spent in the window; <= 0 when the path is elsewhere. */
	private static float elapsed = -1f;

	/** Light-tint multiplier: full until it eases out between 15 and 20 seconds into the window. */
	public static float dimming = 1f;

	// origin and orientation frame of the swarm, handed over from the rocks: origin = swarm
	// centroid, axis = mean normal, basisU = horizontal unit vector perpendicular to the axis,
	// basisV = axis × basisU.
	private static float originX, originY, originZ;
	private static float axisX, axisY, axisZ, basisUX, basisUZ, basisVX, basisVY, basisVZ;

	/** Unit directions for all 33 lights: 8 inner (one at the eye direction, seven on a ring
	 *  around it), then 25 on a golden spiral over the canopy. Built once, then frozen. */
	public static final float[][] lightDirections = new float[33][3];

	/** Each light's seeded rest attitude as a quaternion, rolled about its direction. */
	public static final float[][] lightRotations = new float[33][4];

	/** Per-light scale weights. */
	public static final float[] lightIntensities = new float[33];

	private static boolean initialized;

	// scratch quaternions for the slerp in placeLight
	private static final float[] slerpFrom = new float[4];
	private static final float[] slerpTo = new float[4];

	public static boolean isActive() {
		return elapsed > 0f;
	}

	/** Configures from the handover: origin and axis from the swarm, and on the first call the
	 *  seeded light directions and attitudes. */
	public static void configure(GoldTitleRocks swarm, float elapsedSinceWindowStart) {
		elapsed = elapsedSinceWindowStart;
		dimming = elapsedSinceWindowStart <= 0f ? 1f :
				1f - SeededNoise.smoothstep(15f, 20f, elapsedSinceWindowStart);
		originX = swarm.tintR; originY = swarm.tintG; originZ = swarm.tintB;
		axisX = swarm.normalX; axisY = swarm.normalY; axisZ = swarm.normalZ;
		float radialLength = (float) Math.sqrt(axisZ * axisZ + axisX * axisX);
		// When the axis is within 1e-4 of vertical, the horizontal direction is undefined, so the
		// frame falls back to u = (1, 0, 0).
		basisUX = radialLength < 1e-4f ? 1f : -axisZ / radialLength;   // horizontal, perpendicular to the axis
		basisUZ = radialLength < 1e-4f ? 0f : axisX / radialLength;
		basisVX = axisY * basisUZ - axisZ * 0f;                        // axis × u, with u = (ux, 0, uz)
		basisVY = axisZ * basisUX - axisX * basisUZ;
		basisVZ = axisX * 0f - axisY * basisUX;
		// Directions are built once from the pose at 504 and do not follow later changes to the
		// swarm axis.
		if (!initialized) {
			SpaceBodies.Pose pose = GravitiaPath.poseAt(504.0f);
			SpaceBodies.Vec eye = pose.eye.normalized();
			float eyeX = (float) eye.x, eyeY = (float) eye.y, eyeZ = (float) eye.z;
			// two tangent directions around the eye direction
			float[] towardA = projectTangent(pose.camRight, eyeX, eyeY, eyeZ);
			float[] towardB = projectTangent(pose.camUp, eyeX, eyeY, eyeZ);
			// the inner light pointing straight at the eye is picked by seed among 0, 3 and 6
			byte centerIndex = 0;
			float bestWeight = -1f;
			// Only indices 0, 3 and 6 are candidates. The highest seeded weight wins, and on a tie
			// the earlier index is kept.
			for (byte i = 0; i < 8; i += 3) {
				float weight = SeededNoise.noiseRange(53L, i, 232, 0.22f, 0.3f);
				if (weight > bestWeight) {
					bestWeight = weight;
					centerIndex = i;
				}
			}
			float seedPhase = SeededNoise.noiseUnit(53L, 0, 239) * 6.2831855f;
			float cageTiltRad = (float) Math.toRadians(50.0);
			int ringIndex = 0;
			for (int i = 0; i < 8; i++) {
				float[] targetDir = lightDirections[i];
				if (i == centerIndex) {
					targetDir[0] = eyeX;
					targetDir[1] = eyeY;
					targetDir[2] = eyeZ;
				}
				else {
					// the other seven lights sit on a ring tilted 50 degrees from the eye direction
					float ringAngle = seedPhase + ringIndex * 6.2831855f / 7.0f;
					ringIndex++;
					float cosRing = (float) Math.cos(ringAngle);
					float sinRing = (float) Math.sin(ringAngle);
					float sinT = (float) Math.sin(cageTiltRad);
					float cosT = (float) Math.cos(cageTiltRad);
					targetDir[0] = eyeX * cosT + (towardA[0] * cosRing + towardB[0] * sinRing) * sinT;
					targetDir[1] = eyeY * cosT + (towardA[1] * cosRing + towardB[1] * sinRing) * sinT;
					targetDir[2] = eyeZ * cosT + (towardA[2] * cosRing + towardB[2] * sinRing) * sinT;
				}
				lightIntensities[i] = 1f;
			}
			float capCos = (float) Math.cos(Math.toRadians(85.0));
			for (int i = 0; i < 25; i++) {     // golden spiral over the canopy
				// The heights run from cos 85° towards -1, offset by half a step. For i = 0 this
				// is about 0.065, and for i = 24 about -0.978.
				float shellZ = capCos + (-1.0f - capCos) * (i + 0.5f) / 25.0f;
				float shellR = (float) Math.sqrt(Math.max(0.0f, 1.0f - shellZ * shellZ));
				// 2.3999631 rad is the golden angle, about 137.5 degrees, which spreads the 25
				// lights evenly.
				float spiralAngle = i * 2.3999631f + seedPhase;   // golden angle
				float cosS = (float) Math.cos(spiralAngle);
				float sinS = (float) Math.sin(spiralAngle);
				lightDirections[8 + i][0] = eyeX * shellZ + (towardA[0] * cosS + towardB[0] * sinS) * shellR;
				lightDirections[8 + i][1] = eyeY * shellZ + (towardA[1] * cosS + towardB[1] * sinS) * shellR;
				lightDirections[8 + i][2] = eyeZ * shellZ + (towardA[2] * cosS + towardB[2] * sinS) * shellR;
				lightIntensities[8 + i] = i >= 20 ?1.0f: 1.3f;   // the last five spiral lights are smaller
			}
			// The ring and spiral sums are unit only if towardA and towardB are orthogonal, so
			// each direction is normalized before building its quaternion.
			for (int i = 0; i < 33; i++) {
				float[] dirToLight = lightDirections[i];
				float magnitude = (float) Math.sqrt(dirToLight[0] * dirToLight[0] + dirToLight[1] * dirToLight[1] + dirToLight[2] * dirToLight[2]);
				dirToLight[0] /= magnitude;
				dirToLight[1] /= magnitude;
				dirToLight[2] /= magnitude;
				// seeded roll about the light's direction
				SeededNoise.axisAngleToQuat(dirToLight[0], dirToLight[1], dirToLight[2],
						SeededNoise.noiseUnit(53L, i, 291) * 6.2831855f,
						lightRotations[i]);
			}
			initialized = true;
		}
	}

	public static float getBrightness() {
		// Brightness fades out between 2 and 10 seconds and stays 1 while inactive.
		return elapsed <= 0f ? 1f : 1f - SeededNoise.smoothstep(2f, 10f, elapsed);
	}

	public static float getGlow() {
		// Glow rises between 0 and 6 seconds and stays 0 while inactive.
		return elapsed <= 0f ? 0f : SeededNoise.smoothstep(0f, 6f, elapsed);
	}

	/** Swirls a point of the swarm in around the axis. Writes position (0-2), velocity (3-5),
	 *  a distance-based fade (6), a radius-based scale (7) and the ratio of the new to the old
	 *  distance from the world origin (8). */
	public static void warpPoint(float x, float y, float z, float[] out) {
		float dx = x - originX;
		float dy = y - originY;
		float dz = z - originZ;
		float along = dx * axisX + dy * axisY + dz * axisZ;
		float radialX = dx - axisX * along;
		float radialY = dy - axisY * along;
		float radialZ = dz - axisZ * along;
		float radius = (float) Math.sqrt(radialX * radialX + radialY * radialY + radialZ * radialZ);
		// A point on the axis has no radial direction of its own, so basisU is used so that the
		// twist still has a plane.
		if (radius < 0.0001f) {
			radialX = basisUX;
			radialY = 0f;
			radialZ = basisUZ;
		} else {
			radialX /= radius;
			radialY /= radius;
			radialZ /= radius;
		}
		float shrink = 1f - 0.012f * SeededNoise.smoothstep(2f, 6f, elapsed);
		float shrunkRadius = radius * shrink;
		// The 0.001 floor keeps the pow and the 1.2/sqrt finite. At radius 15, duration is 19 and
		// maxTwist 1.2. At radius 1.5, duration clamps to 7 and maxTwist clamps to 3.
		float relativeRadius = Math.max(radius, 0.001f) / 15f;
		// outer points take longer to arrive
		float duration = Math.max(7f, Math.min(19f, 19f * (float) Math.pow(relativeRadius, 0.75)));
		// The swirl starts 6 seconds into the window. Before that, only the 1.2% shrink applies.
		float progress = SeededNoise.saturate((elapsed - 6f) / duration);
		float currentRadius = shrunkRadius + (0.55f - shrunkRadius) * progress * progress;
		float maxTwist = Math.max(0.9f, Math.min(3f, 1.2f / (float) Math.sqrt(relativeRadius)));
		float twist = maxTwist * progress * progress * progress;
		float flatten = SeededNoise.saturate(progress / 0.65f);
		// Height above the origin is smoothstepped to zero by 65% of the progress, flattening the
		// swarm into a disc.
		float height = along * (1f - flatten * flatten * (3f - flatten * 2f));
		float cosTwist = (float) Math.cos(twist);
		float sinTwist = (float) Math.sin(twist);
		float tangentX = axisY * radialZ - axisZ * radialY;
		float tangentY = axisZ * radialX - axisX * radialZ;
		float tangentZ = axisX * radialY - axisY * radialX;
		float twistedX = radialX * cosTwist + tangentX * sinTwist;
		float twistedY = radialY * cosTwist + tangentY * sinTwist;
		float twistedZ = radialZ * cosTwist + tangentZ * sinTwist;
		float posX = originX + axisX * height + twistedX * currentRadius;
		float posY = originY + axisY * height + twistedY * currentRadius;
		float posZ = originZ + axisZ * height + twistedZ * currentRadius;
		boolean moving = elapsed > 6f && progress < 1f;
		// These rates are the time derivatives of the radius, twist and height formulas above.
		// Outside the motion they are zero.
		float radiusRate = moving ? 2f * (0.55f - shrunkRadius) * progress / duration : 0f;
		float twistRate = moving ? 3f * maxTwist * progress * progress / duration : 0f;
		float heightRate = moving && flatten < 1f ? -along * 6f * flatten * (1f - flatten) / (0.65f * duration) : 0f;
		float swirlX = axisY * twistedZ - axisZ * twistedY;
		float swirlY = axisZ * twistedX - axisX * twistedZ;
		float swirlZ = axisX * twistedY - axisY * twistedX;
		out[0] = posX;
		out[1] = posY;
		out[2] = posZ;
		out[3] = axisX * heightRate + twistedX * radiusRate + swirlX * currentRadius * twistRate;
		out[4] = axisY * heightRate + twistedY * radiusRate + swirlY * currentRadius * twistRate;
		out[5] = axisZ * heightRate + twistedZ * radiusRate + swirlZ * currentRadius * twistRate;
		float distance = (float) Math.sqrt((posX - originX) * (posX - originX) + (posY - originY) * (posY - originY)
				+ (posZ - originZ) * (posZ - originZ));
		out[6] = SeededNoise.smoothstep(0.95f, 1.25f, distance);
		// The ratio of old to new radius, damped by ^0.3 and capped at 1.8. For example, radius 3
		// ending at 0.55 gives about 1.66. The 0.3 floor bounds it near the axis.
		out[7] = Math.min(1.8f, (float) Math.pow(Math.max(radius, 0.001f) / Math.max(currentRadius, 0.3f), 0.3));
		float originalLength = (float) Math.sqrt(x * x + y * y + z * z);
		float warpedLength = (float) Math.sqrt(posX * posX + posY * posY + posZ * posZ);
		// A point at the world origin keeps a ratio of 1 rather than dividing by zero.
		out[8] = originalLength > 0.0001f ? warpedLength / originalLength : 1f;
	}

	/** Moves light {@code index} from its current pose towards its place on the dome. Writes
	 *  position (0-2), rotation quaternion (3-6), scale (7-9) and the target radius (10). */
	public static void placeLight(int index, float x, float y, float z, float quatX, float quatY, float quatZ,
			float quatW, float scaleX, float scaleY, float scaleZ, float[] out) {
		// Lights 0-7 are the inner group, 28-32 are the last five spiral lights, and 8-27 are the
		// rest. The outer group starts first and the inner group last.
		boolean inner = index < 8;
		boolean outer = index >= 28;
		float start;
		float end;
		if (inner) {
			start = 8f;
			end = 23f;
		} else if (outer) {
			start = 4f;
			end = 18f;
		} else {
			start = 6f;
			end = 22f;
		}
		float progress = SeededNoise.saturate((elapsed - start) / (end - start));
		float ease = inner ? progress * progress * (3f - progress * 2f) : progress * progress;
		float scaleFactor = 1f + (lightIntensities[index] - 1f) * ease;
		float weightedScale = scaleY * lightIntensities[index];
		// For example, scaleY 1 with weight 1.3 gives 0.445 and with weight 1 gives 0.58. After 25
		// seconds, up to 0.08 more is taken off.
		float targetRadius = 1.03f - 0.45f * weightedScale;
		float fade = SeededNoise.smoothstep(25f, 30f, elapsed);
		targetRadius -= 0.08f * fade;
		scaleFactor *= 1f - 0.1f * fade;
		float dx = x - originX;
		float dy = y - originY;
		float dz = z - originZ;
		// The floor keeps the elevation division finite when the light sits at the origin.
		float distance = Math.max(0.0001f, (float) Math.sqrt(dx * dx + dy * dy + dz * dz));
		float azimuth = (float) Math.atan2(dx * basisVX + dy * basisVY + dz * basisVZ,
				dx * basisUX + dy * 0f + dz * basisUZ);
		float elevation = (float) Math.asin(Math.max(-1f,
				Math.min(1f, (dx * axisX + dy * axisY + dz * axisZ) / distance)));
		float[] dir = lightDirections[index];
		float targetAzimuth = (float) Math.atan2(dir[0] * basisVX + dir[1] * basisVY + dir[2] * basisVZ,
				dir[0] * basisUX + dir[1] * 0f + dir[2] * basisUZ);
		float targetElevation = (float) Math.asin(Math.max(-1f,
				Math.min(1f, dir[0] * axisX + dir[1] * axisY + dir[2] * axisZ)));
		// wrap the azimuth step into [0.5, 0.5 + 2pi] so every light turns the same way
		float deltaAzimuth = targetAzimuth - azimuth;
		// A small backward step still becomes a nearly full forward turn: a delta of -0.2 rad
		// becomes about 6.08 rad, so no light reverses.
		while (deltaAzimuth < 0.5f) {
			deltaAzimuth += 6.2831855f;
		}
		while (deltaAzimuth > 6.7831855f) {
			deltaAzimuth -= 6.2831855f;
		}
		float radius = distance + (targetRadius - distance) * ease;
		// Azimuth advances by progress^1.5 while elevation uses a smoothstep, so the sideways turn
		// lags at first.
		float currentAzimuth = azimuth + deltaAzimuth * (float) Math.pow(progress, 1.5);
		float elevationEase = progress * progress * (3f - progress * 2f);
		float currentElevation = elevation + (targetElevation - elevation) * elevationEase;
		float cosElevation = (float) Math.cos(currentElevation);
		float cosAzimuth = (float) Math.cos(currentAzimuth);
		float sinAzimuth = (float) Math.sin(currentAzimuth);
		float sinElevation = (float) Math.sin(currentElevation);
		out[0] = originX + radius * (cosElevation * (cosAzimuth * basisUX + sinAzimuth * basisVX) + sinElevation * axisX);
		out[1] = originY + radius * (cosElevation * (cosAzimuth * 0f + sinAzimuth * basisVY) + sinElevation * axisY);
		out[2] = originZ + radius * (cosElevation * (cosAzimuth * basisUZ + sinAzimuth * basisVZ) + sinElevation * axisZ);
		slerpFrom[0] = quatX;
		slerpFrom[1] = quatY;
		slerpFrom[2] = quatZ;
		slerpFrom[3] = quatW;
		float[] rest = lightRotations[index];
		slerpTo[0] = rest[0];
		slerpTo[1] = rest[1];
		slerpTo[2] = rest[2];
		slerpTo[3] = rest[3];
		// slerp from the current attitude to the rest attitude
		float t = SeededNoise.smoothstep(0.15f, 0.9f, progress);
		float dot = slerpFrom[0] * slerpTo[0] + slerpFrom[1] * slerpTo[1] + slerpFrom[2] * slerpTo[2]
				+ slerpFrom[3] * slerpTo[3];
		// q and -q are the same rotation, so flipping the target takes the shorter arc.
		float sign = dot < 0f ? -1f : 1f;
		float weightFrom;
		float weightTo;
		// Nearly parallel attitudes would divide by a sinAngle near zero, so this falls back to
		// linear weights; line 283 renormalizes the result.
		if ((dot = Math.abs(dot)) > 0.9995f) {
			weightFrom = 1f - t;
			weightTo = t;
		} else {
			float angle = (float) Math.acos(dot);
			float sinAngle = (float) Math.sin(angle);
			weightFrom = (float) Math.sin((1f - t) * angle) / sinAngle;
			weightTo = (float) Math.sin(t * angle) / sinAngle;
		}
		float resultX = weightFrom * slerpFrom[0] + weightTo * sign * slerpTo[0];
		float resultY = weightFrom * slerpFrom[1] + weightTo * sign * slerpTo[1];
		float resultZ = weightFrom * slerpFrom[2] + weightTo * sign * slerpTo[2];
		float resultW = weightFrom * slerpFrom[3] + weightTo * sign * slerpTo[3];
		float length = (float) Math.sqrt(resultX * resultX + resultY * resultY + resultZ * resultZ + resultW * resultW);
		slerpFrom[0] = resultX / length;
		slerpFrom[1] = resultY / length;
		slerpFrom[2] = resultZ / length;
		slerpFrom[3] = resultW / length;
		out[3] = slerpFrom[0];
		out[4] = slerpFrom[1];
		out[5] = slerpFrom[2];
		out[6] = slerpFrom[3];
		out[7] = scaleX * scaleFactor;
		out[8] = scaleY * scaleFactor;
		out[9] = scaleZ * scaleFactor;
		out[10] = targetRadius;
	}

	/** Projects {@code v} onto the plane perpendicular to the unit vector (nx, ny, nz) and normalizes it. */
	public static float[] projectTangent(SpaceBodies.Vec v, float nx, float ny, float nz) {
		float vx = (float) v.x;
		float vy = (float) v.y;
		float vz = (float) v.z;
		float dot = vx * nx + vy * ny + vz * nz;
		vx -= nx * dot;
		vy -= ny * dot;
		vz -= nz * dot;
		// When v is parallel to n, the floor avoids a division by zero, but the result is then
		// near zero rather than unit.
		float length = Math.max(1e-05f, (float) Math.sqrt(vx * vx + vy * vy + vz * vz));
		return new float[]{vx / length, vy / length, vz / length};
	}
}
