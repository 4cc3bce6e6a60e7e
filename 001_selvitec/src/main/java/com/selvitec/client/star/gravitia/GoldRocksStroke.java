/*
 * Draws a burst of rock fragments, glowing sparks, flakes and streaks that spread out from a
 * center point as an age value grows. Every per-particle choice (start time, direction, reach,
 * size, spin, colour) is drawn from SeededNoise, keyed by the fixed seed 53, the particle index
 * and a channel number that differs for each attribute. renderRocks reads one GoldTitleRocks state
 * and builds a local frame from its normal, view and projection vectors. It then runs three
 * particle loops that emit geometry through MachineParts. addStreak, addDualStreak and
 * addStreakQuad turn a point and a direction into a kite-shaped quad. The static sizeScale is
 * written by renderRocks and read by tintColor and by the halo fade, so colours depend on the most
 * recent renderRocks call.
 */
package com.selvitec.client.star.gravitia;

public final class GoldRocksStroke {
   /**
    * Shared between renderRocks and tintColor: renderRocks sets it before it draws any particle,
    * and tintColor uses it to place the edge of its warm zone. Before the first renderRocks call
    * it keeps its initial 1.0.
    */
   private static float sizeScale = 1.0F;

   /**
    * Packs an opaque colour that goes from a pale warm tone near the center to a deeper amber far
    * out, scaled by brightness. With the warmth ramp fully on and cooling off, the channels are
    * 1.0, 0.94 and 0.66. With warmth off and cooling fully on, they are 0.86, 0.55 and 0.18. Each
    * channel is then multiplied by brightness.
    */
   public static int tintColor(float distance, float brightness) {
      // The warm zone is measured against sizeScale, so it shrinks or grows as renderRocks changes
      // sizeScale with age.
      float warmth = 1.0F - SeededNoise.smoothstep(sizeScale * 0.5F, sizeScale, distance);
      float cooling = SeededNoise.smoothstep(1.3F, 2.3F, distance);
      // Cooling pulls red down by at most 0.14, green by 0.25 and blue by 0.09, so far particles
      // lose blue and green faster than red.
      float red = 1.0f - 0.14f * cooling;
      float green = 0.80f + 0.14f * warmth - 0.25f * cooling;
      float blue = 0.27f + 0.39f * warmth - 0.09f * cooling;
      // Alpha is fixed at 1. Callers that need a different alpha mask it out, as the rock particle
      // call does with & 16777215 (0xFFFFFF).
      return SeededNoise.packArgb(1.0F, red * brightness, green * brightness, blue * brightness);
   }

