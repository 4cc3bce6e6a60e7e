/*
 * Draws the gold rock intro as a burst of shards, built from the right, up, forward and normal
 * axes held on the GoldTitleRocks object. renderRocks eases r.shellRadius into a time t and
 * derives each of 60 shards' direction, size, reach and brightness from SeededNoise calls keyed by
 * the shard index. It hands each visible shard to renderRockSegment, then calls renderRingRocks,
 * which adds seven rocks around the view direction while r.flipped is set. Each rock is lit around
 * one anchor point between MachineParts.beginLit and endLit, and renderRockFaces draws it as
 * two-sided tapered quads plus a core strip. r.dirBuf holds the current rock's direction and is
 * overwritten by every rock in both loops.
 */
package com.selvitec.client.star.gravitia;

/** Renders the gold title rocks' intro: a shell of rock shards flying outward from the origin, plus a
 * small ring formation while the rocks are flipped. */
public final class GoldRocksIntro {

    /** Renders the 60-shard rock shell, then the ring formation. */
    public static void renderRocks(GoldTitleRocks r) {
        // t drives every timed ramp below. The whole shell fades out between t 42 and 58, and this
        // early return also skips renderRingRocks.
        float t = GoldEase.easeSoftLimit(r.shellRadius);
        float fade = 1.0F - SeededNoise.smoothstep(42.0F, 58.0F, t);
        if (fade <= 0.01F) return;
        float scale = r.baseScale;
        // unfold ramps from 0 to 1 over t 0 to 0.6 and scales the first shard lengths. settle
        // stays 0 until t 1.5 and is only passed on to the ring formation.
        float unfold = SeededNoise.smoothstep(0.0F, 0.6F, t);
        float settle = SeededNoise.expApproach(Math.max(0.0F, t - 1.5F), 0.9F);

        // Fixed light direction mixed from the MachineParts up and right axes; renderRockFaces
        // gives warm colours to the side facing it.
        float litX = MachineParts.upX * 0.8F - MachineParts.rightX * 0.6F;
        float litY = MachineParts.upY * 0.8F - MachineParts.rightY * 0.6F;
        float litZ = MachineParts.upZ * 0.8F - MachineParts.rightZ * 0.6F;
        // Example: bigExp reaches 1 by t 0.4, then falls to 0.4 between t 3.2 and 6.0, all scaled
        // by fade. When it stays at or below 0.01, only the shard loop is skipped.
        float bigExp = SeededNoise.smoothstep(0.0F, 0.4F, t) * (1.0F - 0.6F * SeededNoise.smoothstep(3.2F, 6.0F, t)) * fade;
        // the flip normal projected onto the right/up plane orients the anchors; falls back to straight up
        float elX = r.normalX * r.rightX + r.normalY * r.rightY + r.normalZ * r.rightZ;
        float elY = r.normalX * r.upX + r.normalY * r.upY + r.normalZ * r.upZ;
        float km = (float) Math.sqrt(elX * elX + elY * elY);
        // The fallback covers a normal with almost no right or up component, where dividing by km
        // would blow up.
        if (km < 1.0e-4F) { elX = 0.0F; elY = 1.0F; } else { elX /= km; elY /= km; }
        float[] center = r.dirBuf;
        if (bigExp > 0.01F) {
        // Index bands: 0 to 23 lie on the first arc, 24 to 35 on the second arc, 36 to 45 are ring
        // shards and 46 to 59 are small shards.
        for (int i = 0; i < 60; i++) {
            boolean small = i >= 46;
            boolean ring = i >= 36 && !small;
            // small shards take random directions; ring shards a random azimuth; the rest spread over two arcs
            float fRoll = 0.5F, sinPhi = 0.0F;
            if (small) {
                SeededNoise.randomSpherePoint(53L, i, 210, center);
            } else {
                float pa;
                float sl;
                if (ring) {
                    pa = SeededNoise.noiseUnit(53L, i, 211) * 6.2831855F;
                    sl = SeededNoise.noiseRange(53L, i, 222, -0.8F, 0.8F);
                } else {
                    float jt = SeededNoise.noiseRange(53L, i, 211, -0.4F, 0.4F);
                    // The first arc covers 3.49 rad in 24 slots from -0.17, and the second covers
                    // 2.79 rad in 12 slots from 3.32, with up to 0.4 slot of jitter. Example: i =
                    // 0 with jt = 0 gives -0.17 + 0.5 * 3.49 / 24, about -0.097.
                    pa = i < 24 ? -0.17F + (i + 0.5F + jt) * 3.49F / 24.0F
                        : 3.32F + (i - 24 + 0.5F + jt) * 2.79F / 12.0F;
                    sl = SeededNoise.noiseRange(53L, i, 222, -0.8F, 0.8F);
                }
                float ca = (float) Math.cos(pa);
                float sa = (float) Math.sin(pa);
                // pa is rotated into the right/up plane so that pa = 0 lies along (elY, -elX),
                // which is perpendicular to el, and pa = pi/2 lies along el. sl then tilts the
                // point out of that plane along -fwd.
                float az = elY * ca + elX * sa;
                float aw = -elX * ca + elY * sa;
                center[0] = r.rightX * az + r.upX * aw - r.fwdX * sl;
                center[1] = r.rightY * az + r.upY * aw - r.fwdY * sl;
                center[2] = r.rightZ * az + r.upZ * aw - r.fwdZ * sl;
                // fRoll is 1 where the shard points along el and 0 across it. sinPhi is positive
                // on the half with negative sine and feeds the flip cull. Small shards keep 0.5
                // and 0.
                fRoll = Math.abs(sa);
                sinPhi = -sa;
            }
            float cl = (float) Math.sqrt(center[0] * center[0] + center[1] * center[1] + center[2] * center[2]);
            // A degenerate direction is skipped rather than divided by.
            if (cl < 1.0e-4F) continue;
            center[0] /= cl; center[1] /= cl; center[2] /= cl;

            // rare marks main shards whose index is divisible by 3, which is 12 of the 36. They
            // get larger and thicker sizes.
            boolean rare = !small && !ring && i % 3 == 0;
            float baseSize = small ? scale * SeededNoise.noiseRange(53L, i, 212, 0.12F, 0.3F)
                : rare ? scale * SeededNoise.noiseRange(53L, i, 212, 0.69F, 0.96F)
                : scale * SeededNoise.noiseRange(53L, i, 212, 0.27F, 0.5F);
            // dirFactor runs from 0.85 across el to 1.0 along it; small shards get 0.925.
            float dirFactor = 0.85F + 0.15F * fRoll;
            baseSize *= dirFactor;
            if (ring) baseSize *= 0.6F;
            float baseThick = scale * (rare
                ? SeededNoise.noiseRange(53L, i, 213, 0.035F, 0.045F)
                : SeededNoise.noiseRange(53L, i, 213, 0.03F, 0.04F));
            float farN = SeededNoise.noiseUnit(53L, i, 214);
            // Squaring farN biases main shards toward near distances. Example: farN 0.5 gives 0.3
            // + 1.5 * 0.25 = 0.675 scale.
            float clusterDist = small ? scale * (0.2F + 0.4F * farN) : scale * (0.3F + 1.5F * farN * farN);
            float iDelay = 0.7F * SeededNoise.noiseUnit(53L, i, 216);
            // Each shard starts moving out after t 1.5 plus its own delay of up to 0.7. A random
            // factor of 0.8 to 1.2 follows, and the cap keeps reach at or below 1.
            float roughReach = SeededNoise.expApproach(Math.max(0.0F, t - 1.5F - iDelay), 0.9F);
            float shardReach = Math.min(1.0F, roughReach * SeededNoise.noiseRange(53L, i, 218, 0.8F, 1.2F));
            // slow outward drift after t = 3
            float drift = scale * 0.022F * (farN + 1.0F) * Math.max(0.0F, t - 3.0F);
            float liftR = scale * SeededNoise.noiseRange(53L, i, 219, 0.03F, 0.09F);
            // The start distance is lift, plus the travelled share of the cluster distance, plus
            // drift.
            float innerR = liftR + clusterDist * shardReach + drift;
            // The length blends from the unfolding base size at reach 0 to a random length
            // weighted by farN at reach 1.
            float outerR = innerR + baseSize * unfold * (1.0F - shardReach)
                + scale * SeededNoise.noiseRange(53L, i, 217, 0.18F, 0.62F) * (0.45F + 0.55F * farN) * shardReach;
            // As reach goes from 0 to 1, the anchor moves from 0.18 to 0.45 of the length and the
            // thickness shrinks to 60%.
            float coreA = 0.18F + 0.27F * shardReach;
            float coreH = baseThick * (1.0F - 0.4F * shardReach);
            // Only for shards whose noise falls below 0.5: between t 1.5 and 2.6, a shard with
            // sinPhi above about 0.15 to 0.45 fades toward zero. Small shards have sinPhi 0, so
            // they are never culled.
            float flipCullFactor = SeededNoise.noiseUnit(53L, i, 223) < 0.5F
                ? 1.0F - SeededNoise.smoothstep(1.5F, 2.6F, t) * SeededNoise.smoothstep(0.15F, 0.45F, sinPhi)
                : 1.0F;
            // 1.0 in front, down to 0.75 directly behind
            float frontFactor = 1.0F - 0.25F * Math.max(0.0F, -(center[0] * r.fwdX + center[1] * r.fwdY + center[2] * r.fwdZ));
            float peakMul = bigExp * flipCullFactor * frontFactor * (ring ? 0.5F : 1.0F);
            // Nearly invisible shards are skipped. Veins are drawn only on main shards brighter
            // than 0.55.
            if (peakMul < 0.01F) continue;
            renderRockSegment(r, center, innerR, outerR, coreA, coreH, peakMul, shardReach,
                !small && !ring && peakMul > 0.55F, litX, litY, litZ);
        }
        }
        // This runs even when bigExp skipped the shards, because it is gated only by fade.
        renderRingRocks(r, t, scale, settle, fade, litX, litY, litZ);
    }

