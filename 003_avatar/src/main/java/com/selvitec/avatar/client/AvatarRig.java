package com.selvitec.avatar.client;

import java.util.ArrayList;
import java.util.List;

/**
 * The local avatar's skeleton: its bones, and the animations that drive them.
 *
 * <p>Every bone starts with an identity transform, and an animation that leaves
 * a property of a bone alone leaves it there.
 *
 * <p>What it exposes is a plain array that is written in place and never
 * resized or swapped.  A transform is twelve consecutive {@code float}s,
 * {@link #STRIDE}: the three of the pivot, captured once at load, and the nine
 * of position, rotation and scale, flat and contiguous.
 */
public final class AvatarRig {
	/** The floats one bone's transform occupies. */
	public static final int STRIDE = 12;

	/** What an animation does when it reaches its end. */
	public static final int LOOP = 0;
	/**
	 * ONCE stops and deactivates at the end. Any value other than ONCE or HOLD loops.
	 */
	public static final int ONCE = 1;
	/**
	 * HOLD stops at the end but stays active, so its last pose keeps applying.
	 */
	public static final int HOLD = 2;

	/** The three channels a bone animates. */
	public static final int CH_POSITION = 0;
	public static final int CH_ROTATION = 1;
	public static final int CH_SCALE = 2;

	/** Minecraft schedules ticks at twenty per second, and so do avatars. */
	private static final float TICK_SECONDS = 0.05F;

	/**
	 * A name's index is its bone index, both here and in state.
	 */
	private final String[] names;

	/** STRIDE floats per bone: pivot at 0.., position at 3.., rotation at 6.., scale at 9... */
	private final float[] state;

	/**
	 * In the order they were added, which is the order they are applied.
	 */
	private final List<Animation> animations = new ArrayList<>();

	public AvatarRig(final String[] boneNames, final float[] pivots) {
		this.names = boneNames;
		// For example, 3 bones take 36 floats. pivots must hold three floats per bone, bone b at b
		// * 3.
		this.state = new float[boneNames.length * STRIDE];
		for (int b = 0; b < boneNames.length; b++) {
			// Pivots are written only here. resetBone leaves floats 0 to 2 alone, so pivots
			// survive every tick.
			System.arraycopy(pivots, b * 3, this.state, b * STRIDE, 3);
			this.resetBone(b);
		}
	}

	/**
	 * The working transform.  The array is final and rewritten in place for ever.
	 */
	public float[] state() {
		return this.state;
	}

	public int boneCount() {
		return this.names.length;
	}

	/**
	 * A bone's index, or -1 if there is no bone of that name.
	 */
	public int boneIndex(final String name) {
		for (int b = 0; b < this.names.length; b++) {
			if (this.names[b].equals(name)) {
				return b;
			}
		}
		return -1;
	}

	public void add(final Animation animation) {
		this.animations.add(animation);
	}

	public Animation find(final String name) {
		for (final Animation animation : this.animations) {
			if (animation.name.equals(name)) {
				return animation;
			}
		}
		throw new IllegalArgumentException("the avatar has no animation named " + name);
	}

	/**
	 * One bone rotation on one axis, for a part that follows its bone.
	 */
	public float rotation(final int bone, final int axis) {
		// axis is 0 to 2. For example, bone 2, axis 1 reads index 2 * 12 + 6 + 1 = 31.
		return this.state[bone * STRIDE + 6 + axis];
	}

