/*
 * Defines the fog particle type and a provider that builds a ParticleFog for each spawn request,
 * using the texture identifier given to the provider plus the requested position and speeds.
 */
package com.selvitec.arcana.render.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;

import org.jspecify.annotations.Nullable;

public class FogParticleType extends SimpleParticleType {
	public FogParticleType() {
		super(true);
	}

	public static class FogFactory implements ParticleProvider<SimpleParticleType> {
		Identifier loc;
		public FogFactory(Identifier loc) {
			this.loc = loc;
		}
		@Override
		public @Nullable Particle createParticle(SimpleParticleType basicParticleType, ClientLevel world, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed, RandomSource random) {
			// A scale of 0.5 halves the randomized lifetime ParticleFog computes, and the random
			// source is not passed on.
			return new ParticleFog(world, this.loc, x, y, z, (float) 0.5, xSpeed, ySpeed, zSpeed);
		}
	}

}
