// Stand-in for Minecraft's ParticleTypes: the game's particles that the mods name.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class ParticleTypes {
    private ParticleTypes() {
    }

    public static final SimpleParticleType EXPLOSION = register("explosion");
    public static final SimpleParticleType EXPLOSION_EMITTER = register("explosion_emitter");
    public static final SimpleParticleType SMOKE = register("smoke");
    public static final SimpleParticleType FLAME = register("flame");
    public static final SimpleParticleType POOF = register("poof");
    public static final SimpleParticleType CRIT = register("crit");
    public static final ParticleType<ColorParticleOption> ENTITY_EFFECT = Registry.register(BuiltInRegistries.PARTICLE_TYPE,
            Identifier.withDefaultNamespace("entity_effect"), new ParticleType<ColorParticleOption>(false) {
                @Override
                public com.mojang.serialization.MapCodec<ColorParticleOption> codec() {
                    return ColorParticleOption.codec(this);
                }

                @Override
                public net.minecraft.network.codec.StreamCodec<? super net.minecraft.network.RegistryFriendlyByteBuf, ColorParticleOption> streamCodec() {
                    return ColorParticleOption.streamCodec(this);
                }
            });

    private static SimpleParticleType register(String name) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.withDefaultNamespace(name), new SimpleParticleType(false));
    }
}