    /** The 7 rocks of the ring formation, drawn only while the rocks are flipped. */
    public static void renderRingRocks(GoldTitleRocks r, float t, float scale, float settle, float fade,
            float litX, float litY, float litZ) {
        if (!r.flipped) return;
        // Example: alpha reaches 1 by t 0.4, then falls to 0.45 between t 3.0 and 6.5, scaled by
        // fade.
        float alpha = SeededNoise.smoothstep(0.0F, 0.4F, t) * (1.0F - 0.55F * SeededNoise.smoothstep(3.0F, 6.5F, t))
            * fade;
        if (alpha <= 0.01F) return;
        // in-plane axis perpendicular to the flip normal and the view direction
        float[] center = r.dirBuf;
        float bvx = r.normalX, bvy = r.normalY, bvz = r.normalZ;
        float px = bvy * r.viewZ - bvz * r.viewY;
        float py = bvz * r.viewX - bvx * r.viewZ;
        float pz = bvx * r.viewY - bvy * r.viewX;
        float pn = (float) Math.sqrt(px * px + py * py + pz * pz);
        // A normal parallel to the view vector leaves no perpendicular axis, so nothing is drawn.
        if (pn < 1.0e-4F) return;
        px /= pn; py /= pn; pz /= pn;
        // pull grows the far extent of each rock over t 0 to 1.2.
        float pull = SeededNoise.smoothstep(0.0F, 1.2F, t);
        for (int k = 0; k < 7; k++) {
            // dot lies between -0.55 and 0.15, so most rocks lean toward -p; off lifts them 0.25
            // to 0.55 along the normal before normalising.
            float dot = SeededNoise.noiseRange(53L, k, 231, -0.55F, 0.15F);
            float off = SeededNoise.noiseRange(53L, k, 232, 0.25F, 0.55F);
            center[0] = r.viewX + px * dot + bvx * off;
            center[1] = r.viewY + py * dot + bvy * off;
            center[2] = r.viewZ + pz * dot + bvz * off;
            float il = (float) Math.sqrt(center[0] * center[0] + center[1] * center[1] + center[2] * center[2]);
            center[0] /= il; center[1] /= il; center[2] /= il;
            float reach = Math.min(1.0F, settle * SeededNoise.noiseRange(53L, k, 233, 0.8F, 1.2F));
            // Example: with reach 1, a noise value of 1.5 and t = 3, liftR = 0.06 + 1.5 = 1.56
            // scale. Each time unit past t 3 adds another 0.06 scale.
            float liftR = scale * 0.06F + scale * SeededNoise.noiseRange(53L, k, 234, 1.2F, 1.8F) * reach
                + scale * 0.06F * Math.max(0.0F, t - 3.0F);
            float farR = scale * SeededNoise.noiseRange(53L, k, 235, 0.5F, 0.8F) * pull
                * (1.0F + 0.8F * reach);
            // baseR is the tip distance, and h is the tip point measured from the (tintR, tintG,
            // tintB) origin.
            float baseR = liftR + farR;
            float hx = r.tintR + center[0] * baseR;
            float hy = r.tintG + center[1] * baseR;
            float hz = r.tintB + center[2] * baseR;
            float hitDot = hx * MachineParts.viewX + hy * MachineParts.viewY + hz * MachineParts.viewZ;
            // A rock is skipped when MachineParts.isFacing rejects its tip with a margin of 0.35
            // scale.
            if (!MachineParts.isFacing(hx, hy, hz, scale * 0.35F)) continue;
            float coreH = scale * SeededNoise.noiseRange(53L, k, 236, 0.045F, 0.06F);
            // With lighting off, brightness follows the tip's view projection. hitDot / scale of
            // 0.35 gives 0, and 1.2 or more gives full brightness.
            float filamentLit = MachineParts.lighting ? 1.0F : SeededNoise.smoothstep(0.35F, 1.2F, hitDot / scale);
            // The rock spans liftR to baseR, with its anchor at 0.3 to 0.6 of the way along. It is
            // never veined.
            renderRockSegment(r, center, liftR, baseR,
                0.3F + 0.3F * reach, coreH, alpha * 0.7F * filamentLit, reach, false, litX, litY, litZ);
        }
    }

