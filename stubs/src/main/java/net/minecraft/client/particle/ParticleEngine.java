// Stand-in for Minecraft's ParticleEngine: keeps the client's particles by group, ticks them, and makes particles through the registered providers.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.util.RandomSource;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ParticleEngine {
    public final Map<ParticleRenderType, ParticleGroup<?>> particles = new LinkedHashMap<>();
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final RandomSource random = RandomSource.create();
    private ClientLevel level;

    public void setLevel(ClientLevel level) {
        this.level = level;
        particles.clear();
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider<T> provider) {
        providers.put(type, provider);
    }

    /**
     * The particle joins its group at once, and groups have no size cap; Minecraft queues new
     * particles until its next tick and drops the oldest once a group passes its limit.
     */
    @SuppressWarnings("unchecked")
    public void add(Particle particle) {
        ((ParticleGroup<Particle>) particles.computeIfAbsent(particle.getGroup(), g -> new ParticleGroup<>())).add(particle);
    }

    /** Makes a particle through its type's provider and adds it; null when the type has no provider. */
    @SuppressWarnings("unchecked")
    public Particle createParticle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        ParticleProvider<ParticleOptions> provider = (ParticleProvider<ParticleOptions>) providers.get(options.getType());
        if (provider == null || level == null) {
            return null;
        }
        Particle particle = provider.createParticle(options, level, x, y, z, xd, yd, zd, random);
        if (particle != null) {
            add(particle);
        }
        return particle;
    }

    public void tick() {
        for (ParticleGroup<?> group : List.copyOf(particles.values())) {
            group.tickParticles();
        }
    }

    public int countParticles() {
        return particles.values().stream().mapToInt(g -> g.particles.size()).sum();
    }
}
