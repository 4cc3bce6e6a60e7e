package com.selvitec.client.rifle.fx;

import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;

/**
 * Pose del caster guardada en el estado de render: pivot, rotación y escala.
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

    private final float pivotX;
    private final float pivotY;
    private final float pivotZ;
    private final float rotX;
    private final float rotY;
    private final float rotZ;
    private final float scale;

    public RifleCasterPose(float pivotX, float pivotY, float pivotZ, float rotX, float rotY, float rotZ, float scale) {
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.pivotZ = pivotZ;
        this.rotX = rotX;
        this.rotY = rotY;
        this.rotZ = rotZ;
        this.scale = scale;
    }

    /**
     * Fields are final, so this returns a new pose and leaves the original unchanged.
     */
    public RifleCasterPose withScale(float newScale) {
        return new RifleCasterPose(pivotX, pivotY, pivotZ, rotX, rotY, rotZ, newScale);
    }

    /** Pose con solo pivot (rotación = UNSET). */
    public static RifleCasterPose ofPivot(float pivotX, float pivotY, float pivotZ) {
        return new RifleCasterPose(pivotX, pivotY, pivotZ, UNSET, UNSET, UNSET, 1f);
    }

    /** Pose cuya rotación es el pivot con Y y Z negados. */
    public static RifleCasterPose ofMirrored(float offX, float offY, float offZ) {
        // Rotation copies the offset with Y and Z negated. For example, (1, 2, 3) gives pivot (1,
        // 2, 3) and rotation (1, -2, -3).
        return new RifleCasterPose(offX, offY, offZ, offX, -offY, -offZ, 1f);
    }

    public float getPivotX() { return pivotX; }
    public float getPivotY() { return pivotY; }
    public float getPivotZ() { return pivotZ; }
    public float getRotX() { return rotX; }
    public float getRotY() { return rotY; }
    public float getRotZ() { return rotZ; }
    public float getScale() { return scale; }
}
