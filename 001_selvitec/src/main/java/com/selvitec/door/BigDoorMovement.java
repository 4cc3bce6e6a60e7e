package com.selvitec.door;

import java.util.Locale;

import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;

/**
 * Geometry and animation for one oversized door: how each animation group moves, and each
 * cell's closed and open boxes.
 */
public interface BigDoorMovement {
    /** Door panel thickness in blocks. */
    float THICKNESS = 1 / 16f * 3;

    /**
     * Animation-group names the client geometry expects, or an empty array if groups are
     * matched by name in {@link #transform}.
     */
    String[] leaves();

    /**
     * Transforms one animation group at {@code progress} (0 = closed, 1 = fully open), in the
     * door's own block space, by composing onto the given matrix.
     *
     * @param total the assembly's width in blocks
     * @param tall  the assembly's height in blocks
     */
    void transform(String group, DoorPhase phase, float progress, int total, int tall, Matrix4f into);

    /**
     * A cell's closed shape box in its own 0..1 space, before mirroring for ceiling mounts.
     * Null = empty.
     */
    default AABB closedBox(int col, int row, int total, int tall) {
        return DoorMovement.CLOSED;
    }

    /** A cell's fully-open box in its own 0..1 space; null = empty. */
    AABB openBox(int col, int row, int total, int tall);

    /**
     * Two leaves hinged at the outer edges, each swinging through 90°; the group named "left" is
     * the left leaf.
     */
    BigDoorMovement OUTER_HINGED_PAIR = new BigDoorMovement() {
        @Override
        public String[] leaves() {
            return new String[]{"left", "right"};
        }

        @Override
        public void transform(String leaf, DoorPhase phase, float progress, int total, int tall, Matrix4f into) {
            // Pivots sit on the panel's centre line: z = 1 − 3/32 = 0.90625, and x = 3/32 for the
            // left leaf or total − 3/32 for the right, such as 3.90625 in a 4-wide door.
            float pz = 1 - THICKNESS / 2;
            // Any group not named exactly "left" swings as the right leaf.
            boolean left = leaf.equals("left");
            float px = left ? THICKNESS / 2 : total - THICKNESS / 2;
            // Opposite signs mirror the two swings, 90° each at progress 1.
            into.translate(px, 0, pz).rotateY((float) Math.toRadians((left ? 90.0 : -90.0) * progress)).translate(-px, 0, -pz);
        }

        @Override
        public AABB openBox(int col, int row, int total, int tall) {
            // Only the two edge columns hold open leaves, and inner cells become empty. A 1-wide
            // door takes the left leaf's box.
            if (col == 0) {
                return new AABB(0, 0, 0, THICKNESS, 1, 1);
            }
            if (col == total - 1) {
                return new AABB(1 - THICKNESS, 0, 0, 1, 1, 1);
            }
            return null;
        }
    };

    /**
     * Iris door. Any group ending in "left"/"right" is a shutter that slides sideways, a group
     * starting with "latch" is a latch that turns a quarter. Opening unlatches first and then
     * slides the shutters; closing runs the other way round.
     */
    BigDoorMovement IRIS = new BigDoorMovement() {
        /** How far each shutter slides, in blocks. */
        private static final float SLIDE = 1.3125f;
        /** Share of the sequence spent on the latches. */
        private static final float LATCH = 6;
        /** Share of the sequence spent sliding the shutters. */
        private static final float LEAVES = 15;

        @Override
        public String[] leaves() {
            return new String[0];
        }

        private static float clamp(float v) {
            return Math.max(0, Math.min(1, v));
        }

        @Override
        public void transform(String group, DoorPhase phase, float progress, int total, int tall, Matrix4f into) {
            into.translate(1, 0, 0);
            // Latches take 6 of 21 parts and shutters 15. Opening at progress 0.5 gives t = 10.5,
            // so the latches are done and the shutters are at (10.5 − 6)/15 = 0.3.
            float parts = LEAVES + LATCH;
            float slide, latch;
            if (phase == DoorPhase.CLOSING) {
                // With progress falling from 1 to 0, closing slides the shutters shut over the
                // first 15 parts and turns the latches back over the last 6.
                float t = (1 - progress) * parts;
                slide = 1 - clamp(t / LEAVES);
                latch = 1 - clamp((t - LEAVES) / LATCH);
            } else {
                float t = progress * parts;
                latch = clamp(t / LATCH);
                slide = clamp((t - LATCH) / LEAVES);
            }
            String g = group.toLowerCase(Locale.ROOT);
            // latchtop slides with the left shutters and latchbottom with the right, then each
            // also turns as a latch.
            boolean left = g.endsWith("left") || g.equals("latchtop");
            boolean right = g.endsWith("right") || g.equals("latchbottom");
            if (left || right) {
                into.translate((left ? -SLIDE : SLIDE) * slide, 0, 0);
            }
            if (g.startsWith("latch")) {
                // latches turn about their top centre
                into.translate(0.5f, 1, 0).rotateZ((float) Math.toRadians(90 * latch)).translate(-0.5f, -1, 0);
            }
        }

        @Override
        public AABB closedBox(int col, int row, int total, int tall) {
            // A 0.25-thick slab centred in the cell's depth; the open boxes keep the same depth.
            return new AABB(0, 0, 0.375, 1, 1, 0.625);
        }

        @Override
        public AABB openBox(int col, int row, int total, int tall) {
            if (col == 0) {
                return new AABB(0, 0, 0.375, THICKNESS, 1, 0.625);
            }
            if (col == total - 1) {
                return new AABB(1 - THICKNESS, 0, 0.375, 1, 1, 0.625);
            }
            return null;
        }
    };

