package com.selvitec.client.star.gravitia;

/**
 * Pale gold rock particles thrown around the sphere and their fade-out, plus an optional ring of
 * larger rocks placed in the body's frame.
 *
 * <p>Built on {@link GoldEase}'s primitives ({@link GoldEase#easeSoftLimit},
 * {@link GoldEase#envelopeScale}, {@link GoldEase#fadeWindow}) and on {@link SeededNoise}'s seeded
 * noise ({@link SeededNoise#noiseUnit}/{@link SeededNoise#noiseRange}, {@link SeededNoise#smoothstep},
 * {@link SeededNoise#randomSpherePoint}, {@link SeededNoise#axisAngleToQuat}).
 */
public final class GoldRocksFade {

    // Per-ring-point offsets along the view, circle and normal axes, and the particle sizes.
    private static final float[] ringCosCoefficients = {1.02f,  1.15f, -0.74f,  0.62f,  1.54f};
    /**
     * All four ring tables are indexed by r = 0..4 and must each hold five entries.
     */
    private static final float[] ringSinCoefficients = {0.74f,  0.25f,  0.16f,  0.96f, -0.16f};
    private static final float[] ringRadiusScales = {2.10f, 0.70f,  1.60f, 1.70f, 0.40f};
    private static final float[] ringParticleSizes = {0.36f, 0.22f,  0.24f, 0.16f, 0.10f};

    /**
     * Lorentzian falloff {@code 1/(1+(x/0.55)²)}, used to scale the sparkle of the non-flipped
     * particles by their radius.
     */
    public static float lorentzFalloff(float x) {
        // At x = 0.55 this returns 0.5, and at x = 0 it returns 1.
        float t = x / 0.55f; return 1F / (1F + t * t);
    }

