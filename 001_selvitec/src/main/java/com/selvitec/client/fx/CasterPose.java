package com.selvitec.client.fx;

/**
 * Where the caster's hands are posed during a cast, and how strongly the pose applies.
 */
public record CasterPose(float rightX, float rightY, float rightZ,
                         float leftX, float leftY, float leftZ, float weight) {

    /** A side the move does not own: that hand is left as it was. */
    public static final float KEEP = Float.NaN;

    /**
     * Keeps every hand position and replaces only the weight.
     */
    public CasterPose withWeight(float w) {
        return new CasterPose(rightX, rightY, rightZ, leftX, leftY, leftZ, w);
    }

    /** The common case: the right hand posed, the left kept. */
    public static CasterPose right(float x, float y, float z) {
        // KEEP is NaN, so test for it with Float.isNaN; == never matches.
        return new CasterPose(x, y, z, KEEP, KEEP, KEEP, 1f);
    }

    /** Both hands posed: the left takes the same x with y and z negated. */
    public static CasterPose both(float x, float y, float z) {
        // For example, (0.5, 0.2, -0.1) gives a left hand at (0.5, -0.2, 0.1).
        return new CasterPose(x, y, z, x, -y, -z, 1f);
    }
}
