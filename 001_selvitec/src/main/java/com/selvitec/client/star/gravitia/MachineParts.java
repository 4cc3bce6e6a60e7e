/*
 * Collects camera-facing quads and instanced particles for one frame into fixed-size shared
 * arrays, optionally moving each one through MachineLights first. setFrustum must run before
 * anything is added: it stores the camera basis and size thresholds, picks the two mesh parts for
 * particles, and resets the quad count and the lighting state. Every quad method ends in addQuad,
 * which writes positions, texture coordinates, colors and a texture id into parallel arrays;
 * addParticle writes into a GravitiaMesh.Part instead. While the public lighting flag is set, each
 * method samples the light, moves and scales its geometry, fades or drops it by brightness, and
 * bypasses the facing and frustum tests. All state is static and the scratch arrays are reused, so
 * concurrent calls would overwrite each other's intermediate values.
 */
package com.selvitec.client.star.gravitia;

public final class MachineParts {
    /**
     * Camera basis copied in setFrustum; rotated sprites and ribbons build their corners from
     * right and up, and the facing and frustum tests project onto view.
     */
    public static float rightX, rightY, rightZ;
    public static float upX, upY, upZ;
    public static float viewX, viewY, viewZ;
    /**
     * Allowed sideways and vertical offset per unit of depth; setFrustum sets slopeY to 1.2 times
     * the base size and slopeX to that value times the field-of-view slope.
     */
    private static float slopeX = 4.0f, slopeY = 4.0f;
    // Base size; also used to derive the on-screen size thresholds.
    private static float baseSize = 0.3f;

    /**
     * Storage sized for the 48000-quad cap in addQuad: per quad, 12 position floats, 8 texture
     * coordinates in colorData, 4 packed colors in indexData and one texture id byte.
     */
    public static final float[] vertexData = new float[576000];
    public static final float[] colorData = new float[384000];
    public static final int[] indexData = new int[192000];
    public static final byte[] textureData = new byte[48000];
    
    /**
     * Quads written to the shared arrays this frame; addQuad uses it as the next free slot and
     * setFrustum resets it.
     */
    public static int quadCount;
    /**
     * Counts every addParticle call that got past the lighting checks, including particles skipped
     * because their mesh part was full.
     */
    private static int particleCount;
    /**
     * Set on the first overflow and cleared nowhere, so the overflow message prints once.
     */
    private static boolean overflowWarned;
    private static GravitiaMesh.Part litPart, plainPart;
    // Particles whose bits match these go to litPart, all others to plainPart.
    private static MachineBits primaryBits;

    /**
     * While true, geometry is moved through MachineLights and the facing and frustum tests always
     * pass; setFrustum clears it.
     */
    public static boolean lighting;
    /**
     * Reused buffers that avoid an allocation per call; lightScratch and lightScratchB receive
     * warpPoint output and burstScratch receives placeLight output.
     */
    private static final float[] uvScratch = new float[4];
    private static final float[] lightScratch = new float[9];
    private static final float[] lightScratchB = new float[9];
    private static final float[] burstScratch = new float[11];
    private static final float[] vertexScratch = new float[12];
    private static final float[] tintScratch = new float[4];
    /**
     * All zeros, used as the tint and drift phase of particles without an indexed light.
     */
    private static final float[] zeroTint = new float[4];

    /**
     * Example: baseSize 0.3 and fovSlope 1.5 give padded 0.36, so slopeY is 0.36 and slopeX is
     * 0.54.
     */
    public static void setFrustum(float[] rightVec, float[] upVec, float[] viewVec, float baseSize, float fovSlope, GravitiaMesh.Part litPart, GravitiaMesh.Part plainPart, MachineBits primaryBits) {
        MachineParts.rightX = rightVec[0]; MachineParts.rightY = rightVec[1]; MachineParts.rightZ = rightVec[2];
        MachineParts.upX = upVec[0]; MachineParts.upY = upVec[1]; MachineParts.upZ = upVec[2];
        MachineParts.viewX = viewVec[0]; MachineParts.viewY = viewVec[1]; MachineParts.viewZ = viewVec[2];
        MachineParts.baseSize = baseSize;
        float padded = baseSize * 1.2f;
        MachineParts.slopeX = padded * fovSlope; MachineParts.slopeY = padded;
        MachineParts.litPart = litPart;
        MachineParts.plainPart = plainPart;
        MachineParts.primaryBits = primaryBits;
        // Starting a frame discards the previous quads and particle count and closes any open
        // beginLit section.
        quadCount = 0; particleCount = 0;
        lighting = false; litActive = false;
    }

