// Stand-in for Minecraft's ParticleGroup: the particles of one render type, ticked together.
package net.minecraft.client.particle;

import java.util.ArrayDeque;
import java.util.Queue;

public class ParticleGroup<P extends Particle> {
    public final Queue<P> particles = new ArrayDeque<>();

    public void add(P particle) {
        particles.add(particle);
    }

    /** Ticks every particle and drops the removed ones. */
    public void tickParticles() {
        for (P particle : java.util.List.copyOf(particles)) {
            particle.tick();
        }
        particles.removeIf(p -> !p.isAlive());
    }

    public boolean isEmpty() {
        return particles.isEmpty();
    }
}
