/*
 * Builds each frame's title-sequence sprites, beams and sparks around a gold coin, together with
 * the lighting and uniform data for the title pass. Two static instances carry the shared state:
 * main, which holds most of it, and aux, a smaller coin drawn only near the end of the window.
 * updateFrame runs every frame: it resets the frame's parts, returns early outside the 430–504
 * window, fixes the coin orientation once, then fills main's lighting bits and uniform block,
 * emits geometry, calls the renderers in the same package and copies the bits into the frame.
 * fillUniforms reads the block that updateFrame filled (zeros when it was not filled) and adds
 * slot envelopes and camera vectors. The static frustumReady flag means the orientation is
 * computed once.
 */
package com.selvitec.client.star.gravitia;

import java.util.Arrays;
import java.util.function.BiConsumer;

/*
 * The gold coin title sequence: per-frame core, halo, spark, beam and ember
 * geometry around the title star, plus the shader uniforms for the title pass.
 * Two instances exist: the main coin and a smaller auxiliary one.
 */
public final class GoldTitleRocks {
    /**
     * Tilt and yaw in radians, used once to turn the camera up axis of the pose at 430 into the
     * coin normal and the projected spin axis.
     */
    private static final float TILT = (float) Math.toRadians(16.0);
    private static final float YAW = (float) Math.toRadians(10.0);

    /**
     * Static mutable singletons: main (scale 3) receives nearly all the state below, and aux
     * (scale 2) receives only the copied orientation, centre, camera axes and contracting time
     * values.
     */
    private static GoldTitleRocks main = new GoldTitleRocks(3.0f);
    private static GoldTitleRocks aux = new GoldTitleRocks(2.0f);

    public final float baseScale;                 // 3.0 main, 2.0 aux
    private long seed = 53L;

    // ---- per-frame mutable state ----
    public float shellRadius, easedProgress;
    /**
     * For main, the time since 430; for aux, a value mapped from the contraction in the auxiliary
     * block.
     */
    private float elapsedTime;
    public float intensity = 1.0f;
    public float rightX, rightY, rightZ, upX, upY, upZ, fwdX, fwdY, fwdZ;
    public float viewX, viewY, viewZ;
    /**
     * Stays (0,1,0) until the first active frame computes the tilted normal.
     */
    public float normalX = 0, normalY = 1, normalZ = 0;     // coin normal
    public float projX, projY, projZ;
    public boolean flipped;
    /**
     * When false, rotAngle is 0, so the ignition cloud lies along the t0 axis instead of the
     * projected spin axis.
     */
    public boolean useSpin = true;                          // orient the ignition cloud by the projected axis
    public float tintR, tintG, tintB;
    /**
     * Its channels are divided by 255, 244 and 220, so for 0xFFF4DC each of rr, gg and bb comes
     * out at exactly 1.0.
     */
    private int colorRgb = 0xFFF4DC;                        // warm white
    public final MachineBits coreBits = new MachineBits();  // core program
    public final MachineBits haloBits = new MachineBits();  // halo program
    /**
     * Twenty-four floats that fillUniforms publishes as six groups of four, P0 to P5.
     */
    private float[] uniformBuf = new float[24];
    /**
     * Set true only after the block is refilled; set false outside the window or when the envelope
     * is near zero, which makes fillUniforms publish zeros.
     */
    private boolean uniformsReady;
    /**
     * Scratch buffers reused across calls; each loop iteration overwrites dirBuf in place so the
     * hot loops allocate nothing.
     */
    public final float[] dirBuf = new float[3];
    public final float[] rgbaBuf = new float[4];
    /**
     * Set once by the first active frame, and nothing in this class clears it again.
     */
    private static boolean frustumReady;
    /**
     * Three title slots, with start times relative to time 474, full lengths and widths; slot k is
     * live only while (localTime - slotStart[k]) / 12 lies strictly inside (0, 1).
     */
    private static final float[] slotStart = {1.0f, 7.0f, 13.0f};
    private static final float[] slotLen = {14.6f, 12.0f, 9.0f};
    private static final float[] slotWid = {1.0f, 0.8f, 0.65f};

    /**
     * Private, so only main and aux ever exist.
     */
    private GoldTitleRocks(float baseScale) {
        this.baseScale = baseScale;
    }

    /* ---------------- engine update path (per frame) ---------------- */