    /**
     * Render the gold rocks for one swarm.
     * <p>
     * <b>Main loop (i = 0..27)</b> — each particle picks one of three families by index:
     * <ul>
     *   <li>{@code i < 8} : an inner particle spread around the right/up basis, slightly pulled
     *       along the view direction.</li>
     *   <li>{@code 14 <= i} : a flipped particle, flattened against the normal.</li>
     *   <li>{@code 8 <= i < 14} : a middle-band particle, flattened against the normal.</li>
     * </ul>
     * <b>Ring (r = 0..4)</b> — only when {@code ctx.flipped} is set: five larger rocks placed in the
     * frame spanned by the view direction, the normal and their cross product, drawn only where
     * {@link MachineParts#isFacing} allows.
     * <p>
     * Does nothing once the fade-out has nearly finished.
     */
    public static void renderGoldRocks(GoldTitleRocks ctx) {
        // ── 0. No-op gate. ──────────────────────────────────────────────────────────────────────────
        float t = GoldEase.easeSoftLimit(ctx.shellRadius);
        float baseScale = ctx.baseScale;
        // Both buffers are overwritten for each particle and each ring point, so nothing may read
        // them across iterations.
        float[] dir = ctx.dirBuf, vec = ctx.rgbaBuf;

        // Fade stays 1 until t = 44 and reaches 0 at t = 58, so the early return skips all work
        // slightly before t = 58.
        float fade = 1F - SeededNoise.smoothstep(44F, 58F, t);
        if (fade <= 0.01F) return;

        // The envelope is capped at 1 so the sparkle and halo strengths cannot exceed their
        // nominal values.
        float illumination = Math.min(1F, GoldEase.envelopeScale(t, ctx.intensity));

        float nx = ctx.normalX, ny = ctx.normalY, nz = ctx.normalZ;
        float vx = ctx.viewX, vy = ctx.viewY, vz = ctx.viewZ;
        // The fixed seed and channel give the same phase every frame.
        float innerPhase = SeededNoise.noiseUnit(53L, 0, 239) * 6.2831855F; // shared phase of the inner ring of particles
        // ── 1. Main loop (i = 0..27). ───────────────────────────────────────────────────────────────
        float rockPaleoutRadial = 1.8F * illumination * SeededNoise.smoothstep(2.5F, 5.5F, t);
        float rockBloomRamp = 0.45F + 0.55F * SeededNoise.smoothstep(2F, 6F, t);
        // This is zero before t = 2, peaks at 0.6 between t = 2.8 and 3.4, and is zero again after
        // t = 5.5.
        float paleScale = 0.6F * SeededNoise.smoothstep(2F, 2.8F, t) * (1F - SeededNoise.smoothstep(3.4F, 5.5F, t)); // sparkle strength scale

        for (int i = 0; i < 28; i++) {
            boolean isInner = i < 8;
            boolean isFlip  = 14 <= i;
            float drift = SeededNoise.noiseRange(53L, i, 231, 0.6F, 1.4F);
            float radius;
            float partSize;
            if (isInner) {
                float dirangle = innerPhase + i * 6.2831855F / 8F // angle around the right/up basis
                    + SeededNoise.noiseRange(53L, i, 240, -0.25F, 0.25F);   // jitter so it isn't perfectly symmetric
                float cosd = (float) java.lang.Math.cos(dirangle);
                float sind = (float) java.lang.Math.sin(dirangle);
                SeededNoise.randomSpherePoint(53L, i, 230, dir);
                float lean =  (i % 2 == 0) ? 0.2F: -0.4F; // even particles lean toward the view direction, odd ones away
                float viewLean = lean * SeededNoise.smoothstep(3.5F, 9F, t);

                dir[0] = 0.3F * dir[0]  + (ctx.rightX * cosd + ctx.upX * sind) * 0.8f + vx * viewLean;
                dir[1] = 0.3F * dir[1]  + (ctx.rightY * cosd + ctx.upY * sind) * 0.8f + vy * viewLean;
                dir[2] = 0.3F * dir[2]  + (ctx.rightZ * cosd + ctx.upZ * sind) * 0.8f + vz * viewLean;

                float radinit   = 0.3F + 0.03F * SeededNoise.expApproach(t - 0.4F, 1.5F)
                    + (0.04F + 0.02F * drift) * SeededNoise.expApproach(t - 3.5F, 4F)
                    + 0.0015F * drift * Math.max(0F, t - 12F);
                radius   = radinit;
                partSize     = baseScale * (i % 3 == 0 ? SeededNoise.noiseRange(53L, i, 232, 0.22F, 0.3F)
                                                       : SeededNoise.noiseRange(53L, i, 232, 0.14F, 0.18F)) * rockBloomRamp;
            } else if (isFlip) {
                SeededNoise.randomSpherePoint(53L, i, 230, dir);
                float dotNv = dir[0] * nx + dir[1] * ny + dir[2] * nz;
                // Only 60% of the normal component is removed, so the particle is flattened toward
                // the plane but not onto it.
                dir[0] -= nx * dotNv * 0.6f;
                dir[1] -= ny * dotNv * 0.6f;
                dir[2] -= nz * dotNv * 0.6f;
                radius = 0.4F + (0.4F + 0.9F * SeededNoise.noiseUnit(53L, i, 237)) * SeededNoise.expApproach(t - 2.5F, 3F)
                    + 0.004F * drift * Math.max(0F, t - 12F);
                partSize = baseScale * SeededNoise.noiseRange(53L, i, 232, 0.03F, 0.075F);
            } else {
                float rayrad = 0.3F + (0.3F + 0.25F * SeededNoise.noiseUnit(53L, i, 237)) * SeededNoise.expApproach(t - 2F, 3f)
                    + 0.003F * drift * Math.max(0F, t - 12F);

                SeededNoise.randomSpherePoint(53L, i, 230, dir);
                float dotNv = dir[0] * nx + dir[1] * ny + dir[2] * nz;
                // Here 70% of the normal component is removed, which flattens this band more than
                // the flipped particles.
                dir[0] -= nx * dotNv * 0.7f;
                dir[1] -= ny * dotNv * 0.7f;
                dir[2] -= nz * dotNv * 0.7f;
                radius         = rayrad;
                partSize             = baseScale * SeededNoise.noiseRange(53L, i, 232, 0.04F, 0.07F);
            }

            float dlen = (float) java.lang.Math.sqrt(dir[0] * dir[0] + dir[1] * dir[1] + dir[2] * dir[2]);
            // This skips a degenerate direction rather than divide by a near-zero length.
            if (dlen < 0.0001F) continue;
            dir[0] /= dlen; dir[1] /= dlen; dir[2] /= dlen;
            // The global fade shrinks every main particle by the same factor.
            partSize *= fade;

            // Face axis: the direction tilted away from the view; falls back to the direction itself when that degenerates.
            float faceX = dir[0] - vx * 0.8F, faceY = dir[1] - vy * 0.8F, faceZ = dir[2] - vz * 0.8F;
            float fl = (float) java.lang.Math.sqrt(faceX * faceX + faceY * faceY + faceZ * faceZ);
            // When dir is close to 0.8 * view, the tilted axis is too short to normalise reliably,
            // so the already unit-length dir is used instead.
            if (fl < 0.2F) { faceX = dir[0]; faceY = dir[1]; faceZ = dir[2]; fl = 1F; }
            float roll   = SeededNoise.noiseRange(53L, i, 233, 0F, 6.2831855F)
                         + SeededNoise.noiseRange(53L, i, 235, -0.01F, 0.01F) * t * (isInner ? 1F : 3F);
            SeededNoise.axisAngleToQuat(faceX / fl, faceY / fl, faceZ / fl, roll, vec);
            // A noise value in [0, 1) times 7, truncated, gives tiles 0..6.
            int  rotTile = (int) (SeededNoise.noiseUnit(53L, i, 236) * 7.0F);

            if (isFlip) {
                MachineParts.addParticle(rotTile, 1, MeshTexture.ROCK_PALE_BLEND, ctx.tintR + dir[0] * radius * baseScale, ctx.tintG + dir[1] * radius * baseScale, ctx.tintB + dir[2] * radius * baseScale,
                        vec[0], vec[1], vec[2], vec[3],
                        partSize * 1.2F, partSize * 0.8F, partSize, 0xFFC870, ctx.haloBits,
                        0.18F * illumination, 0, 0.06F, 45F, i);
            } else {
                // Dividing by lorentzFalloff(0.35) makes a radius of 0.35 receive
                // rockPaleoutRadial unscaled. For example, at radius 0.55 the factor is 0.5 /
                // 0.712, about 0.70. paleScale * 2 sets a floor during the early pale phase.
                float sparkle = Math.max(rockPaleoutRadial * lorentzFalloff(radius) / lorentzFalloff(0.35F), paleScale * 2F);

                MachineParts.addParticle(rotTile, isInner ? 0 : 1, MeshTexture.ROCK_PALE_BLEND, ctx.tintR + dir[0] * radius * baseScale, ctx.tintG + dir[1] * radius * baseScale, ctx.tintB + dir[2] * radius * baseScale,
                    vec[0], vec[1], vec[2], vec[3],
                    partSize, partSize * 0.85F, partSize * 0.9F, 0xD8C0A8, ctx.coreBits,
                    sparkle , 0.03F + 0.8F * ( paleScale), 0.04F, 8F, i);
            }
        }

        if (ctx.flipped) {
            // ── 2. Ring. ─────────────────────────────────────────────────────────────────────────────
            float  dirX = ctx.normalX, dirY = ctx.normalY, dirZ = ctx.normalZ;
            float  circleX = dirY * ctx.viewZ - dirZ * ctx.viewY, circleY = dirZ * ctx.viewX - dirX * ctx.viewZ, circleZ = dirX * ctx.viewY - dirY * ctx.viewX; // normal × view
            float  cl = (float) java.lang.Math.sqrt(circleX * circleX + circleY * circleY + circleZ * circleZ);
            // Returning here skips only the ring, because the main particles are already emitted.
            if (cl < 0.0001F) return;               // normal and view are parallel: no frame for the ring
            circleX /= cl; circleY /= cl; circleZ /= cl;

            // Ring size: quick growth to 1 plus a slow linear rise after t = 9.
            float   growRing = 0.86F + 0.14F * SeededNoise.expApproach(t, 3F) + 0.004F * java.lang.Math.max(0F, t - 9F);
            for (int r = 0; r < 5; r++) {
                float  lerp = ringRadiusScales[r] * growRing;
                float  wx = ctx.tintR + (vx * lerp + circleX * (ringCosCoefficients[r] * growRing) - nx * (ringSinCoefficients[r] * growRing)) * baseScale;
                float  wy = ctx.tintG + (vy * lerp + circleY * (ringCosCoefficients[r] * growRing) - ny * (ringSinCoefficients[r] * growRing)) * baseScale;
                float  wz = ctx.tintB + (vz * lerp + circleZ * (ringCosCoefficients[r] * growRing) - nz * (ringSinCoefficients[r] * growRing)) * baseScale;
                // Points that are not facing are rejected before any rotation or size work is
                // done.
                if (!MachineParts.isFacing(wx, wy, wz, baseScale*0.6F)) continue;
                SeededNoise.randomSpherePoint(53L, r, 263, vec);
                // The axis components are passed by value before vec is overwritten with the
                // quaternion, so vec can be both input and output here.
                SeededNoise.axisAngleToQuat(vec[0], vec[1], vec[2], SeededNoise.noiseRange(53L, r, 264, 0F, 6.2831855F) + SeededNoise.noiseRange(53L, r, 265, -0.02F, 0.02F) * t, vec);
                // The smoothstep over t in 0..0.5 grows the ring from zero at the start, and fade
                // shrinks it again at the end.
                float sizeDd = baseScale * ringParticleSizes[r] * fade * SeededNoise.smoothstep(0F, 0.5F, t);
                // Rocks below 1% of baseScale are not emitted.
                if (sizeDd < baseScale * 0.01F) continue;
                int  tile = (int) (SeededNoise.noiseUnit(53L, r, 267) * 7.0F);
                // The last argument continues the main loop's ids 0..27 at 28..32, so ring rocks
                // never share an id with a main particle.
                MachineParts.addParticle(tile, 0, MeshTexture.ROCK_PALE_BLEND, wx, wy, wz, vec[0], vec[1], vec[2], vec[3], sizeDd * 1.2F, sizeDd * 0.8F, sizeDd, 0xFFC870, ctx.haloBits, (0.15F + 1.0F * GoldEase.fadeWindow(t)) * illumination, 0, 0.06F, 60,  28 + r);
            }
        }
    }
}
