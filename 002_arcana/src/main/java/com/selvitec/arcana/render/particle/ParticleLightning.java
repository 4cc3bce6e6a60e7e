/*
 * Builds and draws a short-lived branching lightning bolt. The constructor fixes a random tree
 * shape: a child count per level, and for each segment a yaw, a tilt, a length and a width, stored
 * in flat arrays indexed depth-first. tick only ages the particle and removes it a few ticks
 * later. The engine never draws it, so its holder must call renderLightningParticle, which orients
 * the pose, draws a core ring and a glow ring, and walks the tree through recursiveLightning.
 */
package com.selvitec.arcana.render.particle;

import com.selvitec.arcana.platform.client.render.ArcanaRenderBuffers;
import com.selvitec.arcana.platform.client.render.MultiBufferSource;
import com.selvitec.arcana.render.ArcaneCircleRenderType;
import com.selvitec.arcana.render.RenderUtils;
import com.selvitec.arcana.util.Utils;
import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.Color;
import java.util.Random;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

public class ParticleLightning extends Particle {
	protected float rCol = 1.0F;
	protected float gCol = 1.0F;
	protected float bCol = 1.0F;
	protected float roll;
	protected float oRoll;
	private final static Identifier beam = Identifier.fromNamespaceAndPath("selvitec", "textures/block/white.png");
	@Override
	public ParticleRenderType getGroup() {
		// Rendered manually through renderLightningParticle, not by the particle engine.
		return ParticleRenderType.NO_RENDER;
	}

	public Color color;
	public Color color2;
	/**
	 * Child counts per level: 1 to 2, 1 to 2, then 1 to 3.
	 */
	public int[] branch = new int[3];
	public int[] angles;
	public int[] angles2;
	public float[] sizes;
	public float[] widths;
	public int fullrotate;
	int life;
	public int yawrot;

	public ParticleLightning(ClientLevel worldIn, Color c, Color c2, double xCoordIn, double yCoordIn, double zCoordIn, float scale, double motionX, double motionY, double motionZ) {
		super(worldIn, xCoordIn, yCoordIn, zCoordIn, 0,0,0);
		this.gCol = 0.7137255F;
		this.rCol = 1.0F;
		this.bCol = 0.75686276F;
		float maxAge = 180;

		this.lifetime = (int) (maxAge / (Math.random() * 0.3 + 0.6));

		// Base lifetime multiplied by the scale argument.
		this.lifetime *= scale;

		Random rand = Utils.getRandom(level);
		this.roll = rand.nextInt(360) * 0.0174533F;
		this.oRoll = this.roll;

		this.color = c;
		this.color2 = c2;
		this.branch[0] = rand.nextInt(2)+1;
		this.branch[1] = rand.nextInt(2)+1;
		this.branch[2] = rand.nextInt(3)+1;

		// The array size is 3 times the product of the branch counts, from 3 for {1,1,1} up to 36
		// for {2,2,3}; recursiveLightning checks its index against these lengths.
		int r=this.branch.length;
		for (int j=0;j < this.branch.length;j++) {
			r *= this.branch[j];
		}
		this.angles = new int[r];
		this.angles2 = new int[r];
		this.sizes = new float[r];
		this.widths = new float[r];
		this.sizes[0] = 0.14f;
		this.widths[0] = 0.01f;
		// Each segment is 0.7 to 0.9 times as long as the one before, starting at 0.14; widths
		// stay at 0.01 because the multiplier is 1, and angles2 holds a tilt of 20 to 69 degrees.
		for (int k=0;k < r;k++) {
			this.angles[k] = rand.nextInt(360);
			this.angles2[k] = rand.nextInt(50) + 20;
			if (k>0) this.sizes[k] = (0.7f + rand.nextFloat()*0.2f)*this.sizes[k-1];
			if (k>0) this.widths[k] = 1f*this.widths[k-1];

		}

		// nextInt(1) always returns 0, so every level shows from the first tick and tick removes
		// the particle once age passes 3.
		this.life = rand.nextInt(1);
		// A roll of 80 to 99 degrees about z, in either direction.
		fullrotate = rand.nextInt(20)+80;
		fullrotate = rand.nextBoolean() ? -fullrotate : fullrotate;
		this.yawrot = (int) motionX;

	}
	@Override
	public void tick() {
		++this.age;
		if (this.age > this.life * this.branch.length + 3) {
			this.remove();
		}
	}