    /**
     * The smaller of a distance-scaled size and a fixed size derived from the base size.
     */
    public static float computePixelScale(float viewZ, float scale) {
        // Example with baseSize 0.3: the fixed term is 2.6 × 0.3 / 1080 ≈ 0.00072, so viewZ 1 and
        // scale 1 (distance term 0.0025) still return 0.00072; the distance term wins only when
        // viewZ / scale falls below about 0.29.
        return Math.min(0.0025f * viewZ / scale, 2.6f * baseSize / 1080.0f);
    }

    // Always true while lighting; otherwise the point's depth along the view axis must reach the threshold.
    public static boolean isFacing(float nx, float ny, float nz, float threshold) {
        return lighting || nx * viewX + ny * viewY + nz * viewZ >= threshold;
    }

    // Frustum test with a margin r around the point; always passes while lighting.
    public static boolean isInFrustum(float x, float y, float z, float r) {
        if (lighting) return true;
        // The point may lie up to r behind the camera plane. Example: depth 10, slopeY 0.36 and r
        // 0 allow a vertical offset of at most 3.6.
        float depth = x * viewX + y * viewY + z * viewZ;
        if (depth < -r) return false;
        float distractX = Math.abs(x * rightX + y * rightY + z * rightZ);
        float distractY = Math.abs(x * upX + y * upY + z * upZ);
        return distractX <= depth * slopeX + r && distractY <= depth * slopeY + r;
    }

    // Shade factor from the point's depth along the view axis, ramped between 0.15 and 0.6.
    public static float computeFacingShade(float dirX, float dirY, float dirZ) {
        float facing = dirX * viewX + dirY * viewY + dirZ * viewZ;
        return SeededNoise.smoothstep(0.15f, 0.60f, facing);
    }

    public static int scaleAlpha(int color, float alpha) {
        // Only the top byte changes, clamped to 0..255, and the RGB bits are kept. Example:
        // 0x80FFFFFF with alpha 0.5 gives 128/255 × 0.5 × 255 = 64, so 0x40FFFFFF.
        int a = Math.round(Math.max(0.0f, Math.min(1.0f, (color >>> 24) / 255.0f * alpha)) * 255.0f);
        return (a << 24) | (color & 0xFFFFFF);
    }

  // The center of the part being drawn, and how much light it gets there, for the quads that follow it.
    private static boolean litActive;
    /**
     * Position passed to beginLit; lit quads inside the section are placed as offsets from it.
     */
    private static float litOriginX, litOriginY, litOriginZ;
    /**
     * Light strength from the beginLit sample times the facing shade and the weight, shared by
     * every quad until endLit.
     */
    private static float litStrength;
    /**
     * Kept apart from lightScratch, so warpPoint calls in other add methods between beginLit and
     * endLit do not overwrite the shared sample.
     */
    private static final float[] litScratch = new float[9];

  // Samples the light once at the given origin; following lit quads are placed relative to it.
    public static void beginLit(float x, float y, float z, float weight) {
        // Does nothing outside lighting; addLitQuad then checks lighting first and never reaches
        // litActive.
        if (!lighting) return;
        litActive = true;
        MachineLights.warpPoint(x, y, z, litScratch);
        litOriginX = x; litOriginY = y; litOriginZ = z;
        litStrength = litScratch[6] * computeFacingShade(litScratch[0], litScratch[1], litScratch[2]) * weight;
  }

    /**
     * Closes the section, so later lit quads sample each corner again.
     */
    public static void endLit() { litActive = false; }

