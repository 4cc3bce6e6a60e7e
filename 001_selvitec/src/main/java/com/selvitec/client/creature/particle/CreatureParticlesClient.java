/*
 * Registers a client particle provider for each creature particle type and hooks the trackers that
 * hold those particles into Fabric's client events. Each provider builds a particle with its
 * class's create method and passes it to a tracker. SOFT_CLOUD goes to EnginePooling, TERRAIN to
 * TerrainParticleRenderer, and every other type to CreatureParticleRenderer. The trackers get
 * submit hooks during level rendering and a clear on disconnect, and EnginePooling also gets a
 * sweep at the end of each client tick. init also gives CreatureParticleSpawner a supplier of the
 * camera position.
 */
package com.selvitec.client.creature.particle;

import com.selvitec.client.creature.masked.MaskedFootprints;
import com.selvitec.creature.particle.CreatureParticleSpawner;
import com.selvitec.creature.particle.CreatureParticles;
import com.selvitec.creature.particle.RibbonParticleData;
import com.selvitec.creature.particle.ShapedParticleData;
import com.selvitec.creature.particle.SunParticles;

import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.ParticleType;

public final class CreatureParticlesClient {

  /**
   * Holds the sprite set passed to the GLOW provider factory. It stays null until the registry
   * calls that factory, and being volatile makes the write visible to readers on other threads.
   */
  public static volatile SpriteSet glowSprites;

  /**
   * Makes a second call to init return at once instead of registering every provider and listener
   * again.
   */
  private static boolean initialised;

  private CreatureParticlesClient() {}