	public static void renderLightningParticle(ParticleLightning particle, double d3, double d4, double d5, PoseStack matrix, float partialTicks) {
		double d0 = particle.xo + (particle.x - particle.xo) * partialTicks;
		double d1 = particle.yo + (particle.y - particle.yo) * partialTicks;
		double d2 = particle.zo + (particle.z - particle.zo) * partialTicks;
		matrix.pushPose();
		matrix.translate(d0 - d3, d1 - d4, d2 - d5);

		float r = particle.color.getRed() / 255f;
		float g = particle.color.getGreen() / 255f;
		float b = particle.color.getBlue() / 255f;
		float r2 = particle.color2.getRed() / 255f;
		float g2 = particle.color2.getGreen() / 255f;
		float b2 = particle.color2.getBlue() / 255f;
		float a = 0.3f;
		float w = particle.widths[0];
		float h = particle.sizes[0];

		// Yaw first, then roll, so the whole tree is tilted before recursiveLightning steps down
		// its segments.
		RenderUtils.rotateQ(-particle.yawrot, 0,1,0, matrix);
		RenderUtils.rotateQ(particle.fullrotate, 0,0,1, matrix);

		MultiBufferSource.BufferSource buf = ArcanaRenderBuffers.bufferSource();
		// The core ring at full alpha comes first, then the tree, then a glow ring 1.8 times wider
		// at alpha 0.3; each is flushed at once.
		RenderUtils.renderRing(matrix, buf, 0, 90, w, h, 6, 240, 240, r, g, b, 1, LIGHTNING_RING_TYPE);
		buf.endBatch(LIGHTNING_RING_TYPE);
		recursiveLightning(matrix,buf,particle,0,0);
		RenderUtils.renderRing(matrix, buf, 0, 90, w*1.8f, h, 6, 240, 240, r2, g2, b2, a, LIGHTNING_RING_TYPE_2);
		buf.endBatch(LIGHTNING_RING_TYPE_2);

		matrix.popPose();
	}
	/**
	 * These read beam during class initialization, so beam must stay declared above them.
	 */
	private static final RenderType LIGHTNING_RING_TYPE = ArcaneCircleRenderType.wrapCullLayer(ArcaneCircleRenderType.createLightningRenderType(beam, 0));
	private static final RenderType LIGHTNING_RING_TYPE_2 = ArcaneCircleRenderType.wrapCullLayer(ArcaneCircleRenderType.createLightningRenderType(beam, 1));
	private static final RenderType BRANCH_RING_TYPE = ArcaneCircleRenderType.wrapCullLayer(ArcaneCircleRenderType.createScopedRunesRenderType("particle_lightning_branch_inner", beam, 1));
	private static final RenderType BRANCH_RING_TYPE_2 = ArcaneCircleRenderType.wrapCullLayer(ArcaneCircleRenderType.createScopedRunesRenderType("particle_lightning_branch_outer", beam, 4));

	// Draws one segment, recurses into its child branches, and returns the last segment index used.
	public static int recursiveLightning(PoseStack matrix, MultiBufferSource.BufferSource buf, ParticleLightning particle, int branchindex, int oindex) {

		float r = particle.color.getRed() / 255f;
		float g = particle.color.getGreen() / 255f;
		float b = particle.color.getBlue() / 255f;
		float r2 = particle.color2.getRed() / 255f;
		float g2 = particle.color2.getGreen() / 255f;
		float b2 = particle.color2.getBlue() / 255f;
		float a = 0.3f;

		int index = oindex;
		// With life 0 this holds from age 1 at every depth.
		if (particle.age > particle.life * branchindex) {
			float agefactor = 1;

			// Calls at depth 3 stop here without drawing but still return their index, so leaf
			// calls use up indexes; with branch {1,1,1}, segments 0 to 2 draw at depths 0 to 2 and
			// the leaf call returns 3.
			if (branchindex >= particle.branch.length || index >= particle.sizes.length || index >= particle.angles.length) {
				return index;
			}
			float h = particle.sizes[index] * agefactor;
			float w = particle.widths[oindex];

			// Steps h down, then yaws and tilts; the ring and every child are drawn in this frame.
			matrix.translate(0, -h, 0);

			RenderUtils.rotateQ(particle.angles[index], 0, 1, 0, matrix);
			RenderUtils.rotateQ(particle.angles2[index], 1, 0, 0, matrix);

			RenderUtils.renderRing(matrix, buf, 0, 90, w, h, 6, 240, 240, r, g, b, 1, BRANCH_RING_TYPE);
			buf.endBatch(BRANCH_RING_TYPE);

			if (branchindex < particle.branch.length) {
				for (int i=0;i < particle.branch[branchindex];i++) {
					// Each child takes the index after the last one its previous sibling used,
					// which gives the depth-first numbering.
					oindex = recursiveLightning(matrix, buf, particle, branchindex + 1, oindex + 1);
				}
			}

			RenderUtils.renderRing(matrix, buf, 0, 90, w*1.8f, h, 6, 240, 240, r2, g2, b2, a, BRANCH_RING_TYPE_2);
			buf.endBatch(BRANCH_RING_TYPE_2);

			// Undoes the rotations in reverse order and steps back up, so the caller's pose is
			// unchanged for the next sibling and for the final glow ring.
			RenderUtils.rotateQ(-particle.angles2[index], 1, 0, 0, matrix);
			RenderUtils.rotateQ(-particle.angles[index], 0, 1, 0, matrix);

			matrix.translate(0, h, 0);
			return oindex;
		}
		return index;
	}


}