	/**
	 * Advance every playing animation by one tick.
	 *
	 * <p>Values are relative to each bone's identity transform, and are blended
	 * with it and with whatever was written before, never by overwriting.
	 */
	public void tick() {
		// Start every bone from its identity transform.
		for (int b = 0; b < this.names.length; b++) {
			// Resetting each tick stops contributions from piling up across ticks.
			this.resetBone(b);
		}
		for (final Animation animation : this.animations) {
			if (!animation.active) {
				continue;
			}
			// A paused or held animation still applies, frozen at its current time.
			if (animation.playing && !animation.paused) {
				animation.advance();
			}
			// Set before sampling, so query.time in this animation's keys reads its own time.
			AvatarMolang.context(animation.time, animation.speed);
			for (int t = 0; t < animation.tracks.length; t++) {
				final Track track = animation.tracks[t];
				final int at = track.bone * STRIDE;
				// scratch is reused for each track and consumed right away.
				final float[] value = track.sample(animation.time, animation.scratch);
				if (track.channel == CH_SCALE) {
					// Relative to identity means a scale of one scales nothing.
					for (int axis = 0; axis < 3; axis++) {
						// For example, blend 0.5 and value 2 give a factor of 1.5. Animations
						// multiply their factors together.
						this.state[at + 9 + axis] *= 1.0F + animation.blend * (value[axis] - 1.0F);
					}
				} else {
					final int base = at + (track.channel == CH_POSITION ? 3 : 6);
					for (int axis = 0; axis < 3; axis++) {
						// Position and rotation add, weighted by blend.
						this.state[base + axis] += animation.blend * value[axis];
					}
				}
			}
		}
	}

	/**
	 * Put one bone back at its identity transform.
	 */
	private void resetBone(final int b) {
		final int at = b * STRIDE;
		for (int i = 3; i < 9; i++) {
			this.state[at + i] = 0.0F;
		}
		this.state[at + 9] = 1.0F;
		this.state[at + 10] = 1.0F;
		this.state[at + 11] = 1.0F;
	}

	/**
	 * The interpolations a keyframe may use.
	 */
	public static final class Interpolation {
		public static final int LINEAR = 0;
		public static final int STEP = 1;
		public static final int CATMULL_ROM = 2;

		private Interpolation() {
		}
	}

	public static final class Animation {
		public final String name;
		public final float length;
		public final int loop;
		final Track[] tracks;
		final float[] scratch = new float[3];

		public boolean playing;
		public boolean paused;
		public boolean active;
		public float time;
		public float speed = 1.0F;
		public float blend = 1.0F;

		public Animation(final String name, final float length, final int loop, final Track[] tracks) {
			this.name = name;
			this.length = length;
			this.loop = loop;
			this.tracks = tracks;
		}

		public void play() {
			// Time rewinds only on a fresh start: stopped, or held at its end. A paused animation
			// is still playing, so it resumes where it was.
			if (!this.playing && (!this.active || this.time >= this.length)) {
				this.time = 0.0F;
			}
			this.playing = true;
			this.paused = false;
			this.active = true;
		}

		/**
		 * Clearing active stops tick from applying this animation at all.
		 */
		public void stop() {
			this.playing = false;
			this.paused = false;
			this.active = false;
			this.time = 0.0F;
		}

		public void pause() {
			// Has no effect unless the animation is playing.
			if (this.playing) {
				this.paused = true;
			}
		}

		public boolean isPlaying() {
			return this.playing && !this.paused;
		}

		/**
		 * Move the animation on one tick, wrapping or stopping at the end.
		 */
		void advance() {
			// At speed 1 this is 0.05 s per tick; at speed 2 it is 0.1 s.
			this.time += this.speed * TICK_SECONDS;
			// A length of zero or less never ends, and time keeps growing.
			if (this.length <= 0 || this.time < this.length) {
				return;
			}
			switch (this.loop) {
				case ONCE -> {
					// active is cleared, so the pose stops applying from the next tick.
					this.time = this.length;
					this.playing = false;
					this.active = false;
				}
				case HOLD -> {
					this.time = this.length;
					this.playing = false;
				}
				// Loops with the overshoot kept. For example, length 1.0 and time 1.05 give 0.05.
				default -> this.time %= this.length;
			}
		}
	}

