/*
 * Simulates and draws one drifting fog billboard. A constructor sets tint, rotation and size,
 * either at random or from explicit values; tick then moves the particle, ramps its alpha when
 * agecolor is set and removes it after 800 ticks. The particle engine never draws it, so whatever
 * holds the particle must call renderFog each frame, which interpolates between the positions tick
 * saves and pushes one quad through a shader-backed or plain fog render type.
 */
package com.selvitec.arcana.render.particle;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.platform.client.render.ArcanaRenderBuffers;
import com.selvitec.arcana.platform.client.render.MultiBufferSource;
import com.selvitec.arcana.render.ArcaneCircleRenderType;
import com.selvitec.arcana.render.RenderUtils;
import com.selvitec.arcana.render.shader.ModShaders;
import com.selvitec.arcana.render.tile.ArcanaRenderRL;
import com.selvitec.arcana.util.Utils;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public class ParticleFog extends Particle {
	protected float rCol = 1.0F;
	protected float gCol = 1.0F;
	protected float bCol = 1.0F;
	protected float alpha = 1.0F;
	protected float roll;
	protected float oRoll;
	public Identifier loc;

	@Override
	public ParticleRenderType getGroup() {
		// Rendered manually through renderFog, not by the particle engine.
		return ParticleRenderType.NO_RENDER;
	}

	/**
	 * The color actually drawn; renderFog never reads rCol, gCol or bCol.
	 */
	public float[] rgba = new float[4];
	public float softness = 0.07f;
	public float rotation = 0;
	public float sz = 8;//size of (width of) particle to render
	public boolean startmoving = false;//set once the particle has been given its drift motion
	public boolean shaders = true;
	public boolean agecolor = true;

	/**
	 * Returns the squared distance with no square root: a point 3 blocks off in x and 4 in y gives
	 * 25, so compare it against squared radii.
	 */
	public double getDistance(double x1, double y1, double z1) {
		return (x1 - this.x) * (x1 - this.x) + (y1 - this.y) * (y1 - this.y) + (z1 - this.z) * (z1 - this.z);
	}

	public ParticleFog(ClientLevel worldIn, Identifier loc, double xCoordIn, double yCoordIn, double zCoordIn, float scale, double motionX, double motionY, double motionZ) {
		super(worldIn, xCoordIn, yCoordIn, zCoordIn, 0,0,0);
		this.gCol = 0.7137255F;
		this.rCol = 1.0F;
		this.bCol = 0.75686276F;
		float maxAge = 180;

		// The divisor lies in [0.6, 0.9), giving about 200 to 300 ticks; the factories' scale of
		// 0.5 brings that to about 100 to 150. tick removes the particle by its own age count.
		this.lifetime = (int) (maxAge / (Math.random() * 0.3 + 0.6));

		// Base lifetime multiplied by the scale argument.

		this.lifetime *= scale;

		Random rand = Utils.getRandom(worldIn);
		this.roll = rand.nextInt(360) * 0.0174533F;
		this.oRoll = this.roll;

		this.loc = loc;
		this.softness += 0;
		// A gray between 0.8 and 1.0; alpha starts at 0 so tick can fade it in.
		float color = 0.8F + 0.2F * rand.nextFloat();
		this.rgba[0] = color;
		this.rgba[1] = color;
		this.rgba[2] = color;
		this.rgba[3] = 0;

		this.rotation = rand.nextFloat() * 360;
		// 8 plus a value in [-2, 10), then scaled by 1.3, so the width lands between 7.8 and about
		// 23.4.
		this.sz += rand.nextFloat() * 12 - 2;
		this.sz *= 1.3f;
		motionX =  rand.nextFloat() * 0.0002f - 0.0001f;
		motionZ =  rand.nextFloat() * 0.0002f - 0.0001f;
	}

	/**
	 * Clearing agecolor freezes alpha at a and keeps the given vertical speed; setting startmoving
	 * stops the first tick from replacing the velocity, though each tick still has a 0.1 percent
	 * chance of re-randomizing x and z.
	 */
	public ParticleFog(ClientLevel worldIn, Identifier loc, double xCoordIn, double yCoordIn, double zCoordIn, float scale, double motionX, double motionY, double motionZ, boolean shader, float r, float g, float b, float a, float soft, float size) {
		this(worldIn,loc,xCoordIn,yCoordIn,zCoordIn,scale,motionX,motionY,motionZ);
		this.shaders = shader;
		this.xd = motionX;
		this.yd =  motionY;
		this.zd =  motionZ;
		this.rgba = new float[] {r,g,b,a};
		this.startmoving = true;
		this.softness = soft;
		this.sz = size;
		this.agecolor = false;
	}

	@Override
	public void tick() {
		++this.age;

		Random random = Utils.getRandom(level);
		// On the first tick of a default-built particle, and rarely afterwards, picks a horizontal
		// drift in [-0.005, 0.005) blocks per tick.
		if (random.nextFloat() < 0.001 || !this.startmoving) {
			this.xd = (random.nextFloat() * 0.01f - 0.005f);
			this.zd = (random.nextFloat() * 0.01f - 0.005f);
			this.startmoving = true;
		}
		if (agecolor) this.yd = 0;
		if (startmoving) {
			// The old position must be saved before moving, because renderFog interpolates from
			// xo/yo/zo toward x/y/z.
			this.xo = x;
			this.yo = y;
			this.zo = z;
			this.x += this.xd;
			this.y += this.yd;
			this.z += this.zd;
		}
		if (agecolor) {
			// fade in, hold, then fade out before removal
			if (this.age < 40) {
				this.rgba[3] = this.age / 40.0f * 0.5f;
			} else if (this.age > 730) {
				// Age 765 gives 35 / 70 * 0.5 = 0.25, and age 800 gives 0.
				this.rgba[3] = (800 - this.age) / 70.0f * 0.5f;
			} else {
				this.rgba[3] = 0.5f;
			}
		}
		// Removal comes on tick 801 whatever lifetime holds, just after the fade-out reaches zero.
		if (age > 800) {
			this.remove();
		}
	}



	public static void renderFog(ParticleFog particle, double d3, double d4, double d5, PoseStack matrix, float partialTicks) {
		double d0 = particle.xo + (particle.x - particle.xo) * partialTicks;
		double d1 = particle.yo + (particle.y - particle.yo) * partialTicks;
		double d2 = particle.zo + (particle.z - particle.zo) * partialTicks;

		matrix.pushPose();
		matrix.translate(d0 - d3, d1 - d4, d2 - d5);
		RenderUtils.billboard(matrix, particle.rotation, partialTicks);
		// The quad spans -0.5 to 0.5 in x and z, so after this scale it is sz blocks wide in the
		// billboard's y = 0 plane.
		matrix.scale(particle.sz, particle.sz, particle.sz);
		float r = particle.rgba[0];
		float g = particle.rgba[1];
		float b = particle.rgba[2];
		float a = particle.rgba[3];

		int j = 240;
		int k = 240;

		float xx = 0.5F;

		float bxx = -xx;
		float yy = 0;

		MultiBufferSource.BufferSource buf = ArcanaRenderBuffers.bufferSource();

		Matrix4f m = matrix.last().pose();
		RenderType fog;
		if (!MTConfig.NO_SHADERS && !RenderUtils.turnOffArcanaShaders() && ModShaders.FOGGY_QUADS != null) {

			ModShaders.FOGGY_QUADS.smoke(0.07f);
			// Reads the local player's position, so this path needs a player; distance / 10 scales
			// the shader alpha, so 5 blocks away halves it and 20 blocks doubles it.
			float nearf = (float) (new Vec3(particle.x, particle.y, particle.z).subtract(Minecraft.getInstance().player.position()).length() / 10);

			ModShaders.FOGGY_QUADS.color(particle.rgba[0], particle.rgba[1], particle.rgba[2], particle.rgba[3] * nearf);
			ModShaders.FOGGY_QUADS.nearfar(0.07f,400);
			ModShaders.FOGGY_QUADS.modelViewMatrix.set(m);

			fog = ArcaneCircleRenderType.wrapFogLayer(ArcaneCircleRenderType.wrapCullLayer(ArcaneCircleRenderType.createFogRenderType(ArcanaRenderRL.fog, 0, true, ()->(ModShaders.FOGGY_QUADS))), particle.rgba, particle.softness);
		} else {
			fog = ArcaneCircleRenderType.wrapFogLayer(ArcaneCircleRenderType.wrapCullLayer(ArcaneCircleRenderType.createArcaneCircleRenderType(ArcanaRenderRL.fog, 0, false)), particle.rgba, particle.softness);
		}
		VertexConsumer bb = buf.getBuffer(fog);

		bb.addVertex(m, bxx, yy, bxx).setColor(r, g, b, a).setUv(0, 0).setUv2(j, k);
		bb.addVertex(m, bxx, yy, xx).setColor(r, g, b, a).setUv(0, 1).setUv2(j, k);
		bb.addVertex(m, xx, yy, xx).setColor(r, g, b, a).setUv(1, 1).setUv2(j, k);
		bb.addVertex(m, xx, yy, bxx).setColor(r, g, b, a).setUv(1, 0).setUv2(j, k);

		// Flushing here draws the quad while the shared FOGGY_QUADS uniforms still hold this
		// particle's values.
		buf.endBatch(fog);
		matrix.popPose();
	}


}
