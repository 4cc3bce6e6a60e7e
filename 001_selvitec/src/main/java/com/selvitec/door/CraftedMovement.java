package com.selvitec.door;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Locale;

import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * How a designed door's leaves move when it opens, as a transform of the leaf model. The open
 * collision box is derived from the same transform.
 */
public enum CraftedMovement {
    ROTATING_DOOR("rotating_door") {
        @Override
        void source(boolean top, boolean left, boolean pair, float p, Matrix4f m) {
            // The hinge sits at x 0.90625 for a left leaf and 0.09375 otherwise, with z 0.09375.
            // That is the middle of the leaf's thickness once FRAME has moved the slab to z 0 to
            // 0.1875.
            rotY(m, (left ? 90 : -90) * p, 0.5f + (left ? HINGE_OFFSET : -HINGE_OFFSET), 0.09375f);
        }
    },

    SLIDING_DOOR("sliding_door") {
        @Override
        void source(boolean top, boolean left, boolean pair, float p, Matrix4f m) {
            // Slides 0.8125, which is the cell width less the leaf's 0.1875 thickness.
            m.translate((left ? SLIDE_DISTANCE : -SLIDE_DISTANCE) * p, 0, 0);
        }
    },

    SLIDING_UP_DOOR("sliding_up_door") {
        @Override
        void source(boolean top, boolean left, boolean pair, float p, Matrix4f m) {
            // Both halves climb together.
            m.translate(0, (1 + SLIDE_DISTANCE) * p, 0);
        }
    },

    /**
     * At full progress the lower leaf sits at y -1.1 to -0.1, outside both cells, so it
     * contributes no open box. The upper leaf moves to 1.8125 to 2.8125 and clips to 1.8125 to 2.
     */
    SLIDING_SPLIT_DOOR("sliding_split_door") {
        @Override
        void source(boolean top, boolean left, boolean pair, float p, Matrix4f m) {
            // The upper half slides up, the lower half down.
            m.translate(0, (top ? SLIDE_DISTANCE : -1.1f) * p, 0);
        }
    },

    VAULT_DOOR("vault_door") {
        @Override
        void source(boolean top, boolean left, boolean pair, float p, Matrix4f m) {
            // Each quarter turns about the Z axis around a pivot near its own outer corner.
            rot(m, -90 * p, 0, 0, 1, 0.5f + (left ? HINGE_OFFSET : -HINGE_OFFSET),
                    0.5f + (top ? 1 + HINGE_OFFSET : -HINGE_OFFSET), 0.5f);
        }

        @Override
        boolean collidesOpen(boolean topCell, boolean left) {
            // Only the upper cell keeps a collision box while open.
            return topCell;
        }
    },

    ROTATING_SPLIT_DOOR("rotating_split_door") {
        @Override
        void source(boolean top, boolean left, boolean pair, float p, Matrix4f m) {
            // Each half tips about an axis along X, the two halves turning in opposite directions.
            rot(m, (top ? -90 : 90) * p, 1, 0, 0, 0.5f,
                    0.5f + (top ? 1 + HINGE_OFFSET : -HINGE_OFFSET), 0.09375f);
        }

        @Override
        boolean collidesOpen(boolean topCell, boolean left) {
            // Only the upper cell keeps a collision box while open.
            return topCell;
        }
    },

    SLIDING_4WAYS("sliding_4ways") {
        @Override
        void source(boolean top, boolean left, boolean pair, float p, Matrix4f m) {
            // Two diagonal quarters slide vertically, the other two sideways.
            float dir = left ? SLIDE_DISTANCE : -SLIDE_DISTANCE;
            // top == left picks the top-left and bottom-right quarters for vertical travel.
            if (top == left) {
                m.translate(0, dir * p, 0);
            } else {
                m.translate(dir * p, 0, 0);
            }
        }

        @Override
        boolean collidesOpen(boolean top, boolean left) {
            // Only the upper cell keeps a collision box while open.
            return top;
        }
    },

    ROTATING_4WAYS("rotating_4ways") {
        @Override
        void source(boolean top, boolean left, boolean pair, float p, Matrix4f m) {
            // Two diagonal quarters tip about an axis along X, the other two turn about the vertical axis.
            float angle = (top ? -90 : 90) * p;
            float px = 0.5f + (left ? HINGE_OFFSET : -HINGE_OFFSET);
            float py = 0.5f + (top ? 1 + HINGE_OFFSET : -HINGE_OFFSET);
            if (top == left) {
                rot(m, angle, 1, 0, 0, px, py, 0.09375f);
            } else {
                rot(m, angle, 0, 1, 0, px, py, 0.09375f);
            }
        }

        @Override
        boolean collidesOpen(boolean top, boolean left) {
            return false;
        }
    },

