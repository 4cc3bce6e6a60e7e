/*
 * Defines a camera-facing, textured quad particle that drifts with damped velocity and fades out
 * over a randomized lifetime. Each tick, tick() moves the particle and shrinks its velocity by
 * slow. getGroup returns NO_RENDER, so it must be drawn through the static renderMagic.
 * renderMagic interpolates the position, orients the quad toward the camera entity and writes one
 * quad into a shared buffer source. It returns the RenderType it used and does not end the batch
 * itself. Render writes the fade alpha back into rgba[3], which the glow layer then receives.
 */
package com.selvitec.arcana.render.particle;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.platform.client.render.ArcanaRenderBuffers;
import com.selvitec.arcana.platform.client.render.MultiBufferSource;
import com.selvitec.arcana.render.ArcaneCircleRenderType;
import com.selvitec.arcana.render.RenderUtils;
import com.selvitec.arcana.render.shader.ModShaders;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;

import org.joml.Matrix4f;

public class ParticleMagic extends Particle {

    /**
     * The constructor sets these, but renderMagic takes its colour from rgba, not from these
     * fields.
     */
    protected float rCol = 1, gCol = 1, bCol = 1, alpha = 1.0F;
    protected float roll, oRoll;
    public String loc;
    /**
     * Indices 0 to 2 come from the constructor. Index 3 starts as the caller's alpha and is
     * overwritten by renderMagic with the fade value each frame.
     */
    public float[] rgba = new float[4];
    public float softness = 0.01f;
    public float rotation = 0;
    public float sz = 0.2f;
    /**
     * Velocity is multiplied by this each tick, so after n ticks it is v * slow^n. Total travel is
     * bounded by v / (1 - slow); for example, v = 1 and slow = 0.6 gives 2.5 blocks.
     */
    public double slow = 0.6;
    public boolean shaders = false;
    /**
     * Set to a random value from 1 to 6 and appended to loc to pick one of six texture variants.
     */
    public int image;

    public ParticleMagic(ClientLevel worldIn, double xCoordIn, double yCoordIn, double zCoordIn, float scale,
                         double vx, double vy, double vz, String loc, float sz, float r, float g, float b, float a, boolean shaders)
    {
        super(worldIn, xCoordIn, yCoordIn, zCoordIn, vx, vy, vz);
        this.xd = vx;
        this.yd = vy;
        this.zd = vz;

        this.gCol=1;
        this.rCol=1;
        this.bCol=1;
        this.alpha = 0.4F;
        // The base life is 50 + sz*100, so sz = 0.2 gives 70. When g is exactly 1 it is 25 +
        // sz*10, which gives 27 instead.
        float maxAge = ( 50 + sz*100);
        if(g==1){
          maxAge = ( 25 + sz*10);
        }

        // Dividing by a random value in [0.6, 0.9) stretches the base life by about 1.11x to
        // 1.67x; scale then multiplies it. For example, 70 / 0.7 = 100, and scale 0.5 gives 50
        // ticks.
        this.lifetime = (int) (maxAge / (Math.random() * 0.3 + 0.6));
        this.lifetime = (int) (this.lifetime * scale);
        this.rgba[0] = r;
        this.rgba[1] = g;
        this.rgba[2] = b;
        this.rgba[3] = a;
        this.loc = loc;
        this.sz = sz;
        this.image = random.nextInt(6) + 1;
        this.shaders = shaders;
        // The overload that takes slow assigns it after this constructor returns, so this reset
        // never overrides it.
        this.slow = 0.6;
    }


    public ParticleMagic(ClientLevel worldIn, double xCoordIn, double yCoordIn, double zCoordIn, float scale,
                         double vx, double vy, double vz, String loc, float sz, float r, float g, float b, float a, boolean shaders, double slow)
    {
        this(worldIn, xCoordIn, yCoordIn, zCoordIn, scale, vx, vy, vz, loc, sz, r, g, b, a, shaders);
        this.slow = slow;
    }

    public ParticleMagic(ClientLevel worldIn, double xCoordIn, double yCoordIn, double zCoordIn, float scale,
                         double vx, double vy, double vz, String loc, float sz, float r, float g, float b, float a, float maxAge)
    {
        this(worldIn, xCoordIn,  yCoordIn,  zCoordIn,  scale,
                 vx,  vy,  vz, loc, sz, r, g, b, a, false);

        // Replaces the sz-based lifetime with one from the explicit maxAge, using a fresh random
        // divisor and the same scale; this overload always passes shaders as false.
        this.lifetime = (int) (maxAge / (Math.random() * 0.3 + 0.6));
        this.lifetime = (int) (this.lifetime * scale);

    }


    public void tick(){

        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        // The post-increment compares the old age. After remove() the rest of the tick still runs,
        // so the particle moves one last step.
        if (this.age++ >= this.lifetime){
            this.remove();
        }
        this.x += this.xd;
        this.y += this.yd;
        this.z += this.zd;
        this.xd *= this.slow;
        this.yd *= this.slow;
        this.zd *= this.slow;
        // roll never changes in this class, so oRoll keeps its value.
        this.oRoll = this.roll;
    }

