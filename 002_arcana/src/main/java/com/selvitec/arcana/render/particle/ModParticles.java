/*
 * Declares the mod's particle types as deferred registry entries and hands provider registration
 * to the proxy. Each constant is a holder queued on PARTICLES while this class initializes.
 * Several entries share one type class, so what tells them apart on screen is the provider bound
 * to each, which this class does not choose.
 */
package com.selvitec.arcana.render.particle;

import com.selvitec.arcana.ArcanaRegistry;
import com.selvitec.arcana.SelvitecArcanaMod;
import com.selvitec.arcana.platform.event.RegisterParticleProvidersEvent;
import com.selvitec.arcana.platform.registry.DeferredHolder;
import com.selvitec.arcana.platform.registry.DeferredRegister;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;

public class ModParticles {
	/**
	 * Entries are queued while this class initializes, all under the "selvitec" namespace that the
	 * particle textures also use.
	 */
	public static final DeferredRegister<ParticleType<?>> PARTICLES = DeferredRegister.create(Registries.PARTICLE_TYPE, "selvitec");

	public static final DeferredHolder<ParticleType<?>, SimpleParticleType > PETAL = PARTICLES.register(ArcanaRegistry.PARTICLE_PETAL, PetalParticleType::new);
	/**
	 * Both lightning entries use the same type class; their colors come only from the
	 * LightningFactory each is paired with.
	 */
	public static final DeferredHolder<ParticleType<?>, SimpleParticleType > RED_LIGHTNING = PARTICLES.register(ArcanaRegistry.PARTICLE_RED_LIGHTNING, LightningParticleType::new);
	public static final DeferredHolder<ParticleType<?>, SimpleParticleType > YELLOW_LIGHTNING = PARTICLES.register(ArcanaRegistry.PARTICLE_YELLOW_LIGHTNING, LightningParticleType::new);
	public static final DeferredHolder<ParticleType<?>, SimpleParticleType > FOG1 = PARTICLES.register(ArcanaRegistry.PARTICLE_FOG1, FogParticleType::new);
	/**
	 * Five entries share MagicParticleType; their appearance settings live in the
	 * MagicParticleFactory each is paired with.
	 */
	public static final DeferredHolder<ParticleType<?>, SimpleParticleType > RED_MAGIC = PARTICLES.register(ArcanaRegistry.PARTICLE_RED_MAGIC, MagicParticleType::new);
	public static final DeferredHolder<ParticleType<?>, SimpleParticleType > YELLOW_MAGIC = PARTICLES.register(ArcanaRegistry.PARTICLE_YELLOW_MAGIC, MagicParticleType::new);
	public static final DeferredHolder<ParticleType<?>, SimpleParticleType > BLACK_MAGIC = PARTICLES.register(ArcanaRegistry.PARTICLE_BLACK_MAGIC, MagicParticleType::new);
	public static final DeferredHolder<ParticleType<?>, SimpleParticleType > RED_MAGIC_BIG = PARTICLES.register(ArcanaRegistry.PARTICLE_RED_MAGIC_BIG, MagicParticleType::new);
	public static final DeferredHolder<ParticleType<?>, SimpleParticleType > BLACK_MAGIC_BIG = PARTICLES.register(ArcanaRegistry.PARTICLE_BLACK_MAGIC_BIG, MagicParticleType::new);

	/**
	 * Only forwards the event to SelvitecArcanaMod.proxy; no provider is bound in this class.
	 */
	public static void registerFactories(RegisterParticleProvidersEvent evt) {
		SelvitecArcanaMod.proxy.registerFactories(evt);
	}
}