    /** A single rock along {@code dir} from {@code innerR} to {@code outerR}, lit around its core point. */
    public static void renderRockSegment(GoldTitleRocks r, float[] dir, float innerR, float outerR,
            float coreA, float coreH, float brightness, float arrive, boolean veined, float litX, float litY, float litZ) {

        // Start, end and anchor all lie on one line from the (tintR, tintG, tintB) origin along
        // dir.
        float stx = r.tintR + dir[0] * innerR, sty = r.tintG + dir[1] * innerR, stz = r.tintB + dir[2] * innerR;
        float etx = r.tintR + dir[0] * outerR, ety = r.tintG + dir[1] * outerR, etz = r.tintB + dir[2] * outerR;
        // Example: innerR 1, outerR 3 and coreA 0.25 put the anchor at distance 1.5.
        float atx = r.tintR + dir[0] * (innerR + (outerR - innerR) * coreA),
            aty = r.tintG + dir[1] * (innerR + (outerR - innerR) * coreA),
            atz = r.tintB + dir[2] * (innerR + (outerR - innerR) * coreA);
        // beginLit is centred on the anchor and must pair with endLit below. endLit still runs if
        // renderRockFaces returns early.
        MachineParts.beginLit(atx, aty, atz, MachineLights.getBrightness());
        renderRockFaces(dir, stx, sty, stz, etx, ety, etz, atx, aty, atz, coreH,
            brightness, arrive, veined, litX, litY, litZ);
        MachineParts.endLit();
    }

