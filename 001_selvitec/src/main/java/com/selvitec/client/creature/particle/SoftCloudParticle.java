/*
 * Spawns, animates and recycles pooled cloud particles. create reuses a pooled instance only when
 * it belongs to the same level, otherwise it builds a new one, and in either case it writes every
 * per-life field from the particle data. tick then ages the particle, grows and fades it, pulls it
 * toward the first destination, moves it and applies drag. recycle puts the particle back into the
 * shared pool, and the inPool flag stops a second call from adding it twice.
 */
package com.selvitec.client.creature.particle;

import com.selvitec.creature.particle.ObjectPool;
import com.selvitec.creature.particle.SoftCloudParticleData;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.world.phys.Vec3;

/**
 * A soft puff of coloured dust: it swells and fades as it drifts, slowed by drag, easing toward
 * its destination when it has one. Drawn by the particle engine; pooled through
 * {@link EnginePooling}.
 */
public class SoftCloudParticle extends SingleQuadParticle implements CreatureParticleRenderer.Recyclable {
    private static final ObjectPool<SoftCloudParticle> POOL = new ObjectPool<>();

    private float baseSize;
    private float drag;
    private Vec3[] destination;
    private boolean inPool;

    private SoftCloudParticle(ClientLevel level, double x, double y, double z, SpriteSet sprites) {
        super(level, x, y, z, sprites.get(level.getRandom()));
    }

    public static SoftCloudParticle create(SoftCloudParticleData data, ClientLevel level, double x, double y, double z,
                                           double motionX, double motionY, double motionZ, SpriteSet sprites) {
        SoftCloudParticle particle = POOL.poll();
        // A pooled particle from another level is not reused: it is left out of the pool, and a
        // fresh particle is built for this level.
        if (particle == null || particle.level != level) {
            particle = new SoftCloudParticle(level, x, y, z, sprites);
            POOL.noteCreated();
        } else {
            particle.inPool = false;
            particle.setPos(x, y, z);
            // The previous positions are set to the spawn point so the first frame does not
            // interpolate from where the old life ended, and age and removed are cleared so the
            // engine ticks the particle again.
            particle.xo = x;
            particle.yo = y;
            particle.zo = z;
            particle.age = 0;
            particle.removed = false;
            particle.setSprite(sprites.get(level.getRandom()));
        }
        particle.xd = motionX;
        particle.yd = motionY;
        particle.zd = motionZ;
        particle.rCol = data.getRed();
        particle.gCol = data.getGreen();
        particle.bCol = data.getBlue();
        // For example, a scale of 2 gives a base size of 0.2, and tick grows that to 0.4 by the
        // end of life.
        particle.baseSize = data.getScale() * 0.1F;
        particle.quadSize = particle.baseSize;
        particle.drag = data.getDrag();
        particle.lifetime = (int) data.getDuration();
        particle.destination = data.getDestination();
        // With physics off, movement ignores block collision.
        particle.hasPhysics = false;
        return particle;
    }

    @Override
    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        // Age is post-incremented, so a lifetime of 20 gives 20 live ticks, and removal happens on
        // the tick that starts at age 20.
        if (age++ >= lifetime) {
            remove();
            return;
        }
        // The floor of 1 only guards the division; a lifetime of 0 is already removed on the first
        // tick.
        float life = (float) age / Math.max(1, lifetime);
        // Swells to twice its size and fades out over its life.
        quadSize = baseSize * (1F + life);
        // Fading goes by the square of life, so at half life alpha is still 0.75.
        alpha = 1F - life * life;
        if (destination != null && destination.length > 0 && destination[0] != null) {
            // Each tick adds a tenth of the remaining offset to the velocity, so a destination 5
            // blocks away adds 0.5. Only the first destination is used.
            Vec3 to = destination[0].subtract(x, y, z).scale(0.1);
            xd += to.x;
            yd += to.y;
            zd += to.z;
        }
        move(xd, yd, zd);
        // Drag is applied after the move: 0.9 keeps 90% of the speed each tick, and 1 keeps all of
        // it.
        xd *= drag;
        yd *= drag;
        zd *= drag;
    }

    @Override
    protected SingleQuadParticle.Layer getLayer() {
        return SingleQuadParticle.Layer.TRANSLUCENT;
    }

    @Override
    public void recycle() {
        if (!inPool) {
            inPool = true;
            POOL.recycle(this);
        }
    }

    @Override
    public ClientLevel poolLevel() {
        return level;
    }
}
