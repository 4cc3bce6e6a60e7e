/*
 * Builds the draw calls for one frame of a burst effect from a GoldTitleRocks state, in five
 * passes that share one time value t: a bent shock line, shards on a disc, a large cloud of spark
 * particles, sparks sprayed off the shock line, and a segmented expanding ring. render first
 * derives t, the envelopes, a local frame (normal, tangent, bitangent) and an in-plane light and
 * side vector, and keeps them in static fields. Each pass then places geometry around
 * rocks.tintR/G/B, which serves as the burst centre, and submits it through MachineParts. Per-item
 * variation comes from SeededNoise calls keyed by seed 53, the item index and a fixed channel
 * number per attribute.
 */
package com.selvitec.client.star.gravitia;

public final class GoldRocksBurst {
    /**
     * Scratch frame read by render's passes; it is rewritten only when render gets past both early
     * returns, so after an early return it still holds the previous call's values.
     */
    private static float normalX, normalY, normalZ;
    private static float tangentX, tangentZ;
    private static float bitangentX, bitangentY, bitangentZ;

    /**
     * In-plane light direction and side vector (normal × light); light drives shard culling and
     * the inward pull of particles, and side orients the spark streaks.
     */
    private static float lightX, lightY, lightZ;
    private static float sideX, sideY, sideZ;

