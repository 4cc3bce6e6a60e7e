package com.selvitec.door;

import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;

/// The motion of a door: how its slab transforms as the door animates
/// between closed and open, and the collision box of the fully-open state.
public interface DoorMovement {

	/**
	 * Slab depth, 3/16 of a block. The open boxes below mostly keep a strip this wide, which is 1
	 * - THICKNESS = 13/16 short of a full block.
	 */
	float THICKNESS = 3f / 16f;

	/// The closed position: the slab up against the closed face.
	AABB CLOSED = new AABB(0, 0, 1 - THICKNESS, 1, 1, 1);

	/// The open box for movements that leave the slab retracted to the hinge edge.
	AABB HINGE_EDGE = new AABB(0, 0, 1 - THICKNESS, THICKNESS, 1, 1);

	/// Maps local vertices into place for one block half of the door.
	/// `progress` is 0 closed, 1 open.
	void transform(DoubleBlockHalf half, float progress, Matrix4f into);

	/// The collision box while open (local coords), or null for none.
	AABB openBox(DoubleBlockHalf half);

	/// Per-group transform for multi-group models (e.g. a bulkhead's leaf and
	/// handle). The default leaves the group untransformed.
	default void transformGroup(String group, DoorPhase phase, float progress, boolean reverse, Matrix4f into) {}

	/// Swings a quarter turn about a vertical hinge near the slab's edge.
	DoorMovement ROTATING = new DoorMovement() {
		@Override
		public void transform(DoubleBlockHalf half, float progress, Matrix4f into) {
			// The pivot sits at the middle of the slab's depth: x = 3/32 is half of THICKNESS, and
			// z = 29/32 is 1 - 3/32. Translate, rotate, translate back turns the slab about that
			// point instead of the origin.
			float hinge = 3f / 32f, far = 29f / 32f;
			into.translate(hinge, 0, far)
				.rotateY((float) Math.toRadians(90.0 * progress))
				.translate(-hinge, 0, -far);
		}

		@Override
		public AABB openBox(DoubleBlockHalf half) {
			return new AABB(0, 0, 0, THICKNESS, 1, 1);
		}
	};

	/// Slides aside along -x.
	DoorMovement SLIDING = new DoorMovement() {
		@Override
		public void transform(DoubleBlockHalf half, float progress, Matrix4f into) {
			// A shift of 13/16 moves the slab from x 0..1 to x -13/16..3/16, so the part still
			// inside the block matches HINGE_EDGE.
			into.translate(-(1 - THICKNESS) * progress, 0, 0);
		}

		@Override
		public AABB openBox(DoubleBlockHalf half) {
			return HINGE_EDGE;
		}
	};

	/// Both block-halves slide straight up; only the upper half keeps a box
	/// at its top edge.
	DoorMovement SLIDING_UP = new DoorMovement() {
		@Override
		public void transform(DoubleBlockHalf half, float progress, Matrix4f into) {
			// The lift is 2 - 3/16 = 29/16. The lower half's slab then spans 29/16..45/16 in its
			// own coords, so its bottom 3/16 overlaps the top of the upper block, which is the
			// upper half's box.
			into.translate(0, progress * (1 + 1 - THICKNESS), 0);
		}

		@Override
		public AABB openBox(DoubleBlockHalf half) {
			return half == DoubleBlockHalf.UPPER ? new AABB(0, 1 - THICKNESS, 1 - THICKNESS, 1, 1, 1) : null;
		}
	};

	/// The two block-halves part vertically in opposite directions: the upper
	/// half up, the lower half down.
	DoorMovement SPLIT = new DoorMovement() {
		@Override
		public void transform(DoubleBlockHalf half, float progress, Matrix4f into) {
			// Each half moves 13/16, leaving 3/16 in its own block: upper at y 13/16..1, lower at
			// y 0..3/16, matching openBox.
			float amount = (1 - THICKNESS) * progress;
			into.translate(0, half == DoubleBlockHalf.UPPER ? amount : -amount, 0);
		}

		@Override
		public AABB openBox(DoubleBlockHalf half) {
			return half == DoubleBlockHalf.UPPER
				? new AABB(0, 1 - THICKNESS, 1 - THICKNESS, 1, 1, 1)
				: new AABB(0, 0, 1 - THICKNESS, 1, THICKNESS, 1);
		}
	};

	/// Collapses along x toward the hinge edge, like a folding gate.
	DoorMovement GATHER = new DoorMovement() {
		@Override
		public void transform(DoubleBlockHalf half, float progress, Matrix4f into) {
			// Scales about x = 0, so the width shrinks from 1 to 3/16 at progress 1, the width of
			// HINGE_EDGE.
			into.scale(1 - (1 - THICKNESS) * progress, 1, 1);
		}

		@Override
		public AABB openBox(DoubleBlockHalf half) {
			return HINGE_EDGE;
		}
	};