  // Adds a quad, moved through the light either by the shared origin from beginLit or per corner.
    public static void addLitQuad(MeshTexture texture,
            float x1, float y1, float z1, float x2, float y2, float z2,
            float x3, float y3, float z3, float x4, float y4, float z4,
            float u1, int c1, int c2, int c3, int c4) {
        if (!lighting) {
            // Without lighting every texture coordinate is 0.5 except the third slot, which
            // carries u1.
            addQuad(texture, x1, y1, z1, x2, y2, z2, x3, y3, z3, x4, y4, z4, 0.5f, 0.5f, u1, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, c1, c2, c3, c4);
            return;
        }
        if (!litActive) {
            // No shared origin: each corner samples its own light.
            MachineLights.warpPoint(x1, y1, z1, lightScratch);
            x1 = lightScratch[0]; y1 = lightScratch[1]; z1 = lightScratch[2];
            // The quad takes its dimmest corner's light, capped at 1, times the facing shade at
            // the midpoint of moved corners 1 and 3.
            float strength = Math.min(1.0f, lightScratch[6]);
            MachineLights.warpPoint(x2, y2, z2, lightScratch);
            x2 = lightScratch[0]; y2 = lightScratch[1]; z2 = lightScratch[2];
            strength = Math.min(strength, lightScratch[6]);
            MachineLights.warpPoint(x3, y3, z3, lightScratch);
            x3 = lightScratch[0]; y3 = lightScratch[1]; z3 = lightScratch[2];
            strength = Math.min(strength, lightScratch[6]);
            MachineLights.warpPoint(x4, y4, z4, lightScratch);
            x4 = lightScratch[0]; y4 = lightScratch[1]; z4 = lightScratch[2];
            strength = Math.min(strength, lightScratch[6]) * computeFacingShade((x1 + x3) * 0.5f, (y1 + y3) * 0.5f, (z1 + z3) * 0.5f);
            // Opaque quads need at least 0.5 because they are never faded; translucent ones
            // survive down to 0.01 and have their alpha scaled instead. Example: strength 0.3
            // drops an opaque quad but draws a translucent one at 30% of its alpha.
            if (texture.opaque ? strength < 0.50f : strength < 0.01f) return;
            if (!texture.opaque) {
                c1 = scaleAlpha(c1, strength); c2 = scaleAlpha(c2, strength); c3 = scaleAlpha(c3, strength); c4 = scaleAlpha(c4, strength);
            }
            addQuad(texture, x1, y1, z1, x2, y2, z2, x3, y3, z3, x4, y4, z4, 0.5f, 0.5f, u1, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, c1, c2, c3, c4);
            return;
        }
        // Same thresholds as the per-corner path, applied to the strength sampled once in
        // beginLit.
        if (texture.opaque ? litStrength < 0.50f : litStrength < 0.01f) return;

        // Place the corners relative to the sampled origin, scaled by the light's scale factor.
        float scale = litScratch[8];
        // Example: origin (0,0,0) moved to (1,2,3) with scale 2 places a corner at (0.5,0,0) at
        // (2,2,3).
        x1 = litScratch[0] + (x1 - litOriginX) * scale; y1 = litScratch[1] + (y1 - litOriginY) * scale; z1 = litScratch[2] + (z1 - litOriginZ) * scale;
        x2 = litScratch[0] + (x2 - litOriginX) * scale; y2 = litScratch[1] + (y2 - litOriginY) * scale; z2 = litScratch[2] + (z2 - litOriginZ) * scale;
        x3 = litScratch[0] + (x3 - litOriginX) * scale; y3 = litScratch[1] + (y3 - litOriginY) * scale; z3 = litScratch[2] + (z3 - litOriginZ) * scale;
        x4 = litScratch[0] + (x4 - litOriginX) * scale; y4 = litScratch[1] + (y4 - litOriginY) * scale; z4 = litScratch[2] + (z4 - litOriginZ) * scale;

        if (!texture.opaque) {
            c1 = scaleAlpha(c1, litStrength); c2 = scaleAlpha(c2, litStrength); c3 = scaleAlpha(c3, litStrength); c4 = scaleAlpha(c4, litStrength);
        }
        addQuad(texture, x1, y1, z1, x2, y2, z2, x3, y3, z3, x4, y4, z4, 0.5f, 0.5f, u1, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, c1, c2, c3, c4);
    }