    public static void render(GoldTitleRocks rocks) {
        final float t = GoldEase.easeSoftLimit(rocks.shellRadius);
        // Past t = 58 nothing is drawn; the fade below ramps down over 42..58 and so ends at the
        // same point.
        if (t > 58f) return;

        final float s = rocks.baseScale;
        // env ramps in over t 0..0.5 and is scaled by intensity, capped at 1.
        final float env = SeededNoise.smoothstep(0f, 0.5f, t) * Math.min(1f, rocks.intensity);
        final float fade = 1f - SeededNoise.smoothstep(42f, 58f, t);

        // shell1 stays full until t 5.5 and shell2 until t 7, then each decays toward a floor of
        // 0.4 or 0.45. For example, t = 9.5 gives a shell1 factor of 0.4 + 0.6·e^-1 ≈ 0.62, and t
        // = 9 gives a shell2 factor of 0.45 + 0.55·e^-1 ≈ 0.65.
        final float shell1 = env * fade * (t < 5.5f ? 1f : 0.4f + 0.6f * (float) Math.exp(-(t - 5.5f) / 4.0f));
        final float shell2 = env * fade * (t < 7f   ? 1f : 0.45f + 0.55f * (float) Math.exp(-(t - 7f) / 2.0f));
        // Every pass gate below is at most shell1 or shell2 and needs 0.01, so nothing could be
        // drawn and the frame fields are left untouched.
        if (shell1 < 0.01f && shell2 < 0.01f) return;

        // Local frame around the burst normal (tangent has no Y component).
        normalX = rocks.normalX; normalY = rocks.normalY; normalZ = rocks.normalZ;
        // Tangent is the normal's XZ part turned 90° and normalised, falling back to +X for a
        // near-vertical normal. Example: normal (0,0,1) gives tangent (-1,0,0) and bitangent
        // (0,-1,0).
        float len = (float) Math.sqrt(normalZ * normalZ + normalX * normalX);
        tangentX = len < 0.0001f ? 1f : -normalZ / len;
        tangentZ = len < 0.0001f ? 0f : normalX / len;
        // Bitangent is normal × tangent with the tangent's Y written as the literal 0f, which is
        // why 0f terms recur wherever the frame is used.
        bitangentX = normalY * tangentZ - normalZ * 0f;
        bitangentY = normalZ * tangentX - normalX * tangentZ;
        bitangentZ = normalX * 0f - normalY * tangentX;

        // Inverted view direction projected onto the burst plane.
        float lx = -rocks.viewX, ly = -rocks.viewY, lz = -rocks.viewZ;
        // Removes the normal component. If the view runs along the normal, the projection is zero
        // and the 1e-4 floor keeps the division finite, leaving a zero light vector.
        float dp = lx * normalX + ly * normalY + lz * normalZ;
        lightX = lx - normalX * dp; lightY = ly - normalY * dp; lightZ = lz - normalZ * dp;
        float ll = Math.max(1e-4f, (float) Math.sqrt(lightX * lightX + lightY * lightY + lightZ * lightZ));
        lightX /= ll; lightY /= ll; lightZ /= ll;
        sideX = normalY * lightZ - normalZ * lightY;
        sideY = normalZ * lightX - normalX * lightZ;
        sideZ = normalX * lightY - normalY * lightX;

        final float tau = (float) (Math.PI * 2);

        // Shared radius for all passes: it starts at 0.3s, grows through expApproach with constant
        // 1.4, and adds 0.03s per unit of time after t = 6.
        final float shockR = s * (0.3f + 4.2f * SeededNoise.expApproach(t, 1.4f) + 0.03f * Math.max(0f, t - 6f));
        // Equals 3s·e^(-t/1.4): 3s at t = 0 and about 1.1s at t = 1.4. It is used only for the
        // particle streak length.
        final float shockSpeed = s * 4.2f / 1.4f * (float) Math.exp(-t / 1.4f);
        // shockRef is the centre's distance from the origin, never below s. Most sizes below are
        // multiplied by the resulting shockPxScale and by the item's own distance from the origin.
        final float shockRef = Math.max(s, (float) Math.sqrt(rocks.tintR * rocks.tintR + rocks.tintG * rocks.tintG + rocks.tintB * rocks.tintB));
        final float shockPxScale = MachineParts.computePixelScale(s, shockRef);
        // coreReheat grows to 0.8 over t 3..11 and shifts colour channels; coreBrightness falls
        // from 1 to 0.55 over t 3..7 and shrinks shard length and off-plane spread.
        final float coreReheat = 0.8f * SeededNoise.smoothstep(3f, 11f, t);
        final float coreBrightness = 1f - 0.45f * SeededNoise.smoothstep(3f, 7f, t);

        // Bent shock line across the burst.
        final float thickness = shell1 * (1f - 0.7f * SeededNoise.smoothstep(6.5f, 10f, t));
        if (!(thickness < 0.01f)) {
            // The line runs along normal × the unit centre vector, perpendicular to both; it is
            // skipped when the centre lies along the normal, because elen is then near zero.
            float vlen = Math.max(1e-4f, (float) Math.sqrt(rocks.tintR * rocks.tintR + rocks.tintG * rocks.tintG + rocks.tintB * rocks.tintB));
            float vx = rocks.tintR / vlen, vy = rocks.tintG / vlen, vz = rocks.tintB / vlen;
            float ex = normalY * vz - normalZ * vy, ey = normalZ * vx - normalX * vz, ez = normalX * vy - normalY * vx;
            float elen = (float) Math.sqrt(ex * ex + ey * ey + ez * ez);
            if (!(elen < 1e-4f)) {
                ex /= elen; ey /= elen; ez /= elen;
                final int SHOCK_SLICES = 40;
                // Early on, sweep peaks at 240 and maxThick at 0.7. From t 6 on, sweep is 140,
                // maxThick 0.35 and bow 0, so the line straightens.
                float sweep = (180f + 60f * SeededNoise.smoothstep(1f, 3f, t) - 100f * SeededNoise.smoothstep(3.3f, 6f, t));
                float maxThick = 0.6f + 0.1f * SeededNoise.smoothstep(1f, 3f, t) - 0.35f * SeededNoise.smoothstep(3.3f, 6f, t);
                float bow = 0.22f * sweep * (1f - SeededNoise.smoothstep(3.3f, 6f, t));
                float flowDot = 0f;
                // flowDot is zero without spin, which keeps envHot at 1.
                if (rocks.useSpin) flowDot = ex * rocks.projX + ey * rocks.projY + ez * rocks.projZ;

                for (int i = 0; i < SHOCK_SLICES; i++) {
                    // The 40 slices cover the parameter range -1..1 in steps of 0.05 across the
                    // centre.
                    float a0 = -1f + 2f * i / SHOCK_SLICES;
                    float a1 = -1f + 2f * (i + 1) / SHOCK_SLICES;
                    float ax = rocks.tintR + ex * shockR * a0;
                    float ay = rocks.tintG + ey * shockR * a0;
                    float az = rocks.tintB + ez * shockR * a0;
                    float bx2 = rocks.tintR + ex * shockR * a1;
                    float by2 = rocks.tintG + ey * shockR * a1;
                    float bz2 = rocks.tintB + ez * shockR * a1;
                    // A slice is dropped unless both of its ends pass isFacing.
                    if (!MachineParts.isFacing(ax, ay, az, rocks.baseScale * 0.11f) || !MachineParts.isFacing(bx2, by2, bz2, rocks.baseScale * 0.11f)) continue;
                    // crowd is 0 at the centre and 0.975 for the outermost slices. It narrows bw
                    // by up to 45% and bth by up to 50%.
                    float crowd = Math.abs((a0 + a1) * 0.5f);
                    float mag = (float) Math.sqrt(bx2 * bx2 + by2 * by2 + bz2 * bz2);
                    // Both ends of a slice shift by the same lift along -normal. The lift varies
                    // between slices because mag is the b end's distance before the shift.
                    float lift = bow * shockPxScale * mag;
                    ax -= normalX * lift; ay -= normalY * lift; az -= normalZ * lift;
                    bx2 -= normalX * lift; by2 -= normalY * lift; bz2 -= normalZ * lift;
                    float bdx = bx2 - ax, bdy = by2 - ay, bdz = bz2 - az;
                    float dl = (float) Math.sqrt(bdx * bdx + bdy * bdy + bdz * bdz);
                    // envHot boosts the half whose sign matches flowDot and weakens the other.
                    // With flowDot 1 and crowd 0.5 it is 1.35 on the positive half and 0.65 on the
                    // negative. Near the centre, crowd·3 < 1 damps the effect.
                    float envHot = 1f + 0.35f * flowDot * Math.signum(a0 + a1) * Math.min(1f, crowd * 3f);
                    float bw = sweep * (1f - 0.45f * crowd) * envHot * shockPxScale * mag;
                    float bth = thickness * maxThick * (1f - 0.5f * crowd) * envHot;
                    float r1 = 0f, g1 = 1f, b1 = 0.72f - 0.12f * coreReheat, al1 = 0.36f - 0.16f * coreReheat;
                    float r2 = Math.min(1f, 0.7f * bth), g2 = 1f, b2 = 0.94f - 0.1f * coreReheat, al2 = 0.74f - 0.3f * coreReheat;
                    int outerColor = SeededNoise.packArgb(r1, g1, b1, al1);
                    int innerColor = SeededNoise.packArgb(r2, g2, b2, al2);
                    // Both beams start at the b end with vector b − a; the inner core is drawn
                    // second at half width.
                    MachineParts.addBeam(MeshTexture.SOFT, bx2, by2, bz2, bdx, bdy, bdz, dl, bw, outerColor, outerColor);
                    MachineParts.addBeam(MeshTexture.SOFT, bx2, by2, bz2, bdx, bdy, bdz, dl, bw * 0.5f, innerColor, innerColor);
                }
            }
        }

        // Shards scattered over the disc.
        final float shardGate = shell1 * (1f - SeededNoise.smoothstep(3.5f, 5.5f, t));
        if (!(shardGate < 0.01f)) {
            final int SHARDS = 160;
            final float shardOrbit = shockR;
            float shardFade = 1f - SeededNoise.smoothstep(1.5f, 4.5f, t);
            for (int i = 0; i < SHARDS; i++) {
                float a = SeededNoise.noiseUnit(53L, i, 301) * tau;
                float depth = 0.06f + 0.94f * SeededNoise.noiseUnit(53L, i, 302);
                // front is a signed offset along the normal, within ±0.7·scaleByNoise·s.
                float front = (SeededNoise.noiseUnit(53L, i, 303) - 0.5f) * 1.4f * scaleByNoise(depth, coreBrightness) * s;
                float cx = (float) Math.cos(a) * shardOrbit * depth;
                float sy = (float) Math.sin(a) * shardOrbit * depth;
                // a is the in-plane offset alone, used only for the light test; p adds the centre
                // and the normal offset.
                float ax = tangentX * cx + bitangentX * sy;
                float ay = cx * 0f + bitangentY * sy;
                float az = tangentZ * cx + bitangentZ * sy;
                float px = rocks.tintR + tangentX * cx + bitangentX * sy + normalX * front;
                float py = rocks.tintG + cx * 0f + bitangentY * sy + normalY * front;
                float pz = rocks.tintB + tangentZ * cx + bitangentZ * sy + normalZ * front;
                float toward = ax * lightX + ay * lightY + az * lightZ;
                // Drops shards whose in-plane offset points away from the light by more than 0.35
                // of their own orbit radius. With a zero light vector, toward is 0 and none are
                // dropped here.
                if (toward < -0.35f * shardOrbit * depth) continue;
                if (!MachineParts.isFacing(px, py, pz, rocks.baseScale * 0.33f)) continue;
                float pd = (float) Math.sqrt(px * px + py * py + pz * pz);

                // The world length is capped at 110·shockPxScale·pd.
                float shardLen = Math.min(s * (0.35f + 0.25f * depth) * coreBrightness + s * 0.08f, 110f * shockPxScale * pd);

                // Gaussian peaking at 1 for depth 0.85; depth 0.95 gives e^-0.5 ≈ 0.61.
                float galaxyHalo = (float) Math.exp(-(depth - 0.85f) * (depth - 0.85f) / 0.02f);
                float starH = 0.1f + 0.22f * shardFade * (1f - depth) + 0.16f * galaxyHalo;
                float starS = 1f;
                float starV = 0.92f - 0.16f * coreReheat;
                float starA = 0.7f - 0.4f * coreReheat;
                // Only the first packArgb argument is scaled by shardGate.
                int starColor = SeededNoise.packArgb(starH * shardGate, starS, starV, starA);

                MachineParts.addPoseQuad(MeshTexture.SOFT, MeshTexture.GRID_1X1, 0,
                    px, py, pz,
                    shardLen, 0f, starColor);
            }
        }

        // Spark particles spreading out with the shell.
        if (!(shell1 < 0.01f)) {
            // The count reaches 20000 once shell1 ≥ 2/3; shell1 0.4 gives 12000, truncated by the
            // int cast.
            final int PARTICLES = (int) (20000 * Math.min(1f, shell1 * 1.5f));
            float flowAng = 0f;
            if (rocks.useSpin) {
                // flowAng is the spin projection's angle in the tangent/bitangent frame.
                float fdz = rocks.projX * bitangentX + rocks.projY * bitangentY + rocks.projZ * bitangentZ;
                float fdx = rocks.projX * tangentX + rocks.projY * 0f + rocks.projZ * tangentZ;
                flowAng = (float) Math.atan2(fdz, fdx);
            }
            for (int i = 0; i < PARTICLES; i++) {
                float theta = SeededNoise.noiseUnit(53L, i, 311) * tau;
                // With spin, particles whose channel 324 is under 0.22 are re-aimed to within ±1.2
                // rad of flowAng.
                boolean frontLobe = rocks.useSpin && SeededNoise.noiseUnit(53L, i, 324) < 0.22f;
                if (frontLobe) theta = flowAng + SeededNoise.noiseRange(53L, i, 325, -1.2f, 1.2f);
                // The 1.6 power pushes radial toward its 0.08 floor.
                float radial = 0.08f + 0.92f * (float) Math.pow(SeededNoise.noiseUnit(53L, i, 312), 1.6f);
                float ct = (float) Math.cos(theta), st = (float) Math.sin(theta);
                float dx = tangentX * ct + bitangentX * st;
                float dy = ct * 0f + bitangentY * st;
                float dz = tangentZ * ct + bitangentZ * st;
                float raw = (SeededNoise.noiseUnit(53L, i, 313) + SeededNoise.noiseUnit(53L, i, 318) + SeededNoise.noiseUnit(53L, i, 320) - 1.5f) * 2f;
                // tone is Math.round(raw·2)/2 clamped to ±1, so it moves in half steps: raw 0.3
                // gives 0.5, and raw 0.8 gives 1.0.
                float tone = Math.max(-1f, Math.min(1f, Math.round(raw * 8f * 0.25f) / 2f));
                // Of the particles at tone ±1, those with channel 326 below 0.5 are dropped.
                if (Math.abs(tone) > 0.9f && SeededNoise.noiseUnit(53L, i, 326) < 0.5f) continue;
                // Front-lobe particles have their depth offset multiplied by 1 + radial, which
                // ranges 1.08..2.
                float compress = frontLobe ? radial + 1f : 1f;
                float depthOffset = (tone + SeededNoise.noiseRange(53L, i, 323, -0.06f, 0.06f)) * scaleByNoise(radial, coreBrightness) * compress * s;
                float facing = dx * lightX + dy * lightY + dz * lightZ;
                // d jitters ±2% and is pulled in by up to 45% on the side facing away from the
                // light (facing -1 gives 0.55).
                float d = shockR * radial * SeededNoise.noiseRange(53L, i, 322, 0.98f, 1.02f) * (1f - 0.45f * Math.max(0f, -facing));
                float px = rocks.tintR + dx * d + normalX * depthOffset;
                float py = rocks.tintG + dy * d + normalY * depthOffset;
                float pz = rocks.tintB + dz * d + normalZ * depthOffset;
                if (!MachineParts.isFacing(px, py, pz, rocks.baseScale * 0.11f)) continue;
                float pr = (float) Math.sqrt(px * px + py * py + pz * pz);
                // With MachineParts.lighting off, particles closer to the origin than
                // 0.55·baseScale are dropped.
                if (!MachineParts.lighting && pr < rocks.baseScale * 0.55f) continue;
                if (!MachineParts.isInFrustum(px, py, pz, 18f * shockPxScale * pr)) continue;
                // nStream steps up as easedProgress grows, and each step reselects the deform
                // noise index. With channel 314 at 0.3, nStream stays 0 until easedProgress
                // reaches 0.8, so each particle's deform jumps at its own time.
                int nStream = (int) Math.floor(rocks.easedProgress * 0.5f + SeededNoise.noiseUnit(53L, i, 314) * 2f);
                float deform = 0.5f + 0.5f * SeededNoise.noiseUnit(53L, i * 7 + nStream * 7919, 315);
                // amp falls with radius and by 35% over t 3.5..6.5; particles below 0.02 are
                // skipped.
                float amp = shell1 * (0.55f + 0.45f * (1f - radial)) * deform * (1f - 0.35f * SeededNoise.smoothstep(3.5f, 6.5f, t));
                if (amp < 0.02f) continue;
                float ph = SeededNoise.noiseUnit(53L, i, 316);
                // ph under 0.1 switches the colour channels; ph over 0.9 adds 1.5 to the
                // brightness factor and 2.6× to the size.
                boolean hot = ph < 0.1f;
                boolean hotExtra = ph > 0.9f;
                float cHot1 = hot ? 0.98f - 0.1f * coreReheat : 0.92f - 0.16f * coreReheat;
                float cHot2 = hot ? 0.9f - 0.3f * coreReheat : 0.7f - 0.35f * coreReheat;
                float core = 1f - SeededNoise.smoothstep(3f, 5f, t);
                // The early core bonus peaks near the centre: radial 0.08 adds about 1.45, while
                // radial 1 gives about -0.27. It fades out by t 5.
                float hot1 = Math.min(1f, amp * (2.2f + 1.1f * SeededNoise.smoothstep(2.5f, 4f, t)) * (1f + core * (1.8f * (float) Math.exp(-(radial * radial) / 0.25f) - 0.3f) + (hotExtra ? 1.5f : 0f)));
                float hueShift = 1f;
                int cAttack = SeededNoise.packArgb(hot1, hueShift, cHot1, cHot2);
                float baseSize = (0.9f + 2.2f * SeededNoise.noiseUnit(53L, i, 319)) * (hotExtra ? 2.6f : 1f) * shockPxScale * pr;
                float maxScreen = 16f * shockPxScale * pr;
                float minScreen = 6f * shockPxScale * pr;

                // drag is clamped to 6..16 units of shockPxScale·pr and then raised to at least
                // 2·baseSize. A streak is drawn only above 2.4·baseSize: baseSize 1.5 units gives
                // drag ≥ 6 > 3.6, so a streak, while a hotExtra baseSize of 8 units caps drag at
                // 16 < 19.2, so a sprite.
                float drag = Math.max(shockSpeed * radial * 0.6f, minScreen);
                drag = Math.min(drag, maxScreen);
                drag = Math.max(drag, baseSize * 2f);
                if (drag > baseSize * 2.4f) {
                    MachineParts.addGlow(MeshTexture.SPARK,
                        px, py, pz, sideX, sideY, sideZ,
                        drag, baseSize, cAttack, cAttack);
                } else {
                    MachineParts.addSprite(MeshTexture.SPARK, 0.25f, 0f, 0.5f, 0.25f,
                        px, py, pz,
                        baseSize * 1.3f, baseSize * 1.3f, 0f, cAttack);
                }
            }
        }

        // Sparks thrown off along the shock line.
        float sprayGate = shell1 * SeededNoise.smoothstep(0.6f, 2f, t) * (1f - 0.6f * SeededNoise.smoothstep(3.5f, 5.5f, t));
        if (!(sprayGate < 0.01f)) {
            float vlen2 = Math.max(1e-4f, (float) Math.sqrt(rocks.tintR * rocks.tintR + rocks.tintG * rocks.tintG + rocks.tintB * rocks.tintB));
            float vx2 = rocks.tintR / vlen2, vy2 = rocks.tintG / vlen2, vz2 = rocks.tintB / vlen2;
            // Same line direction as the shock line above, recomputed here.
            float hx2 = normalY * vz2 - normalZ * vy2, hy2 = normalZ * vx2 - normalX * vz2, hz2 = normalX * vy2 - normalY * vx2;
            float hl = (float) Math.sqrt(hx2 * hx2 + hy2 * hy2 + hz2 * hz2);
            if (!(hl < 1e-4f)) {
                hx2 /= hl; hy2 /= hl; hz2 /= hl;
                float hotSign = 0f;
                if (rocks.useSpin) hotSign = hx2 * rocks.projX + hy2 * rocks.projY + hz2 * rocks.projZ;
                final int SHOCK_SAMPLES = 4000;
                for (int i = 0; i < SHOCK_SAMPLES; i++) {
                    float a = -0.95f + 1.9f * SeededNoise.noiseUnit(53L, i, 331);
                    // This is rejection sampling: a sample is kept when channel 332 × 1.5 ≤ crowd.
                    // With hotSign 0 that keeps values under 2/3; with hotSign 1 the positive side
                    // keeps all values and the negative side keeps values under 1/3.
                    float crowd = 1f + 0.5f * hotSign * Math.signum(a);
                    if (SeededNoise.noiseUnit(53L, i, 332) * 1.5f > crowd) continue;
                    float px = rocks.tintR + hx2 * shockR * a;
                    float py = rocks.tintG + hy2 * shockR * a;
                    float pz = rocks.tintB + hz2 * shockR * a;
                    if (!MachineParts.isFacing(px, py, pz, rocks.baseScale * 0.33f)) continue;
                    float pd = (float) Math.sqrt(px * px + py * py + pz * pz);
                    float ud = SeededNoise.noiseUnit(53L, i, 333);
                    // drop runs from -30 at ud 0 to 190 at ud 1, times crowd, and is 35% smaller
                    // at the line ends. A positive drop moves along -normal and a negative one
                    // along +normal.
                    float drop = (-30f + 220f * (float) Math.pow(ud, 1.4f)) * crowd * (1f - 0.35f * Math.abs(a));
                    float friction = shockPxScale;
                    px -= normalX * drop * friction * pd;
                    py -= normalY * drop * friction * pd;
                    pz -= normalZ * drop * friction * pd;
                    float lp = (float) Math.sqrt(px * px + py * py + pz * pz);
                    // The frustum margin uses the distance after the drop.
                    if (!MachineParts.isInFrustum(px, py, pz, 4f * friction * lp)) continue;
                    int nStream = (int) Math.floor(rocks.easedProgress * 0.5f + SeededNoise.noiseUnit(53L, i, 334) * 2f);
                    float deform = 0.55f + 0.45f * SeededNoise.noiseUnit(53L, i * 7 + nStream * 7919, 335);
                    // The last factor dims sparks within |a| < 0.25 of the centre to as low as
                    // 0.6.
                    float amp = sprayGate * deform * (1f - 0.45f * ud) * (1f - 0.3f * Math.abs(a)) *
                        (0.6f + 0.4f * SeededNoise.smoothstep(0.05f, 0.25f, Math.abs(a)));
                    if (amp < 0.02f) continue;

                    float phI = SeededNoise.noiseUnit(53L, i, 336);
                    boolean hotI = phI < 0.12f;
                    float hotHB = hotI ? 0.98f - 0.1f * coreReheat : 0.8f - 0.14f * coreReheat;
                    float hotHR = hotI ? 0.9f - 0.3f * coreReheat : 0.36f - 0.2f * coreReheat;
                    int cShock = SeededNoise.packArgb(Math.min(1f, amp * 2f), 1f, hotHB, hotHR);
                    float shockBase = (1.1f + 0.8f * SeededNoise.noiseUnit(53L, i, 337)) * friction * lp;
                    MachineParts.addSprite(MeshTexture.SPARK, 0.25f, 0f, 0.5f, 0.25f,
                        px, py, pz,
                        shockBase * 1.3f, shockBase * 1.3f, 0f, cShock);
                }
            }
        }

        // Expanding ring of the second shell.
        if (!(shell2 < 0.01f)) {
            // ringGlow fades in over t 0.6..1.6 and out over t 3.6..5.4.
            float ringGlow = shell2 * SeededNoise.smoothstep(0.6f, 1.6f, t) * (1f - SeededNoise.smoothstep(3.6f, 5.4f, t));
            // Without spin, the tangent stands in as the flow direction.
            float flowX = rocks.useSpin ? rocks.projX : tangentX;
            float flowY = rocks.useSpin ? rocks.projY : 0f;
            float flowZ = rocks.useSpin ? rocks.projZ : tangentZ;
            // Index 0 gives the same phase for every segment.
            float ringPhase = SeededNoise.noiseUnit(53L, 0, 321) * tau;
            // innerWidth is 54 early on (at coreReheat 0) and settles at 30 − 6·coreReheat after t
            // 6. outerWidth goes from 190 down to 158.
            float innerWidth = (30f - 6f * coreReheat) * (1f + 0.8f * (1f - SeededNoise.smoothstep(3f, 6f, t)));
            float outerWidth = 190f - 40f * coreReheat;
            // Same in-plane projection of the negated view as the light vector.
            float ux = -rocks.viewX;
            float uy = -rocks.viewY;
            float uz = -rocks.viewZ;
            float udp = ux * normalX + uy * normalY + uz * normalZ;
            ux -= normalX * udp;
            uy -= normalY * udp;
            uz -= normalZ * udp;
            float ul = Math.max(1e-4f, (float) Math.sqrt(ux * ux + uy * uy + uz * uz));
            ux /= ul;
            uy /= ul;
            uz /= ul;
            final int RING_SEGMENTS = 220;
            for (int i = 0; i < RING_SEGMENTS; i++) {
                float ang0 = i * tau / 220f;
                float ang1 = (i + 1) * tau / 220f;
                float cos0 = (float) Math.cos(ang0);
                float sin0 = (float) Math.sin(ang0);
                float cos1 = (float) Math.cos(ang1);
                float sin1 = (float) Math.sin(ang1);
                float p0x = rocks.tintR + (tangentX * cos0 + bitangentX * sin0) * shockR;
                float p0y = rocks.tintG + (cos0 * 0f + bitangentY * sin0) * shockR;
                float p0z = rocks.tintB + (tangentZ * cos0 + bitangentZ * sin0) * shockR;
                float p1x = rocks.tintR + (tangentX * cos1 + bitangentX * sin1) * shockR;
                float p1y = rocks.tintG + (cos1 * 0f + bitangentY * sin1) * shockR;
                float p1z = rocks.tintB + (tangentZ * cos1 + bitangentZ * sin1) * shockR;
                if (!MachineParts.isFacing(p0x, p0y, p0z, rocks.baseScale * 0.11f) || !MachineParts.isFacing(p1x, p1y, p1z, rocks.baseScale * 0.11f)) continue;
                // Width scaling uses the p1 end's distance.
                float pd = (float) Math.sqrt(p1x * p1x + p1y * p1y + p1z * p1z);
                float mid = (ang0 + ang1) * 0.5f;
                // lobe varies 0.84..1 with a single bump at ringPhase; ripple varies 0.88..1 with
                // seven bumps per turn.
                float lobe = 0.92f + 0.08f * (float) Math.cos(mid - ringPhase);
                float ripple = 0.94f + 0.06f * (float) Math.sin(mid * 7f + ringPhase * 3f);
                float cm = (float) Math.cos(mid);
                float sm = (float) Math.sin(mid);
                float viewDot = (tangentX * cm + bitangentX * sm) * ux
                    + (cm * 0f + bitangentY * sm) * uy + (tangentZ * cm + bitangentZ * sm) * uz;
                float flowFacing = (tangentX * cm + bitangentX * sm) * flowX
                    + (cm * 0f + bitangentY * sm) * flowY + (tangentZ * cm + bitangentZ * sm) * flowZ;
                // Segments fade as viewDot falls from -0.1 to -0.6, so the arc facing away from u
                // is dropped.
                float ringAmp = shell2 * lobe * ripple * SeededNoise.smoothstep(-0.6f, -0.1f, viewDot);
                if (ringAmp < 0.01f) continue;
                float sdx = p1x - p0x;
                float sdy = p1y - p0y;
                float sdz = p1z - p0z;
                float sl = (float) Math.sqrt(sdx * sdx + sdy * sdy + sdz * sdz);
                int edgeColor = SeededNoise.packArgb(0.55f * ringAmp, 0.95f, 0.66f - 0.12f * coreReheat,
                    0.2f - 0.08f * coreReheat);
                int coreColor = SeededNoise.packArgb(Math.min(1f, 1.5f * ringAmp), 1f, 0.86f - 0.06f * coreReheat,
                    0.32f - 0.1f * coreReheat);
                // Draw order is the wide edge, the optional glow, then core beams at 1.0 and 0.7 ×
                // innerWidth. All start at p1 with vector p1 − p0.
                MachineParts.addBeam(MeshTexture.SOFT, p1x, p1y, p1z, sdx, sdy, sdz, sl,
                    outerWidth * shockPxScale * pd, edgeColor, edgeColor);
                if (ringGlow > 0.01f) {
                    // The glow shows on the arc facing the flow, and after t 3.5 on the whole
                    // ring; min caps the summed bias at 1.
                    float glowBias = SeededNoise.smoothstep(-0.2f, 0.4f, flowFacing)
                        + SeededNoise.smoothstep(2f, 3.5f, t);
                    float glowAmp = ringGlow * Math.min(1f, glowBias);
                    if (glowAmp > 0.01f) {
                        // The glow is shifted 40 scaled units along -normal.
                        float glowLift = 40f * shockPxScale * pd;
                        int glowColor = SeededNoise.packArgb(Math.min(1f, 0.6f * glowAmp), 1f, 0.9f, 0.6f);
                        MachineParts.addBeam(MeshTexture.SOFT, p1x - normalX * glowLift, p1y - normalY * glowLift,
                            p1z - normalZ * glowLift, sdx, sdy, sdz, sl,
                            90f * shockPxScale * pd, glowColor, glowColor);
                    }
                }
                MachineParts.addBeam(MeshTexture.SOFT, p1x, p1y, p1z, sdx, sdy, sdz, sl,
                    innerWidth * shockPxScale * pd, coreColor, coreColor);
                MachineParts.addBeam(MeshTexture.SOFT, p1x, p1y, p1z, sdx, sdy, sdz, sl,
                    innerWidth * 0.7f * shockPxScale * pd, coreColor, coreColor);
            }
        }
    }

    /**
     * Gives 0.26·thick for depth ≤ 0.1 and 0.10·thick for depth ≥ 0.7; with thick 0.55 that is
     * 0.143 and 0.055. It scales the shard front offset and the particle depthOffset.
     */
    public static float scaleByNoise(float depth, float thick) {
        return (0.26f - 0.16f * SeededNoise.smoothstep(0.1f, 0.7f, depth)) * thick;
    }
}