	/// Swings a quarter turn about a horizontal hinge near the bottom of the slab.
	DoorMovement HATCH_SWING = new DoorMovement() {
		@Override
		public void transform(DoubleBlockHalf half, float progress, Matrix4f into) {
			// The pivot is the middle of the slab's depth (z = 29/32) at height 3/32, so the slab
			// turns about its bottom edge.
			float hinge = 3f / 32f, far = 29f / 32f;
			into.translate(0, hinge, far)
				.rotateX((float) Math.toRadians(90.0 * progress))
				.translate(0, -hinge, -far);
		}

		@Override
		public AABB openBox(DoubleBlockHalf half) {
			return new AABB(0, 0, 1 - THICKNESS, 1, 1, 1);
		}
	};

	/// Slides forward along +z.
	DoorMovement HATCH_SLIDE = new DoorMovement() {
		@Override
		public void transform(DoubleBlockHalf half, float progress, Matrix4f into) {
			into.translate(0, 0, (1 - THICKNESS) * progress);
		}

		@Override
		public AABB openBox(DoubleBlockHalf half) {
			return new AABB(0, 0, 1 - THICKNESS, 1, THICKNESS, 1);
		}
	};

	/// Tavern-door swing while opening: the leaf swings out, back past closed,
	/// sways and settles, turning about a hinge near the right edge.
	DoorMovement TAVERN_SWING = new DoorMovement() {
		/// Keyframes in quarter turns (direction set by `reverse`): out 90°,
		/// back to 45° the other way, 22.5°, then closed.
		private final float[] stops = {0, 1, -0.5f, 0.25f, 0};

		// This movement is animated only per group in transformGroup.
		@Override
		public void transform(DoubleBlockHalf half, float progress, Matrix4f into) {}

		@Override
		public AABB openBox(DoubleBlockHalf half) {
			return null;
		}

		@Override
		public void transformGroup(String group, DoorPhase phase, float progress, boolean reverse, Matrix4f into) {
			// Only the opening sways. Every other phase leaves the group untransformed.
			if (phase != DoorPhase.OPENING)
				return;
			// Capped below 4 so that part is at most 3 and stops[part + 1] stays in bounds;
			// progress 1 would otherwise give index 5. Example: progress 0.6 gives scaled 2.4,
			// part 2, t 0.4.
			float scaled = Math.min(3.9999f, progress * 4);
			int part = (int) scaled;
			float t = scaled - part;
			// Cosine ease from 0 to 1, flat at both ends, so each segment starts and stops
			// smoothly. For t 0.4, eased is about 0.345, and the angle is -0.5 + 0.75 × 0.345,
			// about -0.24 quarter turns.
			float eased = (1 - (float) Math.cos(Math.PI * t)) / 2;
			float angle = stops[part] + (stops[part + 1] - stops[part]) * eased;
			// The pivot is at x = 31/32 and mid-depth z = 0.5. The sign of the turn depends on
			// reverse.
			float hinge = 31f / 32f;
			into.translate(hinge, 0, 0.5f)
				.rotateY((float) Math.toRadians((reverse ? 90.0 : -90.0) * angle))
				.translate(-hinge, 0, -0.5f);
		}
	};

	/// Watertight hatch: during the first half of the progress the handle
	/// winds from 45° through a further 555°; during the second half the leaf,
	/// carrying the handle, swings a quarter turn.
	DoorMovement BULKHEAD = new DoorMovement() {
		@Override
		public void transform(DoubleBlockHalf half, float progress, Matrix4f into) {}

		@Override
		public AABB openBox(DoubleBlockHalf half) {
			return new AABB(0, 0, 0, THICKNESS, 1, 1);
		}

		@Override
		public void transformGroup(String group, DoorPhase phase, float progress, boolean reverse, Matrix4f into) {
			// door stays 0 until progress 0.5, then runs 0..1. wheel runs 0..1 over the first
			// half, then holds at 1. Example: progress 0.75 gives door 0.5 (a 45° swing) and wheel
			// 1.
			float door = Math.max(0, progress * 2 - 1);
			float wheel = Math.min(1, progress * 2);
			boolean isDoor = group.startsWith("Door");
			boolean isWheel = group.startsWith("Handle");
			// The handle gets the leaf swing first. The spin appended after it acts first on the
			// vertices, so the handle turns in leaf space and is carried by the leaf.
			if (isDoor || isWheel)
				into.translate(0, 0, 3f / 16f).rotateY((float) Math.toRadians(-90.0 * door)).translate(0, 0, -3f / 16f);
			if (isWheel) {
				// 555°, so the handle ends at 45 + 555 = 600°.
				float turns = 360 + 135 + 60;
				float degrees = 45 + turns * wheel;
				// The spin axis runs along z through x = 0.5, y = 33/32.
				into.translate(0.5f, 33f / 32f, 0).rotateZ((float) Math.toRadians(degrees))
					.translate(-0.5f, -33f / 32f, 0);
			}
		}
	};
}
