/*
 * Holds shading parameters as public mutable fields with defaults, plus a light direction that
 * setLightDirection can recompute from a weighted mix of a position, a view vector and a target.
 */
package com.selvitec.client.star.gravitia;

public final class MachineBits {
    public float baseAlpha;
    public float phaseShift;
    public float pulseLevel;
    public float shineExponent = 10f;
    public float baseIntensity = 1f;
    public float ambientFactor = 0.95f;
    public float diffuseFactor = 0.85f;
    public float specularFactor = 1f;
    public float dirX = -0.35f;
    public float dirY = 0.75f;
    public float dirZ = 0.55f;
    public float rimFactor = 0.55f;
    public float tintRed = 0.85f;
    public float tintGreen = 0.9f;
    public float tintBlue = 1.0f;
    public float fogDensity = 0.13f;
    public float exposure = 1f;

    /**
     * The direction is 0.15 * position + 0.35 * view - target, normalized; if its length is under
     * 0.00001 the previous direction stays.
     */
    public final void setLightDirection(float positionX, float positionY, float positionZ, float viewX, float viewY, float viewZ, float targetX, float targetY, float targetZ) {
        float dx = positionX * 0.15f + viewX * 0.35f - targetX;
        float dy = positionY * 0.15f + viewY * 0.35f - targetY;
        float dz = positionZ * 0.15f + viewZ * 0.35f - targetZ;
        float lenSq = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (lenSq > 0.00001f) {
            this.dirX = dx / lenSq;
            this.dirY = dy / lenSq;
            this.dirZ = dz / lenSq;
        }
    }
}