  // Adds a quad moved through the light as a whole, using one sample at its centre.
    public static void addSmoothQuad(MeshTexture texture, float x1, float y1, float z1, float x2, float y2, float z2,
            float x3, float y3, float z3, float x4, float y4, float z4,
            float u1, float v1, float u2, float v2, float u3, float v3, float u4, float v4, int c1, int c2, int c3, int c4) {
        if (lighting) {
            float ccx = (x1 + x2 + x3 + x4) * 0.25f, ccy = (y1 + y2 + y3 + y4) * 0.25f, ccz = (z1 + z2 + z3 + z4) * 0.25f;
            // One light sample at the quad's centre applies to all four corners.
            MachineLights.warpPoint(ccx, ccy, ccz, lightScratch);
            // Combines light strength with the facing shade of the moved centre; below 0.02 the
            // quad is dropped.
            float face = lightScratch[6] * computeFacingShade(lightScratch[0], lightScratch[1], lightScratch[2]);
            if (face < 0.02f) return;
            // Opaque quads shrink toward the centre by face instead of fading, while translucent
            // ones keep their size and fade. Example: face 0.5 and scale 1 halve an opaque quad's
            // extent, but halve a translucent quad's alpha.
            float s = lightScratch[8] * (texture.opaque ? face : 1.0f);
            x1 = lightScratch[0] + (x1 - ccx) * s; y1 = lightScratch[1] + (y1 - ccy) * s; z1 = lightScratch[2] + (z1 - ccz) * s;
            x2 = lightScratch[0] + (x2 - ccx) * s; y2 = lightScratch[1] + (y2 - ccy) * s; z2 = lightScratch[2] + (z2 - ccz) * s;
            x3 = lightScratch[0] + (x3 - ccx) * s; y3 = lightScratch[1] + (y3 - ccy) * s; z3 = lightScratch[2] + (z3 - ccz) * s;
            x4 = lightScratch[0] + (x4 - ccx) * s; y4 = lightScratch[1] + (y4 - ccy) * s; z4 = lightScratch[2] + (z4 - ccz) * s;
            if (!texture.opaque) {
                c1 = scaleAlpha(c1, face); c2 = scaleAlpha(c2, face); c3 = scaleAlpha(c3, face); c4 = scaleAlpha(c4, face);
            }
        }
        // Without lighting the quad goes through with its own texture coordinates.
        addQuad(texture, x1, y1, z1, x2, y2, z2, x3, y3, z3, x4, y4, z4, u1, v1, u2, v2, u3, v3, u4, v4, c1, c2, c3, c4);
    }

    /**
     * w and h are half-extents passed to addRotatedQuad, unless lighting turns a small
     * sideways-moving sprite into a ribbon.
     */
    public static void addSprite(MeshTexture texture, float minU, float minV, float maxU, float maxV, float x, float y, float z, float w, float h, float angle, int color) {
        if (lighting) {
            MachineLights.warpPoint(x, y, z, lightScratch);
            float brightness = lightScratch[6] * computeFacingShade(lightScratch[0], lightScratch[1], lightScratch[2]);
            if (brightness < 0.01f) return;
            x = lightScratch[0]; y = lightScratch[1]; z = lightScratch[2];
            w *= lightScratch[8]; h *= lightScratch[8];
            // Alpha is scaled by brightness times the sample's entry 7.
            color = scaleAlpha(color, brightness * lightScratch[7]);
            float dist = (float) Math.sqrt(x * x + y * y + z * z);
            // target × dist is a world length that grows with distance, so along and perp measure
            // the width and the part of the vector in entries 3–5 that is perpendicular to the
            // line of sight in the same units at any depth.
            final float target = 2.0f * baseSize / 1080.0f;
            float along = w / Math.max(1e-6f, target * dist);
            float perp = perpendicularDistance(lightScratch[3], lightScratch[4], lightScratch[5], x, y, z, dist) / Math.max(1e-6f, target * dist);
            // Small sprites with a large sideways component are drawn as a stretched ribbon instead.
            if (along < 8.0f && perp > 1.5f * along) {
                // Example: along 2 and perp 10 pass the test (10 > 3); perp × 0.6 = 6 lies inside
                // the 6..12 clamp, so the ribbon is 6 target units long and w / 1.3 wide.
                float len = Math.max(6.0f, Math.min(12.0f, perp * 0.6f)) * target * dist;
                addRibbon(texture, minU, minV, maxU, maxV, x, y, z, lightScratch[3], lightScratch[4], lightScratch[5], len, w / 1.3f, color, color);
                return;
            }
        }
        addRotatedQuad(texture, minU, minV, maxU, maxV, x, y, z, w, h, angle, color);
    }