    /*
     * Repaint the field for the current frame.
     */
    public static void updateFrame(float excludedTime, GravitiaMesh.Vec frame) {
        // Counts and flags are cleared first, so a frame that leaves at the window check still
        // hands over empty parts with timing and writeDistance false.
        frame.goldPart.quadCount = 0;
        frame.goldPartAlt.quadCount = 0;
        frame.timing = false;
        frame.writeDistance = false;
        // Called before the window check, so the frustum and the core bits it receives are updated
        // on every frame, including inactive ones.
        MachineParts.setFrustum(frame.right, frame.up, frame.forward,
                frame.tanHalfFov, frame.aspect,
                frame.goldPart, frame.goldPartAlt, main.coreBits);
        float time = excludedTime;
        // Written as a negation so that a NaN time also takes the early exit.
        if (!(time >= 430 && time < 504)) {              // active window 430–504
            main.uniformsReady = false;
            return;
        }
        // The orientation comes from the fixed camera pose at time 430, not the current one, so
        // the coin keeps one world orientation for the whole sequence.
        if (!frustumReady) {
            SpaceBodies.Pose pose = GravitiaPath.poseAt(430);
            main.rightX = (float) pose.camRight.x;
            main.rightY = (float) pose.camRight.y;
            main.rightZ = (float) pose.camRight.z;
            main.upX = (float) pose.camUp.x;
            main.upY = (float) pose.camUp.y;
            main.upZ = (float) pose.camUp.z;
            main.fwdX = (float) pose.camFwd.x;
            main.fwdY = (float) pose.camFwd.y;
            main.fwdZ = (float) pose.camFwd.z;
            // The view vector is the unit direction from the origin to the eye of that pose.
            SpaceBodies.Vec eye = pose.eye.normalized();

            main.viewX = (float) eye.x;
            main.viewY = (float) eye.y;
            main.viewZ = (float) eye.z;

            // coin normal: camera up tilted toward right, then toward forward
            float cPitch = (float) Math.cos(TILT), sPitch = (float) Math.sin(TILT);
            float cYaw = (float) Math.cos(YAW), sYaw = (float) Math.sin(YAW);
            // u is the up axis rotated by TILT within the up–right plane; the normal then rotates
            // u by YAW within the u–forward plane.
            float ux = main.upX * cPitch - main.rightX * sPitch;
            float uy = main.upY * cPitch - main.rightY * sPitch;
            float uz = main.upZ * cPitch - main.rightZ * sPitch;
            main.normalX = ux * cYaw - main.fwdX * sYaw;
            main.normalY = uy * cYaw - main.fwdY * sYaw;
            main.normalZ = uz * cYaw - main.fwdZ * sYaw;
            // Dividing by the length keeps the normal unit even if the pose axes are not exactly
            // orthonormal.
            float nLen = (float) Math.sqrt(main.normalX * main.normalX
                    + main.normalY * main.normalY + main.normalZ * main.normalZ);
            main.normalX /= nLen;
            main.normalY /= nLen;
            main.normalZ /= nLen;
            // The spin axis is the right axis rotated by the same TILT in the right–up plane; it
            // sets the screen spin angles in u[15] and u[23] and the cloud's rotAngle.
            main.projX = main.rightX * cPitch + main.upX * sPitch;
            main.projY = main.rightY * cPitch + main.upY * sPitch;
            main.projZ = main.rightZ * cPitch + main.upZ * sPitch;
            main.flipped = true;

            // the auxiliary coin shares the main coin's orientation
            aux.normalX = main.normalX;
            aux.normalY = main.normalY;
            aux.normalZ = main.normalZ;
            aux.projX = main.projX;
            aux.projY = main.projY;
            aux.projZ = main.projZ;
            aux.viewX = main.viewX;
            aux.viewY = main.viewY;
            aux.viewZ = main.viewZ;
            aux.flipped = false;
            frustumReady = true;
        }
        // localTime is 0 at time 430; shellRadius stops growing at 44, so time 480 gives localTime
        // 50 but shellRadius 44.
        float localTime = time - 430;

        main.elapsedTime = localTime;
        main.shellRadius = Math.min(localTime, 44);
        // easedProgress eases the uncapped elapsed time and drives the oscillations (pulse,
        // shimmer, blink) below.
        main.easedProgress = GoldEase.easeSoftLimit(main.elapsedTime);
        // earthRel goes into tintR/G/B, and the code uses these three as the coin's centre: every
        // quad, beam, spark and particle below is offset from them.
        main.tintR = frame.earthRel[0];
        main.tintG = frame.earthRel[1];
        main.tintB = frame.earthRel[2];

        // ---- dynamic shell lights ----
        float titleTime = time - 474f;
        // MachineLights reads main and titleTime here; the lighting flag stays off until the halo,
        // core and rays are emitted.
        MachineLights.configure(main, titleTime);
        MachineParts.lighting = false;

        // ---- core cloud (surfel program) + halo ----
        float sR = GoldEase.easeSoftLimit(main.shellRadius);
        float size = main.baseScale;
        float envelope = GoldEase.envelopeScale(sR, main.intensity);   // outer envelope
        float anis = GoldEase.fadeWindow(sR);
        float rr = ((main.colorRgb >> 16) & 0xFF) / 255f;
        float gg = ((main.colorRgb >> 8) & 0xFF) / 244f;
        float bb = ((main.colorRgb) & 0xFF) / 220f;
        float dim = MachineLights.dimming;
        MachineBits c = main.coreBits;
        // These three hold the coin centre, and copyBitsToPart writes them into the part's
        // lightPos, so the core and halo lights sit at the coin.
        c.baseAlpha = main.tintR;
        c.phaseShift = main.tintG;
        c.pulseLevel = main.tintB;
        // Becomes the part's reach: 4.2 for the main core and 12 for the halo.
        c.shineExponent = size * 1.4f;
        float tBright = 0.6f * envelope * dim;
        c.baseIntensity = rr * tBright;
        c.ambientFactor = gg * tBright * 0.62f;
        c.diffuseFactor = bb * tBright * 0.18f;
        c.specularFactor = 0.7f;
        c.setLightDirection(MachineParts.rightX, MachineParts.rightY, MachineParts.rightZ, MachineParts.upX, MachineParts.upY, MachineParts.upZ, MachineParts.viewX, MachineParts.viewY, MachineParts.viewZ);
        // copyBitsToPart multiplies the tint by the rim factor, so the core key colour is (0.025,
        // 0.026, 0.036).
        c.rimFactor = 0.05f;
        c.tintRed = 0.5f;
        c.tintGreen = 0.52f;
        c.tintBlue = 0.72f;
        c.fogDensity = 0.09f;
        c.exposure = 1.0f;

        MachineBits h = main.haloBits;
        h.baseAlpha = main.tintR;
        h.phaseShift = main.tintG;
        h.pulseLevel = main.tintB;
        h.shineExponent = size * 4.0f;
        float hBright = Math.min(1, envelope) * dim;
        h.baseIntensity = rr * 0.95f * hBright;
        h.ambientFactor = gg * 0.95f * hBright;
        h.diffuseFactor = bb * 0.95f * hBright;
        h.specularFactor = 1.3f;
        // Exposure becomes the part ramp at the end of the frame: 1 for the core and 0 for the
        // halo.
        h.exposure = 0.0f;
        h.setLightDirection(MachineParts.rightX, MachineParts.rightY, MachineParts.rightZ, MachineParts.upX, MachineParts.upY, MachineParts.upZ, MachineParts.viewX, MachineParts.viewY, MachineParts.viewZ);
        h.rimFactor = 0.06f;
        h.tintRed = 0.9f;
        h.tintGreen = 0.6f;
        h.tintBlue = 0.35f;
        h.fogDensity = 0.04f;

        // With no envelope, no core quads are emitted and the uniform block is marked stale, but
        // the renderers and the beam, spark and cloud sections below still run.
        if (envelope <= 0.001f) {
            main.uniformsReady = false;
        } else {
            // The outer halo appears only once the fade window is above 0.01.
            if (anis > 0.01f) {   // outer halo
                MachineParts.addPoseQuad(MeshTexture.SOFT, MeshTexture.GRID_1X1, 0,
                        main.tintR, main.tintG, main.tintB,
                        size * 1.1f, 0,
                        SeededNoise.packArgb(0.08f * anis, 1.0f, 0.80f, 0.35f));
            }
            // core glow, dimmed slightly while a flash runs
            float flash = MachineLights.getGlow();
            // The core glow shrinks from size 0.45 to 0.225 on the main coin as flash goes from 0
            // to 1, while its alpha rises by 0.25·flash.
            MachineParts.addPoseQuad(MeshTexture.SOFT, MeshTexture.GRID_1X1, 0,
                    main.tintR, main.tintG, main.tintB,
                    size * 0.15f * (1 - 0.5f * flash), 0,
                    SeededNoise.packArgb(
                            (0.45f + 0.3f * SeededNoise.smoothstep(3, 8, sR) + 0.25f * flash) * Math.min(1, envelope) * dim,
                            1.0f - 0.10f * flash, 0.99f, 0.94f + 0.06f * flash));

            // spark rays around the core, fading in with the envelope
            float rest = SeededNoise.smoothstep(0.2f, 0.9f, sR) * Math.min(1, envelope);
            if (!(rest <= 0.01f)) {
                float[] dir = main.dirBuf;                            // allocation-free hot path
                float settle = SeededNoise.smoothstep(3, 8, sR);
                // Twelve rays, indices 0 to 11.
                float rays = 12;
                // Rays lengthen by up to 20% as sR moves from 12 to 26.
                float length = 1 + 0.2f * SeededNoise.smoothstep(12, 26, sR);   // long rays on large shells
                float brightness = MachineLights.getGlow();
                float pulseScale = 1 - 0.55f * brightness;
                // rest is dimmed again by the glow and the light dimming, so a second threshold
                // check is needed before the loop.
                rest *= (1 - 0.4f * brightness) * MachineLights.dimming;
                if (!(rest <= 0.01f)) {
                    for (int r = 0; r < rays; r++) {
                        // The seed 53, the ray index and the salt 501 fix each ray's direction, so
                        // a ray keeps its direction from frame to frame.
                        SeededNoise.randomSpherePoint(53L, r, 501, dir);   // random-sphere sampling
                        float pulse = 1 + 0.12f * (float) Math.sin(main.easedProgress * 0.35f + r * 1.7f) * settle;
                        // The distance blends an onset range with a settled range by settle, then
                        // pulses by ±12% once the rays settle.
                        float dist = size * (SeededNoise.noiseRange(53L, r, 502, 0.10f, 0.24f) * (1 - settle) + SeededNoise.noiseRange(53L, r, 507, 0.13f, 0.24f) * settle) * length * pulse * pulseScale;
                        float rsz = size * (SeededNoise.noiseRange(53L, r, 503, 0.22f, 0.34f) * (1 - settle) + SeededNoise.noiseRange(53L, r, 508, 0.22f, 0.32f) * settle) * length * pulseScale;
                        float rot = SeededNoise.noiseUnit(53L, r, 504) * (float) (Math.PI * 2)
                                + sR * SeededNoise.noiseRange(53L, r, 505, -0.03f, 0.03f);
                        int rowOff;
                        // During onset the row is 1 + min(2, floor(0.75·sR)): sR 0 gives row 1, sR
                        // 2 gives row 2, and sR 3 and above give row 3.
                        if (sR < 4) {
                            // onset: step through the first sprite rows
                            rowOff = 1 + Math.min(2, (int) (sR * 0.75f));
                        } else {
                            // settled: a slow triangle oscillation over the later rows
                            float motion = (Math.max(0, main.elapsedTime) * 0.65f + SeededNoise.noiseUnit(53L, r, 506) * 4) % 4f;
                            rowOff = 3 + (int) (motion < 2 ? motion : 4 - motion);
                        }
                        // These become the last two colour arguments of packArgb and cool slightly
                        // as the rays settle.
                        float a0 = 0.7f - 0.06f * settle;
                        float a1 = 0.14f - 0.04f * settle;
                        MachineParts.addPoseQuad(MeshTexture.FIRE, MeshTexture.GRID_5X5, rowOff,
                                main.tintR + dir[0] * dist, main.tintG + dir[1] * dist, main.tintB + dir[2] * dist,
                                rsz, rot,
                                SeededNoise.packArgb((0.30f + 0.15f * settle) * rest, 1.0f, a0, a1));
                    }
                }
            }

            // The block is laid out as P0 = centre and brightness, P1 = core radius, outer radius,
            // a constant 1.4 and eased time, P2 to P3 = fades, seeded phase and spin, P4 = coin
            // normal and ring radius, P5 = the later spin terms.
            float[] u = main.uniformBuf;                                     // refill uniform block
            u[0] = main.tintR;
            u[1] = main.tintG;
            u[2] = main.tintB;
            u[3] = envelope * dim;
            u[4] = size * (0.14f - 0.02f * anis) * (1 - 0.65f * flash);
            u[5] = size * 0.75f;
            u[6] = 1.4f;
            // This recomputes the same eased value that was stored in main.easedProgress at the
            // top of the active branch.
            u[7] = GoldEase.easeSoftLimit(main.elapsedTime);
            u[8] = anis;
            u[9] = 0.004f * (1 - SeededNoise.smoothstep(6, 9, sR)) * Math.min(1, envelope);
            u[10] = 0.12f + 0.88f * SeededNoise.smoothstep(3, 12, sR);
            // A per-seed constant phase, identical on every frame.
            u[11] = SeededNoise.noiseUnit(53L, 0, 61) * 97.0f;
            u[12] = 96.0f;
            u[13] = 0.0f;
            // This term rises for sR from 0 to 0.8 and falls away between 4 and 10.
            u[14] = 0.30f * SeededNoise.smoothstep(0, 0.8f, sR) * (1 - SeededNoise.smoothstep(4, 10, sR));
            // Projecting the spin axis onto the camera right and up axes gives its screen angle;
            // u[15] adds an offset of 2.3 radians and u[23] keeps the raw angle.
            float spinX = main.projX * MachineParts.rightX + main.projY * MachineParts.rightY + main.projZ * MachineParts.rightZ;   // projected axis in screen space
            float spinY = main.projX * MachineParts.upX + main.projY * MachineParts.upY + main.projZ * MachineParts.upZ;
            u[15] = (float) Math.atan2(spinY, spinX) + 2.3f;
            u[16] = main.normalX;                                          // coin normal
            u[17] = main.normalY;
            u[18] = main.normalZ;
            u[19] = size * (1.2f + 2.6f * SeededNoise.expApproach(sR - 2.5f, 6.0f));
            // This term is non-zero only while sR lies between 4.5 and 13.5.
            u[20] = 0.42f * Math.min(1, main.intensity) * SeededNoise.smoothstep(4.5f, 7.5f, sR) * (1 - SeededNoise.smoothstep(8.0f, 13.5f, sR));
            u[21] = size * 0.16f;
            u[22] = 0.0f;
            u[23] = (float) Math.atan2(spinY, spinX);
            main.uniformsReady = true;
        }

        // Shell lighting is switched on just for the renderers and the cloud below, then switched
        // off again after the burst and intro renderers.
        MachineParts.lighting = MachineLights.isActive();
        GoldRocksFade.renderGoldRocks(main);
        GoldRocksStroke.renderRocks(main);

        // ---- ignition beams, drifting sparks, ember cloud ----
        float ringShell = GoldEase.easeSoftLimit(main.shellRadius);
        float ringSize = main.baseScale;
        // ringFade is 1 until ringShell reaches 36 and 0 from 56 on; no ring geometry is drawn
        // before ringShell 2.
        float ringFade = Math.min(1, main.intensity) * (1 - SeededNoise.smoothstep(36, 56, ringShell));
        if (!(ringFade <= 0.01f) && !(ringShell < 2.0f)) {
            float lx = main.normalX, ly = main.normalY, lz = main.normalZ;     // local face basis
            // With world up (0,1,0), n × up = (-nz, 0, nx), so t0 has no y part; a near-vertical
            // normal falls back to (1,0,0).
            float lLen = (float) Math.sqrt(lz * lz + lx * lx);
            float ltx = lLen < 1.0e-4f ? 1 : -lz / lLen, ltz = lLen < 1.0e-4f ? 0 : lx / lLen;   // t0 = n x worldUp
            // t1 = n × t0, expanded with t0's y part set to 0.
            float bbx = ly * ltz, bby = lz * ltx - lx * ltz, bbz = -ly * ltx;   // t1 = n x t0
            // Pixel scale uses the larger of the coin size and the centre's distance from the
            // origin.
            float shellRx = Math.max(size, (float) Math.sqrt(main.tintR * main.tintR + main.tintG * main.tintG + main.tintB * main.tintB));
            float pxSize = MachineParts.computePixelScale(size, shellRx);
            // The view direction's component along the normal is removed; the 1e-4 floor on the
            // length prevents dividing by zero when the view lies along the normal.
            float sx = main.viewX, sy = main.viewY, sz = main.viewZ;   // view direction projected onto the face plane
            float ddot = sx * lx + sy * ly + sz * lz;
            sx -= lx * ddot;
            sy -= ly * ddot;
            sz -= lz * ddot;
            float sLen = Math.max(1.0e-4f, (float) Math.sqrt(sx * sx + sy * sy + sz * sz));
            sx /= sLen;
            sy /= sLen;
            sz /= sLen;
            // The spin axis is expressed as an angle in the (t0, t1) face basis; t0's y term drops
            // out because it is zero.
            float rotAngle = main.useSpin ? (float) Math.atan2(main.projX * bbx + main.projY * bby + main.projZ * bbz,
                    main.projX * ltx + main.projZ * ltz) : 0f;
            // sparkLen sets the scale of the strip and cloud; past ringShell 9 it also grows by
            // 0.004 per unit.
            float sparkLen = 0.30f + 0.7f * SeededNoise.expApproach(ringShell - 2.5f, 4.5f) + 0.004f * Math.max(0, ringShell - 9);
            float sparkFade = SeededNoise.smoothstep(3.0f, 8.5f, ringShell) * (1 - 0.25f * SeededNoise.smoothstep(24.0f, 34.0f, ringShell)) * ringFade;
            // Beams run 20% brighter than sparks and skip the frame when below 0.01.
            float beamFade = sparkFade * 1.2f;
            if (!(beamFade < 0.01f)) {
                float vx = -main.viewX, vy = -main.viewY, vz = -main.viewZ;
                // When the view is nearly parallel to the normal, tLen falls below 1e-4 and no
                // beams are drawn.
                float tx = ly * vz - lz * vy;                      // beam direction: n x (-view)
                float ty = lz * vx - lx * vz;
                float tz = lx * vy - ly * vx;
                float tLen = (float) Math.sqrt(tx * tx + ty * ty + tz * tz);
                if (!(tLen < 1.0e-4f)) {
                    tx /= tLen;
                    ty /= tLen;
                    tz /= tLen;
                    float sparkWidth = ringSize * 2.0f * sparkLen;
                    float beamCut = sx * ringSize * 0.25f;          // offset along the projected view
                    float beamDepth = sy * ringSize * 0.25f;
                    float beamSz = sz * ringSize * 0.25f;
                    // Thirty segments span fractions -1 to 1 in steps of 2/30; for example bi = 15
                    // covers 0 to 0.0667, giving midFrac 0.033.
                    for (int bi = 0; bi < 30; bi++) {                 // ignition beams: segmented strip across the plane
                        float fracLo = -1 + 2f * bi / 30;
                        float fracHi = -1 + 2f * (bi + 1) / 30;
                        float midFrac = Math.abs((fracLo + fracHi) * 0.5f);
                        float aX2 = main.tintR + tx * sparkWidth * fracLo + beamCut;
                        float aY2 = main.tintG + ty * sparkWidth * fracLo + beamDepth;
                        float aZ2 = main.tintB + tz * sparkWidth * fracLo + beamSz;
                        float bX2 = main.tintR + tx * sparkWidth * fracHi + beamCut;
                        float bY2 = main.tintG + ty * sparkWidth * fracHi + beamDepth;
                        float bZ2 = main.tintB + tz * sparkWidth * fracHi + beamSz;
                        // A segment is dropped unless both its end points pass the facing test.
                        if (!MachineParts.isFacing(aX2, aY2, aZ2, ringSize * 0.11f) || !MachineParts.isFacing(bX2, bY2, bZ2, ringSize * 0.11f))
                            continue;   // render-only beam cull
                        float radBase = (float) Math.sqrt(bX2 * bX2 + bY2 * bY2 + bZ2 * bZ2);
                        float bdx = bX2 - aX2, bdy = bY2 - aY2, bdz = bZ2 - aZ2;
                        float segLen = (float) Math.sqrt(bdx * bdx + bdy * bdy + bdz * bdz);
                        float beamPulse = SeededNoise.smoothstep(20, 33, ringShell);
                        // Thickness falls from 320 near the centre to about 127 at the ends
                        // (midFrac 0.967), and scales with the end point's distance from the
                        // origin.
                        float beamThick = (320 - 200f * midFrac) * (1 + 0.25f * beamPulse) * pxSize * radBase;

                        // The smoothstep from 0.06 to 0.20 gives the two central segments (midFrac
                        // 0.033) zero alpha, leaving a gap at the coin, while the far end fades
                        // from 0.75 on.
                        int beamArgb = SeededNoise.packArgb(beamFade * (0.26f - 0.15f * midFrac)
                                        * (1 - SeededNoise.smoothstep(0.75f, 1.05f, midFrac))
                                        * SeededNoise.smoothstep(0.06f, 0.20f, midFrac) * (1 - 0.3f * beamPulse),
                                0.63f, 0.55f - 0.04f * midFrac, 0.80f + 0.05f * midFrac);
                        MachineParts.addBeam(MeshTexture.SOFT, bX2, bY2, bZ2, bdx, bdy, bdz, segLen,
                                beamThick, beamArgb, beamArgb);
                    }
                }
            }

            // The curtain rises between ringShell 1.4 and 2.2, drops by 60% over 9–14, and is gone
            // by 58.
            float ringCurtain = SeededNoise.smoothstep(1.4f, 2.2f, ringShell)
                    * (1 - 0.6f * SeededNoise.smoothstep(9, 14, ringShell))
                    * (1 - SeededNoise.smoothstep(42, 58, ringShell))
                    * Math.min(1, main.intensity);
            if (!(ringCurtain < 0.01f)) {
                float[] dir = main.dirBuf;                            // allocation-free hot path
                // Spark age starts at 0 when ringShell is 1.4.
                float age = Math.max(0, ringShell - 1.4f);
                // 375 sparks, each fixed by its index and salts 431 to 435.
                for (int ri = 0; ri < 375; ri++) {                 // lit sparks drifting from the plane
                    SeededNoise.randomSpherePoint(53L, ri, 431, dir);   // random-sphere sampling
                    // About 40% of directions lose 85% of their normal component; because 15%
                    // remains, a unit direction never collapses to zero before renormalising.
                    if (SeededNoise.noiseUnit(53L, ri, 432) < 0.4f) {                  // flatten some directions toward the plane
                        float side = dir[0] * main.normalX + dir[1] * main.normalY + dir[2] * main.normalZ;
                        dir[0] -= main.normalX * side * 0.85f;
                        dir[1] -= main.normalY * side * 0.85f;
                        dir[2] -= main.normalZ * side * 0.85f;
                        float nd = (float) Math.sqrt(dir[0] * dir[0] + dir[1] * dir[1] + dir[2] * dir[2]);
                        dir[0] /= nd;
                        dir[1] /= nd;
                        dir[2] /= nd;
                    }
                    float speedBase = size * SeededNoise.noiseRange(53L, ri, 433, 0.8f, 2.6f);
                    float travel = 2.2f;
                    // Sparks start at 0.1·size from the centre, spread out with age, and drift
                    // linearly after age 6.
                    float spreadAhead = size * 0.10f + speedBase * SeededNoise.expApproach(age, travel)
                            + speedBase * 0.012f * Math.max(0, age - 6);
                    // The streak term is speedBase/2.2 at age 0 and shrinks by a factor of e every
                    // 2.2 of age.
                    float dent = speedBase / travel * (float) Math.exp(-age / travel);
                    float spX = main.tintR + dir[0] * spreadAhead;
                    float spY = main.tintG + dir[1] * spreadAhead;
                    float spZ = main.tintB + dir[2] * spreadAhead;
                    if (!MachineParts.isFacing(spX, spY, spZ, size * 0.2f)) continue;   // render-only spark cull
                    float dD = (float) Math.sqrt(spX * spX + spY * spY + spZ * spZ);
                    // Size scales with the spark's distance from the origin times the pixel scale.
                    float sparkSize = (0.9f + 0.7f * SeededNoise.noiseUnit(53L, ri, 434)) * pxSize * dD;
                    float silhouetteSize = sparkSize * 2.5f;
                    float dentLen = dent * 1.4f;
                    // The glow is as long as the larger of the silhouette and the motion streak,
                    // and the same length serves as the frustum margin.
                    float maxLen = Math.max(silhouetteSize, dentLen);
                    if (!MachineParts.isInFrustum(spX, spY, spZ, maxLen)) continue;    // render-only guard band
                    float brightness = ringCurtain * SeededNoise.noiseRange(53L, ri, 435, 0.5f, 1.0f);
                    MachineParts.addGlow(MeshTexture.SPARK, spX, spY, spZ, dir[0], dir[1], dir[2],
                            maxLen, sparkSize,
                            SeededNoise.packArgb(Math.min(1, brightness * 1.5f), 1.0f, 0.97f, 0.88f),
                            SeededNoise.packArgb(0, 1.0f, 0.62f, 0.20f));
                }
            }
            // ---- dense ignition cloud along the local face plane ----
            int cloudCount = 6500;
            for (int ci = 0; ci < cloudCount; ci++) {
                // The sum of two uniforms minus 1 gives a triangular jitter in [-1, 1], which
                // becomes at most ±0.24 radians.
                float jitter = SeededNoise.noiseUnit(53L, ci, 402) + SeededNoise.noiseUnit(53L, ci, 412) - 1.0f;
                // Half of the particles follow rotAngle and the other half the opposite direction,
                // forming two lobes.
                float ang = rotAngle + (SeededNoise.noiseUnit(53L, ci, 413) < 0.5f ? 0 : (float) Math.PI) + jitter * 0.24f;
                float varx = SeededNoise.noiseUnit(53L, ci, 403);
                // rad runs from 0.12 to 1.62; squaring varx pulls values toward the low end, so
                // varx 0.5 gives 0.495.
                float rad = 0.12f + 1.5f * varx * varx;                             // moderate bias to rim
                float cosA = (float) Math.cos(ang), sinA = (float) Math.sin(ang);
                // cdy lacks a t0 term because t0's y part is zero.
                float cdx = ltx * cosA + bbx * sinA, cdy = bby * sinA, cdz = ltz * cosA + bbz * sinA;   // direction on the face plane
                float front = Math.max(0.0f, cdx * sx + cdy * sy + cdz * sz);
                // The lobe along rotAngle is 0.8 times as thick out of the plane, and the opposite
                // lobe 1.4 times.
                float perpFact = Math.cos(ang - rotAngle) > 0.0 ? 0.80f : 1.4f;
                float disc = ringSize * (0.075f - 0.035f * SeededNoise.smoothstep(0.30f, 1.6f, rad))
                        * (0.85f + 0.4f * front) * perpFact * 1.45f;
                // Three uniforms minus 1.5 give an offset in [-1.5, 1.5] times 2·disc; about 17%
                // of particles get 1.9 times that.
                float perpOff = (SeededNoise.noiseUnit(53L, ci, 404) + SeededNoise.noiseUnit(53L, ci, 405)
                        + SeededNoise.noiseUnit(53L, ci, 411) - 1.5f) * 2.0f * disc
                        * (SeededNoise.noiseUnit(53L, ci, 416) < 0.17f ? 1.9f : 1.0f);
                float px2 = main.tintR + cdx * rad * sparkLen * ringSize + lx * perpOff;   // depth out of the plane follows the coin normal
                float py2 = main.tintG + cdy * rad * sparkLen * ringSize + ly * perpOff;
                float pz2 = main.tintB + cdz * rad * sparkLen * ringSize + lz * perpOff;
                if (!MachineParts.isFacing(px2, py2, pz2, ringSize * 0.11f)) continue;   // render-only particle cull
                float pd = (float) Math.sqrt(px2 * px2 + py2 * py2 + pz2 * pz2);
                // Without shell lighting, particles closer than 0.33·ringSize to the origin are
                // skipped.
                if (!(MachineParts.lighting || !(pd < ringSize * 0.33f))) continue;   // shell lights use the full cloud
                if (!MachineParts.isInFrustum(px2, py2, pz2, 20.0f * pxSize * pd)) continue;   // render-only guard band
                // Each particle fades in over 1.2 units of ringShell, starting at its own time
                // between 2.5 and 8.
                float launch = SeededNoise.noiseRange(53L, ci, 401, 2.5f, 8.0f);
                float reveal = SeededNoise.smoothstep(launch, launch + 1.2f, ringShell);
                float shimmer = 0.75f + 0.25f * (float) Math.sin(main.easedProgress * SeededNoise.noiseRange(53L, ci, 406, 0.8f, 2.6f) + ci * 2.3f);
                float alphaC = reveal * sparkFade * shimmer * (0.4f + 0.6f * (1 - SeededNoise.smoothstep(0.3f, 1.0f, rad)));
                if (alphaC < 0.04f) continue;
                // varx is reused for a new draw: below 0.20 is big (20%), 0.20–0.25 is crema (5%),
                // and the rest are fine streaks.
                boolean big = (varx = SeededNoise.noiseUnit(53L, ci, 409)) < 0.20f;
                boolean crema = varx >= 0.20f && varx < 0.25f;
                boolean trace = !big && !crema;                        // fine ember cloud
                float temp = SeededNoise.smoothstep(0.25f, 0.60f, rad);
                float cool = 1.5f - 0.5f * temp;
                // About 35% of particles take the bluish colour; the others warm slightly as rad
                // grows.
                int cloudArgb = SeededNoise.noiseUnit(53L, ci, 415) < 0.35f
                        ? SeededNoise.packArgb(Math.min(1, alphaC * 2.5f * cool), 0.73f, 0.71f, 1.0f)
                        : SeededNoise.packArgb(Math.min(1, alphaC * 2.5f * cool), 0.92f - 0.03f * temp, 0.94f - 0.02f * temp, 1.0f);
                if (big) {
                    // blink ranges from 0.5 to 1.
                    float blink = 0.5f + 0.5f * Math.abs((float) Math.sin(main.easedProgress
                            * SeededNoise.noiseRange(53L, ci, 414, 3.0f, 6.0f) + ci * 1.7f));
                    float star = (3.5f + 2.0f * SeededNoise.noiseUnit(53L, ci, 410)) * (1 + 0.4f * front)
                            * pxSize * pd;
                    // Two sprites per big particle: a bright core and a bloom 3.5 times wider at
                    // lower alpha.
                    MachineParts.addPoseQuad(MeshTexture.SPARK, MeshTexture.GRID_4X4, 1, px2, py2, pz2, star, 0,
                            SeededNoise.packArgb(Math.min(1, alphaC * 3.5f * blink), 1.0f, 1.0f, 1.0f));
                    MachineParts.addPoseQuad(MeshTexture.SPARK, MeshTexture.GRID_4X4, 1, px2, py2, pz2,
                            star * 3.5f, 0, SeededNoise.packArgb(alphaC * 0.35f * blink, 0.78f, 0.75f, 1.0f));   // soft bloom
                } else if (crema) {
                    float mist = (8.0f + 6.0f * SeededNoise.noiseUnit(53L, ci, 410)) * (1 + 0.4f * front)
                            * pxSize * pd;
                    // single large, faint sprite
                    MachineParts.addPoseQuad(MeshTexture.SPARK, MeshTexture.GRID_4X4, 1, px2, py2, pz2, mist, 0,
                            SeededNoise.packArgb(alphaC * 0.25f, 0.86f, 0.86f, 1.0f));
                } else {
                    // The streak length factor is 16 before ringShell 4.5 and 4 after 12.
                    float streakLen = 4.0f + 12.0f * (1 - SeededNoise.smoothstep(4.5f, 12.0f, ringShell));   // streak length: long early, shorter later
                    float alt = (1.1f + 0.6f * SeededNoise.noiseUnit(53L, ci, 410)) * (trace ? 1.0f : 0.6f)
                            * (1 + 0.5f * front) * pxSize * pd;
                    // Each streak is drawn along the particle's own direction in the face plane,
                    // with length alt·streakLen and width alt.
                    MachineParts.addGlow(MeshTexture.SPARK, px2, py2, pz2, cdx, cdy, cdz, alt * streakLen, alt,
                            cloudArgb, cloudArgb);
                }
            }
        }
        // The burst and intro renderers still see lighting on; it is cleared right after them.
        GoldRocksBurst.render(main);
        GoldRocksIntro.renderRocks(main);
        MachineParts.lighting = false;

        // ---- auxiliary coin, title time 25–30 ----
        if (titleTime >= 25.0f && titleTime < 30.0f) {
            GoldTitleRocks m2 = aux;
            aux.tintR = main.tintR;
            m2.tintG = main.tintG;
            m2.tintB = main.tintB;
            // aux takes the current frame's camera axes from MachineParts, unlike main's axes,
            // which are fixed from the pose at 430.
            m2.rightX = MachineParts.rightX;
            m2.rightY = MachineParts.rightY;
            m2.rightZ = MachineParts.rightZ;
            m2.upX = MachineParts.upX;
            m2.upY = MachineParts.upY;
            m2.upZ = MachineParts.upZ;
            m2.fwdX = MachineParts.viewX;
            m2.fwdY = MachineParts.viewY;
            m2.fwdZ = MachineParts.viewZ;
            // contract is 2.6 until title time 25.5 and 0 from 29 on.
            float contract = 2.6f * (1 - SeededNoise.smoothstep(25.5f, 29.0f, titleTime));   // 2.6 → 0
            // The piecewise map gives 0 for contract 0, 2 for contract 1.5, and 2 +
            // 1.1·3.8095238/1.5 ≈ 4.79 for contract 2.6.
            m2.elapsedTime = contract <= 1.5f ? Math.max(0, contract) * 2.0f / 1.5f
                    : 2.0f + (contract - 1.5f) * 3.8095238f / 1.5f;
            m2.shellRadius = m2.elapsedTime;
            m2.easedProgress = GoldEase.easeSoftLimit(m2.elapsedTime);
            // Only the intro renderer draws the auxiliary coin.
            GoldRocksIntro.renderRocks(m2);
        }
        // Copies the core and halo bits into the two frame parts; since both bit sets are refilled
        // on every active frame, the parts get this frame's values.
        copyBitsToPart(main.coreBits, frame.goldPart);
        copyBitsToPart(main.haloBits, frame.goldPartAlt);
        frame.goldPart.ramp = main.coreBits.exposure;
        frame.goldPartAlt.ramp = main.haloBits.exposure;
        // timing is set when any quad was emitted, either globally or into one of the two gold
        // parts.
        frame.timing = MachineParts.quadCount > 0
                || frame.goldPart.quadCount > 0 || frame.goldPartAlt.quadCount > 0;
        // Distance writing switches on from time 501 until the window ends at 504.
        frame.writeDistance = time >= 501;
        // skinSun rises from 0.3 to 1 between title times 10 and 22.
        frame.skinSun = 0.3f + 0.7f * SeededNoise.smoothstep(10, 22, titleTime);
    }

