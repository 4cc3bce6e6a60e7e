/*
 * Defines the lightning particle type and a provider that builds a ParticleLightning from two
 * colors fixed when the provider is created.
 */
package com.selvitec.arcana.render.particle;

import java.awt.Color;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

import org.jspecify.annotations.Nullable;

public class LightningParticleType extends SimpleParticleType {
	public LightningParticleType() {
		super(true);
	}

	@Override
	public SimpleParticleType getType() {
		return super.getType();
	}

	public static class LightningFactory implements ParticleProvider<SimpleParticleType> {
		private final Color color;
		private final Color color2;

		/**
		 * The first color fills the inner rings at full alpha; the second fills the outer rings,
		 * drawn 1.8 times wider at alpha 0.3.
		 */
		public LightningFactory(Color c, Color c2) {
			this.color = c;
			this.color2 = c2;
		}

		@Override
		public @Nullable Particle createParticle(SimpleParticleType basicParticleType, ClientLevel world, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed, RandomSource random) {
			// ParticleLightning truncates xSpeed to an int and uses it as a yaw angle in degrees.
			return new ParticleLightning(world, this.color, this.color2, x, y, z, (float) 0.5, xSpeed, ySpeed, zSpeed);
		}
	}
}