	public static final class Track {
		final int bone;
		final int channel;
		/** Keyframe times in seconds, ascending. */
		final float[] times;
		/** The constant value of each key, three floats. */
		final float[] values;
		/**
		 * One entry per key. The entry at a segment's first key chooses how that segment is
		 * interpolated.
		 */
		final int[] interpolation;
		/** Per key and axis, three to a key; null where the value is a constant. */
		final AvatarMolang.Node[] nodes;

		public Track(final int bone, final int channel, final float[] times, final float[] values,
				final int[] interpolation, final AvatarMolang.Node[] nodes) {
			this.bone = bone;
			this.channel = channel;
			this.times = times;
			this.values = values;
			this.interpolation = interpolation;
			this.nodes = nodes;
		}

		/**
		 * A key's value on one axis, evaluated now that {@code query.time} is pointed
		 * at it.  A constant is read straight off and costs nothing to evaluate.
		 */
		private float valueAt(final int key, final int axis) {
			// Three entries per key, at key * 3 + axis.
			final AvatarMolang.Node node = this.nodes[key * 3 + axis];
			return node == null ? this.values[key * 3 + axis]
					: (float) AvatarMolang.finite(node.eval());
		}

		/**
		 * The three values at one instant, written into {@code scratch}.
		 *
		 * @return {@code scratch}, so a caller can read it without keeping it
		 */
		float[] sample(final float time, final float[] scratch) {
			final int n = this.times.length;
			// With no keys the track gives identity: 0 for position and rotation, 1 for scale.
			if (n == 0) {
				final float v = this.channel == CH_SCALE ? 1.0F : 0.0F;
				scratch[0] = scratch[1] = scratch[2] = v;
				return scratch;
			}
			// Before the first key, or with only one key, the value holds at the first key. The
			// next check holds the last key after the end.
			if (time <= this.times[0] || n == 1) {
				this.copy(0, scratch);
				return scratch;
			}
			if (time >= this.times[n - 1]) {
				this.copy(n - 1, scratch);
				return scratch;
			}
			// The segment the instant falls in.
			int i = 0;
			// Stops at the last key whose time is at or before the instant. The checks above keep
			// i + 1 below n.
			while (i + 1 < n && this.times[i + 1] <= time) {
				i++;
			}
			final float span = this.times[i + 1] - this.times[i];
			// u runs from 0 to 1 across the segment. For example, keys at 1 and 3 at time 1.5 give
			// u = 0.25. A zero span gives 0.
			final float u = span <= 0 ? 0.0F : (time - this.times[i]) / span;
			final int kind = this.interpolation[i];
			if (kind == Interpolation.STEP) {
				this.copy(i, scratch);
			} else if (kind == Interpolation.CATMULL_ROM) {
				// Cubic over the four surrounding keys; the ends stand in for the missing ones.
				final int p0 = Math.max(i - 1, 0);
				final int p3 = Math.min(i + 2, n - 1);
				for (int axis = 0; axis < 3; axis++) {
					final float a = this.valueAt(p0, axis);
					final float b = this.valueAt(i, axis);
					final float c = this.valueAt(i + 1, axis);
					final float d = this.valueAt(p3, axis);
					// At u = 0 this is b and at u = 1 it is c, so the curve passes through both
					// keys.
					scratch[axis] = 0.5F * ((2 * b) + (-a + c) * u
							+ (2 * a - 5 * b + 4 * c - d) * u * u
							+ (-a + 3 * b - 3 * c + d) * u * u * u);
				}
			} else {
				for (int axis = 0; axis < 3; axis++) {
					final float a = this.valueAt(i, axis);
					final float b = this.valueAt(i + 1, axis);
					// For example, a = 2, b = 6 and u = 0.25 give 3.
					scratch[axis] = a + (b - a) * u;
				}
			}
			return scratch;
		}

		private void copy(final int key, final float[] scratch) {
			scratch[0] = this.valueAt(key, 0);
			scratch[1] = this.valueAt(key, 1);
			scratch[2] = this.valueAt(key, 2);
		}
	}
}
