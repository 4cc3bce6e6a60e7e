package com.selvitec.client.rifle.item;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Model-space offsets and constants for the bolt rifle item model drawn by
 * {@link BoltRifleModelRenderer}.
 */
public final class RifleItemOffsets {
    /**
     * Holds constants only and is never instantiated.
     */
    private RifleItemOffsets() {
    }

    /**
     * Muzzle origin handed to the aim tracker in first and third person.
     */
    public static final Vector3fc FIRST_PERSON_CAMERA = new Vector3f(0.0f, 1.5f, -14.5f);

    /**
     * First-person point projected to the screen by the aim tracker.
     */
    public static final Vector3fc FIRST_PERSON_AIM = new Vector3f(-1.5f, 1.52f, -1.7f);

    /**
     * Third-person offsets; the right-hand one is also the third-person eye aim point.
     */
    public static final Vector3fc THIRD_PERSON_RIGHT = new Vector3f(-0.18f, 3.0f, 2.15f);
    /**
     * These are exposed as read-only Vector3fc views. The renderer copies a value into a new
     * Vector3f before passing it to the aim tracker, so the shared instance is not handed on
     * directly.
     */
    public static final Vector3fc THIRD_PERSON_LEFT = new Vector3f(-0.18f, 3.0f, -4.76f);
    public static final Vector3fc THIRD_PERSON_OFFSET = new Vector3f(-0.18f, 3.0f, 0.85f);

    public static final float AIM_SCALE = 0.37f;

    /**
     * At 20 ticks per second, 12 ticks is 0.6 seconds.
     */
    public static final int RECOIL_TICKS = 12;

    public static final Vector3fc ZERO_OFFSET = new Vector3f(0.0f, 0.0f, 0.0f);

    public static final Vector3fc SIDE_OFFSET = new Vector3f(0.0f, 0.45f, -6.0f);

    public static final Vector3fc GUI_OFFSET = new Vector3f(0.0f, 1.5f, -0.15f);

    public static final Vector3fc GROUND_OFFSET = new Vector3f(0.0f, -0.56f, 6.5f);
}
