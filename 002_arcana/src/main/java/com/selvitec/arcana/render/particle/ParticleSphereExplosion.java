/*
 * Defines a two-layer sphere that swells toward maxRadius, optionally holds there, then collapses.
 * getGroup returns NO_RENDER, so it is drawn only through the static
 * renderParticleSphereExplosion. The tick moves radius a third of the way to maxRadius each step
 * until growth stalls, then sets a latched destroy flag. After any hold delay, the sphere shrinks
 * by maxRadius/3 per tick. Rendering interpolates between lastRadius and radius and draws an outer
 * and an inner sphere. It ends both batches itself.
 */
package com.selvitec.arcana.render.particle;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.platform.client.render.ArcanaRenderBuffers;
import com.selvitec.arcana.platform.client.render.MultiBufferSource;
import com.selvitec.arcana.render.ArcaneCircleRenderType;
import com.selvitec.arcana.render.RenderUtils;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

public class ParticleSphereExplosion extends Particle {
    private static final Identifier beam = Identifier.fromNamespaceAndPath("selvitec", "textures/block/white.png");
    
    public String loc;
    public float yaw = 0, pitch = 0;
    /**
     * Indices 0 to 3 hold the inner sphere's colour and 4 to 7 the outer sphere's colour. The
     * constructor's array replaces this one and must have at least eight entries. The inner sphere
     * is drawn with a fixed alpha of 0.2 rather than index 3.
     */
    public float[] rgba = new float[8];
    public float rotation = 0 ;
    public float sz = 0.2f;
    
    public boolean shaders = false;
    public int image;
    public float speed = 0;
    public float lastRadius = 0;
    public float radius = 0;
    public float maxRadius = 4;
    public boolean destroy = false;
    public int quality = MTConfig.EXPLOSION_PARTICLE_QUALITY;
    public int delay = 0;
    /**
     * Ticks to stay at full size after growth stalls and before shrinking.
     */
    public int holdDelay = 0;

    public ParticleSphereExplosion(ClientLevel worldIn, float[] colors, double xCoordIn, double yCoordIn, double zCoordIn)
    {
        super(worldIn, xCoordIn, yCoordIn, zCoordIn, 0,0,0);
        this.xd = 0;
        this.yd = 0;
        this.zd = 0;


        float maxAge = 30;
        // 30 divided by a random value in [0.6, 0.9) gives about 33 to 50 ticks.
        this.lifetime = (int) (maxAge / (Math.random() * 0.3 + 0.6));
        this.lifetime = this.lifetime;

        // The caller's array is stored as the same object, so changes the caller makes to it show
        // up here.
        this.rgba = colors;

        this.image = this.random.nextInt(6) + 1;
    }

    /**
     * Age advances during the delay, so lifetime is extended by the same amount to keep the growth
     * time unchanged.
     */
    public void addDelay(int delay) {
        this.delay += delay;
        this.lifetime += delay;
    }

    /**
     * Extends lifetime by the hold time so the hold does not cut into the shrink.
     */
    public void addHoldDelay(int holdDelay) {
        this.holdDelay += holdDelay;
        this.lifetime += holdDelay;
    }

    public void tick(){

        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;

        // Age counts up even while delayed. After remove() is called, the rest of this tick still
        // runs.
        if (this.age++ >= this.lifetime){
            this.remove();
        }

        if (this.delay > 0){
            this.delay --;
        } else {
            // grow towards maxRadius, then shrink once growth has nearly stopped
            this.speed = (this.maxRadius - this.radius) * 1f / 3f;
            // destroy latches: once set it is never cleared, so growth never resumes.
            if (!this.destroy && this.speed < 0.02f) {
                this.destroy = true;
            }
            if (this.destroy) {
                if (this.holdDelay > 0) {
                    this.holdDelay--;
                } else {
                    // A shrink speed of a third of maxRadius per tick takes a full-size sphere to
                    // 0 in three ticks.
                    this.speed = -this.maxRadius / 3f;
                }
            }
            this.lastRadius = this.radius;
            // The clamp stops the shrink at 0 and keeps growth from passing maxRadius.
            this.radius = Mth.clamp(this.radius + this.speed, 0, this.maxRadius);
        }

    }

    public ParticleRenderType getGroup() {
        return ParticleRenderType.NO_RENDER;
    }
    public static void renderParticleSphereExplosion(ParticleSphereExplosion particle, double camX, double camY, double camZ,
                                                     PoseStack matrix, float partialTicks ) {
        double interpX = particle.xo + (particle.x - particle.xo) * partialTicks;
        double interpY = particle.yo + (particle.y - particle.yo) * partialTicks;
        double interpZ = particle.zo + (particle.z - particle.zo) * partialTicks;
        matrix.pushPose();
        matrix.translate(interpX - camX, interpY - camY, interpZ - camZ);


        RenderUtils.rotateQ(particle.yaw, 0, 1, 0, matrix);
        RenderUtils.rotateQ(particle.pitch, 1, 0, 0, matrix);
        matrix.scale(particle.sz, particle.sz, particle.sz);


        float r = particle.rgba[0];
        float g = particle.rgba[1];
        float b = particle.rgba[2];
        float a = particle.rgba[3];
        float r2 = particle.rgba[4];
        float g2 = particle.rgba[5];
        float b2 = particle.rgba[6];
        float a2 = particle.rgba[7];
        int lightU = 240;
        int lightV = 240;

        MultiBufferSource.BufferSource buf = ArcanaRenderBuffers.bufferSource();

        // Both render types are built anew on every render call, with variant 1 for the inner
        // sphere and 2 for the outer.
        RenderType sphereType = ArcaneCircleRenderType.wrapBlendLayer(ArcaneCircleRenderType.wrapCullLayer(
                ArcaneCircleRenderType.createSphereRenderType(beam, 1)));


        RenderType sphereType2 = ArcaneCircleRenderType.wrapBlendLayer(ArcaneCircleRenderType.wrapCullLayer(
                ArcaneCircleRenderType.createSphereRenderType(beam, 2)));





        float realage = partialTicks + particle.age;
        float progress = realage / particle.lifetime;


        // Interpolates the radius within the tick so growth looks smooth between ticks.
        float realRadius = particle.lastRadius + (partialTicks * (particle.radius - particle.lastRadius));
        // The outer sphere scales from 0.9 of the radius at progress 0 to 0.97 at progress 1, and
        // it is drawn first.
        RenderUtils.renderSphere(matrix, buf, realRadius * (0.9f + (0.07f * progress)), particle.quality, lightU, lightV, r2, g2, b2, a2, sphereType2);
        RenderUtils.renderSphere(matrix, buf, realRadius , particle.quality, lightU, lightV, r, g, b, 0.2f, sphereType);

        // Ending both batches here flushes the spheres right away instead of leaving them for a
        // later flush.
        buf.endBatch(sphereType2);
        buf.endBatch(sphereType);
        matrix.popPose();
    }

    /**
     * p = 2.2 * progress, and the result is 3 - (p - 1.2)^12 floored at 0. Progress 0.5 gives p =
     * 1.1 and a value of about 3. Progress 0 gives 3 - 1.2^12, about 3 - 8.9, so 0.
     */
    public static float calculateSize(float progress)
    {
        float p = 2.2f * progress;
        return (float) Math.max(0.0f, -1.0 * Math.pow(p + -1.2f, 12) + 3.0f);
    }
}
