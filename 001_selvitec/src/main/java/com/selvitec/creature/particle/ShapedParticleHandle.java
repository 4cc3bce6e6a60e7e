/*
 * Exposes a live shaped particle's state to code that holds only this handle. That state is
 * current and previous position, motion, an attractor start point, age and lifetime, gravity,
 * rotation, colour, scale and air drag. The handle also toggles rendering, removes the particle
 * and returns its world. A ribbon handle can be attached, and the viewer's look direction can be
 * read.
 */
package com.selvitec.creature.particle;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public interface ShapedParticleHandle {
    double getPosX();

    double getPosY();

    double getPosZ();

    void setPosX(double x);

    void setPosY(double y);

    void setPosZ(double z);

    void setPos(double x, double y, double z);

    Vec3 getPos();

    double getPrevPosX();

    double getPrevPosY();

    double getPrevPosZ();

    Vec3 getPrevPos();

    double getMotionX();

    double getMotionY();

    double getMotionZ();

    void setMotionX(double motionX);

    void setMotionY(double motionY);

    void setMotionZ(double motionZ);

    void move(double motionX, double motionY, double motionZ);

    void remove();

    /**
     * Stores a start point as three coordinates, read back through the three getters below.
     */
    void setAttractorStart(double x, double y, double z);

    double getAttractorStartX();

    double getAttractorStartY();

    double getAttractorStartZ();

    float getAge();

    int getLifetime();

    void setGravity(float gravity);

    ParticleRotation getRotation();

    float getRed();

    void setRed(float red);

    float getGreen();

    void setGreen(float green);

    float getBlue();

    void setBlue(float blue);

    float getAlpha();

    void setAlpha(float alpha);

    float getScale();

    void setScale(float scale);

    float getAirDrag();

    void setAirDrag(float airDrag);

    void setDoRender(boolean doRender);

    void updateScreenPosition(float partialTicks, float cameraX, float cameraY);

    Level getWorld();

    void setRibbon(RibbonParticleHandle ribbon);

    Vec3 viewerLookAngle();
}
