/*
 * Ring particles are pooled and drawn as a single quad by CreatureParticleRenderer. create takes a
 * pooled instance only if it belongs to the same level, resets it with resetBase, then fills it
 * from RingParticleData through setUp. Each frame, draw turns the time fraction into a size, a
 * fading alpha, a camera-relative position and a rotation, and passes them to
 * CreatureParticleRenderer.quad. recycle returns the instance to the shared pool, and the inPool
 * flag ensures it is queued only once.
 */
package com.selvitec.client.creature.particle;

import com.selvitec.client.creature.model.CreatureMath;
import com.selvitec.creature.particle.ObjectPool;
import com.selvitec.creature.particle.RingParticleData;
import com.selvitec.creature.particle.RingParticleData.EnumRingBehavior;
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

public class RingParticle extends Particle implements CreatureParticleRenderer.Drawn, CreatureParticleRenderer.Recyclable {
	private static final ObjectPool<RingParticle> POOL = new ObjectPool<>();

	private float r, g, b;
	private float opacity;
	private boolean facesCamera;
	private float yaw, pitch;
	private float size;
	private EnumRingBehavior behavior;

	/**
	 * Scratch quaternions, reused on every draw; turn is overwritten by each quatFromRotationXYZ
	 * call, after its value has already been multiplied into rotation.
	 */
	private final Quaternionf rotation = new Quaternionf();
	private final Quaternionf turn = new Quaternionf();

	private TextureAtlasSprite sprite;
	private boolean inPool;

	private RingParticle(ClientLevel level, double x, double y, double z) {
		super(level, x, y, z);
		this.setSize(1, 1);
	}

	private void setUp(double motionX, double motionY, double motionZ, RingParticleData data) {
		// Scale is reduced tenfold, so a scale of 10 gives a quad size of 1.0.
		this.size = data.scale() * 0.1F;
		this.lifetime = data.duration();

		this.r = data.r();
		this.g = data.g();
		this.b = data.b();
		this.opacity = data.a();
		this.yaw = data.yaw();
		this.pitch = data.pitch();
		this.facesCamera = data.facesCamera();

		this.xd = motionX;
		this.yd = motionY;
		this.zd = motionZ;

		this.behavior = data.behavior();
	}

	public static RingParticle create(RingParticleData data, ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed, SpriteSet spriteSet) {
		RingParticle particle = POOL.poll();

		// A pooled particle from another level is dropped, and a fresh one is built and counted
		// instead.
		if (particle != null && particle.level == level) {
			particle.resetBase(x, y, z);
		} else {
			particle = new RingParticle(level, x, y, z);
			POOL.noteCreated();
		}

		particle.setUp(xSpeed, ySpeed, zSpeed, data);
		// The sprite is picked once, at age 0, and kept for the particle's whole life.
		particle.sprite = spriteSet.get(particle.age, particle.lifetime);

		return particle;
	}

	/* Pooling hooks */

	@Override
	public void recycle() {
		// This guard stops a second recycle call from putting the same instance in the pool twice.
		if (!this.inPool) {
			this.inPool = true;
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
		this.xo = x;
		this.yo = y;
		this.zo = z;
		this.age = 0;
		// Clearing removed lets a reused particle tick and draw again.
		this.removed = false;
		this.onGround = false;
	}

	public ParticleRenderType getGroup() {
		return ParticleRenderType.NO_RENDER;
	}

	@Override
	public void tick() {
		// super.tick() already advances age.
		super.tick();
		if (this.age >= this.lifetime) {
			this.remove();
		}
	}

	@Override
	public void draw(VertexConsumer consumer, PoseStack.Pose pose, Camera camera, float partialTicks) {
		// The fraction of life elapsed, smoothed by partialTicks; for example, age 5, partial 0.5
		// and lifetime 10 give 0.55.
		float progress = (this.age + partialTicks) / this.lifetime;

		float quadSize;
		if (this.behavior == EnumRingBehavior.GROW) {
			quadSize = this.size * progress;
		} else if (this.behavior == EnumRingBehavior.SHRINK) {
			quadSize = this.size * (1F - progress);
		} else if (this.behavior == EnumRingBehavior.GROW_THEN_SHRINK) {
			// Size starts at 0, peaks early, then falls to about 0 as the power term shrinks; at
			// progress 0.5 it is size × (0.5 − 0.022) ≈ 0.48 × size.
			quadSize = (float) (this.size * (1F - progress - Math.pow(2000D, -progress)));
		} else {
			quadSize = this.size;
		}

		// Alpha fades linearly from opacity × 0.95 + 0.05 down to 0.05, so with opacity 1 it runs
		// from 1.0 to 0.05.
		float alpha = this.opacity * 0.95F * (1F - ((this.age + partialTicks) / this.lifetime)) + 0.05F;

		Vec3 cameraPos = camera.position();
		float px = (float) (Mth.lerp(partialTicks, this.xo, this.x) - cameraPos.x());
		float py = (float) (Mth.lerp(partialTicks, this.yo, this.y) - cameraPos.y());
		float pz = (float) (Mth.lerp(partialTicks, this.zo, this.z) - cameraPos.z());

		// identity clears the previous frame's rotation before the new one is built.
		Quaternionf rotation = this.rotation.identity();

		if (this.facesCamera) {
			rotation.set(camera.rotation());
		} else {
			rotation.mul(CreatureMath.quatFromRotationXYZ(this.turn, 0, this.yaw, 0, false));
			rotation.mul(CreatureMath.quatFromRotationXYZ(this.turn, this.pitch, 0, 0, false));
		}

		// Block light is forced to its maximum (240), while the sky-light bits from the real light
		// value are kept.
		int light = ((240 | (this.getLightCoords(partialTicks) & 0xFF0000)));
		CreatureParticleRenderer.quad(consumer, pose, rotation, px, py, pz, quadSize, this.sprite.getU0(), this.sprite.getU1(), this.sprite.getV0(), this.sprite.getV1(), this.r, this.g, this.b, alpha, light);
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
