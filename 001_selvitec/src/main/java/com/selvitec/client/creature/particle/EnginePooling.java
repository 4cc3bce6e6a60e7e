/*
 * Keeps pooled particles in a growable array and on each sweep compacts it in place, keeping live
 * particles in order and recycling each dead one whose level matches the one given.
 */
package com.selvitec.client.creature.particle;

import java.util.Arrays;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;

public final class EnginePooling {

  private static Particle[] tracked = new Particle[256];
  private static int count;

  private EnginePooling() {}

  /**
   * The type bound requires Recyclable, which the cast in sweep relies on. A full array doubles,
   * for example from 256 to 512 slots.
   */
  public static <P extends Particle & CreatureParticleRenderer.Recyclable> P track(P particle) {
    if (count == tracked.length) {
      tracked = Arrays.copyOf(tracked, count * 2);
    }
    tracked[count++] = particle;
    return particle;
  }

  public static void sweep(ClientLevel level) {
    int kept = 0;
    for (int i = 0; i < count; i++) {
      Particle particle = tracked[i];
      if (particle.isAlive()) {
        tracked[kept++] = particle;
      } else {
        CreatureParticleRenderer.Recyclable engine =
            (CreatureParticleRenderer.Recyclable) particle;
        if (engine.poolLevel() == level) {
          engine.recycle();
        }
      }
    }
    // Nulling the vacated tail lets dropped particles be garbage collected.
    for (int i = kept; i < count; i++) {
      tracked[i] = null;
    }
    count = kept;
  }

  public static void clear() {
    for (int i = 0; i < count; i++) {
      tracked[i] = null;
    }
    count = 0;
  }
}
