package com.selvitec.arcana.render.particle;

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

/**
 * A sphere that swells by growth each tick and fades out over its life, like a shockwave. It is
 * drawn through the static renderParticleSphere rather than the vanilla particle pipeline.
 */
public class ParticleSphere extends Particle {

    /**
     * A full texture id such as "selvitec:textures/block/white.png".
     */
    public String loc;
    public float[] rgba = new float[4];
    public float sz;
    public float lastSz;
    public float growth;
    public boolean shaders;
    public int quality = 16;

    /**
     * scale stretches the lifetime the same way as in ParticleMagic; sz is the starting radius
     * and growth the factor the radius is multiplied by on every tick.
     */
    public ParticleSphere(ClientLevel worldIn, double xCoordIn, double yCoordIn, double zCoordIn, float scale,
                          double vx, double vy, double vz, String loc, float sz, float r, float g, float b, float a,
                          boolean shaders, float growth) {
        super(worldIn, xCoordIn, yCoordIn, zCoordIn, vx, vy, vz);
        this.xd = vx;
        this.yd = vy;
        this.zd = vz;

        // sz 0.32 gives 28 ticks before scaling; scale 0.4 then leaves about 12 to 18.
        float maxAge = 25 + sz * 10;
        this.lifetime = (int) (maxAge / (Math.random() * 0.3 + 0.6));
        this.lifetime = Math.max(1, (int) (this.lifetime * scale));
        this.loc = loc;
        this.sz = sz;
        this.lastSz = sz;
        this.rgba[0] = r;
        this.rgba[1] = g;
        this.rgba[2] = b;
        this.rgba[3] = a;
        this.shaders = shaders;
        this.growth = growth;
    }

    @Override
    public void tick() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        if (this.age++ >= this.lifetime) {
            this.remove();
        }
        this.x += this.xd;
        this.y += this.yd;
        this.z += this.zd;
        this.lastSz = this.sz;
        this.sz *= this.growth;
    }

    /**
     * Keeps the vanilla engine from drawing it; only renderParticleSphere puts it on screen.
     */
    @Override
    public ParticleRenderType getGroup() {
        return ParticleRenderType.NO_RENDER;
    }

    /**
     * The radius is blended between the last two ticks and the alpha falls linearly from the
     * starting alpha to 0 at the end of the lifetime. The batch is ended here, so each sphere is
     * drawn on its own.
     */
    public static void renderParticleSphere(ParticleSphere particle, double camX, double camY, double camZ,
                                            PoseStack matrix, float partialTicks) {
        double interpX = particle.xo + (particle.x - particle.xo) * partialTicks;
        double interpY = particle.yo + (particle.y - particle.yo) * partialTicks;
        double interpZ = particle.zo + (particle.z - particle.zo) * partialTicks;
        matrix.pushPose();
        matrix.translate(interpX - camX, interpY - camY, interpZ - camZ);

        float radius = particle.lastSz + (particle.sz - particle.lastSz) * partialTicks;
        float life = Math.min(1f, (particle.age + partialTicks) / particle.lifetime);
        float a = particle.rgba[3] * (1f - life);

        MultiBufferSource.BufferSource buf = ArcanaRenderBuffers.bufferSource();
        // As in ParticleMagic, the glow layer gets the particle's own shaders flag.
        RenderType type = ArcaneCircleRenderType.wrapGlowLayer(ArcaneCircleRenderType.wrapCullLayer(
                ArcaneCircleRenderType.createSphereRenderType(Identifier.parse(particle.loc), 0)),
                particle.rgba, 0.01f, particle.shaders);
        RenderUtils.renderSphere(matrix, buf, radius, particle.quality, 240, 240,
                particle.rgba[0], particle.rgba[1], particle.rgba[2], a, type, 1, true);
        buf.endBatch(type);

        matrix.popPose();
    }
}