    /**
     * Rotates the camera right and up axes by angle within the screen plane and uses w and h as
     * half-extents, so the quad spans 2w by 2h around x,y,z. At angle 0 the first corner is x −
     * right·w − up·h with texture corner (minU, maxV), and the third is the opposite corner with
     * (maxU, minV).
     */
    public static void addRotatedQuad(MeshTexture texture, float minU, float minV, float maxU, float maxV, float x, float y, float z, float w, float h, float angle, int color) {
        float cosR = (float) Math.cos(angle);
        float sinR = (float) Math.sin(angle);
        
        float axX = (rightX * cosR + upX * sinR) * w;
        float axY = (rightY * cosR + upY * sinR) * w;
        float axZ = (rightZ * cosR + upZ * sinR) * w;

        float ahX = (upX * cosR - rightX * sinR) * h;
        float ahY = (upY * cosR - rightY * sinR) * h;
        float ahZ = (upZ * cosR - rightZ * sinR) * h;

        addQuad(texture, 
            x - axX - ahX, y - axY - ahY, z - axZ - ahZ,
            x + axX - ahX, y + axY - ahY, z + axZ - ahZ,
            x + axX + ahX, y + axY + ahY, z + axZ + ahZ,
            x - axX + ahX, y - axY + ahY, z - axZ + ahZ,
            minU, maxV,  maxU, maxV,  maxU, minV,  minU, minV,
            color, color, color, color
        );
    }

  // Length of the sample vector's component perpendicular to the travel vector, whose length is given.
    public static float perpendicularDistance(float sampleX, float sampleY, float sampleZ,
            float travelX, float travelY, float travelZ, float length) {
        // Example: sample (1,1,0), travel (2,0,0) and length 2 give along 1 and a remainder of
        // (0,1,0), so the result is 1.
        float along = (sampleX * travelX + sampleY * travelY + sampleZ * travelZ) / Math.max(1e-6f, length);
        float px = sampleX - (travelX / length) * along;
        float py = sampleY - (travelY / length) * along;
        float pz = sampleZ - (travelZ / length) * along;
        return (float) Math.sqrt(px * px + py * py + pz * pz);
    }

  // A ribbon from x,y,z back along dx,dy,dz. While lighting, both ends are moved through
  // the light separately and the ribbon is rebuilt between the moved ends.
    public static void addBeam(MeshTexture texture, float x, float y, float z, float dx, float dy, float dz, float length, float width, int c1, int c2) {
        if (lighting) {
            float travelLength = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (travelLength < 1e-6f) return;
            // The tail lies length units behind the head along the unit travel direction; both
            // ends are sampled so the beam bends with the light.
            float startX = x - (dx / travelLength) * length;
            float startY = y - (dy / travelLength) * length;
            float startZ = z - (dz / travelLength) * length;
            MachineLights.warpPoint(startX, startY, startZ, lightScratchB);
            MachineLights.warpPoint(x, y, z, lightScratch);
            // The dimmer end sets the brightness, times the facing shade at the moved head.
            float brightness = Math.min(lightScratch[6], lightScratchB[6]) * computeFacingShade(lightScratch[0], lightScratch[1], lightScratch[2]);
            if (brightness < 0.01f) return;
            float ndx = lightScratch[0] - lightScratchB[0], ndy = lightScratch[1] - lightScratchB[1], ndz = lightScratch[2] - lightScratchB[2];
            float ndLength = (float) Math.sqrt(ndx * ndx + ndy * ndy + ndz * ndz);
            // The ribbon runs from the moved head back to the moved tail, with width scaled by the
            // head's entry 8; U stays at 0.5 and V spans 0 to 1 across the width.
            addRibbon(texture, 0.5f, 0.0f, 0.5f, 1.0f, lightScratch[0], lightScratch[1], lightScratch[2], ndx, ndy, ndz, ndLength, width * lightScratch[8], scaleAlpha(c1, brightness * lightScratch[7]), scaleAlpha(c2, brightness * lightScratch[7]));
            return;
        }
        addRibbon(texture, 0.5f, 0.0f, 0.5f, 1.0f, x, y, z, dx, dy, dz, length, width, c1, c2);
    }

