package com.selvitec.client.creature.geo;

import com.geckolib.animation.state.BoneSnapshot;
import com.geckolib.cache.model.BakedGeoModel;
import com.geckolib.cache.model.GeoBone;
import com.geckolib.renderer.base.BoneSnapshots;
import com.selvitec.creature.chain.ChainFrame;
import com.selvitec.creature.chain.VerletChain;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Drives a chain of GeckoLib bones from a {@link VerletChain}.
 *
 * <p>Each frame the animated joint positions anchor the simulation in world
 * space ({@code world}); the blended simulated positions are taken back into
 * model space ({@code want}), and each bone is rotated so the link it starts
 * points toward the wanted position of the next joint.
 */
public final class GeoTailChain {

	/**
	 * Bone names from chain root to tip. Their count fixes the number of joints.
	 */
	private final String[] names;
	private final VerletChain verlet;

	private final GeoBone[] chain;
	private BakedGeoModel boundModel;
	/**
	 * False when the model lacks any named bone, and update then does nothing. A failed bind is
	 * retried only once a different model instance arrives.
	 */
	private boolean boundComplete;
	private float prevUpdateTime;

	/**
	 * Each of these arrays holds x, y and z for joint i at index 3*i.
	 */
	private final double[] animated;
	private final double[] world;
	private final double[] want;
	private final double[] now;

	private final Matrix4f mat = new Matrix4f();
	private final Quaternionf q = new Quaternionf();
	private final Vector3f v = new Vector3f();
	private final Quaternionf parentRot = new Quaternionf();
	private final Quaternionf localRot = new Quaternionf();
	private final Quaternionf newLocal = new Quaternionf();
	private final Quaternionf newRot = new Quaternionf();
	private final Vector3f e = new Vector3f();

	public GeoTailChain(final String[] names, final float gravity, final float damping,
			final float attractStrength, final float attractFalloff, final int numUpdates) {
		this.names = names;
		this.verlet = new VerletChain(names.length, gravity, damping, attractStrength, attractFalloff, numUpdates);
		this.chain = new GeoBone[names.length];
		final int doubles = names.length * 3;
		this.animated = new double[doubles];
		this.world = new double[doubles];
		this.want = new double[doubles];
		this.now = new double[doubles];
	}

	/**
	 * @param alpha blend between the animated pose and the simulated positions
	 * @param simulate whether the simulation may advance this frame
	 */
	public void update(final BakedGeoModel model, final BoneSnapshots snapshots,
			final double originX, final double originY, final double originZ,
			final float bodyYaw, final float alpha, final float time, final boolean simulate) {
		if (model != this.boundModel) {
			this.bind(model);
		}
		if (!this.boundComplete) {
			return;
		}

		// Body yaw turned into the model-to-world rotation, e.g. bodyYaw 180 gives 0 radians.
		final double yRad = Math.toRadians(180.0F - bodyYaw);
		final double cosY = Math.cos(yRad);
		final double sinY = Math.sin(yRad);
		final int n = this.chain.length;

		// the animated joint positions, moved into world space, anchor the simulation
		jointPositions(snapshots, this.animated);
		for (int i = 0; i < n; i++) {
			final int o = 3 * i;
			ChainFrame.toWorld(this.world, o, this.animated[o], this.animated[o + 1], this.animated[o + 2],
					originX, originY, originZ, cosY, sinY);
			this.verlet.setOrigin(i, this.world[o], this.world[o + 1], this.world[o + 2]);
		}
		// A NaN root restarts the simulation. Resetting prevUpdateTime makes the first step after
		// a restart start from zero elapsed time.
		if (!this.verlet.isStarted() || Double.isNaN(this.verlet.x(0))) {
			this.verlet.start();
			this.prevUpdateTime = time;
		}
		// Steps only when time has moved. The timestamp still advances when simulation is off, so
		// a paused span is never replayed as one large step.
		if (simulate && this.prevUpdateTime != time) {
			this.verlet.step(time - this.prevUpdateTime);
		}
		this.prevUpdateTime = time;

		// where the chain wants to hang, in model space
		for (int i = 0; i < n; i++) {
			final int o = 3 * i;
			final double wx = ChainFrame.blend(this.world[o], this.verlet.x(i), alpha);
			final double wy = ChainFrame.blend(this.world[o + 1], this.verlet.y(i), alpha);
			final double wz = ChainFrame.blend(this.world[o + 2], this.verlet.z(i), alpha);
			ChainFrame.toModel(this.want, o, wx, wy, wz, originX, originY, originZ, cosY, sinY);
		}

		// carry each link from where it sits to where the chain wants it; positions
		// are re-read for every link so later links see the earlier turns
		for (int i = 0; i < n - 1; i++) {
			jointPositions(snapshots, this.now);
			final int o = 3 * i;
			final int c = o + 3;
			final double fx = this.now[c] - this.now[o];
			final double fy = this.now[c + 1] - this.now[o + 1];
			final double fz = this.now[c + 2] - this.now[o + 2];
			final double tx = this.want[c] - this.now[o];
			final double ty = this.want[c + 1] - this.now[o + 1];
			final double tz = this.want[c + 2] - this.now[o + 2];
			// Skips links shorter than 1e-6 in length, where the direction is undefined.
			if (fx * fx + fy * fy + fz * fz < 1e-12 || tx * tx + ty * ty + tz * tz < 1e-12) {
				continue;
			}
			this.newRot.rotationTo((float) fx, (float) fy, (float) fz, (float) tx, (float) ty, (float) tz);
			turnBone(snapshots, i);
		}
	}