    public static void copyBitsToPart(MachineBits b, GravitiaMesh.Part part) {
        // The mapping is: centre → lightPos, the three brightness factors → lightColor,
        // shineExponent → reach, specular → glow, the light direction → keyDir, tint × rim →
        // keyColor, and fog → ambient.
        part.lightPos[0] = b.baseAlpha; part.lightPos[1] = b.phaseShift; part.lightPos[2] = b.pulseLevel;
        part.lightColor[0] = b.baseIntensity; part.lightColor[1] = b.ambientFactor; part.lightColor[2] = b.diffuseFactor;
        part.reach = b.shineExponent;
        part.glow = b.specularFactor;
        part.keyDir[0] = b.dirX; part.keyDir[1] = b.dirY; part.keyDir[2] = b.dirZ;
        part.keyColor[0] = b.tintRed * b.rimFactor; part.keyColor[1] = b.tintGreen * b.rimFactor; part.keyColor[2] = b.tintBlue * b.rimFactor;
        part.ambient = b.fogDensity;
    }

    /*
     * Publishes the shader uniforms of the title pass for the given time and camera pose.
     */
    public static void fillUniforms(float time, SpaceBodies.Pose world, BiConsumer<String, float[]> set) {
        // when updateFrame did not fill the block this frame, publish zeros
        // instead of the previous frame's contents
        float[] u = main.uniformBuf;
        if (!main.uniformsReady) Arrays.fill(u, 0.0f);
        // i << 2 equals 4i, so P3 receives u[12] to u[15].
        for (int i = 0; i < 6; i++) {   // P0..P5: the uniform block in groups of four
            set.accept("P" + i, new float[]{u[i << 2], u[(i << 2) + 1], u[(i << 2) + 2], u[(i << 2) + 3]});
        }
        // P6/P7: per-slot length and width envelopes over three staggered 12-unit windows
        float localTime = time - 474f;
        // Four entries to fill a vec4, but the loop covers three slots, so entry 3 always stays 0.
        float[] envLen = new float[4];   // P6: per-slot length factor (0=off)
        float[] envWid = new float[4];   // P7: per-slot width factor (0=off)
        for (int k = 0; k < 3; k++) {
            // Example for slot 1 (start 7) at localTime 10: w = 0.25, ease = 0.9375, length = 1.2
            // + 10.8·0.9375 = 11.325, width = 0.8.
            float w = (localTime - slotStart[k]) / 12.0f;
            if (w <= 0 || w >= 1) continue;
            // ease falls from 1 to 0 across the window, so the length goes from slotLen[k] down to
            // 1.2.
            float ease = 1 - w * w;
            envLen[k] = 1.2f + (slotLen[k] - 1.2f) * ease;     // 1.2 → full slot length
            envWid[k] = slotWid[k] * SeededNoise.smoothstep(0.0f, 1.5f, localTime - slotStart[k]) * (1 - SeededNoise.smoothstep(0.75f, 1.0f, w));
        }
        set.accept("P6", envLen);
        set.accept("P7", envWid);
        // world.fov is taken in degrees and converted to the tangent of half the angle.
        float fovTan = (float) Math.tan(Math.toRadians(world.fov) * 0.5);
        // The second component fades in over times 430.5–433 and out over 503.5–506.5, peaking at
        // 0.2.
        float[] v0 = {fovTan, 0.2f * SeededNoise.smoothstep(430.5f, 433, time)
                * (1 - SeededNoise.smoothstep(503.5f, 506.5f, time)), GravitiaPath.lateStep(time), 0.0f};
        set.accept("V0", v0);
        // The camera vectors come from the pose passed in, not from the fixed pose at 430.
        set.accept("CamFwd", new float[]{(float) world.camFwd.x, (float) world.camFwd.y, (float) world.camFwd.z});
        set.accept("CamUp", new float[]{(float) world.camUp.x, (float) world.camUp.y, (float) world.camUp.z});
        set.accept("CamRight", new float[]{(float) world.camRight.x, (float) world.camRight.y, (float) world.camRight.z});
    }

    /* True while the title sequence is active (430 up to 506.5). */
    public static boolean isInWindow(float time) {
        // The window ends at 506.5, later than updateFrame's 504, matching the fade-out end of the
        // V0 component.
        return time >= 430 && time < 506.5f;
    }

}
