package com.selvitec.client.rifle.fx;

import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;

/**
 * Pose del caster guardada en el estado de render: brazo derecho, brazo izquierdo y peso.
 */
public final class RifleCasterPose {

    public static final RenderStateDataKey<RifleCasterPose> CASTER_POSE =
            RenderStateDataKey.create(() -> "selvitec:rifle_caster_pose");

    /** Indica si se oculta la cabeza del modelo. */
    public static final RenderStateDataKey<Boolean> HIDE_HEAD =
            RenderStateDataKey.create(() -> "selvitec:rifle_hide_head");
    /**
     * NaN marks a component as unset. Test it with Float.isNaN, because NaN never equals itself,
     * not even UNSET.
     */
    public static final float UNSET = Float.NaN;

    private final float rightX;
    private final float rightY;
    private final float rightZ;
    private final float leftX;
    private final float leftY;
    private final float leftZ;
    private final float weight;

    public RifleCasterPose(float rightX, float rightY, float rightZ, float leftX, float leftY, float leftZ, float weight) {
        this.rightX = rightX;
        this.rightY = rightY;
        this.rightZ = rightZ;
        this.leftX = leftX;
        this.leftY = leftY;
        this.leftZ = leftZ;
        this.weight = weight;
    }

    /**
     * Fields are final, so this returns a new pose and leaves the original unchanged.
     */
    public RifleCasterPose withWeight(float newWeight) {
        return new RifleCasterPose(rightX, rightY, rightZ, leftX, leftY, leftZ, newWeight);
    }

    /** Pose con solo el brazo derecho (izquierdo = UNSET). */
    public static RifleCasterPose ofRight(float rightX, float rightY, float rightZ) {
        return new RifleCasterPose(rightX, rightY, rightZ, UNSET, UNSET, UNSET, 1f);
    }

    /** Pose cuyo brazo izquierdo es el derecho con Y y Z negados. */
    public static RifleCasterPose ofMirrored(float offX, float offY, float offZ) {
        // The left arm copies the offset with Y and Z negated. For example, (1, 2, 3) gives right (1,
        // 2, 3) and left (1, -2, -3).
        return new RifleCasterPose(offX, offY, offZ, offX, -offY, -offZ, 1f);
    }

    public float getRightX() { return rightX; }
    public float getRightY() { return rightY; }
    public float getRightZ() { return rightZ; }
    public float getLeftX() { return leftX; }
    public float getLeftY() { return leftY; }
    public float getLeftZ() { return leftZ; }
    public float getWeight() { return weight; }
}
