package com.selvitec.creature.geomancy;

/**
 * Something that makes the ground rumble: where, how loud and how high, and whether it still does.
 */
public interface Rumbler {
    double getRumblerX();

    double getRumblerY();

    double getRumblerZ();

    float getRumbleVolume();

    float getRumblePitch();

    boolean isRumbling();

    boolean isFinishedRumbling();
}