  public static void init() {
    if (initialised) {
      return;
    }
    initialised = true;

    // Both initialisers run before any registration, and the registrations read the particle type
    // fields of CreatureParticles.
    CreatureParticles.init();
    CreatureRenderTypes.init();

    ParticleProviderRegistry registry = ParticleProviderRegistry.getInstance();

    // Each factory receives the type's sprite set and returns a provider, and that provider
    // returns whatever track returns for the new particle.
    registry.register(CreatureParticles.PIXEL, sprites ->
        (type, level, x, y, z, vx, vy, vz, rng) ->
            CreatureParticleRenderer.track(ShapedParticle.create(type, level, x, y, z, vx, vy, vz, sprites)));
    // Works like the other shaped types, except that the factory also stores its sprite set in
    // glowSprites.
    registry.register(CreatureParticles.GLOW, sprites -> {
        glowSprites = sprites;
        return (type, level, x, y, z, vx, vy, vz, rng) ->
            CreatureParticleRenderer.track(ShapedParticle.create(type, level, x, y, z, vx, vy, vz, sprites));
    });
    registry.register(CreatureParticles.ORB, sprites ->
        (type, level, x, y, z, vx, vy, vz, rng) ->
            CreatureParticleRenderer.track(ShapedParticle.create(type, level, x, y, z, vx, vy, vz, sprites)));
    registry.register(CreatureParticles.SPARKLE, sprites ->
        (type, level, x, y, z, vx, vy, vz, rng) ->
            CreatureParticleRenderer.track(ShapedParticle.create(type, level, x, y, z, vx, vy, vz, sprites)));
    registry.register(CreatureParticles.BUBBLE, sprites ->
        (type, level, x, y, z, vx, vy, vz, rng) ->
            CreatureParticleRenderer.track(ShapedParticle.create(type, level, x, y, z, vx, vy, vz, sprites)));
    registry.register(CreatureParticles.SPARK_RING, sprites ->
        (type, level, x, y, z, vx, vy, vz, rng) ->
            CreatureParticleRenderer.track(ShapedParticle.create(type, level, x, y, z, vx, vy, vz, sprites)));
    // Eight more types with ShapedParticleData share the same ShapedParticle provider and are
    // registered in one loop.
    for (ParticleType<ShapedParticleData> vanilla : List.of(
        CreatureParticles.BURST_MESSY, CreatureParticles.RING_BIG, CreatureParticles.BURST_OUT,
        CreatureParticles.MOON_FULL, CreatureParticles.MOON_GIBBOUS, CreatureParticles.MOON_HALF,
        CreatureParticles.MOON_CRESCENT, CreatureParticles.MOON_NEW)) {
      registry.register(vanilla, sprites ->
          (type, level, x, y, z, vx, vy, vz, rng) ->
              CreatureParticleRenderer.track(ShapedParticle.create(type, level, x, y, z, vx, vy, vz, sprites)));
    }

    ribbon(registry, CreatureParticles.RIBBON_FLAT);
    ribbon(registry, CreatureParticles.RIBBON_STREAKS);
    ribbon(registry, CreatureParticles.RIBBON_GLOW);
    ribbon(registry, CreatureParticles.RIBBON_SQUIGGLE);

    registry.register(SunParticles.SUN_ORB, sprites ->
        (type, level, x, y, z, vx, vy, vz, rng) ->
            CreatureParticleRenderer.track(ShapedParticle.create(type, level, x, y, z, vx, vy, vz, sprites)));
    ribbon(registry, SunParticles.SUN_RIBBON);

    registry.register(CreatureParticles.CLOUD, sprites ->
        (type, level, x, y, z, vx, vy, vz, rng) ->
            CreatureParticleRenderer.track(CloudParticle.create(type, level, x, y, z, vx, vy, vz, sprites)));
    registry.register(CreatureParticles.DRIFTING_ORB, sprites ->
        (type, level, x, y, z, vx, vy, vz, rng) ->
            CreatureParticleRenderer.track(OrbParticle.create(type, level, x, y, z, vx, vy, vz, sprites)));

    // SOFT_CLOUD is the only type tracked by EnginePooling, so its dead particles are swept once
    // per client tick.
    registry.register(CreatureParticles.SOFT_CLOUD, sprites ->
        (type, level, x, y, z, vx, vy, vz, rng) ->
            EnginePooling.track(SoftCloudParticle.create(type, level, x, y, z, vx, vy, vz, sprites)));

    registry.register(CreatureParticles.SNOWFLAKE, sprites ->
        (type, level, x, y, z, vx, vy, vz, rng) ->
            CreatureParticleRenderer.track(SnowflakeParticle.create(type, level, x, y, z, vx, vy, vz, sprites)));

    registry.register(CreatureParticles.RING, sprites ->
        (type, level, x, y, z, vx, vy, vz, rng) ->
            CreatureParticleRenderer.track(RingParticle.create(type, level, x, y, z, vx, vy, vz, sprites)));

    // TERRAIN registers a provider directly, with no sprite-set factory, so
    // TerrainShapedParticle.create gets no sprites.
    registry.register(CreatureParticles.TERRAIN,
        (type, level, x, y, z, vx, vy, vz, rng) ->
            TerrainParticleRenderer.track(TerrainShapedParticle.create(type, level, x, y, z, vx, vy, vz)));

    LevelRenderEvents.COLLECT_SUBMITS.register(CreatureParticleRenderer::submit);
    // Each disconnect listener empties one tracker, so no particle from the world just left stays
    // referenced.
    ClientPlayConnectionEvents.DISCONNECT.register(
        (handler, client) -> CreatureParticleRenderer.clear());
    LevelRenderEvents.COLLECT_SUBMITS.register(TerrainParticleRenderer::submit);
    LevelRenderEvents.COLLECT_SUBMITS.register(MaskedFootprints::submit);
    ClientPlayConnectionEvents.DISCONNECT.register(
        (handler, client) -> TerrainParticleRenderer.clear());
    ClientPlayConnectionEvents.DISCONNECT.register(
        (handler, client) -> EnginePooling.clear());
    // client.level is null when no world is loaded. sweep then recycles only dead particles whose
    // poolLevel is also null and drops the rest from its list.
    ClientTickEvents.END_CLIENT_TICK.register(
        client -> EnginePooling.sweep(client.level));

    CreatureParticleSpawner.cameraPosition =
        () -> Minecraft.getInstance().gameRenderer.mainCamera().position();
  }

  /**
   * Registers one ribbon type, passing the particle's RibbonParticleData as the first argument
   * straight to RibbonParticle.create.
   */
  private static void ribbon(ParticleProviderRegistry registry,
      ParticleType<RibbonParticleData> type) {
    registry.register(type, sprites ->
        (data, level, x, y, z, vx, vy, vz, rng) ->
            CreatureParticleRenderer.track(RibbonParticle.create(data, level, x, y, z, vx, vy, vz, sprites)));
  }
}