    /**
     * Corroded hatch: groups starting with "door" form the lid, groups starting with "handle" the
     * wheel. Opening spins the wheel first and then swings the lid up; closing runs the other way
     * round.
     */
    BigDoorMovement CORRODED_HATCH = new BigDoorMovement() {
        @Override
        public String[] leaves() {
            return new String[0];
        }

        private static float clamp(float v) {
            return Math.max(0, Math.min(1, v));
        }

        @Override
        public void transform(String group, DoorPhase phase, float progress, int total, int tall, Matrix4f into) {
            into.translate(0, 0, -1);
            float door, wheel;
            if (phase == DoorPhase.CLOSING) {
                float t = 1 - progress;
                // With progress falling from 1, the lid shuts over the first half of closing and
                // the wheel unwinds over the second.
                door = 1 - clamp(t * 2);
                wheel = 1 - clamp(t * 2 - 1);
            } else {
                // The wheel spins over the first half and the lid swings over the second; at 0.75
                // the wheel is done and the lid stands at 45°.
                wheel = clamp(progress * 2);
                door = clamp(progress * 2 - 1);
            }
            String g = group.toLowerCase(Locale.ROOT);
            boolean isDoor = g.startsWith("door");
            boolean isWheel = g.startsWith("handle");
            // the wheel rides on the lid as it swings up
            if (isDoor || isWheel) {
                into.translate(0.125f, 0.0625f, 0).rotateZ((float) Math.toRadians(90 * door)).translate(-0.125f, -0.0625f, 0);
            }
            if (isWheel) {
                // Composed after the lid hinge, so the wheel spins in the lid's frame, 400° in
                // all.
                into.translate(1, 0, 1).rotateY((float) Math.toRadians(400 * wheel)).translate(-1, 0, -1);
            }
        }

        @Override
        public AABB closedBox(int col, int row, int total, int tall) {
            return new AABB(0, 0, 0, 1, 0.125, 1); // a thin lid plate
        }

        @Override
        public AABB openBox(int col, int row, int total, int tall) {
            // the open lid stands upright in the first column
            return col == 0 ? new AABB(0, 0, 0, 0.125, 1, 1) : null;
        }
    };

    BigDoorMovement CARRIAGE = new BigDoorMovement() {
        /** Depth of the hinge line within the cell. */
        private static final float PIVOT_Z = 1 - THICKNESS / 2;
        /** How far each leaf swings, in degrees. */
        private static final float ANGLE = 105;

        @Override
        public String[] leaves() {
            return new String[0];
        }

        @Override
        public void transform(String group, DoorPhase phase, float progress, int total, int tall, Matrix4f into) {
            // only the "left" and "right" groups swing
            String g = group.toLowerCase(Locale.ROOT);
            boolean left = g.equals("left");
            // Matched case-insensitively, unlike OUTER_HINGED_PAIR; other groups stay put.
            if (!left && !g.equals("right")) {
                return;
            }
            // Pivots sit mid-way across the outer columns, such as x 0.5 and 3.5 in a 4-wide door,
            // at depth PIVOT_Z = 0.90625.
            float px = left ? 0.5f : total - 0.5f;
            // 105° swings each leaf past square, and the open boxes reach half a block outside the
            // cell, to z −0.5.
            into.translate(px, 0, PIVOT_Z).rotateY((float) Math.toRadians((left ? ANGLE : -ANGLE) * progress)).translate(-px, 0, -PIVOT_Z);
        }

        @Override
        public AABB openBox(int col, int row, int total, int tall) {
            // the top row keeps its closed box; the side columns hold the swung leaves
            if (row == tall - 1) {
                // Checked before the columns, so the top row's edge cells also keep the closed
                // box.
                return DoorMovement.CLOSED;
            }
            if (col == 0) {
                return new AABB(0, 0, -0.5, 0.5, 1, 1);
            }
            if (col == total - 1) {
                return new AABB(0.5, 0, -0.5, 1, 1, 1);
            }
            return null;
        }
    };
}
