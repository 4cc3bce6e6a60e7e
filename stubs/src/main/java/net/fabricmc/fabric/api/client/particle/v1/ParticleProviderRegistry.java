// Stand-in for Fabric's ParticleProviderRegistry: registers a mod's particle factories with the client's particle engine.
package net.fabricmc.fabric.api.client.particle.v1;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class ParticleProviderRegistry {
    private static final ParticleProviderRegistry INSTANCE = new ParticleProviderRegistry();

    private ParticleProviderRegistry() {
    }

    public static ParticleProviderRegistry getInstance() {
        return INSTANCE;
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider<T> provider) {
        Minecraft.getInstance().particleEngine.register(type, provider);
    }

    /** A factory that needs the type's sprites; they are read from its particle definition. */
    public <T extends ParticleOptions> void register(ParticleType<T> type, PendingParticleFactory<T> factory) {
        Identifier id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
        FabricSpriteProvider sprites = FabricSpriteProvider.forType(id == null ? Identifier.withDefaultNamespace("missing") : id);
        // Calls the factory at once with sprites read from the definition file; Fabric defers it
        // until the particle atlas is loaded.
        register(type, factory.create(sprites));
    }

    @FunctionalInterface
    public interface PendingParticleFactory<T extends ParticleOptions> {
        ParticleProvider<T> create(FabricSpriteProvider sprites);
    }
}
