/*
 * A pooled, reusable client snowflake particle. create takes an instance from a static pool when
 * one exists for the same level, otherwise builds a new one, then randomizes its size, spin phase
 * and spread. Each tick can push the flake sideways along a spiral around its direction of travel,
 * and removes it once age reaches lifetime. recycle puts it back in the pool, and resetBase clears
 * the state a reused instance carries over. Drawing goes through CreatureParticleRenderer as a
 * camera-facing quad with a fading alpha.
 */
package com.selvitec.client.creature.particle;

import com.selvitec.client.creature.model.CreatureMath;
import com.selvitec.creature.particle.ObjectPool;
import com.selvitec.creature.particle.SnowflakeParticleData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class SnowflakeParticle extends Particle implements CreatureParticleRenderer.Drawn, CreatureParticleRenderer.Recyclable {
    /**
     * Shared scratch quaternion that every draw call overwrites, so its value only holds within a
     * single draw.
     */
    private static final Quaternionf ROTATION = new Quaternionf();
    private final Vector3f motionVec = new Vector3f();
    private final Quaternionf quatSpin = new Quaternionf();
    private final Quaternionf quatOrient = new Quaternionf();
    private final Vector3f swirlVec = new Vector3f();
    private static final ObjectPool<SnowflakeParticle> POOL = new ObjectPool<>();

    private int swirlTick;
    private float spread;
    private boolean swirls;
    private float quadSize;
    private TextureAtlasSprite sprite;
    private boolean inPool;

    private SnowflakeParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
        this.setSize(1.0F, 1.0F);
    }

    private void setUp(double xSpeed, double ySpeed, double zSpeed, double duration, boolean swirls) {
        // Size ranges from 0.1 to 0.2: 0.1 × (0.5 to 1.0) × 2.
        this.quadSize = 0.1F * (this.random.nextFloat() * 0.5F + 0.5F) * 2.0F;
        this.xd = xSpeed;
        this.yd = ySpeed;
        this.zd = zSpeed;
        // The cast truncates a fractional duration, so 40.9 becomes 40 ticks.
        this.lifetime = (int) duration;
        // A random start between 0 and 119 keeps flakes spawned together out of phase in their
        // spin.
        this.swirlTick = this.random.nextInt(120);
        this.spread = this.random.nextFloat();
        this.swirls = swirls;
    }

    public static SnowflakeParticle create(SnowflakeParticleData snowflakeData, ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed, SpriteSet sprites) {
        SnowflakeParticle particle = POOL.poll();
        // A pooled instance is reused only if it belongs to the same level. Otherwise a fresh one
        // is built and counted by noteCreated.
        if (particle != null && particle.level == level) {
            particle.resetBase(x, y, z);
        } else {
            particle = new SnowflakeParticle(level, x, y, z);
            POOL.noteCreated();
        }

        particle.setUp(xSpeed, ySpeed, zSpeed, snowflakeData.duration(), snowflakeData.swirls());
        particle.sprite = sprites.get(particle.random);
        return particle;
    }

    @Override
    public void recycle() {
        // This guard stops the same instance entering the pool twice. resetBase clears the flag
        // when the instance is reused.
        if (!inPool) {
            inPool = true;
            POOL.recycle(this);
        }
    }

    @Override
    public ClientLevel poolLevel() {
        return this.level;
    }

    public static int createdCount() {
        return POOL.createdCount();
    }

    public static void clearPool() {
        POOL.clear();
    }

    private void resetBase(double x, double y, double z) {
        this.inPool = false;
        this.setPos(x, y, z);
        // Setting the old position equal to the new one stops the first frame from interpolating
        // from where the recycled particle last was.
        this.xo = x;
        this.yo = y;
        this.zo = z;
        this.age = 0;
        // Without this reset, a reused particle that was removed in its last life would still
        // count as dead.
        this.removed = false;
        this.onGround = false;
    }

    public ParticleRenderType getGroup() {
        // NO_RENDER keeps the standard particle pipeline from drawing this, and draw renders it
        // instead.
        return ParticleRenderType.NO_RENDER;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.swirls) {
            motionVec.set((float) this.xd, (float) this.yd, (float) this.zd).normalize();
            float yaw = (float) Math.atan2(motionVec.x(), motionVec.z());
            // Pitch comes from the normalized vertical component. For example, falling straight
            // down (y = -1) gives -π/4.
            float pitch = (float) Math.atan2(motionVec.y(), 1);
            // The radius grows linearly with age. With spread 0.5 at age 20 of 40, the radius is 4
            // × 0.5 × 0.5 = 1.0.
            float swirlRadius = 4.0F * ((float) this.age / (float) this.lifetime) * this.spread;
            // The spin angle advances 0.2 radians per tick around the motion axis.
            this.quatSpin.identity().rotateAxis(this.swirlTick * 0.2F, motionVec.x(), motionVec.y(), motionVec.z());
            CreatureMath.quatFromRotationXYZ(this.quatOrient, pitch, yaw, 0.0F, false);
            this.swirlVec.set(swirlRadius, 0.0F, 0.0F);
            this.quatOrient.transform(this.swirlVec);
            this.quatSpin.transform(this.swirlVec);
            // The offset is added to the position each tick rather than replacing it, so
            // displacement builds up over the lifetime.
            this.x += this.swirlVec.x();
            this.y += this.swirlVec.y();
            this.z += this.swirlVec.z();
        }

        // super.tick() already advanced age.
        if (this.age >= this.lifetime) {
            this.remove();
        }

        this.swirlTick++;
    }

    @Override
    public void draw(VertexConsumer consumer, PoseStack.Pose pose, Camera camera, float partialTicks) {
        float progress = ((float) this.age + partialTicks) / (float) this.lifetime;
        // Fades in quickly at the start and out near the end of the lifetime
        float alpha = (float) (1.0D - Math.exp(10.0F * (progress - 1.0F)) - Math.pow(2000.0D, -progress));
        // At progress 0 the formula gives about -0.00005, which is clamped up to 0.01. At progress
        // 0.5 it gives about 0.971.
        if (alpha < 0.01D) {
            alpha = 0.01F;
        }

        Quaternionf rotation = ROTATION.set(camera.rotation());
        Vec3 position = camera.position();
        float px = (float) (Mth.lerp(partialTicks, this.xo, this.x) - position.x());
        float py = (float) (Mth.lerp(partialTicks, this.yo, this.y) - position.y());
        float pz = (float) (Mth.lerp(partialTicks, this.zo, this.z) - position.z());

        float u0 = this.sprite.getU0();
        // This drops the last eighth of the sprite on each axis. For a 0-to-1 range, u1 becomes
        // 0.875.
        float u1 = this.sprite.getU1() - ((this.sprite.getU1() - this.sprite.getU0()) / 8.0F);
        float v0 = this.sprite.getV0();
        float v1 = this.sprite.getV1() - ((this.sprite.getV1() - this.sprite.getV0()) / 8.0F);

        CreatureParticleRenderer.quad(consumer, pose,
                rotation, px, py, pz, this.quadSize,
                u0, u1, v0, v1,
                1.0F, 1.0F, 1.0F, alpha,
                this.getLightCoords(partialTicks));
    }

    @Override
    public boolean shouldCull() {
        return true;
    }

    @Override
    public ClientLevel drawnLevel() {
        return this.level;
    }
}