  // A glow ribbon. While lighting, one with little sideways motion on screen is drawn
  // as a square sprite instead, otherwise as a ribbon along the light's motion.
    public static void addGlow(MeshTexture texture, float x, float y, float z, float dx, float dy, float dz, float length, float width, int c1, int c2) {
        if (lighting) {
            MachineLights.warpPoint(x, y, z, lightScratch);
            float brightness = lightScratch[6] * computeFacingShade(lightScratch[0], lightScratch[1], lightScratch[2]);
            if (brightness < 0.01f) return;
            x = lightScratch[0]; y = lightScratch[1]; z = lightScratch[2];
            width *= lightScratch[8];
            c1 = scaleAlpha(c1, brightness * lightScratch[7]);
            c2 = scaleAlpha(c2, brightness * lightScratch[7]);
            float dist = (float) Math.sqrt(x * x + y * y + z * z);
            final float target = 2.0f * baseSize / 1080.0f;
            float perp = perpendicularDistance(lightScratch[3], lightScratch[4], lightScratch[5], x, y, z, dist) / Math.max(1e-6f, target * dist);
            // With less than 2 target units of sideways motion, the glow becomes an unrotated
            // camera-facing square of half-size 1.3 × width in the start color only.
            if (perp < 2.0f) {
                addRotatedQuad(texture, 0.25f, 0.0f, 0.5f, 0.25f, x, y, z, width * 1.3f, width * 1.3f, 0.0f, c1);
                return;
            }
            // Example: perp 20 gives 12, inside the 6..16 clamp, so the ribbon is 12 target units
            // long.
            float gLength = Math.max(6.0f, Math.min(16.0f, perp * 0.6f)) * target * dist;
            addRibbon(texture, 0.25f, 0.0f, 0.5f, 0.25f, x, y, z, lightScratch[3], lightScratch[4], lightScratch[5], gLength, width, c1, c2);
            return;
        }
        addRibbon(texture, 0.25f, 0.0f, 0.5f, 0.25f, x, y, z, dx, dy, dz, length, width, c1, c2);
    }

    /**
     * Builds one quad of half-width width from x,y,z back length units along the travel direction,
     * with c1 at the head and c2 at the tail.
     */
    public static void addRibbon(MeshTexture texture, float minU, float minV, float maxU, float maxV, float x, float y, float z, float dx, float dy, float dz, float length, float width, int c1, int c2) {
        float travelLength = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (travelLength < 1e-6f) return;
        // After normalising, length alone sets the ribbon's world length, whatever the magnitude
        // of dx,dy,dz.
        dx /= travelLength; dy /= travelLength; dz /= travelLength;

        // The sideways axis is the cross product of the travel direction with the
        // direction to the point; when the two are parallel it collapses and the
        // ribbon is skipped.
        float rx = dy * z - dz * y;
        float ry = dz * x - dx * z;
        float rz = dx * y - dy * x;
        // Example: travel (0,0,1) at point (1,0,0) gives a sideways axis of (0,1,0) with length 1.
        float scale = (float) Math.sqrt(rx * rx + ry * ry + rz * rz);
        if (scale < 1e-6f) return;
        rx = rx / scale * width; ry = ry / scale * width; rz = rz / scale * width;

        float backX = x - dx * length;
        float backY = y - dy * length;
        float backZ = z - dz * length;

        // Corners go head −r, head +r, tail +r, tail −r; V changes across the width and U along
        // the length.
        addQuad(texture, 
            x - rx, y - ry, z - rz,
            x + rx, y + ry, z + rz,
            backX + rx, backY + ry, backZ + rz,
            backX - rx, backY - ry, backZ - rz,
            minU, minV,  minU, maxV,  maxU, maxV,  maxU, minV,
            c1, c1, c2, c2 
        );
    }

