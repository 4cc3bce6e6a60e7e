// Stand-in for Minecraft's WalkAnimationState: limb swing speed and position of a walking entity.
package net.minecraft.world.entity;

import net.minecraft.util.Mth;

public class WalkAnimationState {
    private float speedOld;
    private float speed;
    public float position;
    private float positionScale = 1.0F;

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void update(float targetSpeed, float acceleration, float positionScale) {
        speedOld = speed;
        speed += (targetSpeed - speed) * acceleration;
        position += speed;
        this.positionScale = positionScale;
    }

    public void stop() {
        speedOld = 0.0F;
        speed = 0.0F;
        position = 0.0F;
    }

    public float speed() {
        return speed;
    }

    public float speed(float partialTick) {
        return Mth.lerp(partialTick, speedOld, speed);
    }

    public float position() {
        return position * positionScale;
    }

    public float position(float partialTick) {
        return (position - speed * (1.0F - partialTick)) * positionScale;
    }

    public boolean isMoving() {
        return speed > 1.0E-5F;
    }
}