    ROTATE_AROUND("rotate_around") {
        @Override
        void source(boolean top, boolean left, boolean pair, float p, Matrix4f m) {
            rotY(m, (left ? -90 : 90) * p, 0.5f, 0.5f);
        }
    },

    ROTATE_SLIDE("rotate_slide") {
        @Override
        void source(boolean top, boolean left, boolean pair, float p, Matrix4f m) {
            // translate post-multiplies, so the slide acts along the leaf's own x before the turn
            // is applied to it.
            rotY(m, (left ? -90 : 90) * first(p), 0.5f + (left ? HINGE_OFFSET : -HINGE_OFFSET), 0.09375f);
            m.translate((left ? SLIDE_DISTANCE : -SLIDE_DISTANCE) * second(p), 0, 0);
        }
    },

    ROTATE_PLACE("rotate_place") {
        @Override
        void source(boolean top, boolean left, boolean pair, float p, Matrix4f m) {
            rotY(m, (left ? 90 : -90) * first(p), 0.5f, 0);
            m.translate(0, 0, 0.3125f * second(p));
        }
    },

    VANISHING_DOOR("vanishing_door") {
        @Override
        void source(boolean top, boolean left, boolean pair, float p, Matrix4f m) {
        }

        @Override
        public float alpha(float p) {
            // This only fades the leaf. With no transform, the open box without the collision
            // filter is the closed slab itself.
            return 1 - p;
        }

        @Override
        boolean collidesOpen(boolean top, boolean left) {
            return false;
        }
    },

    SPINNING_DOOR("spinning_door") {
        @Override
        void source(boolean top, boolean left, boolean pair, float p, Matrix4f m) {
            float cy = top ? 1.5f : 0.5f;
            // At p = 0 the turn is 720 degrees and the scale is 1, which is the identity. At p = 1
            // the scale reaches 0 and every corner collapses onto the pivot, so bounds returns
            // null.
            rot(m, (left ? 720 : -720) * (1 - p), 0, 0, 1, 0.5f, cy, 0.5f);
            scale(m, 1 - p, 0.5f, cy, 0.5f);
        }

        @Override
        boolean collidesOpen(boolean top, boolean left) {
            return false;
        }
    },

    SPINNING_AROUND_DOOR("spinning_around_door") {
        @Override
        void source(boolean top, boolean left, boolean pair, float p, Matrix4f m) {
            // Paired leaves orbit their shared edge, at x 0 or 1 and height 1. A single leaf
            // orbits its own centre line.
            float offset = pair ? (left ? -0.5f : 0.5f) : 0;
            float cy = top ? 1.5f : 0.5f;
            rot(m, 720 * p, 0, 0, 1, 0.5f + offset, 1, 0.5f);
            rot(m, -720 * p, 0, 0, 1, 0.5f, cy, 0.5f);
            scale(m, 1 - p, 0.5f, cy, 0.5f);
        }

        @Override
        boolean collidesOpen(boolean top, boolean left) {
            return false;
        }
    },

    DOUBLE_SLIDE_LEFT("double_slide_left") {
        @Override
        void source(boolean top, boolean left, boolean pair, float p, Matrix4f m) {
            doubleSlide(false, left, p, m);
        }

        @Override
        boolean collidesOpen(boolean top, boolean left) {
            return left;
        }
    },

    DOUBLE_SLIDE_RIGHT("double_slide_right") {
        @Override
        void source(boolean top, boolean left, boolean pair, float p, Matrix4f m) {
            doubleSlide(true, left, p, m);
        }

        @Override
        boolean collidesOpen(boolean top, boolean left) {
            return !left;
        }
    },

    DOUBLE_ROTATE_LEFT("double_rotate_left") {
        @Override
        void source(boolean top, boolean left, boolean pair, float p, Matrix4f m) {
            doubleRotate(false, left, p, m);
        }

        // The leaf that also slides across, where left equals right, is left out of the open box.
        @Override
        public boolean hiddenWhenOpen(boolean left) {
            return !left;
        }

        @Override
        boolean collidesOpen(boolean top, boolean left) {
            return left;
        }
    },

    DOUBLE_ROTATE_RIGHT("double_rotate_right") {
        @Override
        void source(boolean top, boolean left, boolean pair, float p, Matrix4f m) {
            doubleRotate(true, left, p, m);
        }

        @Override
        public boolean hiddenWhenOpen(boolean left) {
            return left;
        }

        @Override
        boolean collidesOpen(boolean top, boolean left) {
            return !left;
        }
    };

