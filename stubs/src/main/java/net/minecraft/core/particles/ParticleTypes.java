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
    public static final SimpleParticleType HEART = register("heart");
    public static final SimpleParticleType END_ROD = register("end_rod");
    public static final SimpleParticleType HAPPY_VILLAGER = register("happy_villager");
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

    /**
     * This stub builds every simple particle type with a false limiter override, unlike Minecraft,
     * where some types, such as the explosion particles, set it to true.
     */
    private static SimpleParticleType register(String name) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.withDefaultNamespace(name), new SimpleParticleType(false));
    }

    public static final SimpleParticleType CAMPFIRE_COSY_SMOKE = register("campfire_cosy_smoke");
    public static final SimpleParticleType BUBBLE = register("bubble");
    public static final ParticleType<DustParticleOptions> DUST = Registry.register(BuiltInRegistries.PARTICLE_TYPE,
            Identifier.withDefaultNamespace("dust"), new ParticleType<DustParticleOptions>(false) {
                @Override
                public com.mojang.serialization.MapCodec<DustParticleOptions> codec() {
                    return DustParticleOptions.CODEC;
                }

                @Override
                public net.minecraft.network.codec.StreamCodec<? super net.minecraft.network.RegistryFriendlyByteBuf, DustParticleOptions> streamCodec() {
                    return DustParticleOptions.STREAM_CODEC;
                }
            });
    public static final ParticleType<BlockParticleOption> BLOCK = blockParticle("block");
    public static final ParticleType<BlockParticleOption> FALLING_DUST = blockParticle("falling_dust");

    private static ParticleType<BlockParticleOption> blockParticle(String name) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.withDefaultNamespace(name), new ParticleType<BlockParticleOption>(false) {
            @Override
            public com.mojang.serialization.MapCodec<BlockParticleOption> codec() {
                return BlockParticleOption.codec(this);
            }

            @Override
            public net.minecraft.network.codec.StreamCodec<? super net.minecraft.network.RegistryFriendlyByteBuf, BlockParticleOption> streamCodec() {
                return BlockParticleOption.streamCodec(this);
            }
        });
    }
}
