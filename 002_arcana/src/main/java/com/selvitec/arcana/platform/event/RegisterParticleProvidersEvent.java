/*
 * Gathers particle types with the factories that build their providers. Both register methods
 * store the same Entry shape, so a consumer can read every entry from getEntries in one way.
 */
package com.selvitec.arcana.platform.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

public class RegisterParticleProvidersEvent extends Event {
    public record Entry<T extends ParticleOptions>(ParticleType<T> type, Function<SpriteSet, ParticleProvider<T>> factory) {}
    private final List<Entry<?>> entries = new ArrayList<>();
    /**
     * The generic record is built through a raw Entry, which is why the unchecked warning is
     * suppressed. The factory turns a SpriteSet into a provider for this type.
     */
    @SuppressWarnings("unchecked") public <T extends ParticleOptions> void registerSpriteSet(ParticleType<T> type, Function<SpriteSet, ParticleProvider<T>> factory) { entries.add(new Entry(type, factory)); }
    /**
     * Wraps an already built provider in a function that ignores its SpriteSet argument, so
     * special providers fit the same factory shape as sprite-based ones.
     */
    public <T extends ParticleOptions> void registerSpecial(ParticleType<T> type, ParticleProvider<T> provider) { entries.add(new Entry(type, (Function<SpriteSet, ParticleProvider<T>>)sprites -> provider)); }
    public List<Entry<?>> getEntries() { return entries; }
}