    /** Draws both sides of a rock from start to end, bulging out at the anchor, plus a bright inner core. */
    public static void renderRockFaces(float[] dir, float sx, float sy, float sz, float ex, float ey, float ez,
            float ax, float ay, float az, float thick, float brightness, float arrive, boolean veined,
            float litX, float litY, float litZ) {
        // side axis across the rock, perpendicular to its direction and the anchor
        float nx = dir[1] * az - dir[2] * ay;
        float ny = dir[2] * ax - dir[0] * az;
        float nz = dir[0] * ay - dir[1] * ax;
        // The anchor lies on the same line as dir from the tint origin, so this cross product
        // equals dir crossed with that origin offset. A rock parallel to the offset therefore gets
        // a near-zero axis and nothing is drawn.
        float nl = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        if (nl < 1e-06F) return;
        nx /= nl; ny /= nl; nz /= nl;
        float dx = ex - sx, dy = ey - sy, dz = ez - sz;
        // f = (end - start) x n is only used for the sign test below.
        float fx = dy * nz - dz * ny;
        float fy = dz * nx - dx * nz;
        float fz = dx * ny - dy * nx;
        // turn the side axis consistently relative to the origin
        if (fx * sx + fy * sy + fz * sz > 0.0F) {
            nx = -nx;
            ny = -ny;
            nz = -nz;
        }
        // The side facing litX/litY/litZ is lit, and the colour pairs below are swapped so that
        // this side gets the warm tint.
        boolean lit = nx * litX + ny * litY + nz * litZ > 0.0F;
        // Veined rocks keep full alpha and scale their colours by brightness. Both sides are drawn
        // with ROCK_PALE, then again with ROCK_PALE_BLEND at 0.6 alpha.
        if (veined) {
            int warm = SeededNoise.packArgb(1.0F, brightness, 0.89F * brightness, 0.48F * brightness);
            int deep = SeededNoise.packArgb(1.0F, 0.96F * brightness, 0.74F * brightness, 0.28F * brightness);
            renderFace(MeshTexture.ROCK_PALE, sx, sy, sz, ex, ey, ez, ax, ay, az, nx * thick,
                ny * thick, nz * thick, true, lit ? warm : deep, lit ? warm : deep);
            renderFace(MeshTexture.ROCK_PALE, sx, sy, sz, ex, ey, ez, ax, ay, az, nx * thick,
                ny * thick, nz * thick, false, lit ? deep : warm, lit ? deep : warm);
            int glowWarm = SeededNoise.packArgb(0.6F, brightness, 0.89F * brightness, 0.48F * brightness);
            int glowDeep = SeededNoise.packArgb(0.6F, 0.96F * brightness, 0.74F * brightness, 0.28F * brightness);
            renderFace(MeshTexture.ROCK_PALE_BLEND, sx, sy, sz, ex, ey, ez, ax, ay, az, nx * thick,
                ny * thick, nz * thick, true, lit ? glowWarm : glowDeep, lit ? glowWarm : glowDeep);
            renderFace(MeshTexture.ROCK_PALE_BLEND, sx, sy, sz, ex, ey, ez, ax, ay, az, nx * thick,
                ny * thick, nz * thick, false, lit ? glowDeep : glowWarm, lit ? glowDeep : glowWarm);
        } else {
            // Plain rocks carry brightness in the alpha channel instead. A halo 1.6 times as wide
            // fades from 0.3 brightness to zero alpha at the end, and the body fades to 0.35 at
            // the end.
            int warm = SeededNoise.packArgb(brightness, 1.0F, 0.89F, 0.48F);
            int deep = SeededNoise.packArgb(brightness, 0.96F, 0.74F, 0.28F);
            int haloStart = SeededNoise.packArgb(brightness * 0.3F, 1.0F, 0.78F, 0.32F);
            int warmEnd = SeededNoise.packArgb(brightness * 0.35F, 1.0F, 0.89F, 0.48F);
            int deepEnd = SeededNoise.packArgb(brightness * 0.35F, 0.96F, 0.74F, 0.28F);
            int haloEnd = SeededNoise.packArgb(0.0F, 1.0F, 0.78F, 0.32F);
            renderPlainFace(sx, sy, sz, ex, ey, ez, ax, ay, az, nx * thick * 1.6F, ny * thick * 1.6F,
                nz * thick * 1.6F, true, haloStart, haloEnd);
            renderPlainFace(sx, sy, sz, ex, ey, ez, ax, ay, az, nx * thick * 1.6F, ny * thick * 1.6F,
                nz * thick * 1.6F, false, haloStart, haloEnd);
            renderPlainFace(sx, sy, sz, ex, ey, ez, ax, ay, az, nx * thick, ny * thick, nz * thick,
                true, lit ? warm : deep, lit ? warmEnd : deepEnd);
            renderPlainFace(sx, sy, sz, ex, ey, ez, ax, ay, az, nx * thick, ny * thick, nz * thick,
                false, lit ? deep : warm, lit ? deepEnd : warmEnd);
        }
        // bright core, growing along the rock as it arrives
        float coreThick = thick * 0.3F;
        // Example: arrive 0 puts the core on 0 to 0.55 of the rock, and arrive 1 puts it on 0.45
        // to 1.0. Its anchor sits 35% into that span.
        float coreFrom = 0.45F * arrive;
        float coreTo = 0.55F + 0.45F * arrive;
        float cfx = sx + (ex - sx) * coreFrom;
        float cfy = sy + (ey - sy) * coreFrom;
        float cfz = sz + (ez - sz) * coreFrom;
        float ctx = sx + (ex - sx) * coreTo;
        float cty = sy + (ey - sy) * coreTo;
        float ctz = sz + (ez - sz) * coreTo;
        float coreMid = coreFrom + (coreTo - coreFrom) * 0.35F;
        // The core is drawn on one side only: the front when that side faces the light, otherwise
        // the back.
        renderPlainFace(cfx, cfy, cfz, ctx, cty, ctz, sx + (ex - sx) * coreMid, sy + (ey - sy) * coreMid,
            sz + (ez - sz) * coreMid, nx * coreThick, ny * coreThick, nz * coreThick, lit,
            SeededNoise.packArgb(brightness, 1.0F, 0.98F, 0.9F), SeededNoise.packArgb(brightness * 0.6F, 1.0F, 0.86F, 0.4F));
    }

