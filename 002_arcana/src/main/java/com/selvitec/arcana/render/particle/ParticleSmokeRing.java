/*
 * Defines a coloured ring that can wait out a start delay, follow an entity, and grow and fade
 * over its life. getGroup returns NO_RENDER, so it is drawn only through the static
 * renderSmokeRing. The tick advances age and position once any delay has run out. Rendering
 * derives progress from age and lifetime and computes radius, height and alpha from it. When alpha
 * drops to earlyDeath or below, rendering sets age to lifetime so the next tick removes the ring.
 */
package com.selvitec.arcana.render.particle;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.platform.client.render.ArcanaRenderBuffers;
import com.selvitec.arcana.platform.client.render.MultiBufferSource;
import com.selvitec.arcana.render.ArcaneCircleRenderType;
import com.selvitec.arcana.render.RenderUtils;
import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.Color;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;

public class ParticleSmokeRing extends Particle {

    protected float rCol = 1, gCol = 1, bCol = 1, alpha = 1.0F;
    protected float roll, oRoll;
    private static final Identifier beam = Identifier.fromNamespaceAndPath("selvitec", "textures/block/white.png");
    /**
     * Built once and shared by every ring, unlike the per-call render types in the explosion
     * particle.
     */
    public static final RenderType RING_TYPE = ArcaneCircleRenderType.wrapBlendLayer(ArcaneCircleRenderType.wrapCullLayer(
            ArcaneCircleRenderType.createSmokeRingRenderType(beam, 1)));
    public String loc;
    public float yaw = 0, pitch = 0;
    public float[] rgba = new float[4];
    public float rotation = 0 ;
    public float sz = 0.2f;
    public boolean shaders = false;
    public float speed = 0;
    public float radius = 0;
    public float startingRadius = 0;
    /**
     * Scales both the radius curve in calculateSize and the base height of 0.4.
     */
    public float heightControl = 1;
    public int quality = MTConfig.SMOKE_RING_PARTICLE_QUALITY;
    /**
     * Once the computed alpha falls to this value or below, the render pass ends the particle's
     * life.
     */
    public float earlyDeath = 0.0001f;
    /**
     * While delay is positive, each tick only counts it down: age does not advance and nothing is
     * rendered.
     */
    public int delay = 0;
    /**
     * Alpha is 1 - progress * alpha_step. With the default of 15 the ring is fully faded at
     * progress 1/15, for example after about 33 of 500 ticks.
     */
    public float alpha_step = 15f;
    /**
     * Caps the size progress at 0.25, the peak of calculateSize, so the ring keeps its largest
     * radius instead of shrinking afterward.
     */
    public boolean holdSizeAtPeak = false;
    /**
     * A negative id means no entity is followed.
     */
    public int trackingEntityId = -1;
    public double trackingYOffset;


    public ParticleSmokeRing (ClientLevel worldIn, Color color, double xCoordIn, double yCoordIn, double zCoordIn)
    {
        super(worldIn, xCoordIn, yCoordIn, zCoordIn, 0, 0, 0);
        this.xd = 0;
        this.yd = 0;
        this.zd = 0;


        this.gCol=1;
        this.rCol=1;
        this.bCol=1;
        this.alpha= 0.4F;
        float maxAge = 400;
        // 400 divided by a random value in [0.6, 0.9) gives roughly 444 to 666 ticks.
        this.lifetime = (int) (maxAge / (Math.random() * 0.3 + 0.6));
        this.lifetime = this.lifetime;
        this.rgba[0] = color.getRed() / 255.0f;
        this.rgba[1] = color.getGreen() / 255.0f;
        this.rgba[2] = color.getBlue() / 255.0f;
        this.rgba[3] = 1.0f;
    }

    /**
     * Replaces the randomized lifetime outright.
     */
    public void setLifetime(int life){
        this.lifetime = life;
    }

    public void tick(){

        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;

        // The snap happens after xo, yo and zo are saved, so render interpolates from the old spot
        // to the entity. If the entity is not found, the ring stays where it is.
        if (this.trackingEntityId >= 0) {
            Entity tracked = this.level.getEntity(this.trackingEntityId);
            if (tracked != null) {
                this.x = tracked.getX();
                this.y = tracked.getY() + this.trackingYOffset;
                this.z = tracked.getZ();
            }
        }

        if (this.delay > 0){
            this.delay --;
        } else {
            if (this.age++ >= this.lifetime){
                this.remove();
            }
            this.x += this.xd;
            this.y += this.yd;
            this.z += this.zd;
            this.oRoll = this.roll;
        }
    }

    public ParticleRenderType getGroup() {
        return ParticleRenderType.NO_RENDER;
    }

    public static void renderSmokeRing(ParticleSmokeRing particle, double camX, double camY, double camZ,
                                         PoseStack matrix, float partialTicks ) {
        double interpX = particle.xo + (particle.x - particle.xo) * partialTicks;
        double interpY = particle.yo + (particle.y - particle.yo) * partialTicks;
        double interpZ = particle.zo + (particle.z - particle.zo) * partialTicks;
        if (particle.delay <= 0) {
            matrix.pushPose();
            matrix.translate(interpX - camX, interpY - camY, interpZ - camZ);


            RenderUtils.rotateQ(particle.yaw, 0, 1, 0, matrix);
            RenderUtils.rotateQ(particle.pitch, 1, 0, 0, matrix);
            matrix.scale(particle.sz, particle.sz, particle.sz);
            float r = particle.rgba[0];
            float g = particle.rgba[1];
            float b = particle.rgba[2];
            // This value is stored in rgba[3], but the ring itself is drawn with the alpha
            // computed below.
            float a = 1 - ((float) particle.age / particle.lifetime);
            particle.rgba[3] = a;
            int lightU = 240;
            int lightV = 240;

            MultiBufferSource.BufferSource buf = ArcanaRenderBuffers.bufferSource();


            float realage = partialTicks + particle.age;
            float progress = realage / particle.lifetime;

            // With alpha_step 15 and progress 0.04, alpha = 1 - 0.6 = 0.4; the result is clamped
            // to [0, 1].
            float alpha = Math.max(0.0f, Math.min(1.0f, 1-progress * particle.alpha_step));

            float sizeProgress = particle.holdSizeAtPeak ? Math.min(progress, 0.25f) : progress;

            // For example, startingRadius 0, heightControl 1 and progress 0.1 give 10 - 2 = 8,
            // which the earlier scale by sz then shrinks.
            float radius =  (particle.startingRadius + calculateSize(sizeProgress, particle.heightControl)) ;
            float height = 0.4f * particle.heightControl + 0.7f * progress;
            // Setting age to lifetime makes the next tick remove the ring, so it ends as soon as
            // it is invisible rather than at lifetime.
            if (alpha <= particle.earlyDeath)
                particle.age = particle.lifetime;

            RenderUtils.renderRing(matrix, buf, 0, 0, radius, height,
                    particle.quality, lightU, lightV, r, g, b, alpha,RING_TYPE,true);
            matrix.popPose();
        }

    }

    /**
     * A parabola in progress: 0 at progress 0 and 0.5, and a peak of 12.5 * hc at 0.25. Past 0.5
     * it turns negative; for example 0.75 gives -37.5 * hc, which pulls the radius below
     * startingRadius.
     */
    public static float calculateSize(float progress, float hc)
    {


        return (100*hc) * progress - (200 * hc) * progress * progress;

    }
}