    /**
     * NO_RENDER keeps the particle engine from drawing it.
     */
    public ParticleRenderType getGroup() {
        return ParticleRenderType.NO_RENDER;
    }

    /**
     * Returns null when there is no camera entity, since nothing is drawn then. The caller is
     * responsible for ending the batch of the returned type.
     */
    public static RenderType renderMagic(ParticleMagic particle, double camX, double camY, double camZ,
                                   PoseStack matrix, float partialTicks ) {
        double interpX = particle.xo + (particle.x - particle.xo) * partialTicks;
        double interpY = particle.yo + (particle.y - particle.yo) * partialTicks;
        double interpZ = particle.zo + (particle.z - particle.zo) * partialTicks;
        RenderType batchedType = null;

        matrix.pushPose();
        // Translating by the camera-relative position keeps the pose near the origin.
        matrix.translate(interpX - camX, interpY - camY, interpZ - camZ);

        Entity e = Minecraft.getInstance().getCameraEntity();
        if (e != null) {
            float yaw = e.yRotO + (e.getYRot() - e.yRotO) * partialTicks;
            float pitch = e.xRotO + (e.getXRot() - e.xRotO) * partialTicks;

            // The quad is built flat in the local XZ plane at y = 0. Undoing the camera yaw and
            // tilting by pitch + 90 turns that plane toward the viewer; particle.rotation then
            // spins it within that plane.
            RenderUtils.rotateQ(360 - yaw , 0, 1, 0, matrix);
            RenderUtils.rotateQ((pitch + 90) , 1, 0, 0, matrix);
            RenderUtils.rotateQ(particle.rotation , 0, 1, 0, matrix);
            matrix.scale(particle.sz, particle.sz, particle.sz);
            float r = particle.rgba[0];
            float g = particle.rgba[1];
            float b = particle.rgba[2];
            // The fade is linear: age 25 of lifetime 100 gives alpha 0.75. It is written back so
            // wrapGlowLayer receives the faded alpha.
            float a = 1 - ((float) particle.age / particle.lifetime);
            particle.rgba[3] = a;
            // 240 in both lightmap coordinates draws the quad at full brightness regardless of
            // world light.
            int lightU = 240;
            int lightV = 240;
            // Corners at plus and minus 0.5 give a unit quad centred on the particle, which the
            // earlier scale sizes to sz.
            float xx = 0.5f;
            float bxx = -xx;
            float yy = 0f;

            MultiBufferSource.BufferSource buf = ArcanaRenderBuffers.bufferSource();
            Matrix4f m = matrix.last().pose();
            // The texture path is loc, then the image number, then ".png"; for example loc "a/b"
            // with image 3 gives "selvitec:a/b3.png".
            Identifier loc = Identifier.fromNamespaceAndPath("selvitec", particle.loc  + particle.image + ".png");
            RenderType fog;
            // The shader-backed type is used only when shaders are not disabled by config or
            // RenderUtils, the particle asks for them, and the shader has been loaded. Otherwise
            // the same layering is built without a shader supplier.
            if (!MTConfig.NO_SHADERS && !RenderUtils.turnOffArcanaShaders() && particle.shaders && ModShaders.PASSTHROUGH_QUADS != null) {
                fog = ArcaneCircleRenderType.wrapGlowLayer(ArcaneCircleRenderType.wrapCullLayer(
                        ArcaneCircleRenderType.createArcaneCircleRenderType(loc, 0, false, () -> ModShaders.PASSTHROUGH_QUADS)),
                        particle.rgba, particle.softness, particle.shaders);
            } else {
                fog = ArcaneCircleRenderType.wrapGlowLayer(ArcaneCircleRenderType.wrapCullLayer(
                        ArcaneCircleRenderType.createArcaneCircleRenderType(loc, 0, false)),
                        particle.rgba, particle.softness, particle.shaders);
            }
            VertexConsumer bb = buf.getBuffer(fog);

            // Each corner gets the matching texture corner, so the whole image maps once across
            // the quad.
            bb.addVertex(m, bxx, yy, bxx).setColor(r, g, b, a).setUv(0.0F, 0.0F).setUv2(lightU, lightV);
            bb.addVertex(m, bxx, yy, xx).setColor(r, g, b, a).setUv(0.0F, 1.0F).setUv2(lightU, lightV);
            bb.addVertex(m, xx, yy, xx).setColor(r, g, b, a).setUv(1.0F, 1.0F).setUv2(lightU, lightV);
            bb.addVertex(m, xx, yy, bxx).setColor(r, g, b, a).setUv(1.0F, 0.0F).setUv2(lightU, lightV);
            batchedType = fog;
        }
        matrix.popPose();

        return batchedType;
    }

}