   /**
    * Emits every particle for one frame of the burst described by rocks. It bails out early while
    * age is below 1.5 and once fadeOut has dropped to 0.01 or less. rocks.dirBuf and rocks.rgbaBuf
    * are overwritten as scratch space. rotation must hold at least four floats, because
    * rotation[3] is read after axisAngleToQuat.
    */
   public static void renderRocks(GoldTitleRocks rocks) {
      // age drives every start time, fade and drift below. It comes from GoldEase.easeSoftLimit
      // applied to shellRadius, not from a clock.
      float age = GoldEase.easeSoftLimit(rocks.shellRadius);
      float scale = rocks.baseScale;
      // Global fade for all three loops. It is 1 minus the SeededNoise.smoothstep value between
      // ages 42 and 58, and it multiplies every size and alpha.
      float fadeOut = 1.0F - SeededNoise.smoothstep(42.0F, 58.0F, age);
      if (!(fadeOut <= 0.01F)) {
         // Before age 1.5 no particle is drawn. The earliest start time used is 1.2, in the spark
         // loop.
         if (!(age < 1.5F)) {
            // sizeScale is 0.75 plus half of (1 minus the 10-to-18 smoothstep value). It is 1.25
            // where that value is 0 and 0.75 where it is 1, so the warm zone in tintColor
            // contracts as the burst ages.
            sizeScale = 0.75F + 0.5F * (1.0F - SeededNoise.smoothstep(10.0F, 18.0F, age));
            // Both arrays are reused for every particle. Each write to dir or rotation must be
            // consumed before the next particle overwrites it.
            float[] dir = rocks.dirBuf;
            float[] rotation = rocks.rgbaBuf;
            float nx = rocks.normalX;
            float ny = rocks.normalY;
            float nz = rocks.normalZ;
            // Length of the normal projected onto the horizontal plane. When it is below 1e-4 (a
            // near-vertical normal), the tangent falls back to the x axis so there is no division
            // by zero.
            float horizLen = (float)Math.sqrt(rocks.normalZ * rocks.normalZ + nx * nx);
            // tangent lies in the horizontal plane, bitangent is normal x tangent
            float tangentX = horizLen < 1.0E-4F ? 1.0F : -nz / horizLen;
            float tangentZ = horizLen < 1.0E-4F ? 0.0F : nx / horizLen;
            // tangentY is always zero here, so the cross product normal x tangent drops every term
            // that would involve it.
            float bitangentX = ny * tangentZ;
            float bitangentY = nz * tangentX - nx * tangentZ;
            float bitangentZ = -ny * tangentX;
            float sideX;
            float sideY;
            float sideZ;
            // useSpin picks the side direction: either the projection vector flattened onto the
            // plane of the normal, or a random angle around the normal.
            if (rocks.useSpin) {
               // Subtracting normal * dot removes the normal component of proj. This assumes the
               // normal has unit length, which the code does not check.
               float projDot = rocks.projX * nx + rocks.projY * ny + rocks.projZ * nz;
               sideX = rocks.projX - nx * projDot;
               sideY = rocks.projY - ny * projDot;
               sideZ = rocks.projZ - nz * projDot;
            } else {
               // The angle uses particle index 0, channel 241. It is the same for every frame with
               // the same inputs, and it is shared by every particle.
               float angle = SeededNoise.noiseUnit(53L, 0, 241) * 6.2831855F;
               sideX = tangentX * (float)Math.cos(angle) + bitangentX * (float)Math.sin(angle);
               // sideY has no tangent term because tangentY is zero.
               sideY = bitangentY * (float)Math.sin(angle);
               sideZ = tangentZ * (float)Math.cos(angle) + bitangentZ * (float)Math.sin(angle);
            }

            // The 1e-4 floor keeps a zero side vector from producing NaN. In that case the side
            // stays near zero instead of becoming unit length.
            float sideLen = Math.max(1.0E-4F, (float)Math.sqrt(sideX * sideX + sideY * sideY + sideZ * sideZ));
            sideX /= sideLen;
            sideY /= sideLen;
            sideZ /= sideLen;
            // cross = normal x side completes a frame (side, cross, normal). Particles use it to
            // spread sideways within the plane.
            float crossX = ny * sideZ - nz * sideY;
            float crossY = nz * sideX - nx * sideZ;
            float crossZ = nx * sideY - ny * sideX;
            // Distance of the center point (tintR, tintG, tintB) from the origin, never less than
            // scale. It only feeds computePixelScale.
            float centerDist = Math.max(scale, (float)Math.sqrt(rocks.tintR * rocks.tintR + rocks.tintG * rocks.tintG + rocks.tintB * rocks.tintB));
            float viewX = rocks.viewX;
            float viewY = rocks.viewY;
            float viewZ = rocks.viewZ;
            // remove the normal component of the view direction
            float viewDot = viewX * nx + viewY * ny + viewZ * nz;
            viewX -= nx * viewDot;
            viewY -= ny * viewDot;
            viewZ -= nz * viewDot;
            // Same 1e-4 floor as sideLen. A view that is parallel to the normal leaves a near-zero
            // vector here, not NaN.
            float viewLen = Math.max(1.0E-4F, (float)Math.sqrt(viewX * viewX + viewY * viewY + viewZ * viewZ));
            viewX /= viewLen;
            viewY /= viewLen;
            viewZ /= viewLen;
            // pixelScale is multiplied by each point's depth further down to give halo and glow
            // quads a minimum size.
            float pixelScale = MachineParts.computePixelScale(scale, centerDist);

            // 279 particles in four groups: indices 0-169 are main rocks (170), 170-193 are flares
            // (24), 194-233 are ring pieces (40), and 234-278 are loose streaks (45).
            for (int i = 0; i < 279; i++) {
               boolean isMain = i < 170;
               boolean isFlare = i >= 170 && i < 194;
               boolean isRing = i >= 194 && i < 234;
               // Start times from 2.6 to 4.0 mean main particles appear after the spark loop
               // begins (1.2 to 3.0). Each fades in over 0.5 of age.
               float startTime = SeededNoise.noiseRange(53L, i, 242, 2.6F, 4.0F);
               float appear = SeededNoise.smoothstep(startTime, startTime + 0.5F, age);
               if (!(appear <= 0.0F)) {
                  // Clamped at zero because appear can be above zero only when age is past
                  // startTime. The clamp keeps expApproach and exp from seeing negative time.
                  float elapsed = Math.max(0.0F, age - startTime);
                  float fade = 1.0F;
                  float reach;
                  float decay;
                  float size;
                  if (isMain) {
                     // Raising the roll to the power 1.2 skews reach toward short throws. A roll
                     // of 0 gives 0.45 and a roll of 1 gives 1.95.
                     float reachRoll = SeededNoise.noiseUnit(53L, i, 246);
                     reach = 0.45F + 1.5F * (float)Math.pow(reachRoll, 1.2F);
                     // About three quarters of main rocks fly along +side with an upward lift of
                     // 0.05 to 0.3. The rest go along -side with reach cut to 80% and a lift of
                     // -0.3 to 0.15.
                     if (SeededNoise.noiseUnit(53L, i, 244) < 0.75F) {
                        float spread = SeededNoise.noiseRange(53L, i, 243, -0.3F, 0.3F);
                        float lift = SeededNoise.noiseRange(53L, i, 249, 0.05F, 0.3F);
                        dir[0] = sideX + crossX * spread + nx * lift;
                        dir[1] = sideY + crossY * spread + ny * lift;
                        dir[2] = sideZ + crossZ * spread + nz * lift;
                     } else {
                        reach *= 0.8F;
                        float spread = SeededNoise.noiseRange(53L, i, 243, -0.3F, 0.3F);
                        float lift = SeededNoise.noiseRange(53L, i, 249, -0.3F, 0.15F);
                        dir[0] = -sideX + crossX * spread + nx * lift;
                        dir[1] = -sideY + crossY * spread + ny * lift;
                        dir[2] = -sideZ + crossZ * spread + nz * lift;
                     }

                     // decay is the time constant used by expApproach and by the speed term. A
                     // larger value means a slower spread.
                     decay = 2.4F;
                     // Indices 0-2 get the largest sizes whatever their reach. After that, a
                     // longer reach gives a smaller rock. For example, reach 1.2 falls in the
                     // 0.013 to 0.02 band.
                     if (i < 3) {
                        size = scale * SeededNoise.noiseRange(53L, i, 251, 0.035F, 0.045F);
                     } else if (reach < 0.8F) {
                        size = scale * SeededNoise.noiseRange(53L, i, 251, 0.022F, 0.033F);
                     } else if (reach < 1.5F) {
                        size = scale * SeededNoise.noiseRange(53L, i, 251, 0.013F, 0.02F);
                     } else {
                        size = scale * SeededNoise.noiseRange(53L, i, 251, 0.008F, 0.012F);
                     }
                  } else if (isFlare) {
                     // Flares start from a random sphere point, then get biased toward side and
                     // view and lose part of their normal component. They stay short, with reach
                     // 0.35 to 0.75.
                     SeededNoise.randomSpherePoint(53L, i, 243, dir);
                     float normalDot = dir[0] * nx + dir[1] * ny + dir[2] * nz;
                     dir[0] = dir[0] * 0.5F + sideX * 0.8F + viewX * 0.4F - nx * normalDot * 0.3F;
                     dir[1] = dir[1] * 0.5F + sideY * 0.8F + viewY * 0.4F - ny * normalDot * 0.3F;
                     dir[2] = dir[2] * 0.5F + sideZ * 0.8F + viewZ * 0.4F - nz * normalDot * 0.3F;
                     reach = SeededNoise.noiseRange(53L, i, 246, 0.35F, 0.75F);
                     decay = 1.6F;
                     size = scale * SeededNoise.noiseRange(53L, i, 251, 0.025F, 0.05F);
                     // Flares with reach below 0.55 never fade out here. Longer ones fade with age
                     // between 14 and 22.
                     fade = reach < 0.55F
                        ? 1.0F
                        : 1.0F
                           - SeededNoise.smoothstep(14.0F, 22.0F, age);
                  } else if (isRing) {
                     float ringAngle;
                     // 40% of ring pieces sit in a fixed arc from 3.3 to 4.5 radians. The rest are
                     // spread over the full circle built from rocks.right and rocks.up.
                     if (SeededNoise.noiseUnit(53L, i, 243) < 0.4F) {
                        ringAngle = SeededNoise.noiseRange(53L, i, 249, 3.3F, 4.5F);
                     } else {
                        ringAngle = SeededNoise.noiseUnit(53L, i, 249) * 6.2831855F;
                     }

                     // The tilt pushes each ring direction along -fwd by up to 0.5, so the ring is
                     // a cone rather than a flat circle.
                     float ringTilt = SeededNoise.noiseRange(53L, i, 247, -0.5F, 0.5F);
                     float cosA = (float)Math.cos(ringAngle);
                     float sinA = (float)Math.sin(ringAngle);
                     dir[0] = rocks.rightX * cosA + rocks.upX * sinA - rocks.fwdX * ringTilt;
                     dir[1] = rocks.rightY * cosA + rocks.upY * sinA - rocks.fwdY * ringTilt;
                     dir[2] = rocks.rightZ * cosA + rocks.upZ * sinA - rocks.fwdZ * ringTilt;
                     reach = 0.35F + 1.25F * (float)Math.pow(SeededNoise.noiseUnit(53L, i, 246), 1.2F);
                     decay = 2.2F;
                     size = scale * SeededNoise.noiseRange(53L, i, 251, 0.045F, 0.075F);
                     // Ring pieces never fade fully here. They keep at least 35% of their size
                     // once the 12-to-22 ramp completes.
                     fade = 1.0F - 0.65F * SeededNoise.smoothstep(12.0F, 22.0F, age);
                  } else {
                     // Loose streaks mostly follow side and view, with only a ±0.06 normal
                     // component, so they stay close to the plane.
                     float sideWeight = SeededNoise.noiseRange(53L, i, 243, 0.1F, 1.0F);
                     float viewWeight = SeededNoise.noiseRange(53L, i, 249, 0.3F, 1.3F);
                     float normalWeight = SeededNoise.noiseRange(53L, i, 247, -0.06F, 0.06F);
                     dir[0] = sideX * sideWeight + viewX * viewWeight + nx * normalWeight;
                     dir[1] = sideY * sideWeight + viewY * viewWeight + ny * normalWeight;
                     dir[2] = sideZ * sideWeight + viewZ * viewWeight + nz * normalWeight;
                     // The power 1.6 skews these reaches shorter than the main rocks. They run
                     // from 0.5 to 2.4 for rolls from 0 to 1.
                     reach = 0.5F + 1.9F * (float)Math.pow(SeededNoise.noiseUnit(53L, i, 246), 1.6F);
                     decay = 2.0F;
                     size = scale * SeededNoise.noiseRange(53L, i, 251, 0.016F, 0.04F);
                  }

                  // dir is not unit length after the blends above. A near-zero mix, such as
                  // opposite terms cancelling, skips the particle entirely.
                  float dirLen = (float)Math.sqrt(dir[0] * dir[0] + dir[1] * dir[1] + dir[2] * dir[2]);
                  if (!(dirLen < 1.0E-4F)) {
                     dir[0] /= dirLen;
                     dir[1] /= dirLen;
                     dir[2] /= dirLen;
                     // distance begins at 0.12 and moves toward reach as expApproach advances.
                     // After age 6 it also drifts outward linearly. At age 10 with reach 1.5, the
                     // drift adds 0.03 * 1.5 * 4 = 0.18.
                     float distance = 0.12F
                        + (reach - 0.12F) * SeededNoise.expApproach(elapsed, decay)
                        + 0.03F * reach * Math.max(0.0F, age - 6.0F);
                     // Speed shrinks exponentially with elapsed. With reach 1.32, scale 1, decay
                     // 2.4 and elapsed 0, it is 1.2 / 2.4 = 0.5. It only sets trail length.
                     float speed = (reach - 0.12F) * scale / decay * (float)Math.exp(-elapsed / decay);
                     // size folds in the fade-in, the global fade and the group fade, so fading
                     // particles shrink as well as dim.
                     size *= appear * fadeOut * fade;
                     // Particles smaller than 0.4% of scale are culled before any geometry is
                     // emitted.
                     if (!(size < scale * 0.004F)) {
                        // The final position is the center (tintR, tintG, tintB) plus the unit
                        // direction times distance in units of scale.
                        float px = rocks.tintR + dir[0] * distance * scale;
                        float py = rocks.tintG + dir[1] * distance * scale;
                        float pz = rocks.tintB + dir[2] * distance * scale;
                        // Loose streaks emit only a single streak quad. Every other group takes
                        // the longer path below, with trails, halos and sparkles.
                        if (!isMain && !isFlare && !isRing) {
                           if (MachineParts.isInFrustum(px, py, pz, size * 3.0F)) {
                              addStreak(rocks, i, px, py, pz, distance, size);
                           }
                        } else {
                           // depth is the point's distance from the origin. It multiplies
                           // pixelScale so halos keep a minimum size further out.
                           float depth = (float)Math.sqrt(px * px + py * py + pz * pz);
                           // The trail is capped at four times size and drawn only when it is
                           // longer than 1.2 times size. Fast, early particles get trails and slow
                           // ones do not.
                           float trailLength = Math.min(speed * 2.2F, size * 4.0F);
                           if (trailLength > size * 1.2F) {
                              MachineParts.addGlow(
                                 MeshTexture.SPARK,
                                 px,
                                 py,
                                 pz,
                                 dir[0],
                                 dir[1],
                                 dir[2],
                                 trailLength,
                                 size * 0.7F,
                                 SeededNoise.packArgb(0.6F * appear, 1.0F, 0.84F, 0.45F),
                                 SeededNoise.packArgb(0.0F, 1.0F, 0.7F, 0.3F)
                              );
                           }

                           // Only the four main rocks 3-6 get this long thin flash, which shrinks
                           // to zero as elapsed goes from 2 to 9.
                           if (isMain && i >= 3 && i < 7 && elapsed < 9.0F) {
                              float flashLength = scale * 0.42F * (1.0F - SeededNoise.smoothstep(2.0F, 9.0F, elapsed));
                              if (flashLength > size * 2.0F) {
                                 MachineParts.addGlow(
                                    MeshTexture.SPARK,
                                    px,
                                    py,
                                    pz,
                                    dir[0],
                                    dir[1],
                                    dir[2],
                                    flashLength,
                                    size * 0.22F,
                                    SeededNoise.packArgb(0.45F * appear, 0.91F, 0.78F, 0.56F),
                                    SeededNoise.packArgb(0.0F, 0.91F, 0.78F, 0.56F)
                                 );
                              }
                           }

                           // Far-reaching main rocks, past index 2, are drawn as shimmering double
                           // streaks. Every other non-streak particle becomes a rock mesh via
                           // addParticle.
                           if (isMain && i >= 3 && reach > 0.9F) {
                              if (MachineParts.isInFrustum(px, py, pz, size * 3.0F)) {
                                 // Here rotation holds a direction, not a quaternion: only its
                                 // first three values are passed on as the streak direction.
                                 SeededNoise.randomSpherePoint(53L, i, 248, rotation);
                                 float phase = SeededNoise.noiseRange(53L, i, 257, 0.4F, 1.4F) * rocks.easedProgress
                                    + SeededNoise.noiseUnit(53L, i, 258) * 6.2831855F;
                                 // shimmer stays between 0.78 and 1.0. The same phase also drives
                                 // the streak width, between 0.5 and 0.9 times size.
                                 float shimmer = 0.78F + 0.22F * Math.abs((float)Math.sin(phase));
                                 addDualStreak(
                                    px,
                                    py,
                                    pz,
                                    rotation[0],
                                    rotation[1],
                                    rotation[2],
                                    size * 1.4F,
                                    size * (0.5F + 0.4F * Math.abs((float)Math.cos(phase))),
                                    tintColor(distance, shimmer),
                                    tintColor(distance, shimmer * (SeededNoise.noiseUnit(53L, i, 261) < 0.25F ? 0.3F : 0.78F)),
                                    SeededNoise.noiseUnit(53L, i, 259) * 0.8F,
                                    SeededNoise.noiseUnit(53L, i, 260) * 0.8F
                                 );
                              }
                           } else {
                              // Draws a random axis and then overwrites rotation with a quaternion
                              // from axisAngleToQuat, whose four values are passed to addParticle.
                              SeededNoise.randomSpherePoint(53L, i, 248, rotation);
                              float spin = SeededNoise.noiseRange(53L, i, 250, 0.0F, 6.2831855F);
                              float spinAngle = spin + SeededNoise.noiseRange(53L, i, 253, -0.3F, 0.3F) * age;
                              // The spin angle grows linearly with age at a rate from -0.3 to 0.3,
                              // so each rock tumbles at its own speed.
                              SeededNoise.axisAngleToQuat(rotation[0], rotation[1], rotation[2], spinAngle, rotation);
                              // Truncating unit * 7 selects one of seven shapes, indices 0 to 6,
                              // when the noise value is below 1.
                              int shapeIndex = (int)(SeededNoise.noiseUnit(53L, i, 252) * 7.0F);
                              // Shine varies by ±10% per rock and is scaled by fadeOut * 1.5,
                              // capped at 1. It stays full until fadeOut drops below about 0.67.
                              float shine = SeededNoise.noiseRange(53L, i, 255, 0.9F, 1.1F) * Math.min(1.0F, fadeOut * 1.5F);
                              MachineParts.addParticle(
                                 shapeIndex,
                                 1,
                                 MeshTexture.ROCK_PALE_BLEND,
                                 px,
                                 py,
                                 pz,
                                 rotation[0],
                                 rotation[1],
                                 rotation[2],
                                 rotation[3],
                                 size * 1.5F,
                                 size * 0.9F,
                                 size * 1.25F,
                                 tintColor(distance, 1.0F) & 16777215,
                                 rocks.haloBits,
                                 shine,
                                 SeededNoise.noiseUnit(53L, i, 261) < 0.25F ? 0.3F : 0.75F,
                                 0.1F,
                                 2.5F,
                                 -1
                              );
                           }

                           // Only particles still within 1.3 of the center get a soft halo. It
                           // fades with distance, or with age for flares.
                           if (distance < 1.3F) {
                              // The halo is at least 2.5 * pixelScale * depth, so distant halos
                              // are not lost.
                              float haloSize = Math.max(size * 1.5F, 2.5F * pixelScale * depth);
                              // The glow fade reads sizeScale, so, as in tintColor, the halo
                              // region shrinks as the burst ages.
                              float glowFade = isFlare ? 1.0F - SeededNoise.smoothstep(8.0F, 14.0F, age) * 0.5F : 1.0F - SeededNoise.smoothstep(sizeScale * 0.6F, 1.3F, distance);
                              MachineParts.addPoseQuad(
                                 MeshTexture.SPARK,
                                 MeshTexture.GRID_4X4,
                                 1,
                                 px,
                                 py,
                                 pz,
                                 haloSize,
                                 0.0F,
                                 SeededNoise.packArgb(0.4F * appear * fadeOut * fade * glowFade, 1.0F, 0.9F, 0.55F)
                              );
                           }

                           // Large main rocks near the center get an extra short glow trail along
                           // their motion, 2.6 times size long.
                           if (isMain && distance < 1.6F && size > scale * 0.012F) {
                              MachineParts.addGlow(
                                 MeshTexture.SPARK,
                                 px,
                                 py,
                                 pz,
                                 dir[0],
                                 dir[1],
                                 dir[2],
                                 size * 2.6F,
                                 size * 0.5F,
                                 SeededNoise.packArgb(0.3F * appear * fadeOut, 1.0F, 0.84F, 0.4F),
                                 SeededNoise.packArgb(0.0F, 1.0F, 0.7F, 0.25F)
                              );
                           }

                           // About 17% of these particles carry a bright sparkle quad, again with
                           // a minimum size that scales with depth.
                           if (SeededNoise.noiseUnit(53L, i, 256) < 0.17F) {
                              MachineParts.addPoseQuad(
                                 MeshTexture.SPARK,
                                 MeshTexture.GRID_4X4,
                                 1,
                                 px,
                                 py,
                                 pz,
                                 Math.max(size * 0.6F, 1.5F * pixelScale * depth),
                                 0.0F,
                                 SeededNoise.packArgb(0.7F * appear * fadeOut * fade, 1.0F, 0.97F, 0.85F)
                              );
                           }
                        }
                     }
                  }
               }
            }

            // glowing sparks thrown along the side direction
            for (int j = 0; j < 220; j++) {
               // Sparks start earlier than the rocks, at age 1.2 to 3.0, and spread with a fixed
               // time constant of 1.4.
               float startTime = SeededNoise.noiseRange(53L, j, 262, 1.2F, 3.0F);
               float appear = SeededNoise.smoothstep(startTime, startTime + 0.5F, age);
               if (!(appear <= 0.0F)) {
                  float elapsed = age - startTime;
                  // Reach is uniform from 0.3 to 2.5. The 30% of sparks thrown backward lose 20%
                  // of it.
                  float reach = 0.3F + 2.2F * SeededNoise.noiseUnit(53L, j, 263);
                  float sign = 1.0F;
                  if (SeededNoise.noiseUnit(53L, j, 264) < 0.3F) {
                     sign = -1.0F;
                     reach *= 0.8F;
                  }

                  float spread = SeededNoise.noiseRange(53L, j, 265, -0.3F, 0.3F);
                  float lift = SeededNoise.noiseRange(53L, j, 266, -0.28F, 0.28F);
                  // dir is left unnormalised in the buffer. The position lines below divide by
                  // dirLen inline.
                  dir[0] = sideX * sign + crossX * spread + nx * lift;
                  dir[1] = sideY * sign + crossY * spread + ny * lift;
                  dir[2] = sideZ * sign + crossZ * spread + nz * lift;
                  float dirLen = (float)Math.sqrt(dir[0] * dir[0] + dir[1] * dir[1] + dir[2] * dir[2]);
                  if (!(dirLen < 1.0E-4F)) {
                     // Same distance formula as the main loop, with a slower outward drift of 0.02
                     // per unit of age past 6.
                     float distance = 0.12F + (reach - 0.12F) * SeededNoise.expApproach(elapsed, 1.4F) + 0.02F * reach * Math.max(0.0F, age - 6.0F);
                     float px = rocks.tintR + dir[0] / dirLen * distance * scale;
                     float py = rocks.tintG + dir[1] / dirLen * distance * scale;
                     float pz = rocks.tintB + dir[2] / dirLen * distance * scale;
                     float depth = (float)Math.sqrt(px * px + py * py + pz * pz);
                     // farFade takes up to 65% off alpha and up to 40% off size for sparks far
                     // from the center.
                     float farFade = SeededNoise.smoothstep(0.4F, 2.4F, distance);
                     // kind picks the look. Below 0.15 a spark flickers and is pale. Below 0.4 it
                     // is warm yellow. Otherwise it is darker amber at 85% alpha.
                     float kind = SeededNoise.noiseUnit(53L, j, 267);
                     float flicker = 1.0F;
                     // Adding j to the argument offsets each flickering spark's phase, so they do
                     // not pulse together.
                     if (kind < 0.15F) {
                        flicker = 0.4F + 0.6F * Math.abs((float)Math.sin(rocks.easedProgress * SeededNoise.noiseRange(53L, j, 269, 0.5F, 1.1F) + j));
                     }

                     float alpha = appear * fadeOut * flicker * (1.0F - 0.65F * farFade);
                     int color;
                     if (kind < 0.15F) {
                        color = SeededNoise.packArgb(alpha, 1.0F, 0.95F, 0.75F);
                     } else if (kind < 0.4F) {
                        color = SeededNoise.packArgb(alpha, 1.0F, 0.8F, 0.35F);
                     } else {
                        color = SeededNoise.packArgb(alpha * 0.85F, 0.95F, 0.68F, 0.28F);
                     }

                     // Spark size is 1 to 3 times pixelScale * depth, so sparks are sized relative
                     // to depth rather than to scale.
                     float glowSize = (1.0F + 2.0F * SeededNoise.noiseUnit(53L, j, 268)) * (1.0F - 0.4F * farFade) * pixelScale * depth;
                     MachineParts.addPoseQuad(
                        MeshTexture.SPARK,
                        MeshTexture.GRID_4X4,
                        1,
                        px,
                        py,
                        pz,
                        glowSize,
                        0.0F,
                        color
                     );
                  }
               }
            }

            // small flakes and streaks
            for (int k = 0; k < 195; k++) {
               // 195 particles: indices 0-109 are flakes and 110-194 are streaks. Start times run
               // from 2.6 to 4.6, with a 0.6 fade-in.
               boolean isFlake = k < 110;
               float startTime = SeededNoise.noiseRange(53L, k, 272, 2.6F, 4.6F);
               float appear = SeededNoise.smoothstep(startTime, startTime + 0.6F, age);
               if (!(appear <= 0.0F)) {
                  // The five rolls are drawn up front and reused differently by each branch. For
                  // example, reachRoll also sets the normal weight of flat flakes.
                  float choice = SeededNoise.noiseUnit(53L, k, 273);
                  float sideRoll = SeededNoise.noiseRange(53L, k, 274, -1.0F, 1.0F);
                  float liftRoll = SeededNoise.noiseUnit(53L, k, 275);
                  float crossRoll = SeededNoise.noiseRange(53L, k, 276, -1.0F, 1.0F);
                  float reachRoll = SeededNoise.noiseUnit(53L, k, 277);
                  float viewWeight = 0.0F;
                  float crossWeight = 0.0F;
                  boolean flat = false;
                  float sideWeight;
                  float normalWeight;
                  float reach;
                  // Flakes split three ways. Below 0.45 they go forward along side. Below 0.7 they
                  // go backward. The rest are flat ones spread toward the view and marked flat.
                  if (isFlake) {
                     if (choice < 0.45F) {
                        sideWeight = 1.0F;
                        normalWeight = 0.2F + 0.55F * liftRoll;
                        crossWeight = 0.4F * crossRoll;
                        reach = 1.2F + reachRoll * 2.0F;
                     } else if (choice < 0.7F) {
                        sideWeight = -1.0F;
                        normalWeight = -0.1F + 0.35F * liftRoll;
                        crossWeight = 0.35F * crossRoll;
                        reach = 0.6F + 1.8F * reachRoll;
                     } else {
                        sideWeight = sideRoll;
                        normalWeight = -0.08F + 0.12F * reachRoll;
                        viewWeight = 0.4F + 0.9F * Math.abs(crossRoll);
                        reach = 0.6F + 1.5F * reachRoll;
                        flat = true;
                     }
                  } else if (choice < 0.6F) {
                     sideWeight = sideRoll;
                     normalWeight = -0.06F + 0.1F * reachRoll;
                     viewWeight = 0.3F + 1.1F * liftRoll;
                     reach = 0.6F + 1.9F * (float)Math.pow(reachRoll, 1.5);
                  } else if (choice < 0.85F) {
                     sideWeight = 1.0F;
                     normalWeight = -0.2F + 0.7F * liftRoll;
                     crossWeight = 0.4F * crossRoll;
                     reach = 0.7F + 2.0F * (float)Math.pow(reachRoll, 1.5);
                  } else {
                     sideWeight = -1.0F;
                     normalWeight = -0.15F + 0.5F * liftRoll;
                     crossWeight = 0.4F * crossRoll;
                     reach = 0.6F + 1.6F * (float)Math.pow(reachRoll, 1.5);
                  }

                  // Weights left at their initial zero drop out. For example, forward flakes use
                  // no view component and flat flakes use no cross component.
                  dir[0] = sideX * sideWeight + nx * normalWeight + viewX * viewWeight + crossX * crossWeight;
                  dir[1] = sideY * sideWeight + ny * normalWeight + viewY * viewWeight + crossY * crossWeight;
                  dir[2] = sideZ * sideWeight + nz * normalWeight + viewZ * viewWeight + crossZ * crossWeight;
                  float dirLen = (float)Math.sqrt(dir[0] * dir[0] + dir[1] * dir[1] + dir[2] * dir[2]);
                  if (!(dirLen < 1.0E-4F)) {
                     float elapsed = age - startTime;
                     // Time constant 2.2 with a drift of 0.025 per unit of age past 6, between the
                     // spark and main-loop rates.
                     float distance = 0.12F + (reach - 0.12F) * SeededNoise.expApproach(elapsed, 2.2F) + 0.025F * reach * Math.max(0.0F, age - 6.0F);
                     float px = rocks.tintR + dir[0] / dirLen * distance * scale;
                     float py = rocks.tintG + dir[1] / dirLen * distance * scale;
                     float pz = rocks.tintB + dir[2] / dirLen * distance * scale;
                     // Flakes are 0.6% to 1.4% of scale and streaks 1% to 3.5%, both scaled by
                     // fade-in and global fade.
                     float size = scale
                        * (isFlake ? SeededNoise.noiseRange(53L, k, 278, 0.006F, 0.014F) : SeededNoise.noiseRange(53L, k, 278, 0.01F, 0.035F))
                        * appear
                        * fadeOut;
                     // The culling threshold here is 0.3% of scale, lower than the 0.4% in the
                     // main loop, and the frustum test uses three times size.
                     if (!(size < scale * 0.003F) && MachineParts.isInFrustum(px, py, pz, size * 3.0F)) {
                        // Non-flat flakes become shimmering double streaks. Flat flakes and all
                        // streaks go through addStreak.
                        if (isFlake && !flat) {
                           float phase = SeededNoise.noiseRange(53L, k, 279, 0.4F, 1.4F) * rocks.easedProgress
                              + SeededNoise.noiseUnit(53L, k, 280) * 6.2831855F;
                           float shimmer = 0.75F + 0.25F * Math.abs((float)Math.sin(phase));
                           SeededNoise.randomSpherePoint(53L, k, 282, rotation);
                           float length = size * SeededNoise.noiseRange(53L, k, 283, 1.0F, 1.8F);
                           float width = size
                              * SeededNoise.noiseRange(53L, k, 284, 0.5F, 0.9F)
                              * (0.35F + 0.65F * Math.abs((float)Math.cos(phase)));
                           addDualStreak(
                              px,
                              py,
                              pz,
                              rotation[0],
                              rotation[1],
                              rotation[2],
                              length,
                              width,
                              tintColor(distance, shimmer),
                              tintColor(distance, shimmer * (SeededNoise.noiseUnit(53L, k, 287) < 0.25F ? 0.3F : 0.78F)),
                              SeededNoise.noiseUnit(53L, k, 285) * 0.8F,
                              SeededNoise.noiseUnit(53L, k, 286) * 0.8F
                           );
                        } else {
                           // Offsetting by 1000 gives indices 1110 to 1194. These never meet the
                           // main-loop indices 234 to 278 that also call addStreak, so the two
                           // sets draw from different noise streams.
                           addStreak(rocks, k + 1000, px, py, pz, distance, size);
                        }
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Emits one streak quad whose colour, length, thickness and texture cell all come from noise
    * keyed by index. Callers pass the particle's distance as size, so warmth depends on how far
    * the particle has travelled.
    */
   public static void addStreak(GoldTitleRocks rocks, int index, float x, float y, float z, float size, float width) {
      float[] rotation = rocks.rgbaBuf;
      float phase = SeededNoise.noiseRange(53L, index, 279, 0.4F, 1.4F) * rocks.easedProgress + SeededNoise.noiseUnit(53L, index, 280) * 6.2831855F;
      // The shimmer range is 0.3 to 1.0, wider than the double-streak shimmer, so single streaks
      // pulse more strongly.
      float shimmer = 0.3F + 0.7F * Math.abs((float)Math.sin(phase));
      int edgeColor = SeededNoise.packArgb(1.0F, 0.06F, 0.045F, 0.05F);
      int coreColor;
      MeshTexture texture;
      // About 80% of streaks are warm ROCK_PALE quads. The rest are near-black ROCK_PALE_DIM with
      // the same dark edge colour.
      if (SeededNoise.noiseUnit(53L, index, 281) < 0.8F) {
         // At distance 0 warmth is 0.2 + 0.8 = 1.0. At distance 2 it is 0.2 + 0.8 / 4.2 ≈ 0.39.
         // Both values are then scaled by shimmer.
         float warmth = Math.min(1.0F, 0.2F + 0.8F / (1.0F + size * size * 0.8F)) * shimmer;
         coreColor = SeededNoise.packArgb(1.0F, 0.9F * warmth, 0.66F * warmth, 0.3F * warmth);
         texture = MeshTexture.ROCK_PALE;
      } else {
         coreColor = SeededNoise.packArgb(1.0F, 0.1F, 0.08F, 0.085F);
         texture = MeshTexture.ROCK_PALE_DIM;
      }

      // The noise channels 282 to 286 match those the flake double streaks use, so a given index
      // gets the same direction and shape logic either way.
      SeededNoise.randomSpherePoint(53L, index, 282, rotation);
      float length = width * SeededNoise.noiseRange(53L, index, 283, 1.0F, 1.8F);
      float thickness = width * SeededNoise.noiseRange(53L, index, 284, 0.5F, 0.9F) * (0.35F + 0.65F * Math.abs((float)Math.cos(phase)));
      addStreakQuad(
         texture, x, y, z, rotation[0], rotation[1], rotation[2], length, thickness, coreColor, edgeColor, SeededNoise.noiseUnit(53L, index, 285) * 0.8F, SeededNoise.noiseUnit(53L, index, 286) * 0.8F
      );
   }

   /**
    * Stacks two quads with identical geometry: a ROCK_PALE layer in the given colours and a
    * ROCK_PALE_BLEND layer in the same colours darkened to 60%.
    */
   public static void addDualStreak(
      float x, float y, float z, float dirX, float dirY, float dirZ, float length, float width, int coreColor, int edgeColor, float u, float v
   ) {
      addStreakQuad(MeshTexture.ROCK_PALE, x, y, z, dirX, dirY, dirZ, length, width, coreColor, edgeColor, u, v);
      addStreakQuad(MeshTexture.ROCK_PALE_BLEND, x, y, z, dirX, dirY, dirZ, length, width, darkenColor(coreColor), darkenColor(edgeColor), u, v);
   }

   /**
    * Scales each RGB byte by 0.6 with rounding and keeps alpha as is. For example, 0xFF804020
    * gives red 77, green 38 and blue 19.
    */
   public static int darkenColor(int color) {
      int red = Math.round((color >> 16 & 0xFF) * 0.6F);
      int green = Math.round((color >> 8 & 0xFF) * 0.6F);
      int blue = Math.round((color & 0xFF) * 0.6F);
      // Each scaled channel is at most 153, so it fits back in its byte without spilling into the
      // next one.
      return color & 0xFF000000 | red << 16 | green << 8 | blue;
   }

   /**
    * Builds a kite around (x, y, z). The tip sits length ahead along dir, the tail 0.6 × length
    * behind, the right corner width to one side and the left corner 0.8 × width to the other. The
    * UVs form a diamond inside a 0.1 by 0.1 cell starting at (u, v).
    */
   public static void addStreakQuad(MeshTexture texture, float x, float y, float z, float dirX, float dirY, float dirZ, float length, float width, int coreColor, int edgeColor, float u, float v) {
      // side vector perpendicular to both the streak direction and the position
      float sideX = dirY * z - dirZ * y;
      float sideY = dirZ * x - dirX * z;
      float sideZ = dirX * y - dirY * x;
      float sideLen = (float)Math.sqrt(sideX * sideX + sideY * sideY + sideZ * sideZ);
      // Below 1e-6 the quad is skipped rather than dividing by a near-zero length.
      if (!(sideLen < 1.0E-6F)) {
         sideX *= width / sideLen;
         sideY *= width / sideLen;
         sideZ *= width / sideLen;
         float tipX = x + dirX * length;
         float tipY = y + dirY * length;
         float tipZ = z + dirZ * length;
         float rightX = x + sideX;
         float rightY = y + sideY;
         float rightZ = z + sideZ;
         float tailX = x - dirX * length * 0.6F;
         float tailY = y - dirY * length * 0.6F;
         float tailZ = z - dirZ * length * 0.6F;
         float leftX = x - sideX * 0.8F;
         float leftY = y - sideY * 0.8F;
         float leftZ = z - sideZ * 0.8F;
         // The two diagonals run tail-to-tip and right-to-left. Their cross product gives the
         // kite's face normal.
         float diagAX = tailX - tipX;
         float diagAY = tailY - tipY;
         float diagAZ = tailZ - tipZ;
         float diagBX = leftX - rightX;
         float diagBY = leftY - rightY;
         float diagBZ = leftZ - rightZ;
         float faceX = diagAY * diagBZ - diagAZ * diagBY;
         float faceY = diagAZ * diagBX - diagAX * diagBZ;
         float faceZ = diagAX * diagBY - diagAY * diagBX;
         // pick the winding so the quad faces the viewer
         float facing = faceX * tipX + faceY * tipY + faceZ * tipZ;
         // The two branches list the corners in opposite orders. In both, tip and right get
         // coreColor and tail and left get edgeColor, and each corner keeps the same UV.
         if (facing > 0.0F) {
            MachineParts.addSmoothQuad(
               texture, tipX, tipY, tipZ, leftX, leftY, leftZ, tailX, tailY, tailZ, rightX, rightY, rightZ,
               u + 0.05F, v, u, v + 0.05F, u + 0.05F, v + 0.1F, u + 0.1F, v + 0.05F,
               coreColor, edgeColor, edgeColor, coreColor
            );
         } else {
            MachineParts.addSmoothQuad(
               texture, tipX, tipY, tipZ, rightX, rightY, rightZ, tailX, tailY, tailZ, leftX, leftY, leftZ,
               u + 0.05F, v, u + 0.1F, v + 0.05F, u + 0.05F, v + 0.1F, u, v + 0.05F,
               coreColor, coreColor, edgeColor, edgeColor
            );
         }
      }
   }
}
