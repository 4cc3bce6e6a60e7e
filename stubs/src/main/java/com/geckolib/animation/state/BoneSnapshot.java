// Stand-in for GeckoLib's BoneSnapshot: one bone's animated translation, rotation and scale for a frame.
package com.geckolib.animation.state;

public class BoneSnapshot {
    private final String name;
    private float translateX, translateY, translateZ;
    private float rotX, rotY, rotZ;
    private float scaleX = 1, scaleY = 1, scaleZ = 1;

    public BoneSnapshot(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public float getTranslateX() { return translateX; }
    public float getTranslateY() { return translateY; }
    public float getTranslateZ() { return translateZ; }
    public float getRotX() { return rotX; }
    public float getRotY() { return rotY; }
    public float getRotZ() { return rotZ; }
    public float getScaleX() { return scaleX; }
    public float getScaleY() { return scaleY; }
    public float getScaleZ() { return scaleZ; }

    public BoneSnapshot setTranslateX(float v) { translateX = v; return this; }
    public BoneSnapshot setTranslateY(float v) { translateY = v; return this; }
    public BoneSnapshot setTranslateZ(float v) { translateZ = v; return this; }
    public BoneSnapshot setRotX(float v) { rotX = v; return this; }
    public BoneSnapshot setRotY(float v) { rotY = v; return this; }
    public BoneSnapshot setRotZ(float v) { rotZ = v; return this; }
    public BoneSnapshot setScaleX(float v) { scaleX = v; return this; }
    public BoneSnapshot setScaleY(float v) { scaleY = v; return this; }
    public BoneSnapshot setScaleZ(float v) { scaleZ = v; return this; }

    public BoneSnapshot setTranslation(float x, float y, float z) {
        translateX = x; translateY = y; translateZ = z;
        return this;
    }

    public BoneSnapshot setRotation(float x, float y, float z) {
        rotX = x; rotY = y; rotZ = z;
        return this;
    }

    public BoneSnapshot setScale(float x, float y, float z) {
        scaleX = x; scaleY = y; scaleZ = z;
        return this;
    }

    private boolean skipRender;
    private boolean skipChildrenRender;

    /** Hides the bone's own cubes for the frame. */
    public BoneSnapshot skipRender(boolean skip) {
        skipRender = skip;
        return this;
    }

    /** Hides the bone's children for the frame. */
    public BoneSnapshot skipChildrenRender(boolean skip) {
        skipChildrenRender = skip;
        return this;
    }

    public boolean isHidden() {
        return skipRender;
    }

    public boolean isHidingChildren() {
        return skipChildrenRender;
    }
}