  // Adds one instanced particle to the matching mesh part, shaded by an indexed light or by a plain light sample.
    public static void addParticle(int minU, int minV, MeshTexture texture, float x, float y, float z, float qx, float qy, float qz, float qw, float u, float v, float l, int color, MachineBits bits, float w, float h, float rotation, float trail, int lightIndex) {
        // Stays 0 unless placeLight supplies it; for light indices below 28 a value of 0 or less
        // is replaced further down.
        float forwardDepth = 0;
        // Keeps the original u, v, l before lighting may replace or dim them.
        float forwardX = u, forwardY = v, forwardZ = l;
        if (lighting) {
            // Indices 0–32 go through placeLight, which writes 11 values read here as position,
            // quaternion, the three scales and, in entry 10, a forward depth.
            if (lightIndex >= 0 && lightIndex < 33) {
                // Indexed light: it computes the full transformed state.
                MachineLights.placeLight(lightIndex, x, y, z, qx, qy, qz, qw, u, v, l, burstScratch);
                x = burstScratch[0]; y = burstScratch[1]; z = burstScratch[2];
                qx = burstScratch[3]; qy = burstScratch[4]; qz = burstScratch[5]; qw = burstScratch[6];
                u = burstScratch[7]; v = burstScratch[8]; l = burstScratch[9];
                forwardDepth = burstScratch[10];
            } else {
                // Otherwise one light sample at the position moves and dims the particle.
                MachineLights.warpPoint(x, y, z, lightScratch);
                float facingBrightness = lightScratch[6] * computeFacingShade(lightScratch[0], lightScratch[1], lightScratch[2]);
                if (facingBrightness < 0.05f) return;
                x = lightScratch[0]; y = lightScratch[1]; z = lightScratch[2];
                // Scales shrink with brightness; below 0.05 the particle was already dropped.
                u *= facingBrightness; v *= facingBrightness; l *= facingBrightness;
            }
            // Particles that land within 0.05 of the camera plane, or behind it, are dropped after
            // moving.
            if (x * viewX + y * viewY + z * viewZ < 0.05f) return;
        }
        float dimming = MachineLights.dimming;
        // The width is scaled by the global dimming factor from MachineLights, in both lit and
        // unlit frames.
        w *= dimming;
        // Build the transform from the quaternion, scale and position into the scratch matrix.
        tintScratch[0] = qx; tintScratch[1] = qy; tintScratch[2] = qz; tintScratch[3] = qw;
        SeededNoise.quatToMatrix3x4(tintScratch, u, v, l, x, y, z, vertexScratch);
        // The part is chosen by reference identity with the bits given to setFrustum, not by
        // comparing their contents.
        GravitiaMesh.Part locates = bits == primaryBits ? litPart : plainPart;
        // The alpha byte of color is ignored; only RGB is passed on, as floats from 0 to 1.
        float red = ((color >> 16) & 0xFF) / 255.0f, green = ((color >> 8) & 0xFF) / 255.0f, blue = (color & 0xFF) / 255.0f;
        // Only particles with a light index below 28 take that light's tint, phase and intensity.
        float[] tint = lightIndex >= 0 && lightIndex < 28 ? MachineLights.lightDirections[lightIndex] : zeroTint;
        float[] driftPhase = lightIndex >= 0 && lightIndex < 28 ? MachineLights.lightRotations[lightIndex] : zeroTint;
        float dim = lightIndex >= 0 && lightIndex < 28 ? MachineLights.lightIntensities[lightIndex] : 1.0f;
        // Example: forwardY 1 and dim 1 give 1.03 − 0.45 = 0.58.
        if (lightIndex >= 0 && lightIndex < 28 && forwardDepth <= 0.0f) forwardDepth = 1.03f - 0.45f * forwardY * dim;
        // 1 when a texture is given and 0 for null; unlike addQuad, this method accepts a null
        // texture.
        float texture_ = texture != null ? 1.0f : 0.0f;
        float lightX = tint[0], lightY = tint[1], lightZ = tint[2];
        float drift = lightIndex >= 0 && lightIndex < 28 ? 1.0f : 0.0f;
        float phaseX = driftPhase[0], phaseY = driftPhase[1], phaseZ = driftPhase[2], phaseW = driftPhase[3];
        float forwardDepthOut = forwardDepth, sizeOut = w, driftOut = drift, lightXOut = lightX, lightYOut = lightY, lightZOut = lightZ, textureOut = texture_, redOut = red, greenOut = green, blueOut = blue;
        float[] transformOut = vertexScratch; int cornerUOut = minU, cornerVOut = minV;
        GravitiaMesh.Part parts = locates;
        // Each mesh part holds at most 4096 particles; beyond that the particle is skipped but
        // still counted.
        if (parts.quadCount < 4096) {
            parts.addQuad(cornerUOut, cornerVOut, transformOut, redOut, greenOut, blueOut, textureOut, lightXOut, lightYOut, lightZOut, driftOut);
            // Each particle takes 32 floats. This addresses the block of the part's last counted
            // quad and fills slots 20–30 with size, height, rotation, trail, drift phase, the
            // dimmed forward x and z, and forward depth.
            int vertexBase = (parts.quadCount - 1) << 5;
            parts.vertexData[vertexBase + 20] = sizeOut;
            parts.vertexData[vertexBase + 21] = h;
            parts.vertexData[vertexBase + 22] = rotation;
            parts.vertexData[vertexBase + 23] = trail;
            parts.vertexData[vertexBase + 24] = phaseX;
            parts.vertexData[vertexBase + 25] = phaseY;
            parts.vertexData[vertexBase + 26] = phaseZ;
            parts.vertexData[vertexBase + 27] = phaseW;
            parts.vertexData[vertexBase + 28] = forwardX * dim;
            parts.vertexData[vertexBase + 29] = forwardZ * dim;
            parts.vertexData[vertexBase + 30] = forwardDepthOut;
        }
        particleCount++;
    }