	private void bind(final BakedGeoModel model) {
		this.boundModel = model;
		this.boundComplete = true;
		for (int i = 0; i < this.chain.length; i++) {
			// Stops at the first missing bone, leaving the later slots stale.
			this.chain[i] = model.getBone(this.names[i]).orElse(null);
			if (this.chain[i] == null) {
				this.boundComplete = false;
				return;
			}
		}
	}

	/** Model space joint origins for the captured pose, chain root first. */
	private void jointPositions(final BoneSnapshots snapshots, final double[] out) {
		this.mat.identity();
		applyAncestors(this.chain[0], snapshots);
		for (int i = 0; i < this.chain.length; i++) {
			apply(this.chain[i], snapshots, false);
			// The bone's pivot after its own translation and rotation, which is the joint origin.
			this.mat.transformPosition(this.v.set(0.0F, 0.0F, 0.0F));
			final int o = 3 * i;
			out[o] = this.v.x;
			out[o + 1] = this.v.y;
			out[o + 2] = this.v.z;
			// Undoes the pivot only after reading the joint, because apply leaves it in place when
			// endRender is false.
			this.mat.translate(-this.chain[i].pivotX() / 16.0F, -this.chain[i].pivotY() / 16.0F,
					-this.chain[i].pivotZ() / 16.0F);
		}
	}

	private void applyAncestors(final GeoBone bone, final BoneSnapshots snapshots) {
		final GeoBone parent = bone.parent();
		if (parent != null) {
			applyAncestors(parent, snapshots);
			apply(parent, snapshots, true);
		}
	}

	private void apply(final GeoBone bone, final BoneSnapshots snapshots, final boolean endRender) {
		final BoneSnapshot snap = snapshots.get(bone);
		if (snap != null) {
			// Snapshot and pivot values are in 1/16 block units.
			this.mat.translate(-snap.getTranslateX() / 16.0F, snap.getTranslateY() / 16.0F,
					snap.getTranslateZ() / 16.0F);
		}
		this.mat.translate(bone.pivotX() / 16.0F, bone.pivotY() / 16.0F, bone.pivotZ() / 16.0F);
		final float ax = bone.baseRotX() + (snap != null ? snap.getRotX() : 0.0F);
		final float ay = bone.baseRotY() + (snap != null ? snap.getRotY() : 0.0F);
		final float az = bone.baseRotZ() + (snap != null ? snap.getRotZ() : 0.0F);
		// ZYX order, matching localRot in turnBone so the Euler angles round-trip.
		this.mat.rotate(this.q.rotationZYX(az, ay, ax));
		if (snap != null) {
			this.mat.scale(snap.getScaleX(), snap.getScaleY(), snap.getScaleZ());
		}
		if (endRender) {
			this.mat.translate(-bone.pivotX() / 16.0F, -bone.pivotY() / 16.0F, -bone.pivotZ() / 16.0F);
		}
	}

	/** Turns {@code chain[index]} by the model space rotation {@code newRot}, expressed in its parent frame. */
	private void turnBone(final BoneSnapshots snapshots, final int index) {
		final GeoBone bone = this.chain[index];
		final BoneSnapshot snap = snapshots.get(bone);
		// A bone without a snapshot keeps its pose.
		if (snap == null) {
			return;
		}
		this.mat.identity();
		applyAncestors(this.chain[0], snapshots);
		for (int i = 0; i < index; i++) {
			apply(this.chain[i], snapshots, true);
		}
		// The combined rotation of all ancestors and earlier chain bones, with scale removed.
		this.mat.getNormalizedRotation(this.parentRot);
		this.localRot.rotationZYX(bone.baseRotZ() + snap.getRotZ(), bone.baseRotY() + snap.getRotY(),
				bone.baseRotX() + snap.getRotX());
		// Conjugating by the parent rotation moves newRot from model space into the parent frame.
		// It is applied on top of the current local rotation.
		this.newLocal.set(this.parentRot).conjugate().mul(this.newRot).mul(this.parentRot).mul(this.localRot);
		this.newLocal.getEulerAnglesZYX(this.e);
		// The snapshot stores only the offset from the base rotation, so the base is subtracted
		// back out.
		snap.setRotation(this.e.x - bone.baseRotX(), this.e.y - bone.baseRotY(), this.e.z - bone.baseRotZ());
	}

}