    /** Offset of a leaf's hinge from the cell centre. */
    static final float HINGE_OFFSET = 0.40625f;
    /** How far a leaf slides or climbs. */
    static final float SLIDE_DISTANCE = 0.8125f;

    /** Half turn about the vertical axis through the cell centre. */
    public static final Matrix4f FRAME = new Matrix4f()
            .translate(0.5f, 0, 0.5f)
            .rotateY((float) Math.PI)
            .translate(-0.5f, 0, -0.5f);

    /** The closed lower leaf, a slab at the back of the cell: y 0..1 is the lower cell, 1..2 the upper. */
    public static final AABB LOWER_LEAF = new AABB(0, 0, 0.8125, 1, 1, 1);
    /** The same slab one block up. */
    public static final AABB UPPER_LEAF = LOWER_LEAF.move(0, 1, 0);

    private final String id;

    /**
     * Ids are the persisted names. An unknown one yields a DataResult error rather than an
     * exception.
     */
    public static final Codec<CraftedMovement> CODEC = Codec.STRING.comapFlatMap(id -> {
        CraftedMovement movement = byId(id);
        return movement == null ? DataResult.error(() -> "unknown door movement " + id)
                : DataResult.success(movement);
    }, CraftedMovement::id);

    CraftedMovement(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    public String translationKey() {
        return "gui.selvitec.doorwright.movement." + id;
    }

    /**
     * Linear scan that returns null for an unknown or null id.
     */
    public static CraftedMovement byId(String id) {
        for (CraftedMovement movement : values()) {
            if (movement.id.equals(id)) {
                return movement;
            }
        }
        return null;
    }

    /** Applies this movement's transform at the given progress to {@code into}, before {@link #FRAME}. */
    abstract void source(boolean top, boolean left, boolean pair, float progress, Matrix4f into);

    /** Opacity of the leaf at the given progress. */
    public float alpha(float progress) {
        return 1;
    }

    /** Whether this leaf is left out of the open box. */
    public boolean hiddenWhenOpen(boolean left) {
        return false;
    }

    /** Whether this cell keeps a collision box while the door is open. */
    boolean collidesOpen(boolean top, boolean left) {
        return true;
    }

    /** Multiplies {@code into} by the leaf transform at {@code progress}, wrapped in {@link #FRAME} on both sides. */
    public void transform(boolean top, boolean left, boolean pair, float progress, Matrix4f into) {
        // Built fresh so source always starts from identity, whatever into already holds.
        Matrix4f source = new Matrix4f();
        source(top, left, pair, progress, source);
        // Post-multiplied, so a point passes through FRAME, then source, then FRAME. FRAME is its
        // own inverse, mapping x and z to 1 - x and 1 - z, so source works in flipped coordinates.
        into.mul(FRAME).mul(source).mul(FRAME);
    }

    /**
     * The space the fully open leaves take up in this cell, clipped to the cell and shifted to the cell's
     * own y. Null when there is nothing left in it.
     */
    public AABB openBox(boolean topCell, boolean left, boolean pair, boolean collidesOnly) {
        // This check runs first, so cells without an open collision box skip the transforms.
        if (collidesOnly && !collidesOpen(topCell, left)) {
            return null;
        }
        AABB cell = new AABB(0, topCell ? 1 : 0, 0, 1, topCell ? 2 : 1, 1);
        AABB joined = null;
        // Both leaves are tried against this cell because a moved leaf can land in the other one.
        // SLIDING_UP_DOOR lifts the lower leaf to y 1.8125 to 2.8125, which clips to 1.8125 to 2
        // in the upper cell.
        for (boolean upper : new boolean[] {false, true}) {
            // This depends only on left, so a hidden side drops both of its leaves.
            if (hiddenWhenOpen(left)) {
                continue;
            }
            Matrix4f m = new Matrix4f();
            // Progress 1 is the fully open pose.
            transform(upper, left, pair, 1, m);
            AABB moved = bounds(upper ? UPPER_LEAF : LOWER_LEAF, m);
            if (moved == null) {
                continue;
            }
            AABB inside = clip(moved, cell);
            if (inside != null) {
                joined = joined == null ? inside : joined.minmax(inside);
            }
        }
        // Shifted so an upper-cell box is expressed in that cell's own 0 to 1 height.
        return joined == null ? null : joined.move(0, topCell ? -1 : 0, 0);
    }

    /** The transformed corners' hull, snapped to 1/1024. */
    static AABB bounds(AABB box, Matrix4f m) {
        // Bounds start inverted so the first corner sets every one of them.
        float x0 = Float.MAX_VALUE, y0 = x0, z0 = x0;
        float x1 = -Float.MAX_VALUE, y1 = x1, z1 = x1;
        // Bits 0, 1 and 2 of i choose min or max on x, y and z, giving all 8 corners.
        for (int i = 0; i < 8; i++) {
            Vector3f v = new Vector3f(
                    (float) ((i & 1) == 0 ? box.minX : box.maxX),
                    (float) ((i & 2) == 0 ? box.minY : box.maxY),
                    (float) ((i & 4) == 0 ? box.minZ : box.maxZ));
            m.transformPosition(v);
            x0 = Math.min(x0, v.x);
            y0 = Math.min(y0, v.y);
            z0 = Math.min(z0, v.z);
            x1 = Math.max(x1, v.x);
            y1 = Math.max(y1, v.y);
            z1 = Math.max(z1, v.z);
        }
        // Snapping removes float noise from the 90 degree turns, for example 0.8125001 becomes
        // 0.8125, so boxes meet cell edges exactly.
        AABB out = new AABB(snap(x0), snap(y0), snap(z0), snap(x1), snap(y1), snap(z1));
        // A box without thickness on any axis counts as nothing.
        return out.getXsize() <= 0 || out.getYsize() <= 0 || out.getZsize() <= 0 ? null : out;
    }

    private static AABB clip(AABB a, AABB cell) {
        double x0 = Math.max(a.minX, cell.minX), y0 = Math.max(a.minY, cell.minY), z0 = Math.max(a.minZ, cell.minZ);
        double x1 = Math.min(a.maxX, cell.maxX), y1 = Math.min(a.maxY, cell.maxY), z1 = Math.min(a.maxZ, cell.maxZ);
        // Overlaps of 1e-6 or less on any axis, such as a leaf only touching a cell face, count as
        // nothing.
        if (x1 - x0 <= 1.0E-6 || y1 - y0 <= 1.0E-6 || z1 - z0 <= 1.0E-6) {
            return null;
        }
        return new AABB(x0, y0, z0, x1, y1, z1);
    }

    private static double snap(float v) {
        return Math.round(v * 1024.0) / 1024.0;
    }

    /**
     * first runs from 0 to 1 over the first half of progress and then holds at 1. second stays 0
     * until 0.5 and then runs to 1. At p = 0.75, first is 1 and second is 0.5.
     */
    static float first(float p) {
        return Math.max(0, Math.min(1, p * 2));
    }

    static float second(float p) {
        return Math.max(0, Math.min(1, p * 2 - 1));
    }

    /** Rotates about the vertical axis through {@code px, pz}. */
    static void rotY(Matrix4f m, float degrees, float px, float pz) {
        // The pivot height has no effect on a turn about Y, so the 0.5 here changes nothing.
        rot(m, degrees, 0, 1, 0, px, 0.5f, pz);
    }

    static void rot(Matrix4f m, float degrees, float ax, float ay, float az, float px, float py, float pz) {
        // JOML post-multiplies, so a point is moved by minus the pivot, turned, then moved back.
        // The result is a turn about the pivot, with degrees converted to radians.
        m.translate(px, py, pz).rotate((float) Math.toRadians(degrees), ax, ay, az).translate(-px, -py, -pz);
    }

    static void scale(Matrix4f m, float s, float px, float py, float pz) {
        m.translate(px, py, pz).scale(s).translate(-px, -py, -pz);
    }

    static void doubleSlide(boolean right, boolean left, float p, Matrix4f m) {
        // The leaf where left equals right slides 1 + 0.8125 = 1.8125, which carries it across the
        // neighbouring cell. The other leaf slides 0.8125, and right makes both move towards
        // negative x.
        float x = left == right ? 1 + SLIDE_DISTANCE : SLIDE_DISTANCE;
        m.translate((right ? -x : x) * p, 0, 0);
    }

    static void doubleRotate(boolean right, boolean left, float p, Matrix4f m) {
        if (left == right) {
            // This leaf also slides across while it turns.
            m.translate((right ? -(1 + SLIDE_DISTANCE) : 1 + SLIDE_DISTANCE) * p, 0, 0);
        }
        rotY(m, (left ? 90 : -90) * p, 0.5f + (left ? HINGE_OFFSET : -HINGE_OFFSET), 0.09375f);
    }

    @Override
    public String toString() {
        // The upper-cased id, which for every constant here equals name().
        return id.toUpperCase(Locale.ROOT);
    }
}
