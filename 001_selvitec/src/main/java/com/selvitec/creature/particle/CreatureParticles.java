/*
 * Registers the creature particle types in the game's built-in particle type registry, each under
 * a creature_ prefixed id, and keeps the registered instances in static fields. All registrations
 * run while the class is initialised, in field order, so the first touch of the class, such as a
 * call to init(), registers every type at once. The shaped, ribbon, cloud and terrain types build
 * codecs bound to their own type instance. The orb, soft cloud, snowflake and ring types hand back
 * static codecs of their data classes.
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

public final class CreatureParticles {
    /**
     * Fifteen types share ShapedParticleData; each shaped() call creates a separate ParticleType,
     * so they differ only in id and in which type their decoded data points back to.
     */
    public static final ParticleType<ShapedParticleData> PIXEL = shaped("pixel");
    public static final ParticleType<ShapedParticleData> LEAF = shaped("leaf");
    public static final ParticleType<ShapedParticleData> GLOW = shaped("glow");
    public static final ParticleType<ShapedParticleData> ORB = shaped("orb");
    public static final ParticleType<ShapedParticleData> SPARKLE = shaped("sparkle");
    public static final ParticleType<ShapedParticleData> BUBBLE = shaped("bubble");
    public static final ParticleType<ShapedParticleData> SPARK_RING = shaped("spark_ring");
    public static final ParticleType<ShapedParticleData> BURST_MESSY = shaped("burst_messy");
    public static final ParticleType<ShapedParticleData> RING_BIG = shaped("ring_big");
    public static final ParticleType<ShapedParticleData> BURST_OUT = shaped("burst_out");
    public static final ParticleType<ShapedParticleData> MOON_FULL = shaped("moon_full");
    public static final ParticleType<ShapedParticleData> MOON_GIBBOUS = shaped("moon_gibbous");
    public static final ParticleType<ShapedParticleData> MOON_HALF = shaped("moon_half");
    public static final ParticleType<ShapedParticleData> MOON_CRESCENT = shaped("moon_crescent");
    public static final ParticleType<ShapedParticleData> MOON_NEW = shaped("moon_new");
    /**
     * The four ribbon types share RibbonParticleData in the same way, each with its own type
     * instance and ribbon codecs.
     */
    public static final ParticleType<RibbonParticleData> RIBBON_FLAT = ribbon("ribbon_flat");
    public static final ParticleType<RibbonParticleData> RIBBON_STREAKS = ribbon("ribbon_streaks");
    public static final ParticleType<RibbonParticleData> RIBBON_GLOW = ribbon("ribbon_glow");
    public static final ParticleType<RibbonParticleData> RIBBON_SQUIGGLE = ribbon("ribbon_squiggle");
    /**
     * The codec fields are filled in the anonymous class's constructor, where this is already the
     * new type, so data decoded by CLOUD's codecs carries CLOUD itself; building them once means
     * codec() and streamCodec() return the same objects on every call.
     */
    public static final ParticleType<CloudParticleData> CLOUD = register("cloud", new ParticleType<CloudParticleData>(false) {
        private final MapCodec<CloudParticleData> codec = CloudParticleData.codec(this);
        private final StreamCodec<RegistryFriendlyByteBuf, CloudParticleData> streamCodec = CloudParticleData.streamCodec(this);

        @Override
        public MapCodec<CloudParticleData> codec() {
            return this.codec;
        }

        @Override
        public StreamCodec<? super RegistryFriendlyByteBuf, CloudParticleData> streamCodec() {
            return this.streamCodec;
        }
    });

    /**
     * Unlike CLOUD, this type returns the static codecs of OrbParticleData, which take no type
     * argument, so one pair of codecs serves every call.
     */
    public static final ParticleType<OrbParticleData> DRIFTING_ORB = register("drifting_orb", new ParticleType<OrbParticleData>(false) {
        @Override
        public MapCodec<OrbParticleData> codec() {
            return OrbParticleData.CODEC;
        }

        @Override
        public StreamCodec<? super RegistryFriendlyByteBuf, OrbParticleData> streamCodec() {
            return OrbParticleData.STREAM_CODEC;
        }
    });

    public static final ParticleType<SoftCloudParticleData> SOFT_CLOUD = register("soft_cloud", new ParticleType<SoftCloudParticleData>(false) {
        @Override
        public MapCodec<SoftCloudParticleData> codec() {
            return SoftCloudParticleData.CODEC;
        }


        @Override
        public StreamCodec<? super RegistryFriendlyByteBuf, SoftCloudParticleData> streamCodec() {
            return SoftCloudParticleData.STREAM_CODEC;
        }
    });

    public static final ParticleType<SnowflakeParticleData> SNOWFLAKE = register("snowflake", new ParticleType<SnowflakeParticleData>(false) {
        @Override
        public MapCodec<SnowflakeParticleData> codec() {
            return SnowflakeParticleData.CODEC;
        }


        @Override
        public StreamCodec<? super RegistryFriendlyByteBuf, SnowflakeParticleData> streamCodec() {
            return SnowflakeParticleData.STREAM_CODEC;
        }
    });
    public static final ParticleType<RingParticleData> RING = register("ring", new ParticleType<RingParticleData>(false) {
        @Override
        public MapCodec<RingParticleData> codec() {
            return RingParticleData.CODEC;
        }

        @Override
        public StreamCodec<? super RegistryFriendlyByteBuf, RingParticleData> streamCodec() {
            return RingParticleData.STREAM_CODEC;
        }
    });
    /**
     * Built like CLOUD: the terrain codecs are created once from this, tying decoded data to the
     * TERRAIN instance.
     */
    public static final ParticleType<TerrainParticleData> TERRAIN = register("terrain", new ParticleType<TerrainParticleData>(false) {
        private final MapCodec<TerrainParticleData> codec = TerrainParticleData.terrainCodec(this);
        private final StreamCodec<RegistryFriendlyByteBuf, TerrainParticleData> streamCodec = TerrainParticleData.terrainStreamCodec(this);

        @Override
        public MapCodec<TerrainParticleData> codec() {
            return this.codec;
        }

        @Override
        public StreamCodec<? super RegistryFriendlyByteBuf, TerrainParticleData> streamCodec() {
            return this.streamCodec;
        }
    });

    /**
     * Stays false until the first init() call and guards only init(), since the registrations
     * above already ran during class initialisation.
     */
    private static boolean initialised;

    private CreatureParticles() {
    }

    /**
     * The first call loads this class if nothing else has, which runs every register() call above;
     * later calls return at once, so SunParticles.init() and the log line run only once.
     */
    public static void init() {
        if (initialised) {
            return;
        }
        initialised = true;
        SunParticles.init();
        // Logs RING's registry key, which is the creature_ring id built by register().
        com.selvitec.SelvitecMaxMod.LOGGER.info(
                "SELVITEC CREATURE particles registered, last {}",
                net.minecraft.core.registries.BuiltInRegistries.PARTICLE_TYPE.getKey(RING)
        );
    }

    /**
     * Builds one shaped type; the two private fields initialise inside the anonymous constructor,
     * before register() receives the object, so the registry gets a type whose codecs are already
     * set.
     */
    private static ParticleType<ShapedParticleData> shaped(String name) {
        return register(name, new ParticleType<ShapedParticleData>(false) {
            private final MapCodec<ShapedParticleData> codec = ShapedParticleData.codec(this);
            private final StreamCodec<RegistryFriendlyByteBuf, ShapedParticleData> streamCodec = ShapedParticleData.streamCodec(this);

            @Override
            public MapCodec<ShapedParticleData> codec() {
                return this.codec;
            }

            @Override
            public StreamCodec<? super RegistryFriendlyByteBuf, ShapedParticleData> streamCodec() {
                return this.streamCodec;
            }
        });
    }

    /**
     * Same pattern as shaped(), but with RibbonParticleData's ribbon codecs, so ribbon data is
     * encoded and decoded with its length field.
     */
    private static ParticleType<RibbonParticleData> ribbon(String name) {
        return register(name, new ParticleType<RibbonParticleData>(false) {
            private final MapCodec<RibbonParticleData> codec = RibbonParticleData.ribbonCodec(this);
            private final StreamCodec<RegistryFriendlyByteBuf, RibbonParticleData> streamCodec = RibbonParticleData.ribbonStreamCodec(this);

            @Override
            public MapCodec<RibbonParticleData> codec() {
                return this.codec;
            }

            @Override
            public StreamCodec<? super RegistryFriendlyByteBuf, RibbonParticleData> streamCodec() {
                return this.streamCodec;
            }
        });
    }

    /**
     * Every id gets a creature_ prefix, so "ring" registers as creature_ring in the SelvitecMaxMod.id
     * namespace.
     */
    private static <T extends ParticleOptions> ParticleType<T> register(String name, ParticleType<T> type) {
        // Returns the registered instance, so each static field holds the same object the registry
        // maps its id to.
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, SelvitecMaxMod.id("creature_" + name), type);
    }
}
