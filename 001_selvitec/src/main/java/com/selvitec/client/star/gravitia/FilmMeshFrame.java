package com.selvitec.client.star.gravitia;

/**
 * Fills the shared per-frame mesh state for a given time: camera pose and axes,
 * machine part transforms and glow, the debris field and the title rocks.
 */
public final class FilmMeshFrame {
	/**
	 * This single instance is returned by every build, so callers must read or copy it before the
	 * next one and must not build frames concurrently.
	 */
	private static GravitiaMesh.Vec cachedFrame = new GravitiaMesh.Vec();

	/**
	 * Builds one frame for the given time and aspect ratio.
	 *
	 * @return the shared frame object, reused and overwritten by the next build.
	 */
	public static GravitiaMesh.Vec buildFrame(float time, float aspectRatio) {
		GravitiaMesh.Vec f = cachedFrame;
		SpaceBodies.Pose p = GravitiaPath.poseAt(time);
		copyVec(f.right, p.camRight);
		copyVec(f.up, p.camUp);
		copyVec(f.forward, p.camFwd);
		// The pose fov is in degrees.
		f.tanHalfFov = (float) Math.tan(Math.toRadians(p.fov) * 0.5);
		f.aspect = aspectRatio;
		copyVec(f.camPos, p.eye);
		// The negated eye points from the camera to the origin; DebrisField uses it as the light
		// position.
		copyVec(f.earthRel, p.eye.scale(-1.0));
		copyVec(f.sunDir, SpaceBodies.sunDir);
		copyVec(f.modelX, GravitiaPath.equatorY);
		copyVec(f.modelY, GravitiaPath.poleAxis);
		copyVec(f.pivot, GravitiaPath.equatorX);
		f.occluderEnabled = GravitiaPath.phaseWithin430(time) < 0.0f;
		f.earthWrong = GravitiaPath.thresholdStep(time);
		// Bounding by all three counts keeps the indexing within every table.
		int pieceCount = Math.min(GravitiaMesh.pieceCount(), Math.min(MachineAssembly.getPartCount(), f.pieceTransforms.length));
		// Pieces are still transformed before time 74, just flagged hidden.
		f.machineVisible = pieceCount > 0 && time >= 74.0f;
		for (int pieceIndex = 0; pieceIndex < pieceCount; pieceIndex++) {
			MachineAssembly.applyPartTransform(pieceIndex, time, f.pieceTransforms[pieceIndex]);
			f.pieceGlow[pieceIndex] = MachineAssembly.getPartIntensity(pieceIndex, time);
		}
		{
			float g = MachineAssembly.getStageBrightness(time);
			// For example, brightness 0.5 gives 2.4, 2.16 and 3.0.
			f.coreGlow[0] = 0.8f * g * 6.0f;
			f.coreGlow[1] = 0.72f * g * 6.0f;
			f.coreGlow[2] = g * 6.0f;
			f.coreGlow[3] = 2.2f;
		}
		DebrisField.emitDebris(time, p.eye, f, f.rockPart);
		System.nanoTime();
		GoldTitleRocks.updateFrame(time, f);
		System.nanoTime();
		return f;
	}

	public static void copyVec(float[] out, SpaceBodies.Vec v) {
		out[0] = (float) v.x;
		out[1] = (float) v.y;
		out[2] = (float) v.z;
	}
}