    /**
     * Passes MeshTexture.SOFT, which selects renderFace's separate SOFT branch.
     */
    public static void renderPlainFace(float x1, float y1, float z1, float x2, float y2, float z2, float ax,
            float ay, float az, float ox, float oy, float oz, boolean front, int startColor, int endColor) {
        renderFace(MeshTexture.SOFT, x1, y1, z1, x2, y2, z2, ax, ay, az, ox, oy, oz, front, startColor,
                endColor);
    }

    /** One side of a rock: a quad from start to end through the anchor pushed out by the offset. */
    public static void renderFace(MeshTexture texture, float x1, float y1, float z1, float x2, float y2, float z2,
            float ax, float ay, float az, float ox, float oy, float oz, boolean front, int startColor,
            int endColor) {
        // Each quad repeats its last vertex, so it draws a triangle from one end through the
        // anchor. The front side pushes the anchor by +offset and the back side by -offset, and
        // the anchor vertex always gets startColor. The non-SOFT branch passes 0.5 for both sides,
        // where SOFT passes 1.0 for the front and 0.0 for the back.
        if (texture != MeshTexture.SOFT) {
            MachineParts.addLitQuad(texture, front ? x2 : x1, front ? y2 : y1, front ? z2 : z1,
                    front ? ax + ox : ax - ox, front ? ay + oy : ay - oy,
                    front ? az + oz : az - oz, front ? x1 : x2, front ? y1 : y2, front ? z1 : z2,
                    front ? x1 : x2, front ? y1 : y2, front ? z1 : z2, 0.5F, front ? endColor : startColor, startColor,
                    front ? startColor : endColor, front ? startColor : endColor);
        } else if (front) {
            MachineParts.addLitQuad(MeshTexture.SOFT, x2, y2, z2, ax + ox, ay + oy, az + oz, x1, y1,
                    z1, x1, y1, z1, 1.0F, endColor, startColor, startColor, startColor);
        } else {
            MachineParts.addLitQuad(MeshTexture.SOFT, x1, y1, z1, ax - ox, ay - oy, az - oz, x2, y2,
                    z2, x2, y2, z2, 0.0F, startColor, startColor, endColor, endColor);
        }
    }
}
