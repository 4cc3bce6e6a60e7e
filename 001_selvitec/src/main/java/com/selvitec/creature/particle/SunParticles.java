/*
 * Registers two particle types, sun_orb and sun_ribbon, in the game's particle registry while this
 * class's static fields initialise. Each is an anonymous ParticleType whose map codec and stream
 * codec are built from the type itself, so decoded data refers back to that same type. STRIKE_ORB
 * is a ready-made options value for the orb type. Because it is declared after SUN_ORB, the static
 * initialiser has already assigned SUN_ORB when STRIKE_ORB is built. init() only logs, but calling
 * it makes sure the class has been initialised and the registrations have run.
 */
package com.selvitec.creature.particle;

import com.selvitec.SelvitecMaxMod;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class SunParticles {

    public static final ParticleType<ShapedParticleData> SUN_ORB = register(
            "sun_orb",
            new ParticleType<ShapedParticleData>(false) {
                // Built in a field initialiser using this, so each codec is created once per type
                // instance and stamps decoded data with this type.
                private final MapCodec<ShapedParticleData> codec = ShapedParticleData.codec(this);
                private final StreamCodec<RegistryFriendlyByteBuf, ShapedParticleData> streamCodec = ShapedParticleData.streamCodec(this);

                @Override
                public MapCodec<ShapedParticleData> codec() {
                    return codec;
                }

                @Override
                public StreamCodec<? super RegistryFriendlyByteBuf, ShapedParticleData> streamCodec() {
                    return streamCodec;
                }
            }
    );

    public static final ParticleType<RibbonParticleData> SUN_RIBBON = register(
            "sun_ribbon",
            new ParticleType<RibbonParticleData>(false) {
                // Same pattern as the orb type, using the ribbon-specific codec factories.
                private final MapCodec<RibbonParticleData> codec = RibbonParticleData.ribbonCodec(this);
                private final StreamCodec<RegistryFriendlyByteBuf, RibbonParticleData> streamCodec = RibbonParticleData.ribbonStreamCodec(this);

                @Override
                public MapCodec<RibbonParticleData> codec() {
                    return codec;
                }

                @Override
                public StreamCodec<? super RegistryFriendlyByteBuf, RibbonParticleData> streamCodec() {
                    return streamCodec;
                }
            }
    );

    /**
     * The single component is an alpha property control whose key track holds 1 at times 0 and 0.5
     * and 0 at time 1.
     */
    public static final ShapedParticleData STRIKE_ORB = new ShapedParticleData(
            SUN_ORB,
            new ParticleRotation.FaceCamera(0.0f),
            0.35,
            1.0,
            0.75,
            0.25,
            1.0,
            0.9,
            18.0,
            true,
            false,
            new ParticleComponent[] {
                    new ParticleComponent.PropertyControl(
                            ParticleComponent.PropertyControl.EnumParticleProperty.ALPHA,
                            new ParticleComponent.KeyTrack(new float[] {1.0F, 1.0F, 0.0F}, new float[] {0.0F, 0.5F, 1.0F}),
                            false
                    )
            }
    );

    /**
     * Guards init so that repeated calls do nothing after the first.
     */
    private static boolean initialised;

    private SunParticles() {
    }

    public static void init() {
        // An early return on later calls means the registration log line appears at most once.
        if (initialised) {
            return;
        }

        initialised = true;
        SelvitecMaxMod.LOGGER.info("SELVITEC SUN particles registered: {} {}", SUN_ORB, SUN_RIBBON);
    }

    /**
     * The id is namespaced by SelvitecMaxMod.id. Registering the same name twice in the particle
     * registry fails.
     */
    private static <T extends ParticleOptions> ParticleType<T> register(String name, ParticleType<T> type) {
        // Registry.register returns the same type instance it was given, which is what the static
        // fields keep.
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, SelvitecMaxMod.id(name), type);
    }
}
