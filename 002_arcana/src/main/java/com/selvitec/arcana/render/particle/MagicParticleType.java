/*
 * Defines the magic particle type and a provider that holds one fixed set of appearance settings
 * and passes them, with the requested position and speeds, to a new ParticleMagic for each spawn.
 */
package com.selvitec.arcana.render.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

import org.jspecify.annotations.Nullable;

public class MagicParticleType extends SimpleParticleType {
	public MagicParticleType() {
		super(true);
	}

	public static class MagicParticleFactory implements ParticleProvider<SimpleParticleType> {
		String loc;
		float sz;
		float r,g,b,a;
		boolean shaders;

		/**
		 * Every particle built by one factory shares these values, so each differently styled
		 * magic effect needs its own factory instance.
		 */
		public MagicParticleFactory(String s, float sz, float r, float g, float b, float a, boolean shaders) {
			this.loc = s;
			this.sz = sz;
			this.r = r;
			this.g = g;
			this.b = b;
			this.a = a;
			this.shaders = shaders;
		}
		@Override
		public @Nullable Particle createParticle(SimpleParticleType basicParticleType, ClientLevel world, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed, RandomSource random) {
			return new ParticleMagic(world, x, y, z, (float) 0.5, xSpeed, ySpeed, zSpeed,loc, sz, r, g, b, a, shaders);
		}
	}

}