    public static void addQuad(MeshTexture texture, 
        float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3, float z3, float x4, float y4, float z4,
        float minU, float minV, float maxU, float maxV, float minU1, float maxV1, float maxU1, float minV1,
        int c1, int c2, int c3, int c4) {
        
        // Past 48000 quads the arrays are full; the first overflow prints a message and every
        // later quad is dropped.
        if (quadCount >= 48000) {
            if (!overflowWarned) {
                overflowWarned = true;
                System.err.println("[grav gold] the burst asked for more than 48000 quads and the rest were dropped");
            }
            return;
        }

        int quad = quadCount;
        quadCount += 1;
        int index = quad;
        int vertexBase = quad * 12;
        
        vertexData[vertexBase + 0] = x1; vertexData[vertexBase + 1] = y1; vertexData[vertexBase + 2] = z1;
        vertexData[vertexBase + 3] = x2; vertexData[vertexBase + 4] = y2; vertexData[vertexBase + 5] = z2;
        vertexData[vertexBase + 6] = x3; vertexData[vertexBase + 7] = y3; vertexData[vertexBase + 8] = z3;
        vertexData[vertexBase + 9] = x4; vertexData[vertexBase + 10] = y4; vertexData[vertexBase + 11] = z4;
        
        int lightBase = index << 3;
        colorData[lightBase + 0] = minU; colorData[lightBase + 1] = minV;
        colorData[lightBase + 2] = maxU; colorData[lightBase + 3] = maxV;
        colorData[lightBase + 4] = minU1; colorData[lightBase + 5] = maxV1;
        colorData[lightBase + 6] = maxU1; colorData[lightBase + 7] = minV1;
        
        int indexBase = index << 2;
        indexData[indexBase + 0] = c1; indexData[indexBase + 1] = c2;
        indexData[indexBase + 2] = c3; indexData[indexBase + 3] = c4;
        
        // The texture's ordinal is stored as a byte, so a null texture throws NullPointerException
        // here.
        textureData[index] = (byte) texture.ordinal();
    }

    /**
     * Picks one cell of the pose's grid by frame and draws it as a sprite of half-size worldSize.
     */
    public static void addPoseQuad(MeshTexture texture, MeshTexture.Pose pose, int frame, float x, float y, float z,
            float worldSize, float rotation, int color) {
        // floorMod wraps any frame, negative ones included, into the cell range. Example with
        // GRID_4X4: frame 17 gives cell 1, column 1, row 0, so U runs 0.25–0.5 and V 0–0.25; frame
        // −1 gives cell 15, column 3, row 3.
        int cellIndex = Math.floorMod(frame, pose.cols * pose.rows);

        int column = cellIndex % pose.cols;
        int row = cellIndex / pose.cols;

        float cellWidth = (pose.right - pose.left) / pose.cols;
        float cellHeight = (pose.bottom - pose.top) / pose.rows;

        uvScratch[0] = pose.left + column * cellWidth;
        uvScratch[1] = pose.top + row * cellHeight;
        uvScratch[2] = uvScratch[0] + cellWidth;
        uvScratch[3] = uvScratch[1] + cellHeight;

        addSprite(texture, uvScratch[0], uvScratch[1], uvScratch[2], uvScratch[3], x, y, z, worldSize, worldSize, rotation, color);
    }
}
