package com.selvitec.client.creature.particle;

import com.selvitec.creature.particle.CloudParticleData;
import com.selvitec.creature.particle.ObjectPool;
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

/**
 * Cloud particle: an alpha-faded quad that grows, shrinks, or holds its size over its
 * lifetime, with a random roll lerped over the partial tick. Instances are pooled through
 * {@link ObjectPool}; {@link #recycle} returns an instance to the pool.
 */
public class CloudParticle extends Particle implements CreatureParticleRenderer.Drawn,
        CreatureParticleRenderer.Recyclable {

    private static final Quaternionf ROTATION = new Quaternionf();

    /** Shared recycler for every {@code CloudParticle}. */
    private static final ObjectPool<CloudParticle> POOL = new ObjectPool<>();

    /** Base tint. */
    private float red;
    private float green;
    private float blue;

    /** Base size. */
    private float scale;

    private CloudParticleData.EnumCloudBehavior behavior;

    /** Per-tick velocity multiplier. */
    private float airDrag;

    private float quadSize;
    private float rCol = 1.0F;
    private float gCol = 1.0F;
    private float bCol = 1.0F;
    private float alpha = 1.0F;

    /** Random roll in 90° steps, lerped on the partial tick from oRoll. */
    private float roll;
    private float oRoll;

    private TextureAtlasSprite sprite;

    /** True once returned to {@link #POOL}; guards against queuing the same instance twice. */
    private boolean inPool;

    /** Construct empty; {@link #create} fully configures each instance before it renders. */
    private CloudParticle(ClientLevel world, double x, double y, double z) {
        super(world, x, y, z);
    }

    /** Configure per-instance state from a spawn's velocity, color, scale, lifetime, and behavior. */
    private void setUp(double vx, double vy, double vz, double r, double g, double b, double scale,
            int duration, CloudParticleData.EnumCloudBehavior behavior, double airDrag) {
        // Gives a value from 0.1 to 0.2. Draw recomputes quadSize from scale every frame, so this
        // only matters before the first draw.
        this.quadSize = 0.1F * (this.random.nextFloat() * 0.5F + 0.5F) * 2.0F;
        // The data scale is multiplied by 0.05, so a scale of 10 yields a base size of 0.5.
        this.scale = (float) scale * 0.5F * 0.1F;
        this.lifetime = duration;
        // Spawn velocity is halved before air drag starts to act.
        this.xd = vx * 0.5;
        this.yd = vy * 0.5;
        this.zd = vz * 0.5;
        this.red = (float) r;
        this.green = (float) g;
        this.blue = (float) b;
        this.behavior = behavior;
        // The roll is one of 0, π/2, π or 3π/2, and oRoll is set equal to it, so the lerp in draw
        // yields a fixed roll.
        this.roll = this.oRoll = (float) (this.random.nextInt(4) * Math.PI / 2.0);
        this.airDrag = (float) airDrag;
    }

    /** Takes a pooled instance for the same level, or constructs a new one, and configures it. */
    public static CloudParticle create(CloudParticleData data, ClientLevel level,
            double x, double y, double z, double vx, double vy, double vz, SpriteSet spriteSet) {
        CloudParticle p = POOL.poll();
        // A pooled instance from another level is not reused. It is discarded, and a fresh one is
        // constructed and counted.
        if (p != null && p.level == level) {
            p.resetBase(x, y, z);
        } else {
            p = new CloudParticle(level, x, y, z);
            POOL.noteCreated();
        }
        p.setUp(vx, vy, vz,
                data.getR(),
                data.getG(),
                data.getB(),
                data.getScale(),
                data.getDuration(),
                data.getBehavior(),
                data.getAirDrag());
        p.alpha = 1.0F;
        // A removed particle is never drawn, so its sprite is not looked up.
        if (!p.removed) {
            p.sprite = spriteSet.get(p.age, p.lifetime);
        }
        p.rCol = data.getR();
        p.gCol = data.getG();
        p.bCol = data.getB();
        return p;
    }

    /** Return this particle to the shared pool, once. The {@code !inPool} guard stops a
     * double recycle from queuing one instance twice. */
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

    /** Count of instances ever constructed (see {@link ObjectPool#createdCount}). */
    public static int createdCount() {
        return POOL.createdCount();
    }

    /** Drop the queued instances. */
    public static void clearPool() {
        POOL.clear();
    }

    /** Resets the base {@code Particle} state (position, age, liveness) of a reused instance. */
    private void resetBase(double x, double y, double z) {
        // Clearing inPool lets a later recycle queue this instance again.
        this.inPool = false;
        this.setPos(x, y, z);
        // The old position is set equal to the new one so the first frame's lerp does not streak
        // from where the previous use ended.
        this.xo = x;
        this.yo = y;
        this.zo = z;
        this.age = 0;
        this.removed = false;
        this.onGround = false;
    }

    /** Keeps this particle out of the vanilla render path; it is drawn through {@link #draw}. */
    public ParticleRenderType getGroup() {
        return ParticleRenderType.NO_RENDER;
    }

    /** Runs the base tick, then applies the air drag to the velocity. */
    @Override
    public void tick() {
        super.tick();
        // Drag is applied after the base tick has moved the particle. With a drag of 0.9, speed
        // falls to about 35% after 10 ticks.
        this.xd *= this.airDrag;
        this.yd *= this.airDrag;
        this.zd *= this.airDrag;
    }

    /** Draws a camera-facing rotated quad whose alpha, size, and roll are computed per frame
     * from the age, lerped on the partial tick. */
    @Override
    public void draw(VertexConsumer vb, PoseStack.Pose pose, Camera camera, float partialTicks) {
        float life = (this.age + partialTicks) / (float) this.lifetime;
        // Fades in and out. Life 0 and life 1 both give negative values, which are clamped to
        // 0.01; life 0.5 gives about 0.179, and the peak stays below 0.2.
        this.alpha = 0.2F * (float) (1.0 - Math.exp(5.0F * (life - 1.0F)) - Math.pow(2000.0, -life));
        if (this.alpha < 0.01) {
            this.alpha = 0.01F;
        }

        if (this.behavior == CloudParticleData.EnumCloudBehavior.SHRINK) {
            // SHRINK goes from 1.3 to 0.6 times scale over the lifetime; GROW goes from 0.3 to 1.0
            // times scale.
            this.quadSize = this.scale * (1.0F - 0.7F * life + 0.3F);
        } else if (this.behavior == CloudParticleData.EnumCloudBehavior.GROW) {
            this.quadSize = this.scale * (0.7F * life + 0.3F);
        } else {
            this.quadSize = this.scale;
        }

        // ROTATION is shared by every instance, so draw must not run concurrently.
        Quaternionf quat = ROTATION.set(camera.rotation());
        if (this.roll != 0.0F) {
            quat.rotateZ(Mth.lerp(partialTicks, this.oRoll, this.roll));
        }

        Vec3 camPos = camera.position();
        // Positions are made camera-relative, matching the camera rotation used for the quad.
        float ix = (float) (Mth.lerp(partialTicks, this.xo, this.x) - camPos.x());
        float iy = (float) (Mth.lerp(partialTicks, this.yo, this.y) - camPos.y());
        float iz = (float) (Mth.lerp(partialTicks, this.zo, this.z) - camPos.z());

        CreatureParticleRenderer.quad(vb, pose, quat, ix, iy, iz, this.quadSize,
                this.sprite.getU0(), this.sprite.getU1(), this.sprite.getV0(), this.sprite.getV1(),
                this.rCol, this.gCol, this.bCol, this.alpha, this.getLightCoords(partialTicks));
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
