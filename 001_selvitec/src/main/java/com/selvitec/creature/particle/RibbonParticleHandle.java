/*
 * Adds to the shaped particle handle indexed access to a ribbon's trail points, each with a set
 * flag and a second prev copy, plus trail setters, a shift, a texture pan offset and the U bounds.
 */
package com.selvitec.creature.particle;

public interface RibbonParticleHandle extends ShapedParticleHandle {
    int trailLength();

    boolean trailSet(int i);

    double trailX(int i);

    double trailY(int i);

    double trailZ(int i);

    boolean prevTrailSet(int i);

    double prevTrailX(int i);

    double prevTrailY(int i);

    double prevTrailZ(int i);

    void setTrail(int i, double x, double y, double z);

    void setPrevTrail(int i, double x, double y, double z);

    void shiftTrail();

    void setTexPanOffset(float offset);

    float getMinUPublic();

    float getMaxUPublic();
}
