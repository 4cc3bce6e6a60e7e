/*
 * Declares a simple particle type, constructed with true, whose factory creates a ParticlePetal at
 * the requested position. Every petal is given scale 0.5 and the sprite set handed to the factory.
 */
package com.selvitec.arcana.render.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

import org.jspecify.annotations.Nullable;

public class PetalParticleType extends SimpleParticleType {

    public PetalParticleType() {super(true);}

    public static class PetalFactory implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet spriteSet;

        public PetalFactory(SpriteSet s) {
            this.spriteSet = s;
        }

        @Override
        public @Nullable Particle createParticle(SimpleParticleType basicParticleType, ClientLevel world, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed, RandomSource random) {
            // The speed arguments and the random source are not used; only position, world and the
            // stored sprite set reach the petal.
            return new ParticlePetal(world, x, y, z, 0.5f,this.spriteSet);
        }
    }
}
